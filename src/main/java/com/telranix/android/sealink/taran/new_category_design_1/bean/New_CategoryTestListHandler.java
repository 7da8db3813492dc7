/*
 * Holds one test-list entry as plain mutable properties: Strings for ids, name, price, dates and
 * URLs, and ints for counts, times and flags. Every field has a matching getter and setter that
 * store or return the value unchanged with no validation. The class relies on the implicit
 * no-argument constructor, so every String starts as null and every int as 0 until a setter runs.
 */
package com.telranix.android.sealink.taran.new_category_design_1.bean;

public class New_CategoryTestListHandler {

	/**
	 * Identifiers and counts are mixed in type: test_id, ttaken_id and section_count are Strings,
	 * while topic_id and the other counts are ints. Callers that compare or add them must convert
	 * accordingly, and converting section_count can fail on non-numeric text.
	 */
	private String test_id;
	private String test_name;
	private String price;
	private String topic_name;
	/**
	 * date and attempted_time are kept as raw Strings with no parsing or format check, so any date
	 * handling happens in the caller.
	 */
	private String date;
	private String q_ids;
	private String mobile_site_url;
	private String ttaken_id;
	private String attempted_time;
	private String section_count;
	/**
	 * The int flags from here down hold whatever codes the caller assigns. This class never checks
	 * their range, so any int value is kept.
	 */
	private int locked;
	private int num_ques;
	private int total_time;
	private int attempted;
	private int topic_id;
	/**
	 * total_tests, video_count and pdf_count default to 0, so an entry that never had them set
	 * reads as zero rather than as missing.
	 */
	private int total_tests;
	private int video_count;
	private int pdf_count;
	private int test_type;
	private int viewType;
	private int lang;
	private int offline_online;
	private int handle;
	private int is_header;
	private int isMock;
	private int is_challenge;
	private String link;
	private String actionBtnText;

	public String getSection_count() {
		return section_count;
	}

	public void setSection_count(String section_count) {
		this.section_count = section_count;
	}

	public String getTest_id() {
		return test_id;
	}

	public void setTest_id(String test_id) {
		this.test_id = test_id;
	}

	public String getTtaken_id() {
		return ttaken_id;
	}

	public void setTtaken_id(String ttaken_id) {
		this.ttaken_id = ttaken_id;
	}

	public String getAttempted_time() {
		return attempted_time;
	}

	public void setAttempted_time(String attempted_time) {
		this.attempted_time = attempted_time;
	}

	public String getTest_name() {
		return test_name;
	}

	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTopic_name() {
		return topic_name;
	}

	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getQ_ids() {
		return q_ids;
	}

	public void setQ_ids(String q_ids) {
		this.q_ids = q_ids;
	}

	public String getMobile_site_url() {
		return mobile_site_url;
	}

	public void setMobile_site_url(String mobile_site_url) {
		this.mobile_site_url = mobile_site_url;
	}

	public int getLocked() {
		return locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public int getNum_ques() {
		return num_ques;
	}

	public void setNum_ques(int num_ques) {
		this.num_ques = num_ques;
	}

	public int getTotal_time() {
		return total_time;
	}

	public void setTotal_time(int total_time) {
		this.total_time = total_time;
	}

	public int getAttempted() {
		return attempted;
	}

	public void setAttempted(int attempted) {
		this.attempted = attempted;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	public int getTotal_tests() {
		return total_tests;
	}

	public void setTotal_tests(int total_tests) {
		this.total_tests = total_tests;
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

	public int getTest_type() {
		return test_type;
	}

	public void setTest_type(int test_type) {
		this.test_type = test_type;
	}

	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public int getOffline_online() {
		return offline_online;
	}

	public void setOffline_online(int offline_online) {
		this.offline_online = offline_online;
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

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getIsMock() {
		return isMock;
	}

	/**
	 * The value is stored into isMock even though the parameter is named mock.
	 */
	public void setIsMock(int mock) {
		this.isMock = mock;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * No default text is supplied, so getActionBtnText returns null until this setter runs.
	 */
	public void setActionBtnText(String t){
		this.actionBtnText = t;
	}
	public String getActionBtnText(){
		return actionBtnText;
	}


	public int getIs_challenge() {
		return is_challenge;
	}

	public void setIs_challenge(int is_challenge) {
		this.is_challenge = is_challenge;
	}


}
