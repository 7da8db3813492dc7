/*
 * Mutable record for one audio item within a test, carrying section, part, question and type
 * numbers, a played value, audio and video links, an instruction and the question, test and user
 * identifiers. Each field has a plain getter and setter that stores or returns the value without
 * checks, so unset numbers read as 0 and unset strings as null.
 */
package com.telranix.android.sealink.barCodeScanDetail;

public class AudioDetailHandler
{
    /**
     * Unlike the other fields this one is package-private, so classes in this package can read and
     * write it without going through the accessors.
     */
    int primary_id;
    private int sec_no,part_no,type;
    private int ques_no,played;
    /**
     * The three identifiers are kept as strings, unlike the int numbering fields, so they hold
     * whatever form the caller supplies.
     */
    private String audio_link,video_link,instruction,ques_id,test_id,user_id;

    public int getPrimary_id() {
        return primary_id;
    }

    public void setPrimary_id(int primary_id) {
        this.primary_id = primary_id;
    }

    public int getSec_no() {
        return sec_no;
    }

    public void setSec_no(int sec_no) {
        this.sec_no = sec_no;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPart_no() {
        return part_no;
    }

    public void setPart_no(int part_no) {
        this.part_no = part_no;
    }

    public String getAudio_link() {
        return audio_link;
    }

    public void setAudio_link(String audio_link) {
        this.audio_link = audio_link;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public int getQues_no() {
        return ques_no;
    }

    public void setQues_no(int ques_no) {
        this.ques_no = ques_no;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
