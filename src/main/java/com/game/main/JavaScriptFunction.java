/*
 * Bridge methods that the page calls. loadUrl sends message 0 with the URL under the key "data",
 * and reload and screenshot send empty messages 1 and 2. These go to MainActivity.LoginHandler,
 * which the tests drain by idling the main looper. updateApk skips the handler and goes to
 * UpdateHandler, which starts its own download thread.
 */
package com.game.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.game.tools.UpdateHandler;

// 页面在非 UI 线程调用, 交给 Handler
public class JavaScriptFunction {
    /**
     * The activity argument is not kept.
     */
    public JavaScriptFunction(Activity activity) {
    }

    @JavascriptInterface
    public void loadUrl(String url) {
        Message msg = MainActivity.LoginHandler.obtainMessage(0);
        Bundle bundle = new Bundle();
        bundle.putString("data", url);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void reload() {
        MainActivity.LoginHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void screenshot() {
        MainActivity.LoginHandler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void updateApk(String url) {
        UpdateHandler.update(url);
    }
}
