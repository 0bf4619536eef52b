package com.bririvo.kits.http;

import com.bririvo.util.PathMap;

/**
 * Responder for the requests sent without a callback: the reply is dropped.
 */
public class DoNothing implements HttpPathMapResp {
    /**
     * Stateless, so one shared instance serves every request.
     */
    private static final DoNothing ONE = new DoNothing();

    public static HttpPathMapResp one() {
        return ONE;
    }

    @Override
    public void success(PathMap result) {
    }

    /**
     * Failures are dropped as well; the caller never learns of them.
     */
    @Override
    public void fail(HttpError error) {
    }
}
