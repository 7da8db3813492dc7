/*
 * Holds one video's link and name, both as strings.
 */
package com.telranix.android.sealink.models;

/** One video of a topic (get_topics_data, type 2). */
public class VideosHandler {

    /**
     * The link is stored as given, with no check that it is a valid address.
     */
    private String video_link;
    private String video_name;

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }
}
