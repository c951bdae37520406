package com.galvotec.ztube.models;

/**
 * Kinds of message attachment. NONE_TEXT is a plain text message (such as "X joined the chat").
 */
public class AttachmentTypes {
    public static final int AUDIO = 0;
    public static final int VIDEO = 1;
    public static final int CONTACT = 2;
    public static final int DOCUMENT = 3;
    public static final int LOCATION = 4;
    public static final int IMAGE = 5;
    /**
     * These numbers are stored in Message.attachmentType, so renumbering would misread existing
     * messages.
     */
    public static final int NONE_TEXT = 6;

    /**
     * The folder name files of this kind are kept under.
     */
    public static String getTypeName(int attachmentType) {
        switch (attachmentType) {
            case AUDIO:
                return "Audio";
            case VIDEO:
                return "Video";
            case CONTACT:
                return "Contact";
            case DOCUMENT:
                return "Document";
            case LOCATION:
                return "Location";
            case IMAGE:
                return "Image";
            // NONE_TEXT and any unknown value fall here.
            default:
                return "Text";
        }
    }
}
