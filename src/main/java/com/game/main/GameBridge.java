/*
 * Keeps one shared GameBridge whose activity field lets static callers reach the page.
 * onAndroidToJs moves to the UI thread and passes the given string to the X5 web view's loadUrl.
 * Of the lifecycle hooks, only onDestroy and onExit do anything: onDestroy clears the activity and
 * onExit finishes it. getInstance must therefore have set an activity, and onDestroy must not have
 * run since, before onAndroidToJs or onExit is called.
 */
package com.game.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.tencent.smtt.sdk.WebView;

public class GameBridge {
    private static final GameBridge INSTANCE = new GameBridge();
    private Activity activity;

    /**
     * Each call replaces the shared activity, so the static methods use whichever activity called
     * last.
     */
    public static GameBridge getInstance(Activity activity) {
        INSTANCE.activity = activity;
        return INSTANCE;
    }

    public static void onAndroidToJs(final String js) {
        final Activity activity = INSTANCE.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((WebView) activity.findViewById(R.id.tencent_webview)).loadUrl(js);
            }
        });
    }

    public void onCreate() {
    }

    public void onInit() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        activity = null;
    }

    public void onExit() {
        activity.finish();
    }
}
