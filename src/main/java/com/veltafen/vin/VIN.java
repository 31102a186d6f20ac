/*
 * Splits a VIN into fixed-position parts and decodes three of them with lookup tables. Every
 * getter reads the normalised string by index, so the input needs at least 17 characters or the
 * getters throw an index exception. getYear combines the 10th character with the 7th. getCountry
 * searches COUNTRIES for a row whose range holds the second character, and getCarModel looks up
 * the first three characters in MAKERS, which the static block fills once.
 */
package com.veltafen.vin;

import java.util.HashMap;
import java.util.Map;

/**
 * A 17-character vehicle identification number (ISO 3779) split into its parts: world
 * manufacturer identifier (1-3), descriptor section (4-8), check digit (9), model year (10),
 * plant (11) and serial number (12-17).
 */
public class VIN {

    /** The order in which the second character runs through a country's range. */
    private static final String RANGE_ORDER = "ABCDEFGHJKLMNPRSTUVWXYZ1234567890";
    /** The model-year characters, 1980 (A) to 2009 (9); the cycle repeats from 2010. */
    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";

    /** First character, first and last second character, country. */
    private static final String[][] COUNTRIES = {
            {"A", "A", "H", "South Africa"}, {"A", "J", "N", "Ivory Coast"},
            {"B", "A", "E", "Angola"}, {"B", "F", "K", "Kenya"}, {"B", "L", "R", "Tanzania"},
            {"C", "A", "E", "Benin"}, {"C", "F", "K", "Madagascar"}, {"C", "L", "R", "Tunisia"},
            {"D", "A", "E", "Egypt"}, {"D", "F", "K", "Morocco"}, {"D", "L", "R", "Zambia"},
            {"E", "A", "E", "Ethiopia"}, {"E", "F", "K", "Mozambique"},
            {"F", "A", "E", "Ghana"}, {"F", "F", "K", "Nigeria"},
            {"J", "A", "0", "Japan"},
            {"K", "A", "E", "Sri Lanka"}, {"K", "F", "K", "Israel"}, {"K", "L", "R", "South Korea"},
            {"K", "S", "0", "Kazakhstan"},
            {"L", "A", "0", "China"},
            {"M", "A", "E", "India"}, {"M", "F", "K", "Indonesia"}, {"M", "L", "R", "Thailand"},
            {"M", "S", "0", "Myanmar"},
            {"N", "A", "E", "Iran"}, {"N", "F", "K", "Pakistan"}, {"N", "L", "R", "Turkey"},
            {"P", "A", "E", "Philippines"}, {"P", "F", "K", "Singapore"}, {"P", "L", "R", "Malaysia"},
            {"R", "A", "E", "United Arab Emirates"}, {"R", "F", "K", "Taiwan"}, {"R", "L", "R", "Vietnam"},
            {"R", "S", "0", "Saudi Arabia"},
            {"S", "A", "M", "United Kingdom"}, {"S", "N", "T", "Germany"}, {"S", "U", "Z", "Poland"},
            {"S", "1", "4", "Latvia"},
            {"T", "A", "H", "Switzerland"}, {"T", "J", "P", "Czech Republic"}, {"T", "R", "V", "Hungary"},
            {"T", "W", "1", "Portugal"},
            {"U", "H", "M", "Denmark"}, {"U", "N", "T", "Ireland"}, {"U", "U", "Z", "Romania"},
            {"U", "5", "7", "Slovakia"},
            {"V", "A", "E", "Austria"}, {"V", "F", "R", "France"}, {"V", "S", "W", "Spain"},
            {"V", "X", "2", "Serbia"}, {"V", "3", "5", "Croatia"}, {"V", "6", "0", "Estonia"},
            {"W", "A", "0", "Germany"},
            {"X", "A", "E", "Bulgaria"}, {"X", "F", "K", "Greece"}, {"X", "L", "R", "Netherlands"},
            {"X", "S", "W", "Russia"}, {"X", "X", "2", "Luxembourg"}, {"X", "3", "0", "Russia"},
            {"Y", "A", "E", "Belgium"}, {"Y", "F", "K", "Finland"}, {"Y", "L", "R", "Malta"},
            {"Y", "S", "W", "Sweden"}, {"Y", "X", "2", "Norway"}, {"Y", "3", "5", "Belarus"},
            {"Y", "6", "0", "Ukraine"},
            {"Z", "A", "R", "Italy"}, {"Z", "X", "2", "Slovenia"}, {"Z", "3", "5", "Lithuania"},
            {"1", "A", "0", "United States"}, {"4", "A", "0", "United States"}, {"5", "A", "0", "United States"},
            {"2", "A", "0", "Canada"},
            {"3", "A", "W", "Mexico"}, {"3", "X", "7", "Costa Rica"}, {"3", "8", "0", "Cayman Islands"},
            {"6", "A", "W", "Australia"}, {"7", "A", "E", "New Zealand"},
            {"8", "A", "E", "Argentina"}, {"8", "F", "K", "Chile"}, {"8", "L", "R", "Ecuador"},
            {"8", "S", "W", "Peru"}, {"8", "X", "2", "Venezuela"},
            {"9", "A", "E", "Brazil"}, {"9", "F", "K", "Colombia"}, {"9", "L", "R", "Paraguay"},
            {"9", "S", "W", "Uruguay"}, {"9", "X", "2", "Trinidad and Tobago"}, {"9", "3", "9", "Brazil"}
    };

    /** World manufacturer identifiers and their makers. */
    private static final Map<String, String> MAKERS = new HashMap<>();

    static {
        // Each row is a maker name followed by its identifiers; the loop below inverts the rows
        // into identifier-to-maker entries.
        String[][] makers = {
                {"Acura", "19U", "JH4"}, {"Alfa Romeo", "ZAR"}, {"Audi", "WAU", "WA1", "TRU"},
                {"BMW", "WBA", "WBS", "4US", "5UX"}, {"Buick", "1G4", "2G4"}, {"Cadillac", "1G6", "1GY"},
                {"Chevrolet", "1G1", "1GC", "2G1", "3G1", "KL1"}, {"Chrysler", "1C3", "2C3", "2A4"},
                {"Citroën", "VF7"}, {"Dacia", "UU1"}, {"Dodge", "1B3", "2B3", "1D7", "2D4"},
                {"Fiat", "ZFA"}, {"Ford", "1FA", "1FT", "1FM", "2FA", "3FA", "WF0", "VS6"},
                {"GMC", "1GT", "1GK"}, {"Honda", "1HG", "2HG", "JHM", "JHL", "SHH"},
                {"Hyundai", "KMH", "5NP"}, {"Infiniti", "JNK"}, {"Jaguar", "SAJ"},
                {"Jeep", "1J4", "1J8", "1C4"}, {"Kia", "KNA", "KND"}, {"Land Rover", "SAL"},
                {"Lexus", "JTH", "JTJ", "2T2"}, {"Lincoln", "1LN", "5LM"}, {"Mazda", "JM1", "JM3", "1YV"},
                {"Mercedes-Benz", "WDB", "WDD", "WDC", "4JG"}, {"Mini", "WMW"},
                {"Mitsubishi", "JA3", "JA4", "JMB"}, {"Nissan", "JN1", "JN8", "1N4", "1N6", "3N1", "VSK"},
                {"Opel", "W0L", "W0V"}, {"Peugeot", "VF3"}, {"Porsche", "WP0", "WP1"},
                {"Renault", "VF1"}, {"SEAT", "VSS"}, {"Skoda", "TMB"}, {"Subaru", "JF1", "JF2", "4S3", "4S4"},
                {"Suzuki", "JS2", "JS3", "2S3", "TSM"}, {"Tesla", "5YJ"},
                {"Toyota", "JT2", "JTD", "JTE", "JTN", "4T1", "4T3", "5T4", "5TD", "5YF", "2T1", "SB1"},
                {"Volkswagen", "WVW", "WV1", "WV2", "1VW", "3VW"}, {"Volvo", "YV1", "YV4"}
        };
        // Index 0 is the name, so the inner loop starts at 1; an identifier listed under two
        // makers would map to the later one.
        for (String[] maker : makers) {
            for (int i = 1; i < maker.length; i++) {
                MAKERS.put(maker[i], maker[0]);
            }
        }
    }

    private final String vin;

    public VIN(String vin) {
        // Trimmed and upper-cased so the lookups match the upper-case tables; a null argument
        // throws here.
        this.vin = vin.trim().toUpperCase();
    }

    public String getWMICode() {
        return vin.substring(0, 3);
    }

    public String getCountryCode() {
        // The first two characters only; getCountry decodes them itself rather than through this
        // getter.
        return vin.substring(0, 2);
    }

    public String getManufacturerCode() {
        return vin.substring(1, 3);
    }

    public String getVdsCode() {
        return vin.substring(3, 8);
    }

    public String getPlantCode() {
        // The 11th character.
        return vin.substring(10, 11);
    }

    public String getSerialNumber() {
        // Characters 12 to 17, which needs the full 17-character length.
        return vin.substring(11, 17);
    }

    /**
     * A maker building fewer than 500 vehicles a year has a 9 as third character.
     */
    public boolean isLess500() {
        // Index 2 is the third character, the last of the world manufacturer identifier.
        return vin.charAt(2) == '9';
    }

    /**
     * The model year from the 10th character. The letters and digits repeat every 30 years; a
     * digit in the 7th place means 1980-2009, a letter 2010-2039. Returns 0 for an invalid code.
     */
    public int getYear() {
        // '9' has index 29 and 'L' index 10. With a digit at the 7th place (index 6), 'L' gives
        // 1980 + 10 = 1990; with a letter there it gives 2010 + 10 = 2020. I, O, Q, U, Z and 0 are
        // absent, so they yield 0.
        int index = YEAR_CODES.indexOf(vin.charAt(9));
        if (index < 0) {
            return 0;
        }
        return (Character.isLetter(vin.charAt(6)) ? 2010 : 1980) + index;
    }

    public String getCountry() {
        // The first character selects the candidate rows; the second is compared by its place in
        // RANGE_ORDER, where digits come after the letters and 0 comes last.
        String first = vin.substring(0, 1);
        int second = RANGE_ORDER.indexOf(vin.charAt(1));
        for (String[] country : COUNTRIES) {
            // Rows are tried in order and the first whose range holds the second character wins.
            // For "VF…", F sits at index 5, which is within the France row's A-side bound F (5) to
            // R (14). A second character missing from RANGE_ORDER, such as I, has index -1 and
            // matches no row.
            if (country[0].equals(first) && second >= RANGE_ORDER.indexOf(country[1])
                    && second <= RANGE_ORDER.indexOf(country[2])) {
                return country[3];
            }
        }
        return "Unknown";
    }

    /**
     * The maker that the world manufacturer identifier names.
     */
    public String getCarModel() {
        // For example, "WVW" maps to Volkswagen; an identifier not in the table gives "Unknown"
        // rather than null.
        String maker = MAKERS.get(getWMICode());
        return maker == null ? "Unknown" : maker;
    }
}
