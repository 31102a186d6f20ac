/*
 * Maps the fuel-type byte of PID 51 to a constant with a readable description. The values run
 * without gaps from 0x00 to 0x17, so the declaration order matches the byte value.
 */
package com.veltafen.obd.enums;

/**
 * The fuel types that PID 51 reports (SAE J1979).
 */
public enum FuelType {
    NOT_AVAILABLE(0x00, "Not available"),
    GASOLINE(0x01, "Gasoline"),
    METHANOL(0x02, "Methanol"),
    ETHANOL(0x03, "Ethanol"),
    DIESEL(0x04, "Diesel"),
    LPG(0x05, "GPL/LGP"),
    CNG(0x06, "Natural Gas (CNG)"),
    PROPANE(0x07, "Propane"),
    ELECTRIC(0x08, "Electric"),
    BIFUEL_GASOLINE(0x09, "Bifuel running Gasoline"),
    BIFUEL_METHANOL(0x0A, "Bifuel running Methanol"),
    BIFUEL_ETHANOL(0x0B, "Bifuel running Ethanol"),
    BIFUEL_LPG(0x0C, "Bifuel running GPL/LGP"),
    BIFUEL_CNG(0x0D, "Bifuel running CNG"),
    BIFUEL_PROPANE(0x0E, "Bifuel running Propane"),
    BIFUEL_ELECTRIC(0x0F, "Bifuel running Electric"),
    BIFUEL_GASOLINE_ELECTRIC(0x10, "Bifuel running electric and combustion engine"),
    HYBRID_GASOLINE(0x11, "Hybrid Gasoline"),
    HYBRID_ETHANOL(0x12, "Hybrid Ethanol"),
    HYBRID_DIESEL(0x13, "Hybrid Diesel"),
    HYBRID_ELECTRIC(0x14, "Hybrid Electric"),
    HYBRID_MIXED(0x15, "Hybrid running electric and combustion engine"),
    HYBRID_REGENERATIVE(0x16, "Hybrid Regenerative"),
    /**
     * A new constant needs a value not used yet, since fromValue returns the first match.
     */
    BIFUEL_DIESEL(0x17, "Bifuel running Diesel");

    private final int value;
    private final String description;

    FuelType(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * The fuel type of a PID 51 byte, or null for a value the standard does not define.
     */
    public static FuelType fromValue(int value) {
        // Linear scan over all constants: 0x04 gives DIESEL, while 0x18 or a negative value
        // matches none and yields null, which callers must check before getDescription.
        for (FuelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public String getDescription() {
        return description;
    }
}
