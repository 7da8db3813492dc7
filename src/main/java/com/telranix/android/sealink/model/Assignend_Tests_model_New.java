/*
 * Data holder for one test, adding result, schedule and report fields to those it inherits from
 * TutorAssignedBean. Every value arrives through a setter, and only some of the fields have
 * getters here. Most values are kept as strings, and download_status is the only int.
 */
package com.telranix.android.sealink.model;

import com.telranix.android.sealink.fragments.new_test_ppt.TutorAssignedBean;

/** One test a tutor assigned (combine_data type 0): the fields of TutorAssignedBean and the result, schedule and report of the test. */
public class Assignend_Tests_model_New extends TutorAssignedBean {
    /**
     * No initialisers, so each string stays null until its setter runs.
     */
    private String score, lot_id, isUploaded, isChecked, isResultReleased, phase_text, pdf_link, total_score, start_date, due_date, tot_time, subjective_status, percentage, graph_data, section_count;
    /**
     * Stays 0 until setDownload_status is called.
     */
    private int download_status;

    public void setScore(String score) {
        this.score = score;
    }

    public String getLot_id() {
        return lot_id;
    }

    public void setLot_id(String lot_id) {
        this.lot_id = lot_id;
    }

    public void setIsUploaded(String isUploaded) {
        this.isUploaded = isUploaded;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public void setIsResultReleased(String isResultReleased) {
        this.isResultReleased = isResultReleased;
    }

    public String getPhase_text() {
        return phase_text;
    }

    public void setPhase_text(String phase_text) {
        this.phase_text = phase_text;
    }

    public void setPdf_link(String pdf_link) {
        this.pdf_link = pdf_link;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getTot_time() {
        return tot_time;
    }

    public void setTot_time(String tot_time) {
        this.tot_time = tot_time;
    }

    public String getSubjective_status() {
        return subjective_status;
    }

    public void setSubjective_status(String subjective_status) {
        this.subjective_status = subjective_status;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setGraph_data(String graph_data) {
        this.graph_data = graph_data;
    }

    public String getSection_count() {
        return section_count;
    }

    public void setSection_count(String section_count) {
        this.section_count = section_count;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }
}
