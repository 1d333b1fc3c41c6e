// Stand-in for the CacheWebView library (not served): the settings its interceptor is built from.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

public class WebViewCacheInterceptor {
    public static class Builder {
        File cacheDir;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "webview_cache");
        }
    }
}
