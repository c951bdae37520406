/*
 * Holds four strings about one video (author, filename, ext and hdUrl), each null until its setter
 * is called. Only a no-argument constructor is given, so a reader fills the fields one at a time
 * with the setters.
 */
package com.galvotec.ztube.models;

/**
 * Details of a Facebook video found in its page.
 */
public class FaceBook {
    private String author;
    private String filename;
    private String ext;
    private String hdUrl;

    public FaceBook() {
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }
}
