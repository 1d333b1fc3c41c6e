/*
 * Tests MainActivity under Robolectric through GameCase. They cover the permission flow, the game
 * URL it builds, the page bridge, lifecycle calls into the page, the back key, the static-file
 * cache, file choosing and APK updates. The stubbed SDK classes expose static hooks,
 * HTProtect.infoReceiver and FloatDialog.mUploadMessage, which tests reset, call or set. Downloads
 * run against GameCase's local server.
 */
package com.game.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.game.sdk.external.GamePlatformData;
import com.game.sdk.view.gameFloat.FloatDialog;
import com.netease.htprotect.HTProtect;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends GameCase {
    @Test
    public void grantedPermissionsShowAndLoadTheGame() throws InterruptedException {
        // Reset so that the receiver used below can only be the one registered during this start.
        HTProtect.infoReceiver = null;
        start(true);
        // Sends info through the receiver the activity registered; the game must still load
        // afterwards.
        HTProtect.infoReceiver.onReceive(2, "cheat info");
        String url = awaitGameUrl();
        // time= changes on every run, so only the part before it is fixed; device42 is the
        // ANDROID_ID set in start.
        assertTrue(url, url.startsWith(GAME_URL + "?appId=" + GamePlatformData.APP_ID + "&packageid=1001&channelId=2002&deviceId=device42&time="));
        // The version parameters follow the time value and close the URL.
        assertTrue(url, url.endsWith("&versionCode=1&versionName=1.0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tencent_webview).getVisibility());
    }

    @Test
    public void withoutPermissionsNothingLoadsAndThePermissionsAreAsked() throws InterruptedException {
        start(false);
        // The sleep and idle give any delayed main-looper work a chance to run before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tencent_webview).getVisibility());
        // Only the lifecycle's onResume call reached the page; no game URL was loaded.
        assertEquals("javascript:onResume()", web().getLastLoadedUrl());
    }

    @Test
    public void refusalNotAskedAgainOpensSettingsAndTheReturnTells() {
        start(false);
        int denied = PackageManager.PERMISSION_DENIED;
        // With all three denied and no rationale to show, the refusal counts as lasting, so the
        // activity opens its app-details settings with code 16061.
        activity.onRequestPermissionsResult(1, PERMS, new int[]{denied, denied, denied});
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16061, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.game.main", settings.intent.getDataString());
        // Coming back from settings with the permissions still missing shows the failure toast.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("权限申请失败!", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // Once the permissions are granted, the same result code reports success.
        activity.onActivityResult(16061, Activity.RESULT_CANCELED, null);
        assertEquals("权限申请成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLoadsAUrlAndReloadsTheGame() throws InterruptedException {
        start(true);
        awaitGameUrl();
        // The bridge goes through LoginHandler, so the looper must idle before the view shows the
        // new URL.
        tsh5().loadUrl("https://cdn.game.example/other.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://cdn.game.example/other.html", web().getLastLoadedUrl());
        // reload rebuilds the full game URL rather than reloading other.html.
        tsh5().reload();
        shadowOf(Looper.getMainLooper()).idle();
        String url = web().getLastLoadedUrl();
        assertTrue(url, url.startsWith(GAME_URL + "?appId=") && url.endsWith("&versionCode=1&versionName=1.0"));
    }

    @Test
    public void pauseAndResumeReachThePageAndDestroyFreesTheView() {
        start(true);
        // Pause and resume reach the page as javascript: calls of onPause and onResume.
        controller.pause();
        assertEquals("javascript:onPause()", web().getLastLoadedUrl());
        controller.resume();
        assertEquals("javascript:onResume()", web().getLastLoadedUrl());
        controller.pause().stop().destroy();
        // Destroying the activity also destroys the web view.
        assertTrue(web().wasDestroyCalled());
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        start(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes well inside the two-second window, so the activity finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staticFileIsFetchedOnceThenAnsweredFromDisk() throws IOException {
        String base = serve("var level = 1;");
        start(true);
        WebViewClient client = web().getWebViewClient();
        // The URL and request overloads share one disk cache: the first call fetches game.js, and
        // the second reads the stored file.
        WebResourceResponse byUrl = client.shouldInterceptRequest(view(), base + "/game.js");
        WebResourceResponse byRequest = client.shouldInterceptRequest(view(), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(base + "/game.js"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        // One server hit shows the second answer came from disk.
        assertEquals(1, hits.get());
        // The MIME type comes from the js extension.
        assertEquals("application/javascript", byRequest.getMimeType());
        assertEquals("var level = 1;", new String(byUrl.getData().readAllBytes()));
        assertEquals("var level = 1;", new String(byRequest.getData().readAllBytes()));
        // html is not a cached type, so null leaves the request to the view.
        assertNull(client.shouldInterceptRequest(view(), base + "/index.html"));
    }

    @Test
    public void chosenFileOrNullReachesThePageAndTheFloatDialog() {
        start(true);
        List<Uri[]> chosen = new ArrayList<>();
        Uri file = Uri.parse("content://media/external/images/1");
        // One chosen file, then a cancel with no data, each through the chooser started with
        // request code 100.
        for (Intent result : new Intent[]{new Intent().setData(file), null}) {
            web().getWebChromeClient().onShowFileChooser(view(), chosen::add, null);
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(100, chooser.requestCode);
            shadowOf(activity).receiveResult(chooser.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        // Request code 51991 sends the result to the float dialog's callback instead of the
        // chooser's.
        FloatDialog.mUploadMessage = chosen::add;
        activity.onActivityResult(51991, Activity.RESULT_OK, new Intent().setData(file));
        // chosen holds, in order, the picked file, null for the cancel, and the float dialog's
        // file.
        assertArrayEquals(new Uri[]{file}, chosen.get(0));
        assertNull(chosen.get(1));
        assertArrayEquals(new Uri[]{file}, chosen.get(2));
    }

    private void assertInstalls(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared as update/update.apk through the FileProvider, with read access
        // granted to the installer.
        assertEquals("content://com.game.main.fileprovider/update/update.apk", install.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The file holds the served body, which shows the download reached disk.
        assertEquals("APK", Files.readString(new File(activity.getFilesDir(), "update.apk").toPath()));
    }

    @Test
    public void downloadedApkIsInstalledAtOnceOrAfterTheInstallRight() throws Exception {
        String base = serve("APK");
        start(true);
        // startActivity goes through startActivityForResult with code -1, so the direct install
        // also shows up as a started-for-result activity.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        tsh5().updateApk(base + "/game.apk");
        // await is needed because the download runs on its own thread.
        assertInstalls(await(() -> shadowOf(activity).getNextStartedActivityForResult()).intent);

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        tsh5().updateApk(base + "/game.apk");
        ShadowActivity.IntentForResult settings = await(() -> shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(10086, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.game.main", settings.intent.getDataString());
        // Coming back from the settings screen makes the activity install the stored APK.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertInstalls(shadowOf(activity).getNextStartedActivityForResult().intent);
    }

    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        String base = serve("not found");
        start(true);
        // "missing" in the path makes the server answer 404.
        tsh5().updateApk(base + "/missing.apk");
        // Waits for the server hit, then gives the download thread time to fail and the looper
        // time to run any install.
        await(() -> hits.get() == 0 ? null : hits);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
