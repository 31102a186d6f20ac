package com.veltafen.obd.exceptions;

/**
 * An error text that the dongle sends in place of data. Each subclass fixes its message.
 */
public class ResponseException extends RuntimeException {

    private final String message;

    protected ResponseException(String message) {
        super(message);
        this.message = message;
    }

    private static String clean(String s) {
        return s == null ? "" : s.replaceAll("\\s", "").toUpperCase();
    }

    /**
     * Whether the reply carries this error's message; white space and case do not count.
     */
    public boolean isError(String response) {
        return clean(response).contains(clean(message));
    }
}
