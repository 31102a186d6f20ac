package com.veltafen.obd.utils;

/**
 * Reads the supported-PID bitmaps that the dongle answers to 0100, 0120 and 0140.
 */
public class CommandAvailabilityHelper {

    /**
     * Whether the PID's bit is set in the 8-hex-digit bitmap of its window: the first bit stands
     * for PID 01 (21, 41), the last for PID 20 (40, 60).
     *
     * @param pid    the PID in hexadecimal, e.g. "0A"
     * @param bitmap the 32-bit reply of the window holding that PID, e.g. "BE3FA813"
     */
    public static boolean isAvailable(String pid, String bitmap) {
        if (bitmap == null || bitmap.length() != 8) {
            throw new IllegalArgumentException("Expected an 8-digit PID bitmap: " + bitmap);
        }
        int position = (Integer.parseInt(pid, 16) - 1) % 32;
        long bits = Long.parseLong(bitmap, 16);
        return ((bits >> (31 - position)) & 1) == 1;
    }
}
