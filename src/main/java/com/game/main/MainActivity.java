/*
 * Hosts a game page in an X5 web view and connects it to the platform SDKs through GameBridge.
 * onCreate sets up the view, the SDKs and the web view in that order, then polls the permissions
 * every three seconds and loads the launch URL once they are all granted. The static web view, the
 * static LoginHandler and the shared file-chooser callbacks let other classes drive page loads,
 * snapshots and uploads. Page file choices come back through onActivityResult, which hands the
 * picked Uri to whichever callback is pending. Lifecycle events are forwarded to GameBridge, and
 * pause and resume are also passed into the page as JavaScript calls.
 */
package com.game.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.egret.openadsdk.sdk.TTAdManagerHolder;
import com.game.sdk.external.GamePlatformData;
import com.game.sdk.utils.GamePhoneData;
import com.game.sdk.view.gameFloat.FloatDialog;
import com.game.sdk.view.gameFloat.FloatView;
import com.game.tools.ActivityTool;
import com.game.tools.AppUtils;
import com.game.tools.GameTrack;
import com.game.tools.PlatformTool;
import com.game.tools.UpdateHandler;
import com.game.x5.WebResourceRequestAdapter;
import com.game.x5.WebResourceResponseAdapter;
import com.netease.htprotect.HTProtect;
import com.netease.htprotect.NetHeartBeat;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * The activity owns the one static web view; onDestroy nulls it, so the handler and lifecycle
 * methods rely on it being set between initView and onDestroy.
 */
public class MainActivity extends Activity {

    /**
     * Pending single-Uri callback from the older openFileChooser overloads; it is held until
     * onActivityResult passes it a result and clears it.
     */
    public static ValueCallback<Uri> sUploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser, held and cleared the same way as
     * sUploadMessage.
     */
    public static ValueCallback<Uri[]> mUploadMessage;
    private static WebView tencent_webview;
    private static String testUrl = "https://cdn.game.example/game/index_android.html";
    /**
     * Stays empty until the permission poll in loadUrl succeeds, so a what == 1 message sent
     * earlier builds a URL with an empty deviceId.
     */
    private static String deviceID = "";

    public ImageView splash;
    /**
     * Used both for the first request in loadUrl and for every later hasPermissions check, so the
     * poll waits until all three are granted.
     */
    private final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    // 安装包位置
    public static String apkURL = "";

    /**
     * Message codes: 0 loads the URL in the bundle's "data" string, 1 reloads the launch URL with
     * a fresh time, and 2 saves a whole-page snapshot to the gallery.
     */
    public static Handler LoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                tencent_webview.loadUrl(msg.getData().getString("data"));
                // Sends the same URL through the cache interceptor, using the view's user agent,
                // so its resources can be cached alongside the page load.
                WebViewCacheInterceptorInst.getInstance().loadUrl(msg.getData().getString("data"), tencent_webview.getSettings().getUserAgentString());
                LogUtlis.log(msg.getData().getString("data"));
            } else if (msg.what == 1) {
                // Builds the same query string as loadUrl; the time parameter changes on every
                // call, so each reload requests a distinct URL.
                String path = testUrl + "?appId=" + GamePlatformData.APP_ID + "&packageid=" + PlatformTool.GetCommonDataByTagName("packageId") + "&channelId=" +
                        PlatformTool.GetCommonDataByTagName("channelId") + "&deviceId=" + deviceID + "&time=" + System.currentTimeMillis()
                        + "&versionCode=" + AppUtils.getVersionCode(ActivityTool.getContext()) + "&versionName=" + AppUtils.getVersionName(ActivityTool.getContext());
                tencent_webview.loadUrl(path);
                LogUtlis.log(testUrl + "?appId=" + GamePlatformData.APP_ID + "&packageid=" + PlatformTool.GetCommonDataByTagName("packageId") + "&channelId=" +
                        PlatformTool.GetCommonDataByTagName("channelId") + "&deviceId=" + deviceID + "&time=" + System.currentTimeMillis()
                        + "&versionCode=" + AppUtils.getVersionCode(ActivityTool.getContext()) + "&versionName=" + AppUtils.getVersionName(ActivityTool.getContext()));
            } else if (msg.what == 2) { //截图用
                LogUtlis.log("截图");
                // The bitmap covers the full scroll range and not just the visible area; scaling
                // by range over content size maps the page onto it, e.g. a range of 2160 against a
                // content width of 1080 gives scaleX 2.
                int width = tencent_webview.computeHorizontalScrollRange();
                int height = tencent_webview.computeVerticalScrollRange();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                float scaleX = width / (float) tencent_webview.getContentWidth();
                float scaleY = height / (float) tencent_webview.getContentHeight();
                canvas.scale(scaleX, scaleY);
                if (tencent_webview.getX5WebViewExtension() == null) {
                    LogUtlis.log("getX5WebViewExtension = null");
                    return;
                }
                tencent_webview.getX5WebViewExtension().snapshotWholePage(canvas, false, false);
                ActivityTool.saveImageToGallery(ActivityTool.getContext(), bitmap);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtlis.log("onCreate start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // GameBridge is created and initialised first, ahead of ActivityTool.init and the view
        // setup that follows.
        GameBridge.getInstance(this).onCreate();
        GameBridge.getInstance(this).onInit();
        ActivityTool.init(this);
        initView();
        initData();
        // initWebView must run after initView, which finds the view, and before loadUrl, so the JS
        // interface and clients are attached before the first page loads.
        initWebView();
        loadUrl();
        UpdateHandler.init(this);
        LogUtlis.log("onCreate end");
    }

    private void initView() {
        try {
            // An already-set static view is kept; onDestroy nulls it, so a new activity instance
            // looks up its own view.
            if (tencent_webview == null) {
                tencent_webview = findViewById(R.id.tencent_webview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        splash = findViewById(R.id.splash);
    }

    public void initData() {
        // x5内核初始化
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // The TBS settings map is passed to the X5 SDK here, before initWebView configures and
        // loads the view.
        QbSdk.initTbsSettings(map);
        // HTProtect 初始化
        HTProtect.init(this, PlatformTool.GetCommonDataByTagName("nestAppId"), PlatformTool.GetCommonDataByTagName("nestGameKey"), 1);
        // The receiver is registered right after HTProtect.init, using the same nestGameKey value.
        HTProtect.registInfoReceiver(new MyInfoReceiver());
        TTAdManagerHolder.init(this);
        GameTrack.init(this);
    }

    // 初始化 加载网页前的准备
    private void initWebView() {
        WebSettings webSettings = tencent_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes and stored in the app's
        // cache directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Page scripts reach the native JavaScriptFunction object under the global name TSH5.
        tencent_webview.addJavascriptInterface(new JavaScriptFunction(this), "TSH5");
        tencent_webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every navigation is loaded back into the same view and also sent to the cache
                // interceptor; returning true stops the engine from handling the URL again.
                webView.loadUrl(url);
                WebViewCacheInterceptorInst.getInstance().loadUrl(url, webView.getSettings().getUserAgentString());
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // Each resource request is answered from the cache interceptor, with adapters
                // converting between the X5 request and response types and the cache library's
                // types.
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.adapter(webResourceRequest)));
            }
        });
        tencent_webview.setWebChromeClient(new WebChromeClient() {
            // The three openFileChooser overloads serve older engine call signatures; all of them
            // store a single-Uri callback and open the same chooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                LogUtlis.log("openFileChooser 1");
                sUploadMessage = valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                LogUtlis.log("openFileChooser 2");
                sUploadMessage = valueCallback;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                LogUtlis.log("openFileChooser 3");
                sUploadMessage = valueCallback;
                openFileChooseProcess();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                LogUtlis.log("openFileChooser 4:" + valueCallback.toString());
                mUploadMessage = valueCallback;
                openFileChooseProcess();
                // Returning true tells the engine that the stored callback will be answered later,
                // in onActivityResult under request code 100.
                return true;
            }
        });
    }

    private void openFileChooseProcess() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Request code 100 routes the result back to the page's pending callbacks in
        // onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 100);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so loadUrl can start its poll only once per
     * activity instance.
     */
    private final Timer timer = new Timer();

    private void loadUrl() {
        // The result arrives in onRequestPermissionsResult; the timer below polls on its own,
        // whatever the user answers.
        ActivityCompat.requestPermissions(this, PERMS, 1);
        // Runs at once and then every 3000 ms; if the permissions are never granted, it keeps
        // polling until onDestroy cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The check is moved onto the UI thread because the timer thread must not touch
                // the web view.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (EasyPermissions.hasPermissions(MainActivity.this, PERMS)) {
                            // Cancelling first makes the launch URL load only once, even if a
                            // queued tick follows.
                            timer.cancel();
                            // The device id is read only after READ_PHONE_STATE has been granted.
                            deviceID = GamePhoneData.getDeviceUin(MainActivity.this);
                            String path = testUrl + "?appId=" + GamePlatformData.APP_ID + "&packageid=" + PlatformTool.GetCommonDataByTagName("packageId")
                                    + "&channelId=" + PlatformTool.GetCommonDataByTagName("channelId") + "&deviceId=" + deviceID
                                    + "&time=" + System.currentTimeMillis() + "&versionCode=" + AppUtils.getVersionCode(ActivityTool.getContext()) +
                                    "&versionName=" + AppUtils.getVersionName(ActivityTool.getContext());
                            LogUtlis.log("path ==" + path);
                            tencent_webview.loadUrl(path);
                            WebViewCacheInterceptorInst.getInstance().loadUrl(path, tencent_webview.getSettings().getUserAgentString());
                            // The web view is shown only once the launch URL is loading.
                            tencent_webview.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, 0, 3000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtlis.log("onStart");
        GameBridge.getInstance(this).onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtlis.log("onStop");
        GameBridge.getInstance(this).onStop();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the view is destroyed, so no pending tick can touch a
        // nulled or destroyed view.
        timer.cancel();
        try {
            if (tencent_webview != null) {
                tencent_webview.stopLoading();
                tencent_webview.removeAllViewsInLayout();
                tencent_webview.removeAllViews();
                // Clearing the client detaches the cache interceptor before destroy.
                tencent_webview.setWebViewClient(null);
                CookieSyncManager.getInstance().stopSync();
                tencent_webview.destroy();
                tencent_webview = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
            GameBridge.getInstance(this).onDestroy();
        }
        LogUtlis.log("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtlis.log("onPause");
        GameBridge.getInstance(this).onPause();
        // The view is used without a null check here and in onResume, which relies on onPause
        // coming before onDestroy.
        tencent_webview.onPause();
        // The page is told about the pause through a JavaScript call to its global onPause
        // function; onResume mirrors this.
        GameBridge.onAndroidToJs("javascript:onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtlis.log("onResume");
        GameBridge.getInstance(this).onResume();
        tencent_webview.onResume();
        GameBridge.onAndroidToJs("javascript:onResume()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtlis.log("onRestart");
        GameBridge.getInstance(this).onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtlis.log("onNewIntent");
        GameBridge.getInstance(this).onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtlis.log("onConfigurationChanged");
        GameBridge.getInstance(this).onConfigurationChanged(newConfig);
    }

    // 100: 网页选择文件, 51991: 悬浮窗选择文件, 10086: 安装 apk, 16061: 权限设置返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtlis.log("onActivityResult");
        Uri uri = null;
        // Only an OK result hands a Uri to a pending callback; uri stays null when data is null,
        // and the callback then receives null or a one-element array holding null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    if (sUploadMessage != null) {
                        if (data != null && resultCode == RESULT_OK) {
                            uri = data.getData();
                        }
                        sUploadMessage.onReceiveValue(uri);
                        sUploadMessage = null;
                    }
                    if (mUploadMessage != null) {
                        if (data != null && resultCode == RESULT_OK) {
                            uri = data.getData();
                        }
                        mUploadMessage.onReceiveValue(new Uri[]{uri});
                        mUploadMessage = null;
                    }
                }
                break;
                // Request code 51991 serves FloatDialog's callbacks, following the same pattern as
                // code 100.
                case 51991: {
                    if (FloatDialog.sUploadMessage != null) {
                        if (data != null && resultCode == RESULT_OK) {
                            uri = data.getData();
                        }
                        FloatDialog.sUploadMessage.onReceiveValue(uri);
                        FloatDialog.sUploadMessage = null;
                    }
                    if (FloatDialog.mUploadMessage != null) {
                        if (data != null && resultCode == RESULT_OK) {
                            uri = data.getData();
                        }
                        FloatDialog.mUploadMessage.onReceiveValue(new Uri[] { uri });
                        FloatDialog.mUploadMessage = null;
                    }
                }
                break;
                case 10086:
                    // apkURL has to be set before the install flow that returns code 10086.
                    ActivityTool.installApkO(apkURL);
                    break;
                default:
            }
        } else if (resultCode == RESULT_CANCELED) {
            // On cancel every pending callback, from the page and from FloatDialog, receives null
            // and is cleared, so none is left waiting.
            if (sUploadMessage != null) {
                sUploadMessage.onReceiveValue(null);
                sUploadMessage = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (FloatDialog.sUploadMessage != null) {
                FloatDialog.sUploadMessage.onReceiveValue(null);
                FloatDialog.sUploadMessage = null;
            }
            if (FloatDialog.mUploadMessage != null) {
                FloatDialog.mUploadMessage.onReceiveValue(null);
                FloatDialog.mUploadMessage = null;
            }
        }
        // Checked outside the result-code branches: the return from the settings page is judged by
        // re-reading the permissions, not by resultCode.
        if (requestCode == 16061) {
            if (EasyPermissions.hasPermissions(this, PERMS)) {
                Toast.makeText(this, "权限申请成功!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "权限申请失败!", Toast.LENGTH_SHORT).show();
            }
        }
        // GameBridge receives every result last, after the local handling above.
        GameBridge.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    // 权限被拒且不再询问时, 打开应用设置页
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission that is denied with no rationale left to show opens the
        // settings page; the return stops a second settings screen from opening.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())), 16061);
                return;
            }
        }
    }

    /**
     * Starting at 0 makes the first back press always show the toast.
     */
    private long mExitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit: a press at 10,000 ms shows the toast and
            // stores 10,000, and a press at 11,500 ms (gap 1,500) exits.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                LogUtlis.log("onExit");
                FloatView.removeAllWindow();
                FloatView.hideFloatWindow();
                GameBridge.getInstance(this).onExit();
            }
            // The back key is always consumed, so the activity never finishes through the default
            // back handling.
            return true;
        }
        return false;
    }

    /**
     * Registered with HTProtect in initData to receive its info callbacks.
     */
    private class MyInfoReceiver implements NetHeartBeat.InfoReceiver {
        private String TAG = MyInfoReceiver.class.getSimpleName();

        @Override
        public void onReceive(int infoType, String info) {
            if (infoType == 2) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("key", PlatformTool.GetCommonDataByTagName("nestGameKey"));
                    jsonObject.put("input", info);
                    jsonObject.put("appId", "2");
                    jsonObject.put("packageId", "1");
                    jsonObject.put("openId", "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
