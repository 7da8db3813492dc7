/*
 * Holds one assigned video's image, link, name, type and description as strings.
 */
package com.telranix.android.sealink.models;

/** One assigned video. */
public class VideoTypeHandler {
    /**
     * The fields have package access, so code in the same package can read or write them without
     * the accessors.
     */
    String image, link, testName, testType, description;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * testType is free text, and this class does not limit it to a fixed set of values.
     */
    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
