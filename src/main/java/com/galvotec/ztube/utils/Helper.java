package com.galvotec.ztube.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.YoutubeActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.DriveChannels;
import com.galvotec.ztube.models.User;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The signed-in user and their presence, cached users, and small link, file and sharing helpers.
 * Stored values live in the "watchspot" preferences through SharedPreferenceHelper.
 */
public class Helper {
    /**
     * Preference keys. Renaming one loses whatever is already stored under the old name.
     */
    private static final String USER_ME = "userMe";
    private static final String MY_USERS = "myUsers";
    private static final String MY_PLAYER_ID = "myPlayerId";

    /**
     * Static and process-wide. AppTest sets it back to false before every test, so one test cannot
     * leave it set for the next.
     */
    public static boolean DISABLE_SPLASH_HANDLER = false;

    private SharedPreferenceHelper sharedPreferenceHelper;

    public Helper(Context context) {
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
    }

    public void markWelcome() {
        setOnline(true);
    }

    public void markByeBye() {
        setOnline(false);
    }

    private void setOnline(boolean online) {
        User userMe = getLoggedInUser();
        // Screens shown before sign-in call this too; with no stored user nobody is marked.
        if (userMe != null) {
            // Writes only the online child, leaving the name, image and status under users/<uid>
            // unchanged.
            FirebaseDatabase.getInstance().getReference("users").child(userMe.getId()).child("online").setValue(online);
        }
    }

    /**
     * The stored signed-in user, or null when nobody has signed in.
     */
    public User getLoggedInUser() {
        // Parses the stored JSON again on every call. Changes to the returned User are kept only
        // after setLoggedInUser.
        return new Gson().fromJson(sharedPreferenceHelper.getStringPreference(USER_ME), User.class);
    }

    public void setLoggedInUser(User user) {
        // Stored as JSON. A null user is stored as "null", which reads back as null.
        sharedPreferenceHelper.setStringPreference(USER_ME, new Gson().toJson(user));
    }

    /**
     * The cached list of other users, or null when none was cached.
     */
    public ArrayList<User> getMyUsers() {
        // The TypeToken keeps the element type, so the items come back as User objects rather than
        // maps.
        return new Gson().fromJson(sharedPreferenceHelper.getStringPreference(MY_USERS), new TypeToken<ArrayList<User>>() {
        }.getType());
    }

    public void setMyUsers(ArrayList<User> users) {
        sharedPreferenceHelper.setStringPreference(MY_USERS, new Gson().toJson(users));
    }

    /**
     * The stored push player id of this device, or null when none was stored.
     */
    public String getMyPlayerId() {
        return sharedPreferenceHelper.getStringPreference(MY_PLAYER_ID);
    }

    public void setLowBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // One tenth of full brightness, for this activity's window only. The system setting is
        // left as it is.
        params.screenBrightness = 0.1f;
        activity.getWindow().setAttributes(params);
    }

    /**
     * The first http or https url in the text, or "" when there is none.
     */
    public static String urlExtractor(String text) {
        Matcher matcher = Pattern.compile("https?://[^\\s}]+").matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * An invite link's last path segment is a Chat's JSON Base64-encoded ten times, with '/' and
     * '+' of the final text written as '_' and '-' (the url-safe alphabet; padding may stay or be
     * left out). This puts the '/' and '+' back for decode10Times.
     */
    public static String restoreSlashes(String text) {
        // The two replacements touch different characters, so their order does not matter.
        // "ab_c-d" gives "ab/c+d".
        return text.replace('_', '/').replace('-', '+');
    }

    /**
     * Each round decodes Base64 and reads the bytes as UTF-8 text for the next round. Missing
     * padding is accepted, and malformed input throws IllegalArgumentException.
     */
    public static String decode10Times(String text) {
        for (int i = 0; i < 10; i++) {
            text = new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        return text;
    }

    @SuppressWarnings("unchecked")
    public static List<Channels> stringToObjectConvertForChannel(String text) throws IOException, ClassNotFoundException {
        // The cast is unchecked. A stored list of another element type fails only when an element
        // is used.
        return (List<Channels>) readObject(text);
    }

    /**
     * Java-serializes the list and Base64-encodes it. DEFAULT breaks the text into lines, which
     * decoding skips. readObject reverses this.
     */
    public static String objectToStringConvertForChannels(List<Channels> channels) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(channels);
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The drive list stored under "driveList"; nothing stored reads as an empty list.
     */
    @SuppressWarnings("unchecked")
    public static List<DriveChannels> stringToObjectConvert(String text) throws IOException, ClassNotFoundException {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        return (List<DriveChannels>) readObject(text);
    }

    private static Object readObject(String text) throws IOException, ClassNotFoundException {
        // The text must be Base64 of a Java-serialized object, and its classes must be on the
        // classpath or ClassNotFoundException is thrown.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
        Object object = in.readObject();
        in.close();
        return object;
    }

    /**
     * The display part of a channel name: what comes before the first '_' ("Kota_tvfheader_S2"
     * gives "Kota"); a name without '_' is returned whole.
     */
    public static String getChannelName(String name) {
        int index = name.indexOf('_');
        return index == -1 ? name : name.substring(0, index);
    }

    /**
     * Links carry a tag after a space ("<url> mp4", "<url> mxplayer", "<url> <page url>"); this
     * returns the bare url, or the whole link when it has no tag.
     */
    public static String getLink(String link) {
        int index = link.indexOf(' ');
        return index == -1 ? link : link.substring(0, index);
    }

    /**
     * The tag after the first space of a link (for a trailer, the video the trailer is for), or
     * the whole link when it has no tag.
     */
    public static String getLinkTrailerPlayer(String link) {
        // "<url> <page url>" gives "<page url>". With no space, indexOf gives -1, so the substring
        // starts at 0 and the whole link comes back.
        return link.substring(link.indexOf(' ') + 1);
    }

    /**
     * Shares text through the system chooser, with a JPEG of the view attached when a view is
     * given.
     */
    public static void openShareIntent(Context context, View view, String text) {
        YoutubeActivity.openShareIntentPlayer(context, view, text);
    }

    /**
     * Draws the view into a JPEG in the cache folder and returns its content uri from the app's
     * FileProvider.
     */
    public static Uri getImageUri(Context context, View view, String fileName) throws IOException {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 90. Reusing a fileName overwrites the earlier image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The authority must match the FileProvider declared for the app, and the cache folder
        // must be among its paths, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getString(R.string.authority), file);
    }

    public static void loadUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The context may be any view's context, not only an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The folder downloads are saved in: Downloads/&lt;app name&gt;.
     */
    public static String getFileBase(Context context) {
        // Only builds the path and does not create the folder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + context.getString(R.string.app_name);
    }

    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // The extension is lowercased before lookup. An unknown extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
