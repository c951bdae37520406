package com.galvotec.ztube.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's uri into a File that can be read.
 */
public class FileUtils {

    /**
     * A file:// uri or a plain path with no scheme gives the file at its path. A content:// uri
     * has no path of its own, so its bytes are copied into the cache folder first; null if that
     * copy fails.
     */
    public static File getFile(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // One fixed name, so each content uri copied overwrites the previous copy. The returned
        // File holds only the latest pick.
        File file = new File(context.getCacheDir(), "picked_file");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written copy can stay in the cache, but the caller gets null.
            return null;
        }
        return file;
    }
}
