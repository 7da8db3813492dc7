/*
 * Holds one downloadable note file: its link, file name, id, and an int download state.
 */
package com.telranix.android.sealink.models;

/** One note file of a topic (get_topics_data, type 3). */
public class NotesHandler {

    private String file_link;
    private String file_name;
    private String id;
    /**
     * The download state starts at 0 until setDwnloadStatus runs, so a fresh handler shows the
     * default state.
     */
    private int dwnloadStatus;

    public String getFile_link() {
        return file_link;
    }

    public void setFile_link(String file_link) {
        this.file_link = file_link;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDwnloadStatus(int dwnloadStatus) {
        this.dwnloadStatus = dwnloadStatus;
    }
}
