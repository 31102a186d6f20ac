package com.veltafen.cardiag.domain;

/**
 * The user's car, stored in the car table. Mileage is kept as text beside its unit.
 */
public class Car {

    int id;
    String make;
    String model;
    String generation;
    String mileage;
    String mileageUnit;
    String email;
    /**
     * Contact and insurance numbers for the SOS dialog; the car table does not store them.
     */
    String numTel = "";
    String numAssur = "";

    public Car() {
    }

    public Car(int id, String make, String model, String generation, String mileage, String mileageUnit, String email) {
        this.id = id;
        this.make = make;
        this.model = model;
        this.generation = generation;
        this.mileage = mileage;
        this.mileageUnit = mileageUnit;
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getGeneration() {
        return generation;
    }

    public String getMileage() {
        return mileage;
    }

    public String getMileageUnit() {
        return mileageUnit;
    }

    public String getEmail() {
        return email;
    }

    public String getNumTel() {
        return numTel;
    }

    public String getNumAssur() {
        return numAssur;
    }
}
