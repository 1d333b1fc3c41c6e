/*
 * Writes debug messages to the Android log under the tag GameMain.
 */
package com.game.main;

import android.util.Log;

public class LogUtlis {
    public static void log(String msg) {
        Log.d("GameMain", msg);
    }
}
