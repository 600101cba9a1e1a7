/*
 * Robolectric tests for the profile and story screens, reached the way the app reaches them. A
 * feed row, its stories icon or a highlight row is clicked, and the intent it starts is used to
 * build the next activity. Server replies are registered per path before the screen that loads
 * them is built. Checks wait for lists and pagers to fill, because loading happens off the test
 * thread. They cover the names and highlights, the empty-highlights message, the storage request
 * and picture saves, the reel request body, and saving the item on screen.
 */
package com.alberio.instagramstorydownloader.instastorysaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.ServerTestCase;
import com.alberio.instagramstorydownloader.instastorysaver.fragments.StoriesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProfileAndStoryActivityTest extends ServerTestCase {

    /**
     * A tray with one highlight. Its id must later come back as the reel request's user id, and
     * its title is the text the highlight list shows.
     */
    private static final String HIGHLIGHTS = "{\"status\":\"ok\",\"tray\":[{\"id\":\"highlight:1786\",\"title\":\"Trip\","
            + "\"cover_media\":{\"cropped_image_version\":{\"url\":\"http://127.0.0.1:1/c.jpg\"}}}]}";

    /** Opens the first feed row's screen: the profile, or with the stories icon the reel. */
    private Intent fromFeed(boolean storiesIcon) throws Exception {
        // Two tray entries are served so that row 0 exists. The tests pair that row's user0 with
        // id 100 in the paths they serve.
        reply("/feed/reels_tray/", 200, tray(2));
        HomeActivity home = home();
        StoriesFragment stories = fragment(home, StoriesFragment.class);
        waitUntil(() -> count(stories) > 0);
        View row = row(list(stories), 0);
        (storiesIcon ? row.findViewById(R.id.storiesIcon) : row).performClick();
        // The started intent is only recorded, not run, so the caller builds the target activity
        // from it.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsUserAndHighlightsAndSavesThePicture() throws Exception {
        // Served before the profile is built, because the profile fetches its highlights on its
        // own once it opens.
        reply("/highlights/100/highlights_tray/", 200, HIGHLIGHTS);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, fromFeed(false)).setup().get();
        assertEquals("Name 0", text(profile, R.id.fullNameTv));
        assertEquals("user0", text(profile, R.id.usernameTv));
        RecyclerView highlights = profile.findViewById(R.id.highlightsList);
        // Waits for the single entry before checking its title, since the highlights arrive after
        // setup.
        waitUntil(() -> highlights.getAdapter().getItemCount() == 1);
        assertTrue(shows(highlights, "Trip"));
        assertEquals(View.GONE, profile.findViewById(R.id.emptyHighlightsMessageTv).getVisibility());

        // The storage permission is asked on open; accepting it saves the picture
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // Accepting the request made on open saves the picture under user0_ followed by digits.
        // The later tap on the picture saves it as plain user0.jpg, so the two patterns tell the
        // two paths apart.
        answerPermission(profile, true);
        assertTrue(lastDownload(), lastDownload().matches("http://127.0.0.1:1/p0.jpg -> .*/Story Keeper/user0_\\d+\\.jpg"));

        profile.findViewById(R.id.profilePic).performClick();
        assertTrue(lastDownload(), lastDownload().matches("http://127.0.0.1:1/p0.jpg -> .*/Story Keeper/user0\\.jpg"));
    }

    @Test
    public void profileWithoutHighlightsSaysSo() throws Exception {
        reply("/highlights/101/highlights_tray/", 200, "{\"status\":\"ok\",\"tray\":[]}");
        // Built directly from an intent for user 1, whose highlight tray is empty, so no feed
        // click is needed.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user", user(1, false))).setup().get();
        View empty = profile.findViewById(R.id.emptyHighlightsMessageTv);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void storiesIconOpensTheReelAndSavesTheItemOnScreen() throws Exception {
        // Two reel items: an image alone, and a video with a cover image. Saving the second must
        // take the video URL, not the cover's.
        reply("/feed/reels_media/", 200, "{\"status\":\"ok\",\"reels\":{\"100\":{\"items\":["
                + "{\"image_versions2\":{\"candidates\":[{\"url\":\"" + base + "pic.jpg\"}]}},"
                + "{\"video_versions\":[{\"url\":\"" + base + "clip.mp4\"}],\"image_versions2\":{\"candidates\":[{\"url\":\"" + base + "cover.jpg\"}]}}]}}}");
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, fromFeed(true)).setup().get();
        // The reel request's form body names the opened owner, id 100, as a one-element user_ids
        // list.
        assertTrue(form(takeRequest("/feed/reels_media/")).contains("\"user_ids\":[\"100\"]"));
        ViewPager pager = story.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("user0", story.getSupportActionBar().getTitle());

        // Granted before the tap so the save runs without a permission request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        story.findViewById(R.id.downloadButton).performClick();
        assertTrue(lastDownload(), lastDownload().matches(base + "pic.jpg -> .*/Story Keeper/user0_\\d+\\.jpg"));

        // Moving the pager to item 1 makes the same button save that item, so the file ends in
        // .mp4.
        pager.setCurrentItem(1);
        story.findViewById(R.id.downloadButton).performClick();
        assertTrue(lastDownload(), lastDownload().matches(base + "clip.mp4 -> .*/Story Keeper/user0_\\d+\\.mp4"));
    }

    @Test
    public void highlightOpensItsOwnReel() throws Exception {
        reply("/highlights/100/highlights_tray/", 200, HIGHLIGHTS);
        // The reel is keyed by the highlight id and has no items, which drives the empty view
        // checked at the end.
        reply("/feed/reels_media/", 200, "{\"status\":\"ok\",\"reels\":{\"highlight:1786\":{\"items\":[]}}}");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user", user(0, false))).setup().get();
        RecyclerView highlights = profile.findViewById(R.id.highlightsList);
        waitUntil(() -> highlights.getAdapter().getItemCount() == 1);
        row(highlights, 0).performClick();

        // The intent the highlight click started builds the story screen, just as the app would
        // open it.
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertTrue(form(takeRequest("/feed/reels_media/")).contains("\"user_ids\":[\"highlight:1786\"]"));
        // A reel with no items says so
        waitUntil(() -> story.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }
}
