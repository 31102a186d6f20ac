/*
 * Exception subtype that passes ResponseException the fixed text "NO DATA".
 */
package com.veltafen.obd.exceptions;

public class NoDataException extends ResponseException {
    public NoDataException() {
        super("NO DATA");
    }
}
