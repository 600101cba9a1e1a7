/*
 * Base for the Robolectric tests that drive the app over real HTTP. Before each test, startServer
 * rewrites InstantApi's static URLs to the local server. A test then registers replies with
 * reply(), opens a screen, and reads what the app sent with takeRequest() and form(). Volley
 * answers on its own threads, so UI checks go through waitUntil(), which keeps running the main
 * looper. The other helpers find snackbars, text, fragments, list rows, permission answers and
 * queued downloads, and build the JSON of users, trays and sign-in replies.
 */
package com.alberio.instagramstorydownloader.instastorysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alberio.instagramstorydownloader.instastorysaver.activities.HomeActivity;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstantApi;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.RobolectricTestRunner;

/**
 * Points InstantApi at a MockWebServer on 127.0.0.1 that answers each path with the reply a test
 * gives it (404 otherwise), and waits for Volley's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected MockWebServer server;
    protected String base;
    /**
     * The test thread writes this map while the server's dispatcher threads read it, hence the
     * concurrent map.
     */
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Keyed by the path alone, without the query, so SEARCH requests match
                // "/users/search" whatever the query is.
                MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = server.url("/").toString();
        // Reset before every test, which undoes any test that pointed a URL at port 1 to get no
        // reply.
        InstantApi.LOGIN_URL = base + "accounts/login/";
        InstantApi.TWO_FAC_LOGIN_URL = base + "accounts/two_factor_login/";
        InstantApi.LOGIN_FB_URL = base + "fb/facebook_signup/";
        InstantApi.SEARCH = base + "users/search?query=";
        InstantApi.STORIES = base + "feed/reels_tray/";
        InstantApi.STORY_DETAILS = base + "feed/reels_media/";
        InstantApi.HIGHLIGHTS = base + "highlights/";
        InstantApi.FACEBOOK_SITE_LOGIN = base + "oauth";
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * A later reply for the same path replaces the earlier one. Each cookie becomes its own
     * Set-Cookie header, e.g. the four of SESSION.
     */
    protected void reply(String path, int code, String body, String... cookies) {
        MockResponse response = new MockResponse().setResponseCode(code).setBody(body);
        for (String cookie : cookies) {
            response.addHeader("Set-Cookie", cookie);
        }
        replies.put(path, response);
    }

    /** The next request the app sends, skipping those to other paths. */
    protected RecordedRequest takeRequest(String path) throws InterruptedException {
        // Requests to other paths are taken and dropped, so a later call cannot see them. Each
        // wait gives up after 5 seconds.
        while (true) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            if (request == null) throw new AssertionError("no request to " + path);
            if (request.getRequestUrl().encodedPath().equals(path)) return request;
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive from Volley's threads. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked at least once. The error comes only after 5 seconds of misses.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Also runs the frame that lays out the views
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(10);
        }
    }

    protected static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // null until a snackbar has been shown on this activity.
        return text == null ? null : text.getText().toString();
    }

    /** Whether any TextView under the view shows the text. */
    protected static boolean shows(View view, String text) {
        // isShown() is false if the view or any parent is not visible, so hidden text does not
        // count. Children are searched depth first.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected static String form(RecordedRequest request) throws Exception {
        // Decodes the form-encoded body so tests can look for plain JSON text such as
        // "username":"ana". Reading consumes the body, so call this once per request.
        return URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
    }

    /** Answers the last permission request of the activity as the user would in the system dialog. */
    protected static void answerPermission(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow application first makes later permission checks agree with the
        // answer.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivered straight to the activity with one result per requested permission, either all
        // granted or all denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The last request handed to the DownloadManager, as "url -> destination path". */
    protected static String lastDownload() {
        ShadowDownloadManager manager = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // getRequestCount() - 1 picks the last one queued; with nothing queued this fails.
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(manager.getRequestCount() - 1));
        return request.getUri() + " -> " + request.getDestination().getPath();
    }

    protected static String user(int i, boolean verified) {
        // user(3, true) gives pk 103, username "user3", full name "Name 3", verified, and a
        // picture on port 1 of 127.0.0.1.
        return "{\"pk\":" + (100 + i) + ",\"username\":\"user" + i + "\",\"full_name\":\"Name " + i
                + "\",\"is_verified\":" + verified + ",\"profile_pic_url\":\"http://127.0.0.1:1/p" + i + ".jpg\"}";
    }

    protected static String tray(int count) {
        StringBuilder json = new StringBuilder("{\"status\":\"ok\",\"tray\":[");
        for (int i = 0; i < count; i++) {
            // tray(2) gives ids 100 and 101 for user0 and user1, so each story id equals its
            // user's pk.
            json.append(i > 0 ? "," : "").append("{\"id\":").append(100 + i).append(",\"user\":").append(user(i, false)).append("}");
        }
        return json.append("]}").toString();
    }

    protected static HomeActivity home() {
        // setup() takes the activity through create, start and resume, so it is on screen before
        // the test goes on.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    protected static <T extends Fragment> T fragment(HomeActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of that type among those the manager holds.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    protected static int count(Fragment fragment) {
        return list(fragment).getAdapter().getItemCount();
    }

    /** The row at the position, scrolled into view. */
    protected static View row(RecyclerView rows, int position) throws InterruptedException {
        rows.scrollToPosition(position);
        // The holder exists only after the list has laid out the scrolled rows.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The pk 4242 and the name "ana" match the ds_user_id and ds_user cookies of SESSION.
     */
    protected static final String LOGGED_IN = "{\"status\":\"ok\",\"logged_in_user\":{\"pk\":4242,\"username\":\"ana\",\"profile_pic_url\":\"http://127.0.0.1:1/ana.jpg\"}}";
    protected static final String[] SESSION = {
            "ds_user_id=4242; Path=/", "ds_user=ana; Path=/", "sessionid=S3SS; Path=/", "csrftoken=CSRF; Path=/"};
}
