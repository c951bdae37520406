package com.galvotec.ztube.models;

/**
 * What a party or an account plays: a record under youtubenew/&lt;chatId&gt;/value or
 * youtubetv/&lt;push id&gt;. reload is the String "true" to replay; time is when it started, in
 * milliseconds.
 */
public class Youtube {
    private String chatId;
    private String link;
    /**
     * reload is compared as text, so only the string "true" asks for a replay.
     */
    private String reload;
    /**
     * A boxed Long, so a record without time reads as null rather than 0.
     */
    private Long time;

    public Youtube() {
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getReload() {
        return reload;
    }

    public void setReload(String reload) {
        this.reload = reload;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
