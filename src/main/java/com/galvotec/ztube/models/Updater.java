package com.galvotec.ztube.models;

/**
 * An update record under "kalin26" (phone) or "kalin12" (TV). revSetter "true" means a new
 * version must be installed; updateMessage is the text shown for it.
 */
public class Updater {
    private String updateMessage;
    /**
     * revSetter holds text, not a boolean, so only the string "true" marks an update.
     */
    private String revSetter;

    /**
     * The empty constructor and the setters let the database client fill this from a record's
     * fields.
     */
    public Updater() {
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getRevSetter() {
        return revSetter;
    }

    public void setRevSetter(String revSetter) {
        this.revSetter = revSetter;
    }
}
