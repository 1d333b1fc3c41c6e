// Stand-in for NetEase HTProtect's heart beat (not served): the info receiver's type.
package com.netease.htprotect;

public class NetHeartBeat {
    public interface InfoReceiver {
        void onReceive(int infoType, String info);
    }
}
