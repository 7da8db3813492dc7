/*
 * Holds a list of Data entries and a display_type String, where each Data is a flat, mutable
 * record for one test or topic with identifiers, names, price, dates, URLs, counts and int flags.
 * The outer holder starts with an empty list, and every accessor stores or returns values
 * unchanged, so getExam_level hands back the holder's own list instance. Data shares many field
 * names with New_CategoryTestListHandler. It also has fields of its own, such as upcoming,
 * availabledate, user_id, test_count and error_msg, and it names its online flag
 * setOffline_online.
 */
package com.telranix.android.sealink.taran.new_category_design_1.bean;

import java.util.ArrayList;

public class New_TopicTestHandler {
    /**
     * Starts as an empty list, so a freshly built holder yields a non-null list of size zero.
     * Passing null to the constructor or setter replaces it with null.
     */
    private ArrayList<Data> exam_level = new ArrayList<>();
    private String display_type;

    public New_TopicTestHandler() {
    }

    /**
     * Keeps the given list by reference rather than copying it, so later changes made through the
     * caller's reference show up here.
     */
    public New_TopicTestHandler(ArrayList<Data> exam_level, String display_type) {
        this.exam_level = exam_level;
        this.display_type = display_type;
    }

    public ArrayList<Data> getExam_level() {
        return exam_level;
    }

    public void setExam_level(ArrayList<Data> exam_level) {
        this.exam_level = exam_level;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    /**
     * Declared static, so a Data can be created without an outer New_TopicTestHandler instance.
     * Its no-argument constructor leaves every String null and every int 0.
     */
    public static class Data{
        /**
         * upcoming, locked, is_header, attempted, isMock, is_challenge and the other int fields
         * accept any int. Nothing here restricts them to particular values.
         */
        private int upcoming;
        /**
         * availabledate, date and attempted_time are kept as unparsed Strings, so any date
         * handling belongs to the caller.
         */
        private String availabledate;
        private int locked;
        /**
         * Identifiers are mixed in type: user_id, test_id and ttaken_id are Strings, while
         * topic_id is an int.
         */
        private String user_id;
        private String test_id;
        private String link;
        private String ttaken_id;
        private String date;
        private String test_name;
        private int num_ques;
        private String price;
        private int total_time;
        /**
         * section_count is a String even though test_count, video_count and pdf_count are ints.
         * Numeric use therefore needs a conversion that can fail on non-numeric text.
         */
        private String section_count;
        private int handle;
        private int is_header;
        private String mobile_site_url;
        private int lang;
        private int attempted;
        private int test_type;
        private String attempted_time;
        private String q_ids;
        private int isMock;
        private int viewType;
        private int is_challenge;
        private int topic_id;
        private String topic_name;
        private int test_count;
        private int video_count;
        private int pdf_count;
        /**
         * The field itself is named setOffline_online, which is why its accessors are
         * getSetOffline_online and setSetOffline_online.
         */
        private int setOffline_online;
        /**
         * error_msg is the one field the long constructor does not take, so it stays null unless
         * setError_msg is called.
         */
        private String error_msg;

        /**
         * Stores any String, including null, with no validation.
         */
        public void setError_msg(String error_msg){
        	this.error_msg = error_msg;
		}

		public String getError_msg(){
        	return  error_msg;
		}
        public int getSetOffline_online() {
            return setOffline_online;
        }

        public void setSetOffline_online(int setOffline_online) {
            this.setOffline_online = setOffline_online;
        }

        public Data() {
        }

        /**
         * The 30 parameters follow the field declaration order from upcoming through
         * setOffline_online. Many neighbours share a type, for example test_id, link, ttaken_id,
         * date and test_name are all Strings, so a shifted argument compiles silently and lands in
         * the wrong field.
         */
        public Data(int upcoming, String availabledate, int locked, String user_id, String test_id, String link, String ttaken_id, String date, String test_name, int num_ques, String price, int total_time, String section_count, int handle, int is_header, String mobile_site_url, int lang, int attempted, int test_type, String attempted_time, String q_ids, int isMock, int viewType, int is_challenge, int topic_id, String topic_name, int test_count, int video_count, int pdf_count, int setOffline_online) {
            this.upcoming = upcoming;
            this.availabledate = availabledate;
            this.locked = locked;
            this.user_id = user_id;
            this.test_id = test_id;
            this.link = link;
            this.ttaken_id = ttaken_id;
            this.date = date;
            this.test_name = test_name;
            this.num_ques = num_ques;
            this.price = price;
            this.total_time = total_time;
            this.section_count = section_count;
            this.handle = handle;
            this.is_header = is_header;
            this.mobile_site_url = mobile_site_url;
            this.lang = lang;
            this.attempted = attempted;
            this.test_type = test_type;
            this.attempted_time = attempted_time;
            this.q_ids = q_ids;
            this.isMock = isMock;
            this.viewType = viewType;
            this.is_challenge = is_challenge;
            this.topic_id = topic_id;
            this.topic_name = topic_name;
            this.test_count = test_count;
            this.video_count = video_count;
            this.pdf_count = pdf_count;
            this.setOffline_online = setOffline_online;
        }

        public int getUpcoming() {
            return upcoming;
        }

        public void setUpcoming(int upcoming) {
            this.upcoming = upcoming;
        }

        public String getAvailabledate() {
            return availabledate;
        }

        public void setAvailabledate(String availabledate) {
            this.availabledate = availabledate;
        }

        public int getLocked() {
            return locked;
        }

        public void setLocked(int locked) {
            this.locked = locked;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getTest_id() {
            return test_id;
        }

        public void setTest_id(String test_id) {
            this.test_id = test_id;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getTtaken_id() {
            return ttaken_id;
        }

        public void setTtaken_id(String ttaken_id) {
            this.ttaken_id = ttaken_id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTest_name() {
            return test_name;
        }

        public void setTest_name(String test_name) {
            this.test_name = test_name;
        }

        public int getNum_ques() {
            return num_ques;
        }

        public void setNum_ques(int num_ques) {
            this.num_ques = num_ques;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getTotal_time() {
            return total_time;
        }

        public void setTotal_time(int total_time) {
            this.total_time = total_time;
        }

        public String getSection_count() {
            return section_count;
        }

        public void setSection_count(String section_count) {
            this.section_count = section_count;
        }

        public int getHandle() {
            return handle;
        }

        public void setHandle(int handle) {
            this.handle = handle;
        }

        public int getIs_header() {
            return is_header;
        }

        public void setIs_header(int is_header) {
            this.is_header = is_header;
        }

        public String getMobile_site_url() {
            return mobile_site_url;
        }

        public void setMobile_site_url(String mobile_site_url) {
            this.mobile_site_url = mobile_site_url;
        }

        public int getLang() {
            return lang;
        }

        public void setLang(int lang) {
            this.lang = lang;
        }

        public int getAttempted() {
            return attempted;
        }

        public void setAttempted(int attempted) {
            this.attempted = attempted;
        }

        public int getTest_type() {
            return test_type;
        }

        public void setTest_type(int test_type) {
            this.test_type = test_type;
        }

        public String getAttempted_time() {
            return attempted_time;
        }

        public void setAttempted_time(String attempted_time) {
            this.attempted_time = attempted_time;
        }

        public String getQ_ids() {
            return q_ids;
        }

        public void setQ_ids(String q_ids) {
            this.q_ids = q_ids;
        }

        public int getIsMock() {
            return isMock;
        }

        public void setIsMock(int isMock) {
            this.isMock = isMock;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getIs_challenge() {
            return is_challenge;
        }

        public void setIs_challenge(int is_challenge) {
            this.is_challenge = is_challenge;
        }

        public int getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(int topic_id) {
            this.topic_id = topic_id;
        }

        public String getTopic_name() {
            return topic_name;
        }

        public void setTopic_name(String topic_name) {
            this.topic_name = topic_name;
        }

        /**
         * test_count has no field of the same name in New_CategoryTestListHandler, which has
         * total_tests instead.
         */
        public int getTest_count() {
            return test_count;
        }

        public void setTest_count(int test_count) {
            this.test_count = test_count;
        }

        public int getVideo_count() {
            return video_count;
        }

        public void setVideo_count(int video_count) {
            this.video_count = video_count;
        }

        public int getPdf_count() {
            return pdf_count;
        }

        public void setPdf_count(int pdf_count) {
            this.pdf_count = pdf_count;
        }

    }
}
