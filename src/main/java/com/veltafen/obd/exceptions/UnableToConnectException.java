/*
 * Exception subtype that passes ResponseException the fixed text "UNABLE TO CONNECT".
 */
package com.veltafen.obd.exceptions;

public class UnableToConnectException extends ResponseException {
    public UnableToConnectException() {
        super("UNABLE TO CONNECT");
    }
}
