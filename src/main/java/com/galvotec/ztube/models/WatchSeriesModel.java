package com.galvotec.ztube.models;

/**
 * One episode link found on a watch-series page, with the title it was listed under.
 */
public class WatchSeriesModel {
    private String link;
    private String title;

    /**
     * The empty constructor lets a record be built field by field through the setters.
     */
    public WatchSeriesModel() {
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
