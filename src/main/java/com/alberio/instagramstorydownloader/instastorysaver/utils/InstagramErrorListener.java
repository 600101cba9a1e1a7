package com.alberio.instagramstorydownloader.instastorysaver.utils;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Shared error path of the API requests: hides the progress bar, shows the error message and
 * hands over to the screen's handler.
 */
public class InstagramErrorListener implements Response.ErrorListener {
    Context context;
    ProgressBar progressBar;
    CustomHandler handler;

    public InstagramErrorListener(Context context, ProgressBar progressBar, CustomHandler handler) {
        this.context = context;
        this.progressBar = progressBar;
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        System.out.println("error-->" + error);
        progressBar.setVisibility(View.GONE);
        SnackBarrghh.showAnErrorOccurredMessage(context);
        handler.onHandle();
    }

    public interface CustomHandler {
        void onHandle();
    }
}
