/*
 * Drives the sign-in screens against the mock server of ServerTestCase. The cases are password
 * sign-in, a refused password, no reply, the two-factor code, the Facebook dialog, the separate
 * Facebook screen, and the reset link. Each test registers replies first, clicks through the views
 * as a user would, then checks the JSON inside the form body the app sent. Successful paths end in
 * assertSignedInToHome, which waits for the stored user and checks that HomeActivity was started
 * and the login screen finished.
 */
package com.alberio.instagramstorydownloader.instastorysaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.ServerTestCase;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstantApi;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestCase {

    private LoginActivity launch() {
        // Resolving this package's launcher intent checks that LoginActivity is the screen the app
        // opens with.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private void signIn(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.usernameET)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordET)).setText(password);
        // The click toggles the box, so call this once per activity. The retry in the failed
        // sign-in test clicks the login button alone to keep the box ticked.
        activity.findViewById(R.id.agreeCheckbox).performClick();
        activity.findViewById(R.id.loginButton).performClick();
    }

    private static void assertSignedInToHome(Activity activity) throws Exception {
        // Points the static preferences at this app's store before reading them.
        SharedPref.init(activity);
        // The reply is handled on the main looper later, so the flag is polled rather than read
        // once.
        waitUntil(() -> SharedPref.read("IS_LOGGED_IN", false));
        assertEquals("ana", SharedPref.read("USERNAME", ""));
        // USER_ID holds the pk of LOGGED_IN as text.
        assertEquals("4242", SharedPref.read("USER_ID", ""));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Opens the Facebook dialog from the login button, as the user would, and gives its WebView. */
    private static WebView facebookDialogBrowser(LoginActivity activity) {
        activity.findViewById(R.id.facebookButton).performClick();
        // The dialog's WebView must load FACEBOOK_SITE_LOGIN, which startServer set to base +
        // "oauth".
        WebView browser = ShadowDialog.getLatestDialog().findViewById(R.id.browser);
        assertEquals(InstantApi.FACEBOOK_SITE_LOGIN, shadowOf(browser).getLastLoadedUrl());
        return browser;
    }

    /** The code dialog, once it is open with the phone hint of TWO_FACTOR. */
    private static AlertDialog twoFactorDialog(Activity activity) throws Exception {
        // Another dialog may be the latest before the reply arrives, so this waits for the
        // AlertDialog itself.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.two_factor_message, "** 42"),
                ((TextView) dialog.findViewById(R.id.messsageTV)).getText().toString());
        return dialog;
    }

    @Test
    public void passwordSignInStoresUserAndSessionAndOpensHome() throws Exception {
        reply("/accounts/login/", 200, LOGGED_IN, SESSION);
        // HomeActivity is opened later in this test and asks for the tray, which needs an answer.
        reply("/feed/reels_tray/", 200, "{\"status\":\"ok\",\"tray\":[]}");
        LoginActivity activity = launch();

        activity.findViewById(R.id.loginButton).performClick();
        // Without the box ticked, the click only shows a toast and nothing reaches the server.
        assertEquals("Please agree to the terms", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        // The quotes and space in the password check that the JSON in the body is escaped.
        signIn(activity, "ana", "s3cret \"x\"");
        // Visible straight after the click, before any reply is handled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        String body = form(takeRequest("/accounts/login/"));
        assertTrue(body.contains("\"username\":\"ana\""));
        // As text, the expected part is "password":"s3cret \"x\"".
        assertTrue(body.contains("\"password\":\"s3cret \\\"x\\\"\""));
        assertSignedInToHome(activity);

        // The session cookie goes with the next authenticated request, and is gone after logout
        Robolectric.buildActivity(HomeActivity.class).setup();
        // These cookies come from the Set-Cookie headers of the login reply.
        String cookie = takeRequest("/feed/reels_tray/").getHeader("Cookie");
        assertTrue(cookie, cookie.contains("sessionid=S3SS") && cookie.contains("ds_user_id=4242") && cookie.contains("csrftoken=CSRF"));
        SharedPref.logout();
        assertFalse(SharedPref.read("IS_LOGGED_IN", false));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // After logout, the same request goes out without any Cookie header.
        assertNull(takeRequest("/feed/reels_tray/").getHeader("Cookie"));
    }

    @Test
    public void failedSignInShowsServerMessageAndNoReplyShowsErrorSnackbar() throws Exception {
        // A 400 with a message ends in a dialog showing that message, and the screen stays open.
        reply("/accounts/login/", 400, "{\"status\":\"fail\",\"message\":\"The password you entered is incorrect.\"}");
        LoginActivity activity = launch();
        signIn(activity, "ana", "wrong");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The password you entered is incorrect.", message.getText().toString());
        assertFalse(activity.isFinishing());

        // Port 1 gives no reply, so Volley fails and the shared error snackbar appears.
        InstantApi.LOGIN_URL = "http://127.0.0.1:1/accounts/login/";
        activity.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> snackbarText(activity) != null);
        assertEquals("An error occurred. Please try again.", snackbarText(activity));
    }

    /**
     * A two-factor challenge: the identifier that the code request must repeat, and the masked
     * phone shown in the dialog.
     */
    private static final String TWO_FACTOR = "{\"status\":\"fail\",\"two_factor_required\":true,\"two_factor_info\":"
            + "{\"two_factor_identifier\":\"ID-77\",\"obfuscated_phone_number\":\"** 42\"}}";

    @Test
    public void twoFactorChallengeAsksForTheCodeAndSendsItWithTheIdentifier() throws Exception {
        reply("/accounts/login/", 400, TWO_FACTOR);
        reply("/accounts/two_factor_login/", 200, LOGGED_IN, SESSION);
        LoginActivity activity = launch();
        signIn(activity, "ana", "pw");

        AlertDialog dialog = twoFactorDialog(activity);
        ((EditText) dialog.findViewById(R.id.codeET)).setText("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the test reads the request.
        shadowOf(Looper.getMainLooper()).idle();

        String body = form(takeRequest("/accounts/two_factor_login/"));
        assertTrue(body.contains("\"verification_code\":\"123456\""));
        assertTrue(body.contains("\"two_factor_identifier\":\"ID-77\""));
        // The code request repeats the username of the first attempt along with the identifier.
        assertTrue(body.contains("\"username\":\"ana\""));
        assertSignedInToHome(activity);
    }

    @Test
    public void facebookDialogSendsTheRedirectTokenAndSignsIn() throws Exception {
        reply("/fb/facebook_signup/", 200, LOGGED_IN, SESSION);
        LoginActivity activity = launch();
        WebView browser = facebookDialogBrowser(activity);
        // Calls the page-finished hook as the browser would on the redirect. The token sent is the
        // access_token value, cut before "&expires_in".
        shadowOf(browser).getWebViewClient().onPageFinished(browser, "fbconnect://success#access_token=FBTOKEN&expires_in=5183999");

        assertTrue(form(takeRequest("/fb/facebook_signup/")).contains("\"fb_access_token\":\"FBTOKEN\""));
        assertSignedInToHome(activity);
    }

    @Test
    public void facebookTwoFactorChallengeAsksForTheCode() throws Exception {
        reply("/fb/facebook_signup/", 400, TWO_FACTOR);
        LoginActivity activity = launch();
        WebView browser = facebookDialogBrowser(activity);
        shadowOf(browser).getWebViewClient().onPageFinished(browser, "fbconnect://success#access_token=FBTOKEN");

        // The code field is left empty here, yet the request must still carry the identifier from
        // the Facebook reply.
        twoFactorDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form(takeRequest("/accounts/two_factor_login/")).contains("\"two_factor_identifier\":\"ID-77\""));
    }

    @Test
    public void facebookScreenSendsTheRedirectTokenThroughItsOwnLogin() throws Exception {
        // The separate screen gets the same redirect through its own WebView.
        FacbookLoginActivity activity = Robolectric.buildActivity(FacbookLoginActivity.class).setup().get();
        WebView browser = activity.findViewById(R.id.browser);
        // No reply at all: the screen stays, its progress bar stopped
        InstantApi.LOGIN_FB_URL = "http://127.0.0.1:1/fb/facebook_signup/";
        shadowOf(browser).getWebViewClient().onPageFinished(browser, "fbconnect://success#access_token=FBTOKEN");
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertFalse(activity.isFinishing());

        // Points back at the mock server; the same screen must then sign in from the same token.
        InstantApi.LOGIN_FB_URL = base + "fb/facebook_signup/";
        reply("/fb/facebook_signup/", 200, LOGGED_IN, SESSION);
        shadowOf(browser).getWebViewClient().onPageFinished(browser, "fbconnect://success#access_token=FBTOKEN&expires_in=5183999");

        assertTrue(form(takeRequest("/fb/facebook_signup/")).contains("\"fb_access_token\":\"FBTOKEN\""));
        assertSignedInToHome(activity);
    }

    @Test
    public void forgotPasswordOpensTheResetLink() {
        LoginActivity activity = launch();
        activity.findViewById(R.id.forgotPassword).performClick();
        // The link leaves the app through an ACTION_VIEW intent carrying the reset_password_link
        // string.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.reset_password_link), intent.getDataString());
    }
}
