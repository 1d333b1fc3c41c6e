// Stand-in for the game platform SDK's data (not served): the platform's app id, a placeholder.
package com.game.sdk.external;

public class GamePlatformData {
    public static String APP_ID = "10001";
}
