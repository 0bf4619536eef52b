package com.bririvo.kits.http;

import com.bririvo.util.PathMap;

/**
 * Callback of HttpKit.get/post, called on the UI thread.
 */
public interface HttpPathMapResp {
    void success(PathMap result);

    /**
     * The error status tells network failures (1xx) from reply failures (2xx).
     */
    void fail(HttpError error);
}
