/*
 * Holds one study material's name, link, type, start and end dates, and status text.
 */
package com.telranix.android.sealink.models;

/** One study material of the student (STUDY_MATERIAL): status Available, Upcoming or Expired. */
public class StudyMaterialHandler {

    /**
     * The status field is spelled staus, and so are its getter and setter. Its value is text such
     * as Available, so compare it with equals. The start and end dates are never parsed here.
     */
    private String material_name, material_link, type, start_date, end_date, staus;

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public String getMaterial_link() {
        return material_link;
    }

    public void setMaterial_link(String material_link) {
        this.material_link = material_link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStaus() {
        return staus;
    }

    /**
     * Setting the status does not check it against the dates, so the status and the date range can
     * disagree.
     */
    public void setStaus(String staus) {
        this.staus = staus;
    }
}
