/*
 * Holds one row of barcode-linked content: a title, text, optional HTML, audio and video links and
 * two integer status values, exposed through plain getters and setters with no checks. The list
 * adapter reads the title, HTML, transcript flag, played value and local track value when it binds
 * a row, and its notify methods write the transcript and played values back.
 */
package com.telranix.android.sealink.barCodeScanDetail;

public class AudioBarcodeHandler
{
    String ques_title;
    String main_arr, video_link;
    String id, text, audio_link, html;
    /**
     * Boxed and null until set, so it must be set before a row with non-empty HTML is bound,
     * because the adapter unboxes it there.
     */
    Boolean isTranscript;
    /**
     * The adapter shows a done icon only when local_track is non-zero, and shows it in full colour
     * only when played equals 1.
     */
    int played,local_track;

    public int getLocal_track() {
        return local_track;
    }

    public void setLocal_track(int local_track) {
        this.local_track = local_track;
    }

    public String getMain_arr() {
        return main_arr;
    }

    public void setMain_arr(String main_arr) {
        this.main_arr = main_arr;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getQues_title() {
        return ques_title;
    }

    public void setQues_title(String ques_title) {
        this.ques_title = ques_title;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public Boolean getTranscript() {
        return isTranscript;
    }


    public void setTranscript(Boolean transcript) {
        isTranscript = transcript;
    }

    public String getAudio_link() {
        return audio_link;
    }

    public void setAudio_link(String audio_link) {
        this.audio_link = audio_link;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

}
