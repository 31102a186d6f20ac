package com.veltafen.cardiag.fragment;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the automatic diagnosis rests on, fed with replies as the app reads them from the
 * dongle: echo first, white space removed.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisRulesTest {

    private final AllCheckAutoFragment fragment = new AllCheckAutoFragment();

    @Test
    public void canSingleFrameCodes() {
        assertEquals("P0133\nP0301\n", fragment.calculateDTC("03430201330301", "3"));
        assertEquals("C0035\n", fragment.calculateDTC("074701" + "4035", "7"));
        assertEquals("", fragment.calculateDTC("0A4A00", "A"));
    }

    @Test
    public void canMultiFrameCodes() {
        // 00A bytes: 43 04 01 33 03 01 | 04 20 D1 00 00 00 00 (padding)
        assertEquals("P0133\nP0301\nP0420\nU1100\n",
                fragment.calculateDTC("0300A0:4304013303011:0420D100000000", "3"));
        // Three frames: 7 codes.
        assertEquals("P0133\nP0301\nP0420\nU1100\nB0001\nC0035\nP0171\n",
                fragment.calculateDTC("03010" + "0:430701330301" + "1:0420D100800140" + "2:35017100000000", "3"));
    }

    @SuppressWarnings("unchecked")
    private List<Integer> decode(String reply) throws Exception {
        Method decodeResult = AllCheckAutoFragment.class.getDeclaredMethod("decodeResult", String.class);
        decodeResult.setAccessible(true);
        return (List<Integer>) decodeResult.invoke(fragment, reply);
    }

    @Test
    public void repliesDecodeToBytes() throws Exception {
        assertEquals(List.of(0x41, 0x0C, 0x1A, 0xF8), decode("410C1AF8"));
        assertEquals(List.of(0x41, 0x01, 0x83), decode("BUS INIT...41 01 83"));
        assertEquals(List.of(0x41, 0x0D), decode("410D3"));
        assertEquals(List.of(), decode("NODATA"));
        assertEquals(List.of(), decode("410c"));
    }

    @Test
    public void legacyCodes() {
        // Legacy protocols send the mode byte and three codes a line, padded with 0000.
        assertEquals("P0133\nP0301\n", fragment.calculateDTC("0343013303010000", "3"));
    }
}
