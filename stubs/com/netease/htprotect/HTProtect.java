// Stand-in for NetEase HTProtect, the anti-cheat SDK (not served): no protection, it keeps the info receiver.
package com.netease.htprotect;

import android.content.Context;

public class HTProtect {
    public static NetHeartBeat.InfoReceiver infoReceiver;

    /**
     * Empty; the real init starts HTProtect's protection.
     */
    public static void init(Context context, String appId, String gameKey, int serverType) {
    }

    public static void registInfoReceiver(NetHeartBeat.InfoReceiver receiver) {
        infoReceiver = receiver;
    }
}
