package com.alberio.instagramstorydownloader.instastorysaver.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;

/**
 * Messages at the bottom of the screen; the context must be an activity.
 */
public class SnackBarrghh {

    public static void showMessage(Context context, String message) {
        Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public static void showAnErrorOccurredMessage(Context context) {
        showMessage(context, "An error occurred. Please try again.");
    }
}
