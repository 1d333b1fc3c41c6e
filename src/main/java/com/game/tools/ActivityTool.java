/*
 * Keeps one static Activity, set by init, that getContext and installApkO rely on, so init must
 * run before either. saveImageToGallery writes a bitmap as a PNG into the shared Pictures folder
 * and asks the media scanner to index the new file. installApkO opens the system package installer
 * on an APK path, shared through the app's FileProvider.
 */
package com.game.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.game.main.LogUtlis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityTool {
    private static Activity activity;

    public static void init(Activity activity) {
        ActivityTool.activity = activity;
    }

    public static Context getContext() {
        return activity;
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The millisecond clock keeps names apart unless two saves land in the same millisecond.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtlis.log("saveImageToGallery failed: " + e);
            // The scan broadcast is skipped when the write failed.
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static void installApkO(String path) {
        // The authority is the package name plus ".fileprovider", e.g. com.game.main.fileprovider
        // in the tests; the read grant lets the installer open the content URI.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
