package com.veltafen.cardiag.tools;

import com.veltafen.cardiag.R;

import java.util.UUID;

/**
 * Fixed lists and settings shared by the screens.
 */
public class Constant {

    /**
     * The makes offered when choosing a car; MAKEICON holds their logos in the same order.
     */
    public static final String[] MAKE = {"Audi", "BMW", "Citroen", "Fiat", "Ford", "Honda", "Mercedes", "Nissan",
            "Opel", "Peugeot", "Renault", "Toyota", "Volkswagen", "Volvo"};
    public static final int[] MAKEICON = {R.drawable.logo_audi, R.drawable.logo_bmw, R.drawable.logo_citroen,
            R.drawable.logo_fiat, R.drawable.logo_ford, R.drawable.logo_honda, R.drawable.logo_mercedes,
            R.drawable.logo_nissan, R.drawable.logo_opel, R.drawable.logo_peugeot, R.drawable.logo_renault,
            R.drawable.logo_toyota, R.drawable.logo_volkswagen, R.drawable.logo_volvo};

    /**
     * The kinds of maintenance, as string resources.
     */
    public static final int[] MAINTENANCE = {R.string.maintenance_oil_change, R.string.maintenance_tyres,
            R.string.maintenance_brakes, R.string.maintenance_timing_belt, R.string.maintenance_battery,
            R.string.maintenance_inspection, R.string.maintenance_other};

    /**
     * The Bluetooth serial port profile, which OBD dongles offer.
     */
    public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Base URLs of the web services, read once from the system properties cardiag.api.url and
     * cardiag.search.url.
     */
    public static final String API_URL = System.getProperty("cardiag.api.url", "https://api.vehicle-check.example/");
    public static final String SEARCH_API_URL = System.getProperty("cardiag.search.url", "https://api.diagservice.example/");
}
