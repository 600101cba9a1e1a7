package com.alberio.instagramstorydownloader.instastorysaver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alberio.instagramstorydownloader.instastorysaver.network.InstantApi;

import java.net.InetAddress;
import java.time.Duration;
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
import org.robolectric.RobolectricTestRunner;

/**
 * Points InstantApi at a MockWebServer on 127.0.0.1 that answers each path with the reply a test
 * gives it (404 otherwise), and waits for Volley's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected MockWebServer server;
    protected String base;
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = server.url("/").toString();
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

    protected void reply(String path, int code, String body, String... cookies) {
        MockResponse response = new MockResponse().setResponseCode(code).setBody(body);
        for (String cookie : cookies) {
            response.addHeader("Set-Cookie", cookie);
        }
        replies.put(path, response);
    }

    /** The next request the app sends, skipping those to other paths. */
    protected RecordedRequest takeRequest(String path) throws InterruptedException {
        while (true) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            if (request == null) throw new AssertionError("no request to " + path);
            if (request.getRequestUrl().encodedPath().equals(path)) return request;
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive from Volley's threads. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Also runs the frame that lays out the views
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(10);
        }
    }

    protected static String snackbarText(android.app.Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether any TextView under the view shows the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected static final String LOGGED_IN = "{\"status\":\"ok\",\"logged_in_user\":{\"pk\":4242,\"username\":\"ana\",\"profile_pic_url\":\"http://127.0.0.1:1/ana.jpg\"}}";
    protected static final String[] SESSION = {
            "ds_user_id=4242; Path=/", "ds_user=ana; Path=/", "sessionid=S3SS; Path=/", "csrftoken=CSRF; Path=/"};
}
