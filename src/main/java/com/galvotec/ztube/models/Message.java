/*
 * Plain data for one message: ids, body, time, attachment kind, sender and recipient details, and
 * two delivery flags, each with a getter and setter. ChatActivity's getValue(Message.class) needs
 * the public no-argument constructor to build a message from a snapshot.
 */
package com.galvotec.ztube.models;

/**
 * A chat message as stored under chats/&lt;chatId&gt;/&lt;id&gt;. attachmentType is one of
 * AttachmentTypes; dateTimeStamp is the send time in milliseconds, as a String.
 */
public class Message {
    private String id;
    /**
     * Holds the key of the chat's node under chats/, the same value as Chat.getChatChild for that
     * chat.
     */
    private String chatId;
    private String body;
    /**
     * Stored as digits in a String, so compare times as numbers after parsing, not as text: as
     * text, "900" sorts after "1500".
     */
    private String dateTimeStamp;
    /**
     * Defaults to 0, which is AttachmentTypes.AUDIO, so a plain text message must be set to
     * NONE_TEXT (6) explicitly.
     */
    private int attachmentType;
    /**
     * The sender's name, image and status are kept on the message itself, so ChatActivity draws
     * "sender: body" without looking up the user.
     */
    private String senderId;
    private String senderName;
    private String senderImage;
    private String senderStatus;
    private String recipientId;
    private String recipientName;
    private String recipientImage;
    private String recipientStatus;
    /**
     * Both flags start false on a new message.
     */
    private boolean sent;
    private boolean delivered;

    public Message() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(String dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public String getSenderStatus() {
        return senderStatus;
    }

    public void setSenderStatus(String senderStatus) {
        this.senderStatus = senderStatus;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientImage() {
        return recipientImage;
    }

    public void setRecipientImage(String recipientImage) {
        this.recipientImage = recipientImage;
    }

    public String getRecipientStatus() {
        return recipientStatus;
    }

    public void setRecipientStatus(String recipientStatus) {
        this.recipientStatus = recipientStatus;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }
}
