/*
 * Unchecked exception whose message prefixes the raw response with "Error reading response: ".
 */
package com.veltafen.obd.exceptions;

public class NonNumericResponseException extends RuntimeException {
    public NonNumericResponseException(String rawData) {
        super("Error reading response: " + rawData);
    }
}
