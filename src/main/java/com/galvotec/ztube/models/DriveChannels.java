/*
 * Holds a Drive video's name, link and picture URL as three strings, each null until set. The
 * no-argument constructor and getter/setter pairs let it be built field by field, and Serializable
 * lets the list be stored.
 */
package com.galvotec.ztube.models;

import java.io.Serializable;

/**
 * A video saved from Google Drive, kept in the "driveList" preference as a serialized list.
 */
public class DriveChannels implements Serializable {
    private String channelName;
    private String channelUrl;
    private String imageUrl;

    public DriveChannels() {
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
}
