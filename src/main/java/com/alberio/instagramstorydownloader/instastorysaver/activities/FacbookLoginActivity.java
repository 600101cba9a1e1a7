package com.alberio.instagramstorydownloader.instastorysaver.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.models.LoggedUser;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstagramFacebookLoginRequest;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstantApi;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SharedPref;

import java.net.URLDecoder;

import org.json.JSONObject;

public class FacbookLoginActivity extends AppCompatActivity {

    /**
     * Made visible by login and set invisible by the listeners once they begin handling a reply.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facbook_login);
        progressBar = findViewById(R.id.progressBar);
        final WebView browser = findViewById(R.id.browser);
        // Enabled so that the evaluateJavascript call in onPageFinished can run on each loaded
        // page.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                // The success redirect carries the access token, so it is not printed
                if (!url.contains("access_token=")) {
                    System.out.println("url-->" + url);
                }
                // Only the redirect to the redirect_uri carries the token; other pages, such as
                // the login form, go straight on to the HTML dump.
                if (url.contains("fbconnect://success")) {
                    try {
                        String decodedHash = URLDecoder.decode(url, "UTF-8").replace("fbconnect://success#", "");
                        String[] parts = decodedHash.split("&");
                        for (String part : parts) {
                            // The loop stops at the first part naming the token, so login runs at
                            // most once per finished redirect, and a redirect without a token does
                            // nothing.
                            if (part.contains("access_token=")) {
                                String token = part.replace("access_token=", "");
                                login(token);
                                break;
                            }

                        }
                    } catch (Exception e) {
                        // A decoding failure is only printed, so the user stays on the WebView and
                        // sees no message.
                        e.printStackTrace();
                    }
                }
                // Dumps the loaded page's HTML to the log
                browser.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                        new WebPageHtmlCallback());

            }

            // The WebView hands back the script's result JSON-encoded as a quoted string, and this
            // callback only logs it under the HTML tag.
            class WebPageHtmlCallback implements ValueCallback<String> {
                @Override
                public void onReceiveValue(String html) {
                    Log.d("HTML", html);
                }
            }
        });
        browser.loadUrl("https://m.facebook.com/v2.8/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&e2e=%7B%22init%22%3A1531449214135%7D&sdk=android-4.18.0&scope=public_profile%2Cemail&state=%7B%220_auth_logger_id%22%3A%224dcfddb3-f9e6-4022-982a-6f5b9c2a8430%22%2C%223_method%22%3A%22web_view%22%7D&default_audience=friends&redirect_uri=fbconnect%3A%2F%2Fsuccess&auth_type=rerequest&display=touch&response_type=token%2Csigned_request&return_scopes=true");


    }

    /**
     * Shows the progress bar and queues the request; the result arrives later in one of the two
     * listener classes below.
     */
    private void login(@NonNull String access_token) {
        progressBar.setVisibility(View.VISIBLE);
        InstantApi.RestClient.getInstance(this).addToRequestQueue(new InstagramFacebookLoginRequest(this, access_token, new LoginResponseListener(), new LoginErrorListener()));

    }

    /**
     * Parses the body as JSON; status ok must carry logged_in_user, and any other status shows an
     * error toast and leaves the activity open.
     */
    class LoginResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String s) {
            System.out.println(s);
            try {
                JSONObject response = new JSONObject(s);
                System.out.println(response);
                progressBar.setVisibility(View.INVISIBLE);
                if (response.getString("status").equals("ok")) {
                    JSONObject user = response.getJSONObject("logged_in_user");

                    // pk is read as a long and turned into a string by concatenation, so 12345
                    // becomes "12345".
                    LoggedUser.user_id = "" + user.getLong("pk");
                    LoggedUser.username = user.getString("username");
                    LoggedUser.profile_pic_url = user.getString("profile_pic_url");


                    // Must follow the three LoggedUser assignments, because writeToSharedPrefs
                    // copies those static fields.
                    writeToSharedPrefs();
                    Toast.makeText(FacbookLoginActivity.this, "Signed in successfully!", Toast.LENGTH_LONG).show();
                    // Finishing after HomeActivity has started removes the login screen from the
                    // back stack, so Back from home does not return here.
                    finish();
                } else {
                    Toast.makeText(FacbookLoginActivity.this, "Authentication error!", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // A parse failure or a missing field, including a missing status, ends here and
                // shows the same toast as a non-ok status.
                e.printStackTrace();
                Toast.makeText(FacbookLoginActivity.this, "Authentication error!", Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Persists the session under USER_DP, USERNAME, USER_ID and IS_LOGGED_IN, then starts
     * HomeActivity; the caller finishes this activity afterwards.
     */
    private void writeToSharedPrefs() {
        SharedPref.write("USER_DP", LoggedUser.profile_pic_url);
        SharedPref.write("USERNAME", LoggedUser.username);
        SharedPref.write("USER_ID", LoggedUser.user_id);
        SharedPref.write("IS_LOGGED_IN", true);
        startActivity(new Intent(this, HomeActivity.class));


    }

    /**
     * Reads the JSON error body from the network response. Status ok shows error_title and message
     * in a dialog. Status fail with two_factor_required set only reads and prints the two-factor
     * identifier. Otherwise a fail with a message shows that message under a fixed title.
     */
    class LoginErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            progressBar.setVisibility(View.INVISIBLE);
            try {
                // When the error has no network response, the resulting exception falls to the
                // catch below and only a stack trace is printed.
                JSONObject response = new JSONObject(new String(volleyError.networkResponse.data));
                System.out.println("Error-->" + response);
                if (response.getString("status").equals("ok")) {
                    new AlertDialog.Builder(FacbookLoginActivity.this)
                            .setTitle(response.getString("error_title"))
                            .setMessage(response.getString("message"))

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("Try Again", new OkRetryDialogListener())

                            .show();
                } else if (response.getString("status").equals("fail")) {
                    // If two_factor_required is present but false, nothing is shown and the
                    // message branch is skipped.
                    if (response.has("two_factor_required")) {
                        if (response.getBoolean("two_factor_required")) {
                            JSONObject two_factor_info = response.getJSONObject("two_factor_info");
                            String identifier = two_factor_info.getString("two_factor_identifier");
                            String phoneNumber = two_factor_info.getString("obfuscated_phone_number");
                            System.out.println("identifier-->" + identifier);

                        }
                    } else if (response.has("message")) {
                        new AlertDialog.Builder(FacbookLoginActivity.this)
                                .setTitle("Failed !")
                                .setMessage(response.getString("message"))

                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton("Try Again", new FailRetryDialogListener())

                                .show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Both retry listeners only dismiss the dialog; neither starts a new login.
         */
        class OkRetryDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }

        class FailRetryDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }
    }
}
