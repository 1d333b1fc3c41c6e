/*
 * Wraps an X5 WebResourceRequest so it can be passed to code that expects the platform
 * android.webkit.WebResourceRequest. Each getter forwards straight to the wrapped request.
 * Instances come only from the static adapter factory, and the wrapped request is fixed at
 * construction.
 */
package com.game.x5;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;

public class WebResourceRequestAdapter implements android.webkit.WebResourceRequest {
    private final WebResourceRequest request;

    private WebResourceRequestAdapter(WebResourceRequest request) {
        this.request = request;
    }

    public static WebResourceRequestAdapter adapter(WebResourceRequest request) {
        return new WebResourceRequestAdapter(request);
    }

    @Override
    public Uri getUrl() {
        return request.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return request.isRedirect();
    }

    @Override
    public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }
}
