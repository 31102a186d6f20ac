/*
 * Exception subtype that passes ResponseException the fixed text "STOPPED".
 */
package com.veltafen.obd.exceptions;

public class StoppedException extends ResponseException {
    public StoppedException() {
        super("STOPPED");
    }

}
