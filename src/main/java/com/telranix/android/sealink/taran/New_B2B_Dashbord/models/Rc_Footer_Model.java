/*
 * Holds one dashboard section as read from server data: its display strings (colour, icon, name,
 * success, message) and the nested Data rows, each describing one test with counts, times, ids,
 * and lock and type flags. Both classes only expose getters, and nothing here assigns a field
 * except the list's initial value, so the objects are read-only once filled.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.models;

import java.util.ArrayList;
import java.util.List;

/** One test section of the dashboard (name, icon, colour, success or message) with its test rows. */
public class Rc_Footer_Model {
    private String color;
    private String icon;
    private String name;
    /**
     * Kept as text rather than a boolean, so callers compare strings.
     */
    private String success;
    private String message;
    /**
     * Starts as an empty list so a section with no rows gives an empty list rather than null, as
     * long as nothing overwrites it with null.
     */
    private List<Data> list = new ArrayList<>();

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Data> getList() {
        return list;
    }

    /**
     * Each row keeps most values as strings. totalQues, status, lang and isMock are ints, so an
     * absent value reads as 0.
     */
    public static class Data {
        private String is_subjective;
        private String testName;
        /**
         * Unlike totalTime, which is kept as a string, this is a plain int.
         */
        private int totalQues;
        private String totalTime;
        private String date;
        private int status;
        private String lock_type;
        private String testId;
        private String phase;
        private String ttaken;
        private String test_type;
        private String lot_id;
        private String handle;
        private String is_header;
        private String link;
        private String categoryId;
        private String category;
        /**
         * Language is an int here, while section_count below stays a string.
         */
        private int lang;
        private String section_count;
        private int isMock;

        public String getIs_subjective() {
            return is_subjective;
        }

        public String getTestName() {
            return testName;
        }

        public int getTotalQues() {
            return totalQues;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public String getDate() {
            return date;
        }

        public int getStatus() {
            return status;
        }

        public String getLock_type() {
            return lock_type;
        }

        public String getTestId() {
            return testId;
        }

        public String getPhase() {
            return phase;
        }

        public String getTtaken() {
            return ttaken;
        }

        public String getTest_type() {
            return test_type;
        }

        public String getLot_id() {
            return lot_id;
        }

        public String getHandle() {
            return handle;
        }

        public String getIs_header() {
            return is_header;
        }

        public String getLink() {
            return link;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategory() {
            return category;
        }

        public int getLang() {
            return lang;
        }

        public String getSection_count() {
            return section_count;
        }

        public int getIsMock() {
            return isMock;
        }
    }
}
