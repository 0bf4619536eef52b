package com.bririvo.kits.http;

/**
 * A failed request. Plain fields, so nutz Json writes it as {"status":..,"message":..,"response":..}:
 * HttpKit sends a network error through that JSON and reads the text back under "message".
 */
public class HttpError {
    /** 101 timeout, 102 offline, 103 other failure, 201 empty reply, 203 not JSON, 210 Status not success */
    private String status;
    private String message;
    /** the raw reply text, null when there was none */
    private String response;

    /**
     * Keeps only the exception's message, which can be null; its type and stack are lost.
     */
    public static HttpError error(String code, Exception e) {
        return error(code, e.getMessage());
    }

    /**
     * No raw reply here, so response stays null.
     */
    public static HttpError error(String code, String message) {
        return error(code, message, null);
    }

    /**
     * code is one of the status values listed on the field.
     */
    public static HttpError error(String code, String message, String response) {
        HttpError error = new HttpError();
        error.status = code;
        error.message = message;
        error.response = response;
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }
}
