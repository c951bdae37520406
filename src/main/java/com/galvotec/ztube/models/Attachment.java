package com.galvotec.ztube.models;

/**
 * A file attached to a message: its file name and where to download it from.
 */
public class Attachment {
    private String name;
    private String url;

    public Attachment() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
