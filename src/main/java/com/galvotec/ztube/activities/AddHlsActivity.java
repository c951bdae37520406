/*
 * Shows the user's custom channels in a two-column grid, lets the user filter them by name or
 * clear them, and adds channels from a picked playlist file or sends a single link. onResume calls
 * reloadChannels with an empty list, which decodes the channel string saved in shared preferences
 * on a worker thread and then shows it on the UI thread. A picked file goes through
 * onActivityResult to the picker and then onAudiosChosen, which parses its lines, appends channels
 * to channelsList and calls reloadChannels with that list to show and save it. A single link is
 * instead written to Firebase Realtime Database, and then both the stored activity and this one
 * finish.
 */
package com.galvotec.ztube.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.kbeanie.multipicker.api.AudioPicker;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.AudioPickerCallback;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenAudio;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.TvfAdapter;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.FileUtils;
import com.galvotec.ztube.utils.HeavyDriverDialogCreator;
import com.galvotec.ztube.utils.HeavySmokerDialogCreator;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picker results come back through the callback methods: onFilesChosen, onAudiosChosen and
 * onError.
 */
public class AddHlsActivity extends AppCompatActivity implements FilePickerCallback, AudioPickerCallback {

    private RelativeLayout addChannel;
    private ImageView search;
    private EditText searchChannel;
    private ImageView searchChannelButton;
    private RelativeLayout deleteChannel;
    private TextView emptyText;
    private ProgressBar progressBar;
    private SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Holds the loaded channels; reloadChannels and the delete button replace it, onAudiosChosen
     * appends to it, and the search filter reads it without changing it.
     */
    private List<Channels> channelsList = new ArrayList<>();
    /**
     * Both permissions must already be granted before the playlist picker opens; otherwise they
     * are requested with request code 58.
     */
    protected String[] permissionsStorage = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private FilePicker filePicker;
    private String theme;
    private RecyclerView recyclerView;
    private HashMap<String, Channels> channelSearchbase = new HashMap<>();
    private ImageView imageView;
    private Helper helper;
    private AudioPicker audioPicker;
    /**
     * These fields are static, so every instance shares them; an instance started through the
     * no-argument constructor sees whatever the last five-argument construction stored, or null if
     * none has run.
     */
    private static Activity activity;
    private static Context context;
    private static String chatId;
    private static List<String> userPlayerIds;
    private static Object object;
    private BroadcastReceiver receiver;

    /**
     * Leaves the shared static fields untouched.
     */
    public AddHlsActivity() {
    }

    /**
     * Each assignment goes through this to a static field, so the values apply to every instance
     * and not only to this one.
     */
    public AddHlsActivity(Context context, String chatId, Activity activity, List<String> userPlayerIds, Object object) {
        this.context = context;
        this.chatId = chatId;
        this.activity = activity;
        this.userPlayerIds = userPlayerIds;
        this.object = object;
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
        // An empty list selects the branch of reloadChannels that reads the saved string instead
        // of showing and saving a list.
        reloadChannels(new ArrayList<>());
    }

    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker result has to be handed to the picker that started it; for PICK_AUDIO that is
        // the audioPicker created in the upload dialog, which then calls onAudiosChosen.
        switch (requestCode) {
            case Picker.PICK_FILE:
                filePicker.submit(data);
                break;

            case Picker.PICK_AUDIO:
                audioPicker.submit(data);

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so that the inflated views
        // use it; any saved value other than light or dark, including none at all, keeps the
        // default theme.
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        theme = sharedPreferenceHelper.getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(theme)) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hls);
        imageView = findViewById(R.id.upload);
        recyclerView = findViewById(R.id.customChannel);
        search = findViewById(R.id.trendSearch);
        emptyText = findViewById(R.id.emptyChannels);
        progressBar = findViewById(R.id.buffer);
        helper = new Helper(this);
        addChannel = findViewById(R.id.addChannelHolder);

        searchChannel = findViewById(R.id.searchY);
        searchChannelButton = findViewById(R.id.searchU);
        deleteChannel = findViewById(R.id.deleteChannelHolder);

        searchChannel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String userSearch = s.toString();

                // Only clearing the field (empty, or a single space) restores the full list; other
                // edits do nothing until the search button is pressed, e.g. typing "news" changes
                // nothing, and deleting it back to "" shows all of channelsList again.
                if (userSearch.equalsIgnoreCase("") || userSearch.equalsIgnoreCase(" ")) {
                    recyclerView.setLayoutManager(new GridLayoutManager(AddHlsActivity.this, 2));
                    // The adapter gets the same list twice, along with chatId, the upload view and
                    // the shared static values that the items work with.
                    TvfAdapter tvfAdapter = new TvfAdapter(AddHlsActivity.this,
                            channelsList, channelsList, chatId, AddHlsActivity.this,
                            imageView, userPlayerIds, object, activity);
                    recyclerView.setAdapter(tvfAdapter);
                    tvfAdapter.notifyDataSetChanged();
                }
            }
        });

        deleteChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the saved string cleared, the next reloadChannels from onResume finds
                // nothing and loads nothing.
                sharedPreferenceHelper.clearPreference("cutomChannels");
                channelsList = new ArrayList<>();
                recyclerView.setLayoutManager(new GridLayoutManager(AddHlsActivity.this, 2));
                TvfAdapter tvfAdapter = new TvfAdapter(AddHlsActivity.this,
                        channelsList, channelsList, chatId, AddHlsActivity.this,
                        imageView, userPlayerIds, object, activity);
                recyclerView.setAdapter(tvfAdapter);
                tvfAdapter.notifyDataSetChanged();
            }
        });

        searchChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is a case-insensitive substring match on channel names, so "bbc"
                // matches "BBC One" and an empty prompt matches everything; the matches go into a
                // new list, so channelsList keeps every channel for later appends.
                if (searchChannel.getText() != null) {
                    String userPrompt = searchChannel.getText().toString();
                    List<Channels> topChannelsFiltered = new ArrayList<>();
                    for (Channels channels : channelsList) {
                        if (channels.getChannelName().toLowerCase().contains(userPrompt.toLowerCase())) {
                            topChannelsFiltered.add(channels);
                        }
                    }
                    recyclerView.setLayoutManager(new GridLayoutManager(AddHlsActivity.this, 2));
                    TvfAdapter tvfAdapter = new TvfAdapter(AddHlsActivity.this,
                            topChannelsFiltered, topChannelsFiltered, chatId, AddHlsActivity.this,
                            imageView, userPlayerIds, object, activity);
                    recyclerView.setAdapter(tvfAdapter);
                    tvfAdapter.notifyDataSetChanged();
                }
            }
        });

        //register dismiss listner
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the user opens the home or recents screen,
        // so it is handled the same way as onUserLeaveHint.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        };
        registerReceiver(receiver, filter);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button ("M3U File") starts the playlist pick, and the negative
                // button ("Select Channels") opens the single-link dialog.
                new HeavySmokerDialogCreator(AddHlsActivity.this, AddHlsActivity.this, "Upload File",
                        "Paste single link or upload m3u file", "M3U File",
                        "Select Channels") {
                    @Override
                    public void onPostiveButtonClicked(AlertDialog alertDialog) {
                        // The picker opens only when both permissions are already granted;
                        // otherwise the request is made and the dialog closes, so the pick happens
                        // on a later tap.
                        if (permissionsAvailable(permissionsStorage)) {
                            // The progress bar shown here is hidden by the non-empty branch of
                            // reloadChannels or by the catch block in onAudiosChosen.
                            progressBar.setVisibility(View.VISIBLE);
                            audioPicker = new AudioPicker(AddHlsActivity.this);
                            audioPicker.setAudioPickerCallback(AddHlsActivity.this);
                            audioPicker.pickAudio();
                        } else {
                            ActivityCompat.requestPermissions(AddHlsActivity.this, permissionsStorage, 58);
                        }
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onNegetiveButtonCliked(AlertDialog alertDialog) {
                        alertDialog.dismiss();
                        new HeavyDriverDialogCreator(AddHlsActivity.this, AddHlsActivity.this) {
                            @Override
                            public void onPostiveButtonClicked(AlertDialog alertDialog, String playerLink) {

                                // Each check looks for the substring anywhere in the link, so any
                                // link that contains "ts" counts as recognized; the toast only
                                // warns, and the link is sent either way.
                                if (!playerLink.contains("mp4") && !playerLink.contains("mpd") && !playerLink.contains("mkv")
                                        && !playerLink.contains("m3u8") && !playerLink.contains("ts") && !playerLink.contains("m3u")
                                ) {
                                    // warn when the link has no recognizable media extension
                                    Toast.makeText(AddHlsActivity.this, "Unable to detect file type, please Choose file extension", Toast.LENGTH_SHORT).show();
                                }

                                // The map replaces whatever is stored at
                                // youtubenew/<chatId>/value; time is in epoch milliseconds, and
                                // reload is stored as the string "true".
                                HashMap<String, Object> objectHashMap = new HashMap<>();
                                objectHashMap.put("chatId", chatId);
                                objectHashMap.put("link", playerLink);
                                objectHashMap.put("reload", "true");
                                objectHashMap.put("time", System.currentTimeMillis());
                                FirebaseDatabase.getInstance().getReference().child("youtubenew").child(chatId)
                                        .child("value").setValue(objectHashMap);

                                // The broadcast carries no extras; afterwards the activity from
                                // the shared static field and this one both finish.
                                Intent intent = new Intent();
                                intent.setAction("SONG_SEARCHED");
                                sendBroadcast(intent);
                                activity.finish();
                                AddHlsActivity.this.finish();
                            }

                            @Override
                            public void onNegetiveButtonCliked(AlertDialog alertDialog) {
                                alertDialog.dismiss();
                            }
                        };
                    }
                };
            }
        });
    }

    /**
     * Works in two modes: an empty list loads the saved string in the background, and a non-empty
     * list is shown at once while channelsList is saved. The only caller that passes a non-empty
     * list passes channelsList itself, so the list shown and the list saved are the same.
     */
    private void reloadChannels(List<Channels> topChannels) {
        //lets convert custom channel to single string and save in shared preferences
        if (topChannels.size() == 0) {

            final String currentChannels = sharedPreferenceHelper.getStringPreference("cutomChannels");
            //lets check if there exists saved string
            // if there is no single string shared preference thrn we can assume new user
            if (currentChannels != null && !currentChannels.equalsIgnoreCase("")) {
                progressBar.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                // Decoding runs off the UI thread; views are touched only inside runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<Channels> channelsListFresh = Helper.stringToObjectConvertForChannel(currentChannels);
                            // channelsList is replaced on the UI thread, where picks append to it,
                            // so that later searches and appends work on the loaded channels.
                            // Decode failures are swallowed, and the progress bar then stays
                            // visible.


                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // A pick or delete saved since the read above is newer, and
                                    // already shown.
                                    if (!currentChannels.equals(sharedPreferenceHelper.getStringPreference("cutomChannels"))) {
                                        return;
                                    }
                                    channelsList = channelsListFresh;
                                    recyclerView.setLayoutManager(new GridLayoutManager(AddHlsActivity.this, 2));
                                    TvfAdapter tvfAdapter = new TvfAdapter(AddHlsActivity.this,
                                            channelsListFresh, channelsListFresh, chatId, AddHlsActivity.this,
                                            imageView, userPlayerIds, object, activity);
                                    recyclerView.setAdapter(tvfAdapter);
                                    tvfAdapter.notifyDataSetChanged();
                                    progressBar.setVisibility(View.GONE);

                                }
                            });


                        } catch (Exception e) {

                        }
                    }
                }).start();
            }
        } else {

            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            TvfAdapter tvfAdapter = new TvfAdapter(AddHlsActivity.this,
                    topChannels, topChannels, chatId, AddHlsActivity.this,
                    imageView, userPlayerIds, object, activity);
            recyclerView.setAdapter(tvfAdapter);
            tvfAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);

            emptyText.setVisibility(View.GONE);
            String cusomChannel = null;
            try {
                // If serialization throws, cusomChannel stays null, and that null is what gets
                // stored under the key.
                cusomChannel = Helper.objectToStringConvertForChannels(channelsList);
            } catch (IOException e) {
                e.printStackTrace();
            }
            sharedPreferenceHelper.setStringPreference("cutomChannels", cusomChannel);
        }
    }

    /**
     * Returns false at the first permission that is not granted; an empty array returns true.
     */
    protected boolean permissionsAvailable(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onFilesChosen(List<ChosenFile> list) {
        // Reads only the first chosen file and only logs its lines; no channels are added from it.
        Log.e("eshechi", "onFilesChosen: " + Uri.parse(list.get(0).getOriginalPath()).getPath());
        File file = new File(Uri.parse(list.get(0).getOriginalPath()).getPath());

        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                Log.e("orebobla", line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudiosChosen(List<ChosenAudio> list) {
        Log.e("eshechi", "onFilesChosen: " + Uri.parse(list.get(0).getOriginalPath()).getPath());
        // Only the first chosen item is read; its original path is turned into a File before it is
        // opened for reading.
        File file = FileUtils.getFile(this, Uri.parse(list.get(0).getOriginalPath()));
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            String channelName = "";
            Channels channels = new Channels();
            String imageUrl = "";

            // A line starting with # sets the name and image for the lines after it, and each line
            // starting with h becomes a channel with the latest name and image. A line of length 0
            // or 1 gets 'p' and is skipped. Example: #EXTINF:-1 tvg-logo="L.png",News gives the
            // name News and the image L.png, while #EXTM3U gives an empty name and "no image".
            while ((line = bufferedReader.readLine()) != null) {
                char ch;
                if (line.length() > 1) {
                    ch = line.charAt(0);
                } else {
                    ch = 'p';
                }
                if (ch == '#') {
                    List<String> allMatches = new ArrayList<>();


                    allMatches = runCommaLogic(line);
                    String meta = allMatches.get(0);
                    channelName = allMatches.get(1);
                    imageUrl = extractImageUrl(meta);


                } else if (ch == 'h') {
                    Channels channels1 = new Channels();
                    channels1.setChannelName(channelName);
                    String url = line;
                    // A URL containing none of m3u8, mp4, mkv or mpd gets " mp4" (with a leading
                    // space) appended, so a URL ending in stream.ts is saved as stream.ts mp4.
                    if (!url.contains("m3u8")) {
                        if (!url.contains("mp4")) {
                            if (!url.contains("mkv")) {
                                if (!url.contains("mpd")) {
                                    url = url + " mp4";
                                }
                            }
                        }
                    }
                    channels1.setChannelUrl(url);
                    channels1.setImageUrl(imageUrl);
                    // Parsed channels are appended after any already loaded, so importing the same
                    // file twice adds its channels twice.
                    channelsList.add(channels1);


                }

            }

            // A non-empty list is shown, then serialized and saved by reloadChannels.
            if (channelsList.size() > 0) {
                reloadChannels(channelsList);
            } else {
                Toasty.info(this, "Unable to read file, ensure file extension is m3u").show();
            }
        } catch (Exception e) {
            Toasty.info(this, "Unable to read file, ensure file extension is m3u").show();
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Returns the DATA column of the first row that the content resolver gives for the Uri, or
     * null if the query returns no cursor.
     */
    private String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = getContentResolver().query(uri,
                projection, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            cursor.moveToFirst();
            String s = cursor.getString(columnIndex);
            cursor.close();
            return s;
        }
    }

    /**
     * Skips the 6 characters of logo=", finds the next quote, then walks back to the quote before
     * it. Example: tvg-logo="L.png" collects gnp.L, which is reversed to L.png. If no closing
     * quote follows, indexOf gives -1, the loop starts at -2 and never runs, and "" is returned.
     */
    private String extractImageUrl(String meta) {
        StringBuilder builder = new StringBuilder();
        if (meta.contains("logo")) {
            // walk back from before the closing quote to the opening quote
            for (int i = meta.indexOf('"', meta.indexOf("logo") + 6) - 1; i >= 0; i--) {
                char ch = meta.charAt(i);
                if (ch != '"') {
                    builder.append(ch);
                } else {
                    break;
                }
            }
            return builder.reverse().toString();
        }
        return "no image";
    }

    /**
     * Everything before the first comma becomes the meta and every character after it becomes the
     * name, with later commas dropped, so a,b,c gives "a" and "bc". Two entries are always
     * returned, so the caller's get(1) does not fail; without a comma the name is "".
     */
    private List<String> runCommaLogic(String line) {
        List<String> strings = new ArrayList<>();
        String willBeMeta = "";
        String willBeName = "";
        boolean shiftToName = false;
        for (int i = 0; i < line.length(); i++) {

            char ch = line.charAt(i);
            if (ch == ',') {
                shiftToName = true;
            } else {
                if (!shiftToName) {
                    willBeMeta = willBeMeta + ch;
                } else {
                    willBeName = willBeName + ch;
                }
            }
        }
        strings.add(willBeMeta);
        strings.add(willBeName);
        return strings;
    }

    /**
     * Picker errors are ignored, and any progress bar already shown stays visible.
     */
    @Override
    public void onError(String s) {

    }
}
