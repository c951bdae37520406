package com.galvotec.ztube.models;

import java.io.Serializable;

/**
 * A chat as opened by ChatActivity. chatChild is the key of its messages under chats/: for a 1:1
 * chat both user ids joined in sorted order, for a group the group id. Invite links carry a Chat
 * as Gson JSON (fields as named here).
 */
public class Chat implements Serializable {
    /**
     * These field names appear in invite-link JSON, so renaming one breaks links already shared.
     */
    private String chatChild;
    private String chatName;
    private String chatImage;
    private String chatStatus;
    private String userId;
    private String myId;
    private boolean group;
    private boolean publicC;

    public Chat() {
    }

    /**
     * A 1:1 chat between me (myId) and user.
     */
    public Chat(User user, String myId) {
        this.myId = myId;
        userId = user.getId();
        chatName = user.getName();
        chatImage = user.getImage();
        chatStatus = user.getStatus();
        // The smaller id goes first, for example ids "b" and "a" give "ab" from either side. Both
        // ids must be non-null.
        chatChild = myId.compareTo(userId) < 0 ? myId + userId : userId + myId;
    }

    public String getChatChild() {
        return chatChild;
    }

    public void setChatChild(String chatChild) {
        this.chatChild = chatChild;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatImage() {
        return chatImage;
    }

    public void setChatImage(String chatImage) {
        this.chatImage = chatImage;
    }

    public String getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(String chatStatus) {
        this.chatStatus = chatStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isPublicC() {
        return publicC;
    }

    public void setPublicC(boolean publicC) {
        this.publicC = publicC;
    }
}
