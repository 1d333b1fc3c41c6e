/*
 * Starts the activity with permissions granted and prints the game URL it loads, or null if none
 * appears within 5 s.
 */
package com.game.main;

import org.junit.Test;

// The start: prints the URL that the game view loaded.
public class Launch extends GameCase {
    @Test
    public void launch() throws InterruptedException {
        start(true);
        System.out.println("Game view loaded: " + awaitGameUrl());
    }
}
