/*
 * Robolectric tests for the downloads screen. With the storage permission granted, it lists the
 * download folder's files and opens a tapped file through an "Open With" chooser. With no files,
 * or a path that is a plain file, it shows the empty message. When the permission is refused, a
 * dialog's positive button asks for it again. Each test grants or denies the permission on the
 * shadow application before building the activity, because the activity checks it during setup.
 */
package com.alberio.instagramstorydownloader.instastorysaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.ServerTestCase;
import com.alberio.instagramstorydownloader.instastorysaver.adapters.FileAdapter;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MyDownloadsActivityTest extends ServerTestCase {

    /**
     * The only permission this screen depends on. It is set on the shadow application, not the
     * activity, so it has to be in place before each build.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void gridListsSavedFilesAndOpensThemThroughTheProvider() throws Exception {
        // The two files are empty, so the image/jpeg type checked below can only come from the
        // .jpg name, not from the content.
        File folder = new File(AppUtils.getDownloadDirectory(RuntimeEnvironment.getApplication()));
        folder.mkdirs();
        new File(folder, "a.jpg").createNewFile();
        new File(folder, "b.mp4").createNewFile();
        // Granted before setup so the activity lists the folder at once instead of showing a
        // permission request first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MyDownloadsActivity activity = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The expected grid order is the raw listFiles order reversed. For example, a listing
        // [a.jpg, b.mp4] must show b.mp4 first. Both sides use listFiles because its order is not
        // guaranteed.
        List<File> expected = new ArrayList<>(Arrays.asList(folder.listFiles()));
        Collections.reverse(expected);
        assertEquals(expected, ((FileAdapter) grid.getAdapter()).items);

        // The row is found by its index in the reversed list rather than a fixed position, because
        // the listing order can differ between runs.
        row(grid, expected.indexOf(new File(folder, "a.jpg"))).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open With", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real open intent. Its data must be a content URI whose authority
        // is the package name plus ".provider".
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", open.getData().getScheme());
        assertEquals(activity.getPackageName() + ".provider", open.getData().getAuthority());
        assertEquals("image/jpeg", open.getType());

        // The home (up) item must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFolderShowsNoFilesAndDenialOffersToAskAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MyDownloadsActivity empty = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
        // This test writes no files, so the freshly built screen is expected to show the empty
        // message.
        assertTrue(shows(empty.findViewById(android.R.id.content), "No downloads yet"));

        // A folder that can't be listed shows no files too
        File folder = new File(AppUtils.getDownloadDirectory(RuntimeEnvironment.getApplication()));
        // A plain file at the folder's path makes listFiles return null. The screen must treat
        // that as empty rather than fail.
        folder.delete();
        folder.createNewFile();
        MyDownloadsActivity unlisted = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
        assertTrue(shows(unlisted.findViewById(android.R.id.content), "No downloads yet"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        MyDownloadsActivity denied = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
        // Kept so the check at the end can show that a new request object was made, not the first
        // one left in place.
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        // Refusing the request is what brings up the "Please accept our permissions" dialog.
        answerPermission(denied, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please accept our permissions", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the button click posted runs before the request is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(denied).getLastRequestedPermission());
        assertEquals(STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
    }
}
