/*
 * Immutable pager tab: a title, an icon reference and an enabled flag, all fixed by the
 * constructor because no setters exist.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.models;

public class View_Pager_Model {
    private String title;
    private String icon;
    private boolean enable;

    public View_Pager_Model(String title, String icon, boolean enable) {
        this.title = title;
        this.icon = icon;
        this.enable = enable;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isEnable() {
        return enable;
    }
}
