/*
 * Lists the user's saved custom channels in a two-column grid, and adds channels either from a
 * picked M3U playlist or from one pasted link. Tapping the upload image opens a two-button dialog:
 * one button starts an AudioPicker whose result returns through onActivityResult to
 * onAudiosChosen, and the other opens a link dialog that plays the link at once. Parsed channels
 * are appended to channelsList and handed to reloadChannels, which shows them and serializes the
 * field to the "cutomChannels" preference. Every onResume reloads that preference on a worker
 * thread. onResume calls helper.markWelcome, and leaving the screen calls helper.markByeBye.
 */
package com.galvotec.ztube.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kbeanie.multipicker.api.AudioPicker;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.AudioPickerCallback;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenAudio;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.GanduChudiAdapter;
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
import java.util.List;

public class AddHlsLoneActivity  extends AppCompatActivity implements FilePickerCallback, AudioPickerCallback{


    private ImageView imageView;
    private RecyclerView recyclerView;
    private static Activity activity;
    private static Context context;
    /**
     * Holds the last list loaded or shown; parsed playlist entries are appended here, so a new
     * upload adds to the existing channels rather than replacing them.
     */
    private List<Channels> channelsList = new ArrayList();
    private static String chatId;
    private static List<String> userPlayerIds;
    private static Object object;
    private TextView emptyText;
    private Helper helper;
    private ProgressBar progressBar;
    private FilePicker filePicker;
    private AudioPicker audioPicker;

    private ImageView search;
    /**
     * Both must be granted before the picker is started; the array is also passed as-is to
     * requestPermissions.
     */
    protected String[] permissionsStorage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private SharedPreferenceHelper sharedPreferenceHelper;
    private String theme;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private BroadcastReceiver broadcastReceiver;




    /**
     * Routes the system picker result to whichever picker started it; each picker field is set
     * only when its pick is launched, hence the null checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Picker.PICK_FILE) {


            if (filePicker != null) {
                filePicker.submit(data);
            }

        } else if (requestCode == Picker.PICK_AUDIO) {


            if (audioPicker != null) {
                audioPicker.submit(data);
            }

        }

    }

    /**
     * Fires when the user leaves with home or a similar action, pairing with markWelcome in
     * onResume.
     */
    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        helper.markWelcome();
        super.onResume();
        // An empty list selects the load-from-preferences branch of reloadChannels.
        reloadChannels(new ArrayList<>());
    }

    /**
     * With an empty argument, the channels saved under "cutomChannels" are deserialized on a
     * worker thread, kept in channelsList and shown in a two-column grid. With a non-empty
     * argument, that list is shown directly and the channelsList field, not the argument, is
     * serialized back to the same key.
     */
    private void reloadChannels(List<Channels> channelsList) {

        // With nothing saved (null or ""), nothing is shown and the progress bar is not touched.
        if (channelsList.size() == 0) {
            String currentChannels = sharedPreferenceHelper.getStringPreference("cutomChannels");
            if(currentChannels!=null && !currentChannels.equalsIgnoreCase("")) {
                progressBar.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                // Deserialization runs off the UI thread; the grid and the field are updated back
                // on the UI thread. Any exception is swallowed, so the grid then keeps its
                // previous contents.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<Channels> channelsListFresh = Helper.stringToObjectConvertForChannel(currentChannels);
                            AddHlsLoneActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A pick saved since the read above is newer, and already
                                    // shown.
                                    if (!currentChannels.equals(sharedPreferenceHelper.getStringPreference("cutomChannels"))) {
                                        return;
                                    }
                                    // The field is replaced, so later uploads append to the
                                    // freshly loaded list.
                                    AddHlsLoneActivity.this.channelsList = channelsListFresh;
                                    recyclerView.setLayoutManager(new GridLayoutManager(AddHlsLoneActivity.this, 2));

                                    GanduChudiAdapter ganduChudiAdapter = new GanduChudiAdapter(AddHlsLoneActivity.this, channelsListFresh, channelsListFresh, imageView);
                                    recyclerView.setAdapter(ganduChudiAdapter);
                                    ganduChudiAdapter.notifyDataSetChanged();
                                    progressBar.setVisibility(View.GONE);

                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }).start();

            }

        } else {
            // The grid and adapter are rebuilt from scratch rather than updating the existing
            // adapter.
            recyclerView.setLayoutManager(new GridLayoutManager(AddHlsLoneActivity.this, 2));
            GanduChudiAdapter ganduChudiAdapter = new GanduChudiAdapter(AddHlsLoneActivity.this, channelsList, channelsList, imageView);
            recyclerView.setAdapter(ganduChudiAdapter);
            ganduChudiAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            String customText = null;
            // Serializes the field, which onAudiosChosen has just filled, so it matches the list
            // being shown. If serialization throws, customText stays null and that null is what
            // gets saved.
            try {
                customText = Helper.objectToStringConvertForChannels(this.channelsList);
            } catch (IOException e) {
                e.printStackTrace();
            }
            sharedPreferenceHelper.setStringPreference("cutomChannels", customText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferenceHelper =new SharedPreferenceHelper(this);
        theme=sharedPreferenceHelper.getStringPreference("theme");

        // Must run before super.onCreate so the chosen style applies to the inflated views; any
        // other value keeps the default theme.
        if("light".equalsIgnoreCase(theme)){
            setTheme(R.style.lightTheme);}
        else if ("dark".equalsIgnoreCase(theme)){
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hls);

        imageView = findViewById(R.id.upload);
        recyclerView = findViewById(R.id.customChannel);
        search = findViewById(R.id.trendSearch);
        emptyText = findViewById(R.id.emptyChannels);
        progressBar = findViewById(R.id.buffer);
        helper =new Helper(this);

        //takes care of home and recents button presses
        IntentFilter it =new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // ACTION_CLOSE_SYSTEM_DIALOGS is sent for home and recents presses, so markByeBye is also
        // reached through those.
        broadcastReceiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                    helper.markByeBye();

                }
            }
        };
        registerReceiver(broadcastReceiver,it);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The positive callback starts the playlist pick, and the negative callback opens
                // the single-link dialog.
                new HeavySmokerDialogCreator(AddHlsLoneActivity.this,AddHlsLoneActivity.this,"Upload File","Paste single link or upload m3u file","M3U File","Select Channels")
                {

                    @Override
                    public void onPostiveButtonClicked(AlertDialog dialog) {


                        // Without both storage permissions, permissions are requested with code 58
                        // and no picker is started on this tap.
                        if (permissionsAvailable(permissionsStorage)) {
                            findViewById(R.id.buffer).setVisibility(View.VISIBLE);
                            audioPicker = new AudioPicker(AddHlsLoneActivity.this);
                            audioPicker.setAudioPickerCallback(AddHlsLoneActivity.this);
                            audioPicker.pickAudio();
                        } else {
                            ActivityCompat.requestPermissions(AddHlsLoneActivity.this, permissionsStorage, 58);

                        }
                        dialog.dismiss();
                    }

                    // The first dialog is dismissed before the link dialog replaces it.
                    @Override
                    public void onNegetiveButtonCliked(AlertDialog dialog) {
                        dialog.dismiss();
                        new HeavyDriverDialogCreator(AddHlsLoneActivity.this,AddHlsLoneActivity.this){

                            @Override
                            public void onPostiveButtonClicked(AlertDialog dialog, String link) {


                                // These are plain substring checks, so any link containing "ts"
                                // passes. The toast is only a warning, and the link is opened
                                // either way.
                                if(!(link.contains("mp4") || link.contains("mpd") || link.contains("mkv") || link.contains("m3u8") || link.contains("ts") || link.contains("m3u"))){
                                    Toast.makeText(AddHlsLoneActivity.this,"Unable to detect file type, please Choose file extension",Toast.LENGTH_SHORT).show();

                                }

                                Channels channels=new Channels();
                                channels.setChannelUrl(link);
                                channels.setChannelName(link);
                                channels.setImageUrl("");
                                // The channel reaches ContentPlayerActivity through this
                                // constructor; the Intent that follows carries no extras. The link
                                // is used as both URL and name.
                                new ContentPlayerActivity(channels);
                                Intent intent=new Intent(AddHlsLoneActivity.this, ContentPlayerActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onNegetiveButtonCliked(AlertDialog dialog) {
                                dialog.dismiss();
                            }
                        };

                    }
                };



            }
        });

    }



    /**
     * Returns true only if every listed permission is granted, stopping at the first denied one;
     * an empty array yields true.
     */
    protected boolean permissionsAvailable(String[] permissions) {
        boolean check = true;
        for (String permission : permissions) {
            int res = ActivityCompat.checkSelfPermission(this, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                check = false;
                break;
            }
        }
        return check;
    }


    /**
     * Reads the first chosen file line by line and only logs each line; no channels are created
     * here.
     */
    @Override
    public void onFilesChosen(List<ChosenFile> list) {
        Log.e("eshechi", "onFilesChosen: " + Uri.parse(list.get(0).getOriginalPath()).getPath());
        File myFile = FileUtils.getFile(AddHlsLoneActivity.this, Uri.parse(list.get(0).getOriginalPath()));
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(myFile));
            String line;
            while ((line = bufferedReader.readLine()) != null) {

                Log.e("orebobla", line);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the first chosen playlist line by line, appending one channel per URL line to
     * channelsList, then shows and saves the result.
     */
    @Override
    public void onAudiosChosen(List<ChosenAudio> list) {
        Log.e("eshechi", "onFilesChosen: " + Uri.parse(list.get(0).getOriginalPath()).getPath());
        // FileUtils resolves the picker's original path to a File that FileReader can open.
        File myFile = FileUtils.getFile(AddHlsLoneActivity.this, Uri.parse(list.get(0).getOriginalPath()));
        String name = "";
        String image="";

        try {

            BufferedReader bufferedReader = new BufferedReader(new FileReader(myFile));
            String line;
            Channels channels =new Channels();

            // name and image carry over between lines, so a URL line takes the most recent '#'
            // line's values, or "" if none came before it.
            while ((line = bufferedReader.readLine()) != null) {

                // Lines of length 0 or 1 map to 'p', which matches neither branch, so they are
                // skipped.
                char ch = line.length() > 1 ? line.charAt(0) : 'p';
                if (ch == '#') {
                    List<String> myres = new ArrayList<>();
                    myres = runCommaLogic(line);
                    line = myres.get(0);
                    name = myres.get(1);
                    image=extractImageUrl(line);
                } else if (ch == 'h') {
                    // Only lines starting with 'h' (http or https) become channels.
                    Channels channels1 =new Channels();
                    channels1.setChannelName(name);
                    if (!(line.contains("m3u8") || line.contains("mp4") || line.contains("mkv") || line.contains("mpd"))) {
                        line+= " mp4";
                    }
                    channels1.setChannelUrl(line);
                    channels1.setImageUrl(image);
                    channelsList.add(channels1);
                }

            }

            // Zero matched lines counts as an unreadable file.
            if (channelsList.size() > 0) {
                reloadChannels(channelsList);
            }
            else {
                Toasty.info(AddHlsLoneActivity.this,"Unable to read file, ensure file extension is m3u").show();
            }


        } catch (Exception e) {
            // The progress bar shown before picking is hidden only on this path; the success path
            // hides it inside reloadChannels.
            Toasty.info(AddHlsLoneActivity.this,"Unable to read file, ensure file extension is m3u").show();
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();

        }

    }

    //returns image url from each item
    private String extractImageUrl(String line) {

        String image ="";

        // Lines without "logo" return the text "no image", not an empty string.
        if(line.contains("logo")){

            String image2 ="";

            for(int i=line.indexOf('"', line.indexOf("logo")+6)-1;i>=0;i--){
                char ch =line.charAt(i);
                if(ch=='"'){
                    break;
                }
                image2 = ch + image2;
            }
            image = image2;
        }else{

            image="no image";
        }

        return image;
    }

    /**
     * Always returns two strings: meta (text before the first comma) and name (the rest). No comma
     * gives an empty name.
     */
    private List<String> runCommaLogic(String line) {
        List<String> myres = new ArrayList<>();
        String meta = "";
        String name = "";
        char ch;
        boolean found = false;
        for (int i = 0; i < line.length(); i++) {
            ch = line.charAt(i);
            // Every comma is dropped, not only the first. "a,b,c" gives meta "a" and name "bc".
            if (ch == ',') {
                found = true;
                continue;
            }
            if (!found) {

                meta += ch;
            } else {
                name += ch;
            }
        }

        myres.add(meta);
        myres.add(name);
        return myres;
    }


    @Override
    public void onError(String s) {


    }

    /**
     * A public no-argument constructor lets the system instantiate the activity.
     */
    public AddHlsLoneActivity() {
    }


}
