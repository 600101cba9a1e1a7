package com.alberio.instagramstorydownloader.instastorysaver.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.alberio.instagramstorydownloader.instastorysaver.R;

import java.io.File;

public class AppUtils {
    // An ad row follows every list index that is a positive multiple of this
    public static final int ADS_PER_POST = 5;

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The folder MyDownloadsActivity lists: "<external storage>/<app_name>/".
     */
    public static String getDownloadDirectory(Context context) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + context.getString(R.string.app_name) + File.separator;
    }

    /**
     * The time stamp keeps a new save from overwriting an earlier one of the same name.
     */
    public static String getImageFileName(String name) {
        return name + "_" + System.currentTimeMillis() + ".jpg";
    }
}
