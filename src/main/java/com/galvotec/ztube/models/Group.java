/*
 * Holds a group's id, name, image, status and member ids, each null until set. The no-argument
 * constructor lets a database mapper build it.
 */
package com.galvotec.ztube.models;

import java.util.ArrayList;

/**
 * A group chat as stored under groups/&lt;id&gt;; its messages live under chats/&lt;id&gt;.
 */
public class Group {
    private String id;
    private String name;
    private String image;
    private String status;
    private ArrayList<String> userIds;

    public Group() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The member list object is returned and stored as is, so changes made through it change this
     * group too.
     */
    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }
}
