// Stand-in for the game platform SDK's float window (not served): shows no float window.
package com.game.sdk.view.gameFloat;

public class FloatView {
    public static void removeAllWindow() {
    }

    public static void hideFloatWindow() {
    }
}
