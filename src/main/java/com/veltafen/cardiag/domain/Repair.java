package com.veltafen.cardiag.domain;

/**
 * One repair guide from the repairs asset: its numeric category id (as text), name, make and
 * description.
 */
public class Repair {

    String cat_id;
    String name;
    String make;
    String description;

    public Repair(String cat_id, String name, String make, String description) {
        this.cat_id = cat_id;
        this.name = name;
        this.make = make;
        this.description = description;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getName() {
        return name;
    }

    public String getMake() {
        return make;
    }

    public String getDescription() {
        return description;
    }
}
