/*
 * Exception subtype that passes ResponseException the fixed text "BUS INIT... ERROR".
 */
package com.veltafen.obd.exceptions;

public class BusInitException extends ResponseException {
    public BusInitException() {
        super("BUS INIT... ERROR");
    }
}
