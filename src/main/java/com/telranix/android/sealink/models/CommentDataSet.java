/*
 * Holds one comment record as plain strings: setters fill it after the no-argument constructor and
 * getters read it back, with no validation or conversion, so every field stays null until its
 * setter runs.
 */
package com.telranix.android.sealink.models;

public class CommentDataSet {

    String uid, image, postedon, uname, comment, totalCommentCount;

    public CommentDataSet(){

    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPostedOn(String postedOn) {
        this.postedon = postedOn;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setCommentText(String comment) {
        this.comment = comment;
    }

    public void setTotalComments(String totalCommentCount) {
        this.totalCommentCount = totalCommentCount;
    }

    public String getUid() {
        return uid;
    }

    public String getImage() {
        return image;
    }

    public  String getUname() {
        return uname;
    }

    /**
     * Reads the value written by setPostedOn, not a separate date field, so both names refer to
     * postedon.
     */
    public String getDate() {
        return postedon;
    }

    public String getCommentText() {
        return comment;
    }

    public String getCommentCount() {
        return totalCommentCount;
    }
}
