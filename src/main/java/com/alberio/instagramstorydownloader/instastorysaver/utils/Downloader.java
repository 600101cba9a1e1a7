/*
 * Each download call queues one request and returns at once; the system then fetches the file in
 * the background.
 */
package com.alberio.instagramstorydownloader.instastorysaver.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Saves a url's content into a folder through the system's DownloadManager.
 */
public class Downloader {
    Context context;

    public Downloader(Context context) {
        this.context = context;
    }

    public void download(String url, String directoryName, String fileName) {
        File directory = new File(directoryName);
        // The result is not checked, and an existing folder is left as it is.
        directory.mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file lands at directoryName/fileName, e.g. ".../<app_name>/ana_123.jpg". The
        // notification title is the file name.
        request.setDestinationUri(Uri.fromFile(new File(directory, fileName)));
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
