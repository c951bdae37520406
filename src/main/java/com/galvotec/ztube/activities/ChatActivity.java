/*
 * Opens one chat: it reads the Chat passed by newIntent, keeps a live listener on
 * chats/<chatChild> and redraws every message as "sender: body" on each change. The browse and
 * channels buttons start their screens with the chat's child key as "chatId", which ties what is
 * picked there to this chat. Helper.markWelcome runs on each resume and markByeBye runs when the
 * user leaves. Two public callbacks let other code show toasts from any thread.
 */
package com.galvotec.ztube.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Chat;
import com.galvotec.ztube.models.Message;
import com.galvotec.ztube.utils.Helper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Shows a chat's messages from chats/<chatChild> and opens the watch party's pickers with the
 * chat's id as extra "chatId".
 */
public class ChatActivity extends AppCompatActivity {

    private static final String EXTRA_CHAT = "chat";
    private static final String EXTRA_FORWARD = "forwardMessages";
    private Chat chat;
    private Helper helper;

    /**
     * Builds the intent onCreate expects. Extra "chat" must hold a Chat, because onCreate casts it
     * and reads its name and child key at once.
     */
    public static Intent newIntent(Context context, ArrayList<Message> forwardMessages, Chat chat) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_CHAT, chat);
        intent.putExtra(EXTRA_FORWARD, forwardMessages);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        helper = new Helper(this);
        chat = (Chat) getIntent().getSerializableExtra(EXTRA_CHAT);
        ((TextView) findViewById(R.id.chatName)).setText(chat.getChatName());

        ArrayAdapter<String> messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.messages)).setAdapter(messages);
        // The listener fires once with the data already stored, then again after each change under
        // this chat's node.
        FirebaseDatabase.getInstance().getReference("chats").child(chat.getChatChild()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole chat, so the list is emptied and refilled rather
                // than appended to. ArrayAdapter.add refreshes the ListView by itself.
                messages.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Message message = child.getValue(Message.class);
                    messages.add(message.getSenderName() + ": " + message.getBody());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        findViewById(R.id.channels).setOnClickListener(v -> {
            // This ChannelActivity object is built with the chat and then dropped. The started
            // screen gets the chat only through the "chatId" extra.
            new ChannelActivity(new ArrayList<>(), chat);
            startActivity(new Intent(this, ChannelActivity.class).putExtra("chatId", chat.getChatChild()));
        });
        findViewById(R.id.browse).setOnClickListener(v ->
                startActivity(new Intent(this, BrowseActivity.class).putExtra("chatId", chat.getChatChild())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first. markByeBye runs only when
        // the user sends the screen to the background, for example by pressing Home.
        helper.markWelcome();
    }

    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    /**
     * runOnUiThread lets both callbacks be called from any thread, since a Toast must be shown
     * from the main thread.
     */
    public void onConnectionEstablishedForVideoCall() {
        runOnUiThread(() -> Toast.makeText(this, R.string.video_call_connected, Toast.LENGTH_SHORT).show());
    }

    public void onError(String error) {
        runOnUiThread(() -> Toast.makeText(this, error, Toast.LENGTH_LONG).show());
    }
}
