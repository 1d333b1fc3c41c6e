// Stand-in for the CacheWebView library (not served): GET requests for static files are fetched
// once into a disk cache and then answered from it; anything else is left to the view (null).
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private static final Map<String, String> STATIC_TYPES = Map.of("js", "application/javascript", "css", "text/css",
            "json", "application/json", "png", "image/png", "jpg", "image/jpeg", "gif", "image/gif", "webp", "image/webp",
            "mp3", "audio/mpeg", "ogg", "audio/ogg", "wav", "audio/wav");

    private File cacheDir;
    private String userAgent;
    private String referer;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        cacheDir = builder.cacheDir;
        cacheDir.mkdirs();
    }

    public void loadUrl(String url, String userAgent) {
        this.userAgent = userAgent;
        this.referer = url;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return "GET".equalsIgnoreCase(request.getMethod()) ? interceptRequest(request.getUrl().toString()) : null;
    }

    public synchronized WebResourceResponse interceptRequest(String url) {
        URL target;
        try {
            target = new URL(url);
        } catch (IOException e) {
            return null;
        }
        String path = target.getPath();
        String mimeType = STATIC_TYPES.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        if (cacheDir == null || mimeType == null || !target.getProtocol().startsWith("http")) {
            return null;
        }
        // Files are named by a UUID derived from the URL and never expire or get evicted here,
        // unlike the library's size-limited cache.
        File file = new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
        try {
            if (!file.exists()) {
                HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
                if (referer != null) connection.setRequestProperty("Referer", referer);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath());
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
            }
            return new WebResourceResponse(mimeType, null, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
