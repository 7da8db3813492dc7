/*
 * Holds one notification's title, message, link, type, id and read flag as strings. It keeps both
 * a raw date and a separate display date.
 */
package com.telranix.android.sealink.models;

/** One notification of the notification lists, with its read flag ("0" unread, "1" read). */
public class NotificationHandler {

    /**
     * date and displayDate are filled on their own, and nothing here derives one from the other.
     * read_status is text, so compare it with equals("0") or equals("1"), not as a number.
     */
    private String title, message, url, date, displayDate, notification_id, type, read_status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRead_status() {
        return read_status;
    }

    /**
     * Marking a row read locally only changes this field; nothing here tells the server.
     */
    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }
}
