// Stand-in for JPush, the push service (not served): no push; clearing cancels the app's notifications.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty here; JPush's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
