// Stand-in for the Egret ad SDK holder (an ad service, not served): shows no ads.
package com.egret.openadsdk.sdk;

import android.content.Context;

public class TTAdManagerHolder {
    /**
     * Empty here, unlike the SDK's ad setup.
     */
    public static void init(Context context) {
    }
}
