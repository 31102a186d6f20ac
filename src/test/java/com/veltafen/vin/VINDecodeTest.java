/*
 * Checks the VIN decoder on sample numbers: the split into WMI, VDS, plant and serial parts, the
 * model year, the country and the small-maker flag.
 */
package com.veltafen.vin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VINDecodeTest {

    @Test
    public void decodesThePartsThatTestCreateExpects() {
        // In this VIN the 10th character X gives 1999, the 11th character L is the plant, the last
        // six characters are the serial and characters 4 to 8 are the VDS.
        VIN vin = new VIN("1J4FF68S5XL503754");
        assertEquals(1999, vin.getYear());
        assertEquals("503754", vin.getSerialNumber());
        assertEquals("1J", vin.getCountryCode());
        assertEquals("United States", vin.getCountry());
        assertFalse(vin.isLess500());
        assertEquals("FF68S", vin.getVdsCode());
        assertEquals("1J4", vin.getWMICode());
        assertEquals("L", vin.getPlantCode());
        assertEquals("J4", vin.getManufacturerCode());
        assertEquals("Jeep", vin.getCarModel());
    }

    @Test
    public void modelYearCycleIsResolvedByTheSeventhCharacter() {
        // Same year letter, digit then letter in 7th place: 30 years apart.
        assertEquals(1986, new VIN("WV2YB0253GG020574").getYear());
        // Only the 7th character differs from the line before; A, a letter, moves year code G from
        // 1986 to 2016.
        assertEquals(2016, new VIN("WV2YB0A53GG020574").getYear());
        // Digits follow Y in the cycle: 9 is 2009 or 2039.
        assertEquals(2009, new VIN("1FTCR15899TB03260").getYear());
        // Year code A with a letter in 7th place gives 2010.
        assertEquals(2010, new VIN("JTJZB1BA8A2400307").getYear());
        // I, O, Q, U, Z and 0 are never year codes.
        assertEquals(0, new VIN("1J4FF68S5UL503754").getYear());
    }

    @Test
    public void countryFollowsTheSecondCharacterRange() {
        assertEquals("Canada", new VIN("2S3DA417576128786").getCountry());
        assertEquals("France", new VIN("VF1AA000000000000").getCountry());
        assertEquals("Austria", new VIN("VA1AA000000000000").getCountry());
        assertEquals("Spain", new VIN("VSSZZZ00000000000").getCountry());
        assertEquals("Mexico", new VIN("3VWAA000000000000").getCountry());
        // A first character that no range covers gives Unknown.
        assertEquals("Unknown", new VIN("0AAAA000000000000").getCountry());
    }

    @Test
    public void smallMakersAndUnknownMakers() {
        VIN small = new VIN("1F9AA000000000000");
        // A 9 in third place marks a maker of fewer than 500 cars a year, and such a number yields
        // no model name.
        assertTrue(small.isLess500());
        assertEquals("Unknown", small.getCarModel());
    }
}
