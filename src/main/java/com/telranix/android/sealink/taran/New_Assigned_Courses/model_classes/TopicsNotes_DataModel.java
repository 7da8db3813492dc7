/*
 * Holds a file-list response made of a success code, a type string and a list of FileData entries,
 * each with a link, name, id and int handle. There are getters but no setters or constructors, so
 * the fields stay 0 or null unless something writes the private fields directly.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes;

import java.util.List;

public class TopicsNotes_DataModel {
    private int success;

    private String type;

    private List<FileData> data;

    public int getSuccess() {
        return success;
    }

    public String getType() {
        return type;
    }

    public List<FileData> getData() {
        return data;
    }

    public static class FileData {

        private String file_link;

        private String file_name;

        private String id;

        private int handle;

        public String getFileLink() {
            return file_link;
        }

        public String getFileName() {
            return file_name;
        }

        public String getId() {
            return id;
        }
        
        public int getHandle() {
            return handle;
        }
    }
}
