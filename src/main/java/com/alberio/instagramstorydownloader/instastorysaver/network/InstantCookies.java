/*
 * Saves and replays the login session. checkSessionCookie pulls four cookie values from a
 * response's Set-Cookie headers into SharedPref. addSessionCookie reads them back and writes a
 * Cookie request header. getInstance returns one shared instance. The constructor also initialises
 * SharedPref, so SharedPref is ready before either method reads or writes it.
 */
package com.alberio.instagramstorydownloader.instastorysaver.network;

import android.content.Context;

import com.android.volley.Header;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SharedPref;

import java.util.List;
import java.util.Map;

public class InstantCookies {


    private static final String SET_COOKIE_KEY = "Set-Cookie";
    private static final String CSRFTOKEN_KEY = "csrftoken=";
    private static final String USER_ID_KEY = "ds_user_id=";
    private static final String USER_KEY = "ds_user=";
    private static final String SESSIONID_KEY = "sessionid=";
    private static final String COOKIE_KEY = "Cookie";

    private static InstantCookies _instance;

    Context context;


    /**
     * The constructor is public and sets _instance itself, so each direct construction replaces
     * the shared instance.
     */
    public  InstantCookies(Context context){
        _instance=this;
        this.context=context.getApplicationContext();
        SharedPref.init(context); // shared preferences store for the session values

    }

    public static synchronized InstantCookies getInstance(Context context){
        if(_instance==null){
            _instance=new InstantCookies(context);
        }
        return _instance;
    }

    public final void checkSessionCookie(List<Header> headers) {

        try {
            StringBuilder cookies = new StringBuilder();
            // Header names are matched case-sensitively, and all Set-Cookie values are joined with
            // no separator.
            for (Header header:headers){
                if (header.getName().equals(SET_COOKIE_KEY)) {
                    cookies.append(header.getValue());
                }
            }
            String currentCookie=cookies.toString();

            // For ds_user_id=123; Path=/, splitting on the key gives [..., "123; Path=/"], then
            // splitting on "; " gives 123. "ds_user=" does not match inside "ds_user_id=". If any
            // key is absent, index 1 throws and the catch skips every write below.
            String user_id=currentCookie.split(USER_ID_KEY)[1].split("; ")[0];
            String user=currentCookie.split(USER_KEY)[1].split("; ")[0];
            String sessionid=currentCookie.split(SESSIONID_KEY)[1].split("; ")[0];
            String csrftoken=currentCookie.split(CSRFTOKEN_KEY)[1].split("; ")[0];

            // Writes happen only after all four values are found, so a reply missing any one
            // leaves the stored session unchanged.
            SharedPref.write("DS_USER",user);
            SharedPref.write("DS_USER_ID",user_id);
            SharedPref.write("SESSION_ID",sessionid);
            SharedPref.write("CSRFTOKEN",csrftoken);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void addSessionCookie(Map<String, String> headers) {


        String DS_USER_ID=SharedPref.read("DS_USER_ID","");
        String DS_USER=SharedPref.read("DS_USER","");
        String SESSION_ID=SharedPref.read("SESSION_ID","");
        String CSRFTOKEN=SharedPref.read("CSRFTOKEN","");



        // The header is added only when all four stored values are non-empty; otherwise the map is
        // left as it was.
        if(DS_USER_ID.length()>0 && DS_USER.length()>0 && SESSION_ID.length()>0 && CSRFTOKEN.length()>0 ){
            StringBuilder builder= new StringBuilder();
            builder.append(USER_ID_KEY).append(DS_USER_ID).append("; ");
            builder.append(USER_KEY).append(DS_USER).append("; ");
            builder.append(SESSIONID_KEY).append(SESSION_ID).append("; ");
            builder.append(CSRFTOKEN_KEY).append(CSRFTOKEN).append("; ");

            // An existing Cookie value is kept by appending it after the stored pairs.
            if (headers.containsKey(COOKIE_KEY)) {
                builder.append("; ").append(headers.get(COOKIE_KEY));
            }
            headers.put(COOKIE_KEY, builder.toString());
        }
    }



}
