/*
 * Holds a video-list response made of a success code, a type string and a list of VideoData
 * entries, each with a link, name, description and int handle. There are getters but no setters or
 * constructors, so the fields stay 0 or null unless something writes the private fields directly.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes;

import java.util.List;

public class TopicVideo_Model {
    private int success;

    private String type;

    private List<VideoData> data;

    public int getSuccess() {
        return success;
    }

    public String getType() {
        return type;
    }

    public List<VideoData> getData() {
        return data;
    }

    public static class VideoData {

        private String video_link;

        private String video_name;

        private String desc;

        private int handle;

        public String getVideoLink() {
            return video_link;
        }

        public String getVideoName() {
            return video_name;
        }

        public String getDesc() {
            return desc;
        }

        public int getHandle() {
            return handle;
        }
    }
}
