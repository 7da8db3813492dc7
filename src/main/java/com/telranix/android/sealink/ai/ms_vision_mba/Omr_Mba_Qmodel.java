/*
 * Holds one question's record as four strings: a question number, two data strings and a selected
 * option. The three-argument constructor fills the first three, and toString prints all four in a
 * brace-wrapped key='value' form.
 */
package com.telranix.android.sealink.ai.ms_vision_mba;

public class Omr_Mba_Qmodel {

    private String q_no;
    private String all_data;
    private String select_data;
    /**
     * Neither constructor sets this, so it stays null until setSelected_option is called, and
     * toString then prints it as null.
     */
    private String selected_option;


    public Omr_Mba_Qmodel() {

    }

    /**
     * Fields not passed here stay null, including selected_option.
     */
    public Omr_Mba_Qmodel(String q_no, String all_data, String select_data) {
        this.q_no = q_no;
        this.all_data = all_data;
        this.select_data=select_data;

    }

    public String getQ_no() {
        return q_no;
    }

    public void setQ_no(String q_no) {
        this.q_no = q_no;
    }

    public String getAll_data() {
        return all_data;
    }

    public void setAll_data(String all_data) {
        this.all_data = all_data;
    }

    public String getSelect_data() {
        return select_data;
    }

    public void setSelect_data(String select_data) {
        this.select_data = select_data;
    }

    public String getSelected_option() {
        return selected_option;
    }

    public void setSelected_option(String selected_option) {
        this.selected_option = selected_option;
    }


    @Override
    public String toString() {
        return "{" +
                "q_no='" + q_no + '\'' +
                ", all_data='" + all_data + '\'' +
                ", select_data='" + select_data + '\'' +
                ", selected_option='" + selected_option + '\'' +
                '}';
    }
}
