/*
 * Downloads an update APK on a new thread into update.apk in the app's files directory, then
 * returns to the UI thread to install it. On Android O and above, the app may lack the right to
 * install unknown apps. In that case it stores the APK path in MainActivity.apkURL and opens that
 * settings screen with request code 10086, and the install goes on when MainActivity gets the
 * result. Otherwise ActivityTool.installApkO starts the installer at once.
 */
package com.game.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.game.main.LogUtlis;
import com.game.main.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// 下载更新包 (非 UI 线程), 然后在主线程安装
public class UpdateHandler {
    private static Activity activity;

    public static void init(Activity activity) {
        UpdateHandler.activity = activity;
    }

    public static void update(final String url) {
        // Captured now, so a later init call cannot change which activity this download uses.
        final Activity current = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = new File(current.getFilesDir(), "update.apk");
                try (InputStream in = new URL(url).openStream()) {
                    // REPLACE_EXISTING lets each new download overwrite the file from an earlier
                    // one.
                    Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    LogUtlis.log("update download failed: " + e);
                    // A failed download, such as a 404 that makes openStream throw, is only
                    // logged, and nothing is installed.
                    return;
                }
                current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !current.getPackageManager().canRequestPackageInstalls()) {
                            // Stored for MainActivity to install once the user comes back from the
                            // settings screen.
                            MainActivity.apkURL = apk.getAbsolutePath();
                            current.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:" + current.getPackageName())), 10086);
                        } else {
                            ActivityTool.installApkO(apk.getAbsolutePath());
                        }
                    }
                });
            }
        }).start();
    }
}
