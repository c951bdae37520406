package com.galvotec.ztube.interfaces;

import java.util.ArrayList;

/**
 * Told when a group's members change, so a system message can be posted to the group's chat.
 */
public interface GroupModificationListener {
    void groupModified(String message, ArrayList<String> oldUserIds);

    String fetchNameById(String id);
}
