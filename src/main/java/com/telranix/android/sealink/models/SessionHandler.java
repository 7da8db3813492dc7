/*
 * Holds one session's details as a mutable, Serializable record. The full constructor fills every
 * field at once, while the no-argument constructor and the setters let callers build or change it
 * piece by piece. No method checks or relates the values; each field is stored and returned
 * exactly as given.
 */
package com.telranix.android.sealink.models;

import java.io.Serializable;

public class SessionHandler implements Serializable {

    /**
     * topic has no private modifier, so classes in this package can read or write it directly
     * without going through setTopic.
     */
    String topic;
    private String date, time, link, password, zoomrecLink;
    /**
     * Nothing checks that activateFrom is below activateTo, or that difference matches the other
     * three; callers must keep any such relation themselves.
     */
    private int activateFrom, activateTo, currentTime, difference;
    private String sessioncode, account_id, attendeepwd, zoom_handle;

    public String getSessioncode() {
        return sessioncode;
    }

    public void setSessioncode(String sessioncode) {
        this.sessioncode = sessioncode;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getAttendeepwd() {
        return attendeepwd;
    }

    public void setAttendeepwd(String attendeepwd) {
        this.attendeepwd = attendeepwd;
    }

    public String getZoom_handle() {
        return zoom_handle;
    }

    public void setZoom_handle(String zoom_handle) {
        this.zoom_handle = zoom_handle;
    }

    /**
     * Parameter order differs from field declaration order: zoomrecLink comes before password, so
     * swapping those two string arguments compiles but stores each value in the other's field.
     */
    public SessionHandler(String topic, String date, String time, String link, String zoomrecLink,
                          String password, int activateFrom, int activateTo,
                          int currentTime, int difference, String sessioncode,
                          String account_id, String attendeepwd, String zoom_handle
    ){
        this.topic = topic;
        this.date = date;
        this.time = time;
        this.link = link;
        this.zoomrecLink = zoomrecLink;
        this.password = password;
        this.activateFrom = activateFrom;
        this.activateTo= activateTo;
        this.currentTime = currentTime;
        this.difference = difference;
        this.sessioncode = sessioncode;
        this.account_id = account_id;
        this.attendeepwd = attendeepwd;
        this.zoom_handle = zoom_handle;
    }

    /**
     * Leaves every String field null and every int field zero until the setters run.
     */
    public SessionHandler(){

    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getZoomrecLink() {
        return zoomrecLink;
    }

    public void setZoomrecLink(String zoomrecLink) {
        this.zoomrecLink = zoomrecLink;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getActivateFrom() {
        return activateFrom;
    }

    public void setActivateFrom(int activateFrom) {
        this.activateFrom = activateFrom;
    }

    public int getActivateTo() {
        return activateTo;
    }

    public void setActivateTo(int activateTo) {
        this.activateTo = activateTo;
    }

    /**
     * Returns the value given at construction or by setCurrentTime, not a reading of the clock.
     */
    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getDifference() {
        return difference;
    }

    /**
     * Stored as given; nothing recomputes it when activateFrom, activateTo or currentTime change.
     */
    public void setDifference(int difference) {
        this.difference = difference;
    }
}
