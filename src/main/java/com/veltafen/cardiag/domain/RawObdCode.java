package com.veltafen.cardiag.domain;

/**
 * Groups five arrays: icon resource ints and code, description, make and cause strings. The
 * constructor and setters store the array references they are given, and the getters return those
 * same arrays. A change made to an array through any holder is therefore seen by every other
 * holder.
 */
public class RawObdCode {

    int[] iconList;
    String[] codeList;
    String[] descriptionList;
    String[] makeList;
    String[] causeList;

    public RawObdCode(int[] iconList, String[] codeList, String[] descriptionList, String[] makeList, String[] causeList) {
        this.iconList = iconList;
        this.codeList = codeList;
        this.descriptionList = descriptionList;
        this.makeList = makeList;
        this.causeList = causeList;
    }

    public String[] getCodeList() {
        return codeList;
    }

    public void setCodeList(String[] codeList) {
        this.codeList = codeList;
    }

    public int[] getIconList() {
        return iconList;
    }

    public void setIconList(int[] iconList) {
        this.iconList = iconList;
    }

    public String[] getDescriptionList() {
        return descriptionList;
    }

    public void setDescriptionList(String[] descriptionList) {
        this.descriptionList = descriptionList;
    }

    public String[] getMakeList() {
        return makeList;
    }

    public void setMakeList(String[] makeList) {
        this.makeList = makeList;
    }

    public String[] getCauseList() {
        return causeList;
    }

    public void setCauseList(String[] causeList) {
        this.causeList = causeList;
    }
}
