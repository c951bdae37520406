/*
 * Shows a splash screen and, after a 1.5 second delay, decides which screen to open. It subscribes
 * to a database node of Updater records. Each record sets the WALK_ENABLED preference and either
 * shows an update dialog or allows routing to go ahead. Routing reads the launching intent in one
 * of three ways. A content URI becomes shared text. An https URI's last path segment is decoded
 * into a Chat and opened in ChatActivity when the user may see it. Clip data is resolved
 * asynchronously and handed to startMainWithVideo. For a group chat, a user who is not yet a
 * member is added first and a join message is posted; only then does the chat open. The aStarted
 * and flagToPause fields keep the default fallback to MainActivity or SignInActivity from firing
 * after another path has taken over.
 */
package com.galvotec.ztube.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galvotec.ztube.R;
import com.galvotec.ztube.interfaces.GroupModificationListener;
import com.galvotec.ztube.models.AttachmentTypes;
import com.galvotec.ztube.models.Chat;
import com.galvotec.ztube.models.Group;
import com.galvotec.ztube.models.Message;
import com.galvotec.ztube.models.Updater;
import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.ConfirmationDialogFragment;
import com.galvotec.ztube.utils.FacebookPartyCreator;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.sinch.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements GroupModificationListener {

    Animation topAnim, botAnim, midAnim;
    TextView logo, norecoil;
    /**
     * Set once a chat or video path has started an activity, so the fallback at the end of routing
     * skips its own start.
     */
    boolean aStarted = false;
    View first, second, third, fourth, fifth, sixth;
    /**
     * Holds the last path segment of an https launch URI, which is later decoded into a Chat;
     * stays null for other launches.
     */
    String intent;
    Chat chat;
    /**
     * ChatActivity intent built from the decoded Chat; it is started directly, by the group
     * listener, or after the join message is written.
     */
    Intent intentToLoad;
    DatabaseReference groupRef = FirebaseDatabase.getInstance().getReference("groups");
    /**
     * Set when routing is handed to asynchronous work (clip-data resolution or the group lookup),
     * so the fallback does not also open a screen.
     */
    boolean flagToPause = false;
    private User userMe;
    private Group group;
    private Helper helper;
    private GroupModificationListener groupModificationListener;
    /**
     * Holds the delayed routing runnable so onDestroy can cancel it if the activity dies first.
     */
    private final Handler splashHandler = new Handler();
    /**
     * Kept so onDestroy can detach the persistent update listener.
     */
    private ValueEventListener updateListener;

    /**
     * One-shot handler for the group node of a group chat link. It stores the group and the
     * logged-in user in fields, because sendGroupMessage reads both. It then either opens the chat
     * for an existing member or joins the user and posts a join message.
     */
    ValueEventListener groupValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            final Group tempGroup = dataSnapshot.getValue(Group.class);

            if (tempGroup != null && tempGroup.getUserIds() != null) {
                group = tempGroup;
                //that means I must join this group
                Helper helper1 = new Helper(SplashActivity.this);
                userMe = helper1.getLoggedInUser();
                // An existing member opens the chat at once, so no duplicate id is appended and no
                // second join message is posted.
                if (group.getUserIds().contains(userMe.getId())) {
                    startActivity(intentToLoad);
                    finish();
                    return;
                }
                // The whole id list is written back under userIds, replacing the stored list; for
                // example [a, b] with user c becomes [a, b, c]. The chat opens only from
                // sendGroupMessage's success callback.
                group.getUserIds().add(userMe.getId());
                groupRef.child(group.getId()).child("userIds").setValue(group.getUserIds()).addOnSuccessListener(aVoid -> {
                    String message = userMe.getName() + " joined the chat";
                    sendGroupMessage(message);
                });
            } else {
                // A missing group, or one without a user list, falls back to MainActivity instead
                // of the chat.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash2);
        helper = new Helper(SplashActivity.this);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        topAnim = AnimationUtils.loadAnimation(this, R.anim.top_animation);
        botAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_animation);
        midAnim = AnimationUtils.loadAnimation(this, R.anim.middle_animation);

        first = findViewById(R.id.white);
        second = findViewById(R.id.red);
        third = findViewById(R.id.blue);
        fourth = findViewById(R.id.fourth);
        fifth = findViewById(R.id.fifth);
        sixth = findViewById(R.id.sixth);

        FragmentManager fragmentManager = getSupportFragmentManager();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // Local Helper that the callbacks below capture; it shadows the field of the same name.
        Helper helper = new Helper(this);
        // Runs 1500 ms after creation. If Helper.DISABLE_SPLASH_HANDLER is true at that moment,
        // nothing happens and no listener is attached.
        splashHandler.postDelayed(() -> {
            if (Helper.DISABLE_SPLASH_HANDLER == false) {

                // A one-element array lets the anonymous listener set the value. It becomes true
                // when any record has a revSetter other than "true", and it is never reset on
                // later data changes.
                final boolean[] flag = new boolean[]{false};
                // A persistent listener: it fires with the current data and again on every change
                // until onDestroy removes it.
                updateListener = reference.child("kalin26").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            Updater updater = dataSnapshot1.getValue(Updater.class);

                            // Every record overwrites WALK_ENABLED, so the last record in the
                            // snapshot decides: "FALSE" if its update message matches the fixed
                            // marker ignoring case, otherwise "TRUE".
                            if (updater.getUpdateMessage().equalsIgnoreCase("PLEASEGODPASS")) {
                                SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(SplashActivity.this);
                                sharedPreferenceHelper.setStringPreference("WALK_ENABLED", "FALSE");
                            } else {
                                SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(SplashActivity.this);
                                sharedPreferenceHelper.setStringPreference("WALK_ENABLED", "TRUE");
                            }

                            // A revSetter of "true" in any case shows the update dialog. Okay
                            // opens the Play Store listing and finishes; Not now just finishes.
                            if (updater.getRevSetter().toLowerCase().equalsIgnoreCase("true")) {
                                ConfirmationDialogFragment.newConfirmInstance("New Version is now available in Google Play", updater.getUpdateMessage(), getString(R.string.okay), getString(R.string.not_now),
                                        v -> {
                                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                            intent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galvotec.ztube&hl=en_IN&gl=US"));
                                            startActivity(intent1);
                                            finish();
                                        },
                                        v -> finish()).show(fragmentManager, "CONFIRM_TAG");
                            } else {
                                flag[0] = true;

                            }
                        }
                        // Routing runs if at least one record was not flagged. With two records,
                        // one "true" and one "false", the dialog is shown and routing still
                        // proceeds.
                        if (flag[0]) {
                            Bundle extras = getIntent().getExtras();
                            // Starts as the empty string and is replaced by EXTRA_TEXT when extras
                            // exist, which can make it null.
                            String[] sharedText = {""};
                            if (extras != null) {
                                sharedText[0] = extras.getString(Intent.EXTRA_TEXT);
                            }

                            if (getIntent().getData() != null) {
                                Log.d("darkness", "Url " + getIntent().getData().toString());
                                String mimeType = getIntent().getType();
                                Log.d("darkness", "mimetype " + mimeType);
                                if (getIntent().getData() != null) {
                                    Uri uri = getIntent().getData();
                                    String attachmentName = null;
                                    if (uri != null && uri.getScheme().toString().compareTo("content") == 0) {
                                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                                        if (cursor.moveToFirst()) {
                                            int column_index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                                            attachmentName = Uri.parse(cursor.getString(column_index)).toString();
                                            Log.d("darkness", "name " + attachmentName);
                                        }
                                        sharedText[0] = getIntent().getData().toString() + " " + attachmentName + mimeType;
                                    } else if (uri.getScheme().toString().compareTo("https") == 0) {
                                        List<String> segments = uri.getPathSegments();
                                        intent = segments.get(segments.size() - 1);
                                        Log.e("ameeyaerakhbo", intent);
                                    }
                                    Log.d("darkness", "Url " + getIntent().getData().toString());

                                }

                            } else if (getIntent() != null && getIntent().getClipData() != null) {
                                // Set before the asynchronous lookup so the fallback below does
                                // not open a screen while the result is pending.
                                flagToPause = true;
                                String originalString = getIntent().getClipData().getItemAt(0).coerceToText(SplashActivity.this).toString();
                                String getClipURL = Helper.urlExtractor(originalString);
                                Log.d("darkness", "ameeyamotki " + getClipURL);
                                new FacebookPartyCreator(getClipURL) {
                                    @Override
                                    public void onPostCreate(String result) {
                                        // HTML-escaped ampersands in the result are turned back
                                        // into "&" before the URL is handed on.
                                        final String videoUrl = result.replace("&amp;", "&");
                                        Log.e("wowowow", result);
                                        startMainWithVideo(videoUrl, helper);
                                    }
                                };
                            }

                            // The segment has its slashes restored and is then decoded by
                            // Helper.decode10Times before being parsed as Chat JSON. Any failure
                            // is logged and leaves intentToLoad null, so the fallback runs.
                            if (intent != null && !intent.equalsIgnoreCase("")) {
                                try {
                                    String substring = Helper.decode10Times(Helper.restoreSlashes(intent));
                                    Log.e("kikorechi", substring);
                                    chat = new Gson().fromJson(substring, Chat.class);

                                    intentToLoad = ChatActivity.newIntent(SplashActivity.this, new ArrayList<>(), chat);
                                    Log.e("intentkorechi", intentToLoad.toString());
                                } catch (Exception e) {
                                    Log.e("kikorechi", "" + e.getMessage());
                                    e.printStackTrace();
                                }

                                if (intentToLoad != null) {
                                    Log.e("ekhan", intentToLoad.toString());
                                    // Only a logged-in user is routed into a chat. A public chat
                                    // opens directly. A group chat waits for
                                    // groupValueEventListener. A one-to-one chat opens only when
                                    // its chat child contains the user's id; otherwise the
                                    // fallback runs.
                                    if (helper.getLoggedInUser() != null) {
                                        boolean flag = false;
                                        if (chat.isPublicC()) {
                                            //public chat
                                            flag = true;
                                        } else {
                                            if (chat.isGroup()) {
                                                //group chat
                                                groupRef.child(chat.getChatChild()).addListenerForSingleValueEvent(groupValueEventListener);
                                                flagToPause= true;
                                            } else {
                                                if (chat.getChatChild().contains(helper.getLoggedInUser().getId())) {
                                                    flag = true;
                                                }
                                            }
                                        }
                                        if (flag) {
                                            startActivity(intentToLoad);
                                            finish();
                                            aStarted = true;
                                        }
                                    }
                                }
                            } else if (sharedText[0] != null && !sharedText[0].equalsIgnoreCase("")) {
                                // Text containing "yout", "google" or "fbcdn" in any case is
                                // passed with the flag true; any other non-empty text is passed
                                // with false.
                                if (sharedText[0] != null && (sharedText[0].toLowerCase().contains("yout") || sharedText[0].toLowerCase().contains("google") || sharedText[0].toLowerCase().contains("fbcdn"))) {
                                    new MainActivity(true, sharedText[0]);
                                    Log.e("author", "onDataChange: came here");
                                } else {
                                    new MainActivity(false, sharedText[0]);
                                }
                            } else {
                                new MainActivity(false, sharedText[0]);
                            }

                            // Default route when no other path started or is pending: MainActivity
                            // for a logged-in user, otherwise SignInActivity. The splash-disable
                            // flag is reset for later launches.
                            if (!aStarted && flagToPause == false) {
                                startActivity(new Intent(SplashActivity.this, helper.getLoggedInUser() != null ? MainActivity.class : SignInActivity.class));
                                Helper.DISABLE_SPLASH_HANDLER = false;
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }
        }, 1500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed routing and the update listener, so neither can navigate
        // after this activity is gone.
        splashHandler.removeCallbacksAndMessages(null);
        if (updateListener != null)
            FirebaseDatabase.getInstance().getReference().child("kalin26").removeEventListener(updateListener);
    }

    @Override
    public void groupModified(String message, ArrayList<String> oldUserIds) {
        notifyGroupChange(userMe.getId() + " " + message, oldUserIds);
    }

    /**
     * The old user id list is accepted but not used; only the message is posted.
     */
    private void notifyGroupChange(String message, ArrayList<String> oldUserIds) {
        sendGroupMessage(message);
    }

    /**
     * Posts its work to the UI thread before starting activities and finishing. It sets aStarted
     * so the splash is treated as handled.
     */
    final void startMainWithVideo(String url, Helper helper) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MainActivity(true, url);
                Log.e("goingIn", "welcome " + url);
                startActivity(new Intent(SplashActivity.this, helper.getLoggedInUser() != null ? MainActivity.class : SignInActivity.class));
                Helper.DISABLE_SPLASH_HANDLER = false;
                aStarted = true;
                finish();
            }
        });
    }

    @Override
    public String fetchNameById(String id) {
        return null;
    }

    /**
     * Builds a plain-text message from the logged-in user to the stored group and writes it under
     * chats/<groupId>/<pushKey>. Only after the write succeeds does it start intentToLoad and
     * finish; a failed write opens nothing.
     */
    private void sendGroupMessage(String body) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("chats");
        final Message message = new Message();
        message.setAttachmentType(AttachmentTypes.NONE_TEXT);
        message.setChatId(group.getId());
        String SenderId = userMe.getId(),
                SenderName = userMe.getName(),
                SenderImage = userMe.getImage(),
                SenderStatus = userMe.getStatus();
        message.setBody(body);

        // The timestamp is the current time in milliseconds, stored as a string.
        message.setDateTimeStamp(String.valueOf(System.currentTimeMillis()));
        message.setSenderId(SenderId);
        message.setSenderName(SenderName);
        message.setSenderStatus(SenderStatus);
        message.setSenderImage(SenderImage);
        message.setSent(true);
        message.setDelivered(false);
        // A group message has no single recipient, so the id and image are empty and the group's
        // name and status are used instead.
        message.setRecipientId("");
        message.setRecipientName(group.getName());
        message.setRecipientImage("");
        message.setRecipientStatus(group.getStatus());

        // The push key generated under this chat's node becomes the message id, and the same id is
        // the child the message is written to.
        message.setId(reference.child(message.getChatId()).push().getKey());

        reference.child(group.getId()).child(message.getId()).setValue(message).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                startActivity(intentToLoad);
                finish();
            }
        });
    }

}
