/*
 * Console checks of VIN decoding that print results for a person to read, with no assertions. main
 * runs test3 alone. testCreate pairs each getter's output with its expected value, and the other
 * methods print the model, country and year for sample VINs.
 */
package com.veltafen.vin;

public class VINTest {
    public static void main(String[] args) {
        test3();
    }

    /**
     * Each line prints the getter's result, then "=" and the expected value, so "1999=1999" is a
     * match; a mismatch is only visible by eye.
     */
    public static void testCreate(){
        VIN vin = new VIN("1J4FF68S5XL503754");
        System.out.println(vin.getYear() + "=1999");
        System.out.println(vin.getSerialNumber() + "=503754");
        System.out.println(vin.getCountryCode() + "=1J");
        System.out.println(vin.getCountry() + "=United States");
        System.out.println(vin.isLess500() + "=false");
        System.out.println(vin.getVdsCode() + "=FF68S");
        System.out.println(vin.getWMICode() + "=1J4");
        System.out.println(vin.getPlantCode() + "=L");
        System.out.println(vin.getManufacturerCode()+ "=J4");

        System.out.println(vin.getCarModel());
        System.out.println(vin.getYear());
        System.out.println(vin.getCountry());
    }

    /**
     * Instance method, so calling it needs a VINTest object, unlike the static tests.
     */
    public void testPrint() {


        VIN vin = new VIN("JF1ZNAA15D1702844");
        System.out.println(vin.getCarModel());
        System.out.println(vin.getYear());
        System.out.println(vin.getCountry());

    }



    public void test2(){
        String[] vins = {
                "1FTCR15XXRTB03260",
                "2S3DA417576128786",
                "4T1BE32K85U528911",
                "5T4KP41Y923355338",
                "JHLRE38357C030678",
                "WDBRN40J54A591238",
                "WP0AA2991YS620631",
                "JTJZB1BA8A2400307",
                "4T1BF3EK5BU638805",
                "1N6SD16S8NC343640",
                "WAUKEAFM8DA033285",
                "2C3CA5CG8BH558973",
                "WV2YB0253GG020574"
        };
        // The fixed bound of 13 equals the array length. New entries beyond it are skipped, and
        // removing entries makes vins[i] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 13; i++){
            VIN vin = new VIN(vins[i]);
            System.out.println(vin.getCarModel() + " // " + vin.getCountry() + " // " + vin.getYear());
        }
    }

    /**
     * Same VIN list as test2, but fields are separated by " - ".
     */
    public static void test3(){
        String[] vins = {
                "1FTCR15XXRTB03260",
                "2S3DA417576128786",
                "4T1BE32K85U528911",
                "5T4KP41Y923355338",
                "JHLRE38357C030678",
                "WDBRN40J54A591238",
                "WP0AA2991YS620631",
                "JTJZB1BA8A2400307",
                "4T1BF3EK5BU638805",
                "1N6SD16S8NC343640",
                "WAUKEAFM8DA033285",
                "2C3CA5CG8BH558973",
                "WV2YB0253GG020574"
        };
        // Same fixed bound of 13 as test2, so it must change whenever the array changes.
        for (int i = 0; i < 13; i++){
            VIN vin = new VIN(vins[i]);
            System.out.println(vin.getCarModel() + " - " + vin.getCountry() + " - " + vin.getYear());
        }
    }

}
