/*
 * Static, process-wide holder for the signed-in account's id, username, picture URL and Volley
 * headers.
 */
package com.alberio.instagramstorydownloader.instastorysaver.models;

import com.android.volley.Header;

import java.util.List;

public class LoggedUser {
    public static String user_id;
    public static String username;
    public static String profile_pic_url;
    public static List<Header> headers;
}
