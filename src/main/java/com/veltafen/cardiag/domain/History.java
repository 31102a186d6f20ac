/*
 * A plain data holder for one saved diagnosis record. It stores when the record was made, which
 * car it was for, the MIL status, the item text and score for each of four categories, and a total
 * score. Every value except the id is a String. HistoryFragment reads getId, getDate and getHour
 * to fill its list rows and to open a single record.
 */
package com.veltafen.cardiag.domain;

public class History {

    /**
     * Stays 0 when the id-less or no-argument constructor is used. HistoryFragment passes it to
     * db.getHistory before deleting a row, and sends it as the "historyId" extra to
     * OneHistoryActivity.
     */
    int id;
    /**
     * Date and hour are kept as two separate strings, and each is shown in its own text view in a
     * history row; nothing here parses them.
     */
    String date;
    String hour;
    String carTitle;
    String vin;
    String milStatus;
    /**
     * The item texts for the four categories are held as single strings, with no splitting or
     * structure applied in this class.
     */
    String engineFailureItems;
    String componentWearItems;
    String pollutionItems;
    String drivingItems;
    /**
     * Scores are stored as text, so a caller that wants to compare or add them must convert them
     * first; the class does no parsing and no range check.
     */
    String engineFailureScore;
    String componentWearScore;
    String pollutionScore;
    String drivingScore;
    String totalScore;

    /**
     * Leaves id at 0 and every String null, so the record is meant to be filled through the
     * setters.
     */
    public History() {
    }

    /**
     * Identical to the full constructor except that id is not taken and keeps its default of 0.
     */
    public History(String date, String hour, String carTitle, String vin, String milStatus, String engineFailureItems, String componentWearItems, String pollutionItems, String drivingItems, String engineFailureScore, String componentWearScore, String pollutionScore, String drivingScore, String totalScore) {
        this.date = date;
        this.hour = hour;
        this.carTitle = carTitle;
        this.vin = vin;
        this.milStatus = milStatus;
        this.engineFailureItems = engineFailureItems;
        this.componentWearItems = componentWearItems;
        this.pollutionItems = pollutionItems;
        this.drivingItems = drivingItems;
        this.engineFailureScore = engineFailureScore;
        this.componentWearScore = componentWearScore;
        this.pollutionScore = pollutionScore;
        this.drivingScore = drivingScore;
        this.totalScore = totalScore;
    }

    /**
     * Takes every field, including the id, which HistoryFragment later relies on for lookup,
     * deletion and opening a single record.
     */
    public History(int id, String date, String hour, String carTitle, String vin, String milStatus, String engineFailureItems, String componentWearItems, String pollutionItems, String drivingItems, String engineFailureScore, String componentWearScore, String pollutionScore, String drivingScore, String totalScore) {
        this.id = id;
        this.date = date;
        this.hour = hour;
        this.carTitle = carTitle;
        this.vin = vin;
        this.milStatus = milStatus;
        this.engineFailureItems = engineFailureItems;
        this.componentWearItems = componentWearItems;
        this.pollutionItems = pollutionItems;
        this.drivingItems = drivingItems;
        this.engineFailureScore = engineFailureScore;
        this.componentWearScore = componentWearScore;
        this.pollutionScore = pollutionScore;
        this.drivingScore = drivingScore;
        this.totalScore = totalScore;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getCarTitle() {
        return carTitle;
    }

    public void setCarTitle(String carTitle) {
        this.carTitle = carTitle;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getMilStatus() {
        return milStatus;
    }

    public void setMilStatus(String milStatus) {
        this.milStatus = milStatus;
    }

    public String getEngineFailureItems() {
        return engineFailureItems;
    }

    public void setEngineFailureItems(String engineFailureItems) {
        this.engineFailureItems = engineFailureItems;
    }

    public String getComponentWearItems() {
        return componentWearItems;
    }

    public void setComponentWearItems(String componentWearItems) {
        this.componentWearItems = componentWearItems;
    }

    public String getPollutionItems() {
        return pollutionItems;
    }

    public void setPollutionItems(String pollutionItems) {
        this.pollutionItems = pollutionItems;
    }

    public String getDrivingItems() {
        return drivingItems;
    }

    public void setDrivingItems(String drivingItems) {
        this.drivingItems = drivingItems;
    }

    public String getEngineFailureScore() {
        return engineFailureScore;
    }

    public void setEngineFailureScore(String engineFailureScore) {
        this.engineFailureScore = engineFailureScore;
    }

    public String getComponentWearScore() {
        return componentWearScore;
    }

    public void setComponentWearScore(String componentWearScore) {
        this.componentWearScore = componentWearScore;
    }

    public String getPollutionScore() {
        return pollutionScore;
    }

    public void setPollutionScore(String pollutionScore) {
        this.pollutionScore = pollutionScore;
    }

    public String getDrivingScore() {
        return drivingScore;
    }

    public void setDrivingScore(String drivingScore) {
        this.drivingScore = drivingScore;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }
}
