/*
 * Converts a platform WebResourceResponse into the X5 type by copying its MIME type, encoding,
 * status, reason, headers and data stream. A null input gives null, which lets an absent response
 * pass through.
 */
package com.game.x5;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebResourceResponseAdapter {
    public static WebResourceResponse adapter(android.webkit.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }
}
