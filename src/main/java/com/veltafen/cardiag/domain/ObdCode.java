package com.veltafen.cardiag.domain;

/**
 * One fault-code description from the code service: the make it applies to ("all" for generic
 * codes), the code, its description and its causes.
 */
public class ObdCode {

    String make;
    String code;
    String description;
    String causes;

    public ObdCode() {
    }

    public ObdCode(String make, String code, String description, String causes) {
        this.make = make;
        this.code = code;
        this.description = description;
        this.causes = causes;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCauses() {
        return causes;
    }

    public void setCauses(String causes) {
        this.causes = causes;
    }
}
