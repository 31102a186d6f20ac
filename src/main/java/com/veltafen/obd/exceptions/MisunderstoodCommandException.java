/*
 * Exception subtype that passes ResponseException the fixed text "?".
 */
package com.veltafen.obd.exceptions;

public class MisunderstoodCommandException extends ResponseException {
    public MisunderstoodCommandException() {
        super("?");
    }
}
