/*
 * Exception subtype that passes ResponseException the fixed text "ERROR".
 */
package com.veltafen.obd.exceptions;

public class UnknownErrorException extends ResponseException {
    public UnknownErrorException() {
        super("ERROR");
    }
}
