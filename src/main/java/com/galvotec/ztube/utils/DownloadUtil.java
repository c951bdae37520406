/*
 * Opens an attachment if it already exists locally, and otherwise queues it with the system
 * DownloadManager. checkAndLoad builds the expected location from Helper.getFileBase, the
 * attachment type's folder name and the attachment name. It then either launches a viewer for that
 * file, or calls downloadFile and shows a downloading toast.
 */
package com.galvotec.ztube.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galvotec.ztube.R;
import com.galvotec.ztube.models.AttachmentTypes;
import com.galvotec.ztube.models.DownloadFileEvent;

import java.io.File;

public class DownloadUtil {



    public void checkAndLoad(Context fromContext, DownloadFileEvent event) {
        String path = Helper.getFileBase(fromContext)+File.separator+ AttachmentTypes.getTypeName(event.getAttachmentType());
        File file = new File(path, event.getAttachment().getName());
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A FileProvider content URI under the app's authority string is shared instead of a
            // raw file path, and the read-grant flag lets the viewer open it. NEW_TASK allows
            // starting the activity from a context that is not an activity.
            Uri uri = FileProvider.getUriForFile(fromContext,
                    fromContext.getString(R.string.authority),
                    file);
            String type = Helper.getMimeType(fromContext, Uri.fromFile(file));
            intent.setDataAndType(uri, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                fromContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(fromContext, R.string.error_detail, Toast.LENGTH_LONG).show();
            }
        } else {
            downloadFile(fromContext, event.getAttachment().getUrl(), AttachmentTypes.getTypeName(event.getAttachmentType()), event.getAttachment().getName());
            Toast.makeText(fromContext, R.string.downloading, Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadFile(Context fromContext, String url, String category, String filename) {

        DownloadManager downloadManager = (DownloadManager) fromContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file is saved in the public Downloads folder under the app name, the category and
        // the file name. The download may use metered or roaming networks, and its notification
        // stays visible during and after completion.
        request.setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
                .setTitle(fromContext.getString(R.string.app_name))
                .setDescription(fromContext.getString(R.string.downloading)+" "+filename)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fromContext.getString(R.string.app_name)+ File.separator+category+File.separator+filename);
        downloadManager.enqueue(request);

    }

    /**
     * Builds the same relative folder used as the download destination, for example Download/<app
     * name>/<category>.
     */
    private String getDirectoryPath(Context fromContext, String category){
        return    Environment.DIRECTORY_DOWNLOADS+File.separator+fromContext.getString(R.string.app_name)+File.separator+category;
    }
}
