package com.galvotec.ztube.models;

/**
 * A request to open or download a message's attachment (see DownloadUtil.checkAndLoad).
 */
public class DownloadFileEvent {
    /**
     * attachmentType is one of AttachmentTypes. Neither field changes after construction.
     */
    private int attachmentType;
    private Attachment attachment;

    public DownloadFileEvent(int attachmentType, Attachment attachment) {
        this.attachmentType = attachmentType;
        this.attachment = attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
