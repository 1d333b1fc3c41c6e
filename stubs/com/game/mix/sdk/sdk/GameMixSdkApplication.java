// Stand-in for the game platform SDK's Application base (not served): a plain Application.
package com.game.mix.sdk.sdk;

import android.app.Application;

public class GameMixSdkApplication extends Application {
}
