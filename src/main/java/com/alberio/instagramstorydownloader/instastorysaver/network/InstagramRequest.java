/*
 * Authenticated GET request for any caller-supplied URL. getHeaders adds the stored session cookie
 * plus the fixed capability and User-Agent headers. parseNetworkResponse saves any new cookies
 * through InstantCookies before the body string goes to the listener. getParams is not overridden,
 * so no form body is sent.
 */
package com.alberio.instagramstorydownloader.instastorysaver.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InstagramRequest extends StringRequest {
    Context context;
    public InstagramRequest(Context context,String url, Response.Listener<String> l, Response.ErrorListener e) {
        super(Method.GET, url, l, e);
        this.context=context;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        // Each reply can refresh the saved session values that later requests send.
        InstantCookies.getInstance(context).checkSessionCookie(response.allHeaders);
        System.out.println("Server Response-->"+new String(response.data));
        return super.parseNetworkResponse(response);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // start from the default headers, or a fresh map if there are none
        Map<String, String>  params = super.getHeaders();

        // The default header map from Volley cannot be modified, so it is swapped for a HashMap
        // before the cookie is added.
        if (params == null || params.equals(Collections.emptyMap())) {
            params = new HashMap<String, String>();
        }

        // attach the stored session cookie for authenticated requests
        InstantCookies.getInstance(context).addSessionCookie(params);
        // Set after addSessionCookie, so they replace any header of the same name.
        params.put("X-IG-Capabilities", "3Q==");
        params.put("User-Agent", "Instagram 9.6.0 Android (23/6.0.1; 640dpi; 1440x2560; samsung; SM-G935F; hero2lte; samsungexynos8890; en_NZ)");
        System.out.println("Headers-->"+params.keySet());
        return params;
    }



    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }

}
