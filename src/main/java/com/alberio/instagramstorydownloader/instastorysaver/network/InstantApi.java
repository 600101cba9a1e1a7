/*
 * Central place for result codes, endpoint URLs, a limit value and a RestClient singleton that
 * owns one Volley RequestQueue. The login, two-factor and Facebook requests read their URLs from
 * here. Other endpoints are completed by callers; for example, SEARCH ends in query= and
 * getHighlights builds a per-user path. Requests reach the network by being added through
 * RestClient.getInstance(context).addToRequestQueue.
 */
package com.alberio.instagramstorydownloader.instastorysaver.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds all instagram urls
 */

public class InstantApi {
    public static int SUCCESS=0;
    public static int UNKNOWN=1;

    public static String LOGIN_URL="https://i.instagram.com/api/v1/accounts/login/";
    public static String TWO_FAC_LOGIN_URL="https://i.instagram.com/api/v1/accounts/two_factor_login/";
    public static String LOGIN_FB_URL="https://i.instagram.com/api/v1/fb/facebook_signup/";
    /**
     * Callers append the search term after query=, so it needs URL encoding first.
     */
    public static String SEARCH="https://i.instagram.com/api/v1/users/search?query=";
    public static String STORIES="https://i.instagram.com/api/v1/feed/reels_tray/";
    public static String STORY_DETAILS="https://i.instagram.com/api/v1/feed/reels_media/";

    public static String PRIVATE_PICS="https://i.instagram.com/api/v1/feed/user/";
    public static String FRIENDSHIP_SHOW="https://i.instagram.com/api/v1/friendships/show/";
    public static String USER_DETAILS="https://i.instagram.com/api/v1/users/";
    public static String HIGHLIGHTS="https://i.instagram.com/api/v1/highlights/";
    public static String FACEBOOK_SITE_LOGIN="http://m.facebook.com/v2.8/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&e2e=%7B%22init%22%3A1531449214135%7D&sdk=android-4.18.0&scope=public_profile%2Cemail&state=%7B%220_auth_logger_id%22%3A%224dcfddb3-f9e6-4022-982a-6f5b9c2a8430%22%2C%223_method%22%3A%22web_view%22%7D&default_audience=friends&redirect_uri=fbconnect%3A%2F%2Fsuccess&auth_type=rerequest&display=touch&response_type=token%2Csigned_request&return_scopes=true";

    public static int MAX_SUBS=2;
    /**
     * Builds a per-user path; for example, user_id 42 gives .../highlights/42/highlights_tray/.
     */
    public static String getHighlights(String user_id){
        return HIGHLIGHTS+user_id+"/highlights_tray/";
    }

    public static class RestClient {
        private static RestClient mInstance;
        private RequestQueue mRequestQueue;
        /**
         * Static, so it holds the application context rather than an Activity.
         */
        private static Context mContext;

        private RestClient(Context context) {
            mContext = context;
            mRequestQueue = getRequestQueue();
        }

        public static synchronized RestClient getInstance(Context context) {
            // Every call replaces mContext, even once the instance exists, but only the first call
            // builds the client and its queue.
            mContext = context.getApplicationContext();
            if (mInstance == null) {
                mInstance = new RestClient(mContext);
            }
            return mInstance;
        }

        public RequestQueue getRequestQueue() {
            // Created lazily on first use; the constructor calls this, so the queue exists from
            // construction on.
            if (mRequestQueue == null) {
                // getApplicationContext() is key, it keeps you from leaking the
                // Activity or BroadcastReceiver if someone passes one in.
                mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
            }
            return mRequestQueue;
        }

        /**
         * Volley dispatches the request on its own threads and delivers results to the request's
         * listeners.
         */
        public <T> void addToRequestQueue(Request<T> req) {
            getRequestQueue().add(req);
        }


    }
}
