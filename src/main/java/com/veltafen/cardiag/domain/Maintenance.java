/*
 * Plain holder for one maintenance entry, with a getter and setter for each field and two
 * constructors that differ only in setting the id.
 */
package com.veltafen.cardiag.domain;

/**
 * One maintenance-book entry of a car. Every value except the ids is kept as text; invoice is the
 * path of the attached image, or empty.
 */
public class Maintenance {

    int id;
    int carId;
    String name;
    String date;
    String price;
    String repairCenter;
    /**
     * Text like the other values, so this class applies no number check or unit to it.
     */
    String mileage;
    String note;
    String invoice;

    public Maintenance() {
    }

    /**
     * Leaves id at 0; setId or the nine-argument constructor below supply one.
     */
    public Maintenance(int carId, String name, String date, String price, String repairCenter, String mileage, String note, String invoice) {
        this.carId = carId;
        this.name = name;
        this.date = date;
        this.price = price;
        this.repairCenter = repairCenter;
        this.mileage = mileage;
        this.note = note;
        this.invoice = invoice;
    }

    public Maintenance(int id, int carId, String name, String date, String price, String repairCenter, String mileage, String note, String invoice) {
        // Delegates the shared fields to the eight-argument constructor, then sets the id, so both
        // constructors fill the other fields the same way.
        this(carId, name, date, price, repairCenter, mileage, note, invoice);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRepairCenter() {
        return repairCenter;
    }

    public void setRepairCenter(String repairCenter) {
        this.repairCenter = repairCenter;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }
}
