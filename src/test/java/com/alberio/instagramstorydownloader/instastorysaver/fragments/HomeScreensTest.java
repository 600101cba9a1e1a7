/*
 * Robolectric tests for the home screen and its pages. They cover the bottom navigation and view
 * pager kept in step, the stories feed with ad rows and pull-to-refresh, my stories without ads,
 * user search with its input checks, and the more menu's rows. Tests serve replies by path before
 * building the activity or firing the action that fetches, then find the page fragment. Lists load
 * asynchronously, so each test waits for them to fill. In these lists view type 1 marks the extra
 * non-user rows and type 0 the ordinary ones.
 */
package com.alberio.instagramstorydownloader.instastorysaver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.ServerTestCase;
import com.alberio.instagramstorydownloader.instastorysaver.activities.EmptyActivity;
import com.alberio.instagramstorydownloader.instastorysaver.activities.HomeActivity;
import com.alberio.instagramstorydownloader.instastorysaver.activities.LoginActivity;
import com.alberio.instagramstorydownloader.instastorysaver.activities.MyDownloadsActivity;
import com.alberio.instagramstorydownloader.instastorysaver.adapters.ViewPagerAdapter;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SharedPref;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreensTest extends ServerTestCase {

    @Test
    public void bottomNavigationAndPagerFollowEachOther() {
        HomeActivity activity = home();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // The pager opens on page 1, the home tab, not on page 0.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(navigation.getMenu().findItem(R.id.navigation_home).isChecked());

        // Clicking a tab moves the pager, and setting the pager below checks the matching tab, so
        // both directions are covered.
        navigation.findViewById(R.id.navigation_search).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());

        activity.viewPager.setCurrentItem(2);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_more).isChecked());
    }

    @Test
    public void storiesFeedListsOwnersWithAdRowsAndRefreshReplacesThem() throws Exception {
        reply("/feed/reels_tray/", 200, tray(12));
        HomeActivity activity = home();
        StoriesFragment stories = fragment(activity, StoriesFragment.class);
        waitUntil(() -> count(stories) > 0);
        // 12 owners, an ad row after indices 5 and 10
        assertEquals(14, count(stories));
        RecyclerView.Adapter adapter = list(stories).getAdapter();
        // With ad rows at 6 and 12, the data shifts: positions 0–5 hold owners 0–5, 7–11 hold
        // owners 6–10, and 13 holds owner 11, giving 14 rows.
        assertEquals(1, adapter.getItemViewType(6));
        assertEquals(1, adapter.getItemViewType(12));
        assertEquals(0, adapter.getItemViewType(5));
        assertTrue(shows(list(stories), "user0") && shows(list(stories), "Name 0"));
        // Once rows have arrived the spinner must be gone.
        assertEquals(View.GONE, stories.getView().findViewById(R.id.progressBar).getVisibility());

        // The new reply must be in place before the refresh, because the refresh fetches the tray
        // again.
        reply("/feed/reels_tray/", 200, tray(3));
        SwipeRefreshLayout swipe = stories.getView().findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field and called directly, which fires a refresh without a swipe gesture. This ties the
        // test to that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Three owners all sit before the first ad position, so exactly 3 rows means the 14 old
        // rows were replaced, not appended to.
        waitUntil(() -> count(stories) == 3);
        assertEquals(View.GONE, stories.getView().findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void storiesFeedShowsEmptyViewAndErrors() throws Exception {
        // An ok reply with an empty tray must end with the empty view visible.
        reply("/feed/reels_tray/", 200, "{\"status\":\"ok\",\"tray\":[]}");
        HomeActivity activity = home();
        StoriesFragment stories = fragment(activity, StoriesFragment.class);
        waitUntil(() -> stories.getView().findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        // A 500 reply with an empty body must give the snackbar error and hide the spinner. A new
        // home activity is built so that its fresh fetch gets this reply.
        reply("/feed/reels_tray/", 500, "");
        HomeActivity failing = home();
        StoriesFragment failed = fragment(failing, StoriesFragment.class);
        waitUntil(() -> snackbarText(failing) != null);
        assertEquals("An error occurred. Please try again.", snackbarText(failing));
        assertEquals(View.GONE, failed.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void myStoriesPastTheLastPageListsTheTrayWithoutAds() throws Exception {
        reply("/feed/reels_tray/", 200, tray(12));
        HomeActivity activity = home();
        // Page 3 of the adapter is not one of the three navigation tabs, so the fragment is taken
        // from the adapter and added by hand.
        Fragment myStories = new ViewPagerAdapter(activity.getSupportFragmentManager()).getItem(3);
        assertTrue(myStories instanceof MyStoriesFragment);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, myStories).commitNow();
        waitUntil(() -> count(myStories) > 0);
        // All 12 owners and no ad rows: position 6, an ad in the stories feed, is an ordinary row
        // here.
        assertEquals(12, count(myStories));
        assertEquals(0, list(myStories).getAdapter().getItemViewType(6));

        // A new view loads the tray again in place of the old rows
        activity.getSupportFragmentManager().beginTransaction().detach(myStories).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(myStories).commitNow();
        waitUntil(() -> myStories.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(12, count(myStories));
    }

    @Test
    public void searchRejectsBlankInputAndListsUsersWithBadgeAndAds() throws Exception {
        reply("/users/search", 200, "{\"status\":\"ok\",\"users\":[]}");
        HomeActivity activity = home();
        SearchFragment search = fragment(activity, SearchFragment.class);
        View view = search.getView();
        EditText input = view.findViewById(R.id.searchET);

        // A blank query must only show the error. The first request taken below is the one for
        // "nobody", which shows the blank search sent nothing.
        input.setText("   ");
        view.findViewById(R.id.searchButton).performClick();
        waitUntil(() -> snackbarText(activity) != null);
        assertEquals("Please enter a valid username.", snackbarText(activity));
        // Checked as not VISIBLE rather than equal to GONE, so either hidden state passes.
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.progressBar).getVisibility());

        input.setText("nobody");
        view.findViewById(R.id.searchButton).performClick();
        waitUntil(() -> view.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        // Seven users, with only the first built with the true flag, the one that shows the
        // verified badge below.
        reply("/users/search", 200, "{\"status\":\"ok\",\"users\":[" + user(0, true) + "," + user(1, false) + "," + user(2, false) + ","
                + user(3, false) + "," + user(4, false) + "," + user(5, false) + "," + user(6, false) + "]}");
        // The query has a trailing space, an inner space and an ampersand. It must arrive trimmed
        // to "ana b&c" and read back whole from the URL, so it has to be encoded.
        input.setText("ana b&c ");
        view.findViewById(R.id.searchButton).performClick();
        // Requests are taken in the order they were sent: first the "nobody" search, then this
        // one.
        assertEquals("nobody", takeRequest("/users/search").getRequestUrl().queryParameter("query"));
        assertEquals("ana b&c", takeRequest("/users/search").getRequestUrl().queryParameter("query"));
        waitUntil(() -> count(search) > 0);
        assertEquals(View.GONE, view.findViewById(R.id.emptyView).getVisibility());
        // 7 users, an ad row after index 5
        assertEquals(8, count(search));
        assertEquals(1, list(search).getAdapter().getItemViewType(6));
        RecyclerView rows = list(search);
        // Only row 0, the user built with the true flag, shows the verified icon.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.verifiedIcon).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.verifiedIcon).getVisibility());

        input.setText("bob");
        // Pressing Enter in the field must search just as the button does.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("bob", takeRequest("/users/search").getRequestUrl().queryParameter("query"));
    }

    @Test
    public void moreMenuRowsStartTheirScreens() throws Exception {
        HomeActivity activity = home();
        // Selecting page 2 and idling the looper lets the more fragment's view exist before it is
        // looked up.
        activity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        MoreFragment more = fragment(activity, MoreFragment.class);
        RecyclerView rows = list(more);
        // Six rows. Row 1 is the type-1 row, whose click starts nothing; each of the other five
        // starts a screen or an intent.
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals(1, rows.getAdapter().getItemViewType(1));
        assertTrue(shows(rows, "Help Us"));
        assertEquals(activity.getString(R.string.version_info), ((TextView) more.getView().findViewById(R.id.versionInfo)).getText().toString());

        row(rows, 1).performClick();
        // Null here also shows nothing was queued, so each later check reads only the intent its
        // own click started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        row(rows, 0).performClick();
        assertEquals(MyDownloadsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(rows, 2).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        row(rows, 3).performClick();
        // The rate row opens the store page for this package through a market: URI.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        row(rows, 4).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Signed out: straight to the login screen
        row(rows, 5).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Signed in: confirm first, then the stored sign-in is cleared
        SharedPref.write("IS_LOGGED_IN", true);
        row(rows, 5).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work behind the confirm button finishes before the stored
        // flag and the started intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPref.read("IS_LOGGED_IN", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyActivityShowsItsLayout() {
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        // The content frame must hold exactly one child, the root view inflated from the
        // activity's layout.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
