/*
 * Runs a login screen with three routes to a session: username and password, a Facebook sign-in
 * inside a WebView whose redirect yields an access token, and a two-factor code step that the
 * error handlers open when the server asks for it. Each route shows the progress bar and queues a
 * request on the shared InstantApi client. A response with status "ok" copies logged_in_user's id,
 * username and picture URL into the static LoggedUser fields, saves them through SharedPref, opens
 * HomeActivity and finishes. Error bodies are parsed from the raw network response, and any parse
 * failure falls back to a generic error message.
 */
package com.alberio.instagramstorydownloader.instastorysaver.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.models.LoggedUser;
import com.alberio.instagramstorydownloader.instastorysaver.network.Instagram2FRequest;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstagramFacebookLoginRequest;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstagramLoginRequest;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstantApi;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SharedPref;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SnackBarrghh;

import java.net.URLDecoder;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Made visible when a request is queued, and hidden again by each handler once the response
     * body has parsed.
     */
    ProgressBar progressBar;
    /**
     * Must be ticked before the login button sends anything. Its label carries a tappable policy
     * link.
     */
    CheckBox agreeCheckbox;
    Button loginButton;
    /**
     * Set only by the login button handler. login() and login2FA() read these fields rather than
     * the text boxes, so a two-factor request sends the username typed for the last password
     * attempt.
     */
    String username;
    String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // init runs first because it sets up SharedPref and the login button before the other
        // click listeners are attached.
        init();
        listeners();
    }

    private void listeners() {
        findViewById(R.id.forgotPassword).setOnClickListener(new ResetPasswordClickListener());
        findViewById(R.id.facebookButton).setOnClickListener(new FacebookLoginClickListener());
    }

    private void init(){

        // Every success path ends in writeToSharedPrefs, which writes through SharedPref, so it is
        // set up before any request can be sent.
        SharedPref.init(this);

        progressBar = findViewById(R.id.progressBar);
        agreeCheckbox = findViewById(R.id.agreeCheckbox);
        Spanned html;
        // The two-argument Html.fromHtml with a flags value exists only from API 24 (N). Older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.fromHtml("I have read and agree to <a href=\"http://privacy-policy.example\">Privacy Policy</a>", Html.FROM_HTML_MODE_LEGACY);
        } else {
            html = Html.fromHtml("I have read and agree to <a href=\"http://privacy-policy.example\">Privacy Policy</a>");
        }
        agreeCheckbox.setText(html);

        // Without LinkMovementMethod the anchor is drawn as a link but tapping it does nothing.
        agreeCheckbox.setMovementMethod(LinkMovementMethod.getInstance());

        final EditText usernameET = findViewById(R.id.usernameET);
        final EditText passwordET = findViewById(R.id.passwordET);

        loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box shows a reminder and sends nothing. The text fields are read at
                // click time, so edits made after a failed attempt are picked up.
                if (!agreeCheckbox.isChecked())
                    Toast.makeText(LoginActivity.this, "Please agree to the terms", Toast.LENGTH_LONG).show();
                if (agreeCheckbox.isChecked()) {
                    username = usernameET.getText().toString();
                    password = passwordET.getText().toString();
                    login();
                }
            }
        });
    }


    /**
     * Exchanges a Facebook access token for a session. Its listeners repeat the password route's
     * success handling and error branching.
     */
    private void loginWithFacebook(String accessToken) {
        progressBar.setVisibility(View.VISIBLE);
        InstantApi.RestClient.getInstance(this)
                .addToRequestQueue(new InstagramFacebookLoginRequest(this, accessToken,
                        new FacebookLoginSuccessListener(), new FacebookLoginErrorListener()));
    }


    /**
     * Shows the masked phone number ph through the two_factor_message string, next to a code
     * field. OK passes the typed code and the server's identifier to login2FA. Cancel only closes
     * the dialog.
     */
    private void prompt2FADialog(String ph, final String identifier) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Two Factor Auth");
        View view = getLayoutInflater().inflate(R.layout.layout_2fa_input,null);
        alertDialogBuilder.setView(view);

        TextView messsageTV = view.findViewById(R.id.messsageTV);
        messsageTV.setText(getString(R.string.two_factor_message,ph));

        final EditText codeET = view.findViewById(R.id.codeET);

        alertDialogBuilder
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       // The code is sent exactly as typed, even when empty. The dialog closes
                       // right after the request is queued.
                       login2FA(identifier,codeET.getText().toString());
                        dialog.cancel();

                    }
                })
                .setNegativeButton("Cancel", new TwoFactorCancelListener());

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    private void showFacebookLoginDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_facebook_login);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.show();
        WebView browser = dialog.findViewById(R.id.browser);
        browser.getSettings().setJavaScriptEnabled(true);

        browser.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation stays inside this WebView rather than going to an external browser,
                // so onPageFinished sees the final redirect.
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The redirect URL carries the access token in its fragment
                if (url.contains("fbconnect://success")) {

                    try {
                        String accessToken = URLDecoder.decode(url, "UTF-8");
                        accessToken = accessToken.replace("fbconnect://success#", "");


                        String[] parts = accessToken.split("&");
                        String token = "";
                        // Only the first part that contains access_token= starts a login. If no
                        // part matches, no request is sent, but the dialog still closes.
                        for (String part : parts) {
                            if (part.contains("access_token=")) {
                                token = part.replace("access_token=", "");
                                loginWithFacebook(token);
                                break;
                            }
                        }

                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        browser.loadUrl(InstantApi.FACEBOOK_SITE_LOGIN);
    }


    /**
     * Sends the stored username and password. Success goes to LoginSuccessListener. Failures go to
     * the inline error listener, which chooses between a message dialog and the two-factor prompt.
     */
    private void login() {

        progressBar.setVisibility(View.VISIBLE);
        InstantApi.RestClient.getInstance(this)
                .addToRequestQueue(new InstagramLoginRequest(getApplicationContext(), username, password,
                        new LoginSuccessListener(), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.INVISIBLE);
                        try {
                            // Volley leaves networkResponse null when no HTTP response arrived,
                            // for example on a timeout. That case lands in the catch and shows the
                            // generic error snackbar.
                            String response = new String(error.networkResponse.data);
                            JSONObject jsonObject = new JSONObject(response);
                            System.out.println("Error-->" + jsonObject);

                            // An error body whose status is "ok" supplies its own error_title and
                            // message, shown in a dismissable dialog.
                            if (jsonObject.getString("status").equals("ok")) {
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(jsonObject.getString("error_title"))
                                        .setMessage(jsonObject.getString("message"))
                                        .setPositiveButton("Try Again", new LoginErrorTryAgainDismissListener())
                                        .show();

                            } else if (jsonObject.getString("status").equals("fail")) {
                                // With status "fail": a true two_factor_required opens the code
                                // prompt using the identifier and masked phone from
                                // two_factor_info. If that key is present but false, nothing is
                                // shown. Otherwise a message, when present, appears under a fixed
                                // title. Any other status shows nothing.
                                if (jsonObject.has("two_factor_required")) {
                                    if (jsonObject.getBoolean("two_factor_required")) {
                                        JSONObject object = jsonObject.getJSONObject("two_factor_info");
                                        String identifier = object.getString("two_factor_identifier");
                                        String ph = object.getString("obfuscated_phone_number");
                                        prompt2FADialog(ph, identifier);
                                    }
                                } else if (jsonObject.has("message")) {

                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Failed !")
                                            .setMessage(jsonObject.getString("message"))
                                            .setPositiveButton("Try Again", new TryAgainDismissListener()).show();
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackBarrghh.showAnErrorOccurredMessage(LoginActivity.this);
                        }
                    }

                    // The "Try Again" button only closes the dialog. The user then retries with
                    // the login button.
                    class LoginErrorTryAgainDismissListener implements DialogInterface.OnClickListener {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }

                    class LoginErrorCancelListener implements DialogInterface.OnClickListener {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                }));
    }


    /**
     * Handles a successful HTTP response. Status "ok" means signed in. Any other status, or a
     * missing field that makes the JSON lookups throw, shows the same toast and stays on this
     * screen.
     */
    class LoginSuccessListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            System.out.println(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                System.out.println(jsonObject);
                // Hidden once the body parses and before branching, so both the signed-in and
                // rejected outcomes clear it.
                progressBar.setVisibility(View.INVISIBLE);
                if (jsonObject.getString("status").equals("ok")) {


                    JSONObject userObject = jsonObject.getJSONObject("logged_in_user");

                    // pk is read as a long and stored as its decimal string, for example 12345
                    // becomes "12345".
                    LoggedUser.user_id = userObject.getLong("pk") + "";
                    LoggedUser.username = userObject.getString("username");
                    LoggedUser.profile_pic_url = userObject.getString("profile_pic_url");

                    writeToSharedPrefs();
                    Toast.makeText(LoginActivity.this, "Signed in successfully!", Toast.LENGTH_LONG).show();
                    // writeToSharedPrefs has already started HomeActivity. finish() then removes
                    // this screen from the back stack.
                    finish();

                } else {
                    Toast.makeText(LoginActivity.this, "Authentication error!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "Authentication error!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the typed code with the identifier from two_factor_info and the stored username. Its
     * handlers repeat the password route's success and error handling, so a rejected code reopens
     * the prompt whenever the server again reports two_factor_required.
     */
    private void login2FA(String identifier, String code) {

        progressBar.setVisibility(View.VISIBLE);

        InstantApi.RestClient.getInstance(this)
                .addToRequestQueue(new Instagram2FRequest(this, username, code, identifier, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            System.out.println(jsonObject);

                            progressBar.setVisibility(View.INVISIBLE);
                            // Same success path as LoginSuccessListener: fill LoggedUser, save,
                            // open home, finish.
                            if (jsonObject.getString("status").equals("ok")) {


                                JSONObject userObject = jsonObject.getJSONObject("logged_in_user");

                                LoggedUser.user_id = userObject.getLong("pk") + "";
                                LoggedUser.username = userObject.getString("username");
                                LoggedUser.profile_pic_url = userObject.getString("profile_pic_url");

                                writeToSharedPrefs();
                                Toast.makeText(LoginActivity.this, "Signed in successfully!", Toast.LENGTH_LONG).show();
                                finish();

                            } else {
                                Toast.makeText(LoginActivity.this, "Authentication error!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "Authentication error!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.INVISIBLE);
                        try {
                            String response = new String(error.networkResponse.data);
                            JSONObject jsonObject = new JSONObject(response);
                            System.out.println("Error-->" + jsonObject);

                            // The error branching matches login(): the server's own title and
                            // message for "ok", and the prompt or a fixed-title message for
                            // "fail".
                            if (jsonObject.getString("status").equals("ok")) {
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(jsonObject.getString("error_title"))
                                        .setMessage(jsonObject.getString("message"))
                                        .setPositiveButton("Try Again", new TwoFactorErrorDismissListener()).show();
                            } else if (jsonObject.getString("status").equals("fail")) {
                                if (jsonObject.has("two_factor_required")) {
                                    if (jsonObject.getBoolean("two_factor_required")) {
                                        JSONObject object = jsonObject.getJSONObject("two_factor_info");
                                        String identifier = object.getString("two_factor_identifier");
                                        String ph = object.getString("obfuscated_phone_number");
                                        prompt2FADialog(ph, identifier);
                                    }
                                } else if (jsonObject.has("message")) {

                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Failed !")
                                            .setMessage(jsonObject.getString("message"))
                                            .setPositiveButton("Try Again", new TwoFactorErrorTryAgainDismissListener()).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackBarrghh.showAnErrorOccurredMessage(LoginActivity.this);
                        }
                    }

                    class TwoFactorErrorTryAgainDismissListener implements DialogInterface.OnClickListener {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }

                    class TwoFactorErrorDismissListener implements DialogInterface.OnClickListener {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                }));
    }

    /**
     * Saves the session under USER_DP, USERNAME, USER_ID and IS_LOGGED_IN, then starts
     * HomeActivity. Each caller finishes this activity afterwards, so the values must be in
     * LoggedUser before this is called.
     */
    private void writeToSharedPrefs() {


        SharedPref.write("USER_DP", LoggedUser.profile_pic_url);
        SharedPref.write("USERNAME", LoggedUser.username);
        SharedPref.write("USER_ID", LoggedUser.user_id);
        SharedPref.write("IS_LOGGED_IN", true);

        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(intent);


    }

    /**
     * Cancel on the two-factor prompt just closes it. No request is sent and the progress bar is
     * already hidden.
     */
    class TwoFactorCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Opens the reset_password_link string resource in whichever app handles ACTION_VIEW for that
     * URI.
     */
    class ResetPasswordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String url = getString(R.string.reset_password_link);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    class FacebookLoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showFacebookLoginDialog();
        }
    }

    /**
     * Success handling for the Facebook route. It works the same way as the password route and
     * leads to the same saved session and HomeActivity.
     */
    class FacebookLoginSuccessListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            System.out.println(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                System.out.println(jsonObject);
                progressBar.setVisibility(View.INVISIBLE);
                if (jsonObject.getString("status").equals("ok")) {


                    JSONObject userObject = jsonObject.getJSONObject("logged_in_user");

                    LoggedUser.user_id = userObject.getLong("pk") + "";
                    LoggedUser.username = userObject.getString("username");
                    LoggedUser.profile_pic_url = userObject.getString("profile_pic_url");

                    writeToSharedPrefs();
                    Toast.makeText(LoginActivity.this, "Signed in successfully!", Toast.LENGTH_LONG).show();
                    finish();

                } else {
                    Toast.makeText(LoginActivity.this, "Authentication error!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "Authentication error!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Used by the password route's fixed-title failure dialog. It only dismisses, and the user
     * retries with the login button.
     */
    public class TryAgainDismissListener implements DialogInterface.OnClickListener {

        TryAgainDismissListener() {}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Same branching as the password route's error listener, including the two-factor prompt and
     * the generic snackbar when the body cannot be parsed.
     */
    class FacebookLoginErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.INVISIBLE);
            try {
                String response = new String(error.networkResponse.data);
                JSONObject jsonObject = new JSONObject(response);
                System.out.println("Error-->" + jsonObject);

                if (jsonObject.getString("status").equals("ok")) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(jsonObject.getString("error_title"))
                            .setMessage(jsonObject.getString("message"))
                            .setPositiveButton("Try Again", new FacebookErrorDismissListener()).show();
                } else if (jsonObject.getString("status").equals("fail")) {
                    if (jsonObject.has("two_factor_required")) {
                        if (jsonObject.getBoolean("two_factor_required")) {
                            JSONObject object = jsonObject.getJSONObject("two_factor_info");
                            String identifier = object.getString("two_factor_identifier");
                            String ph = object.getString("obfuscated_phone_number");
                            prompt2FADialog(ph, identifier);
                        }
                    } else if (jsonObject.has("message")) {

                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("Failed !")
                                .setMessage(jsonObject.getString("message"))
                                .setPositiveButton("Try Again", new FacebookErrorTryAgainDismissListener()).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                SnackBarrghh.showAnErrorOccurredMessage(LoginActivity.this);
            }
        }

        /**
         * Button listener for the dialog built from the server's error_title and message. It only
         * dismisses.
         */
        class FacebookErrorDismissListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }

        /**
         * Button listener for the fixed-title "Failed !" dialog. It only dismisses.
         */
        public class FacebookErrorTryAgainDismissListener implements DialogInterface.OnClickListener {

            FacebookErrorTryAgainDismissListener() {}

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }
}
