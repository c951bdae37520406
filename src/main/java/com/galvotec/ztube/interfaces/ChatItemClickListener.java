package com.galvotec.ztube.interfaces;

import android.view.View;

import com.galvotec.ztube.models.Chat;

/**
 * Told when a user or chat row is tapped; userImage is the tapped row's picture.
 */
public interface ChatItemClickListener {
    void onChatItemClick(Chat chat, int position, View userImage);
}
