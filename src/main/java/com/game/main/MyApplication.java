/*
 * Sets up the process before any activity starts: it begins X5 environment initialisation with a
 * callback that logs whether the view init finished, and lets the engine download over mobile
 * data. It also sets up the web view cache interceptor singleton that MainActivity uses, starts
 * JPush with debug mode off and its notifications cleared, and starts Bugly.
 */
package com.game.main;

import cn.jpush.android.api.JPushInterface;

import com.game.mix.sdk.sdk.GameMixSdkApplication;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MyApplication extends GameMixSdkApplication {
    public void onCreate() {
        super.onCreate();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean finished) {
                LogUtlis.log(" onViewInitFinished is " + finished);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
        QbSdk.setDownloadWithoutWifi(true);
        // MainActivity's loadUrl and its request interception go through the singleton initialised
        // here.
        WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(this));
        // 极光推送 初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        JPushInterface.clearAllNotifications(this);

        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }
}
