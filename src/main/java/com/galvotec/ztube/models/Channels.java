package com.galvotec.ztube.models;

import java.io.Serializable;

/**
 * One entry of the "Channels" / "Tutorials" catalogue. tableKey is the node's key, set by the
 * reader after mapping. decription keeps the data's own spelling.
 */
public class Channels implements Comparable<Channels>, Serializable {
    private String channelName;
    private String channelUrl;
    private String imageUrl;
    private String views;
    private String type2;
    private String decription;
    private String tableKey;

    public Channels() {
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getDecription() {
        return decription;
    }

    public void setDecription(String decription) {
        this.decription = decription;
    }

    public String getTableKey() {
        return tableKey;
    }

    public void setTableKey(String tableKey) {
        this.tableKey = tableKey;
    }

    /**
     * Ascending by view count (a number held in a String), so the trending helpers, which sort and
     * then walk the list from the end, get the most viewed first.
     */
    @Override
    public int compareTo(Channels other) {
        // Both views must hold a plain integer; null or a value like "1,200" throws
        // NumberFormatException. Numeric order puts "900" before "1200", which string order would
        // not.
        return Integer.compare(Integer.parseInt(views), Integer.parseInt(other.views));
    }
}
