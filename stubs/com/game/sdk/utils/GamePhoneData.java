// Stand-in for the game platform SDK's phone data (not served): the device id is its ANDROID_ID.
package com.game.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class GamePhoneData {
    public static String getDeviceUin(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
