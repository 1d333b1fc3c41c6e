// Stand-in for the game platform SDK's float dialog (not served): only its file-chooser callbacks.
package com.game.sdk.view.gameFloat;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;

public class FloatDialog {
    public static ValueCallback<Uri> sUploadMessage;
    public static ValueCallback<Uri[]> mUploadMessage;
}
