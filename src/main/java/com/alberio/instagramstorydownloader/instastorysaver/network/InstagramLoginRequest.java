/*
 * Volley string request that POSTs a username and password to LOGIN_URL. Volley takes the fixed
 * capability and User-Agent headers from getHeaders, and the form fields from getParams. Those
 * fields are a fixed key version and a signed_body of a fixed prefix, a dot, and a JSON object
 * with the credentials, fixed identifiers and the device id. On reply, parseNetworkResponse stores
 * session cookies via InstantCookies, then returns the decoded body string to the listener.
 */
package com.alberio.instagramstorydownloader.instastorysaver.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstagramLoginRequest extends StringRequest {
    String username,password;
    Context context;
    public InstagramLoginRequest(Context context,String username, String password, Response.Listener<String> l, Response.ErrorListener e) {
        super(Method.POST, InstantApi.LOGIN_URL, l, e);
        this.username=username;
        this.password=password;
        this.context=context;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String>  params = new HashMap<>();

        params.put("X-IG-Capabilities", "3Q==");
        params.put("User-Agent", "Instagram 9.6.0 Android (23/6.0.1; 640dpi; 1440x2560; samsung; SM-G935F; hero2lte; samsungexynos8890; en_NZ)");


        return params;
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String>  params = new HashMap<>();

        params.put("ig_sig_key_version","4");
        // Username and password are escaped by JSONObject.quote. For example, the password p"w
        // becomes "p\"w", which keeps the JSON valid; the device id is concatenated without
        // escaping.
        params.put("signed_body","90165dff8b85c52320bd11e8fc0b93e17b2853d5d65e27f6b1dd5a2c678b7880.{\"password\":"+JSONObject.quote(password)+",\"adid\":\"ab1b2e04-ea48-4e07-b9dd-fcd6ab0632bf\"," +
                "\"device_id\":\"android-"+ AppUtils.getDeviceId(context)+"\",\"login_attempt_count\":\"0\",\"guid\":\"0fe0e0dc-09ab-4e58-8f6a-fd25933eeec3\",\"phone_id\":\"66ab85c4-0359-4517-a0e1-1bcc25bb076f\",\"username\":"+JSONObject.quote(username)+"}");



        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        // Saves the session cookies before parsing, so they are stored even when the listener
        // later rejects the body.
        InstantCookies.getInstance(context).checkSessionCookie(response.allHeaders);
        System.out.println("response-->"+ response.data.toString());
        return super.parseNetworkResponse(response);
    }

    @Override
    public String getBodyContentType() {
        // Volley sends getParams as URL-encoded form data, matching this content type.
        return "application/x-www-form-urlencoded";
    }

}
