/*
 * Logs one launch line with channelId from common_data.xml and the app's version code and name;
 * ActivityTool.init must have run first.
 */
package com.game.tools;

import android.app.Activity;

import com.game.main.LogUtlis;

// 启动统计: 没有统计服务, 只记日志
public class GameTrack {
    public static void init(Activity activity) {
        LogUtlis.log("launch channelId=" + PlatformTool.GetCommonDataByTagName("channelId")
                + " versionCode=" + AppUtils.getVersionCode(activity) + " versionName=" + AppUtils.getVersionName(activity));
    }
}
