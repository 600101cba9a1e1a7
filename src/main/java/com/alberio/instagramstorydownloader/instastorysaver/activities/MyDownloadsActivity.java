/*
 * Shows the files saved in the app's download directory in a three-column grid and opens a tapped
 * file in another app. Loading waits for the storage permission. On acceptance, loadFiles fills
 * the list the adapter was given in initView. On denial, a dialog offers to ask again. A tap
 * builds an ACTION_VIEW intent with a FileProvider content URI, a MIME type chosen from the file
 * extension, and URI grants to every app that can handle it, then opens a chooser.
 */
package com.alberio.instagramstorydownloader.instastorysaver.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.github.florent37.runtimepermission.PermissionResult;
import com.github.florent37.runtimepermission.RuntimePermission;
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.adapters.FileAdapter;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AdapterClickListener;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyDownloadsActivity extends AppCompatActivity {

    /**
     * This same list instance is handed to FileAdapter, so loadFiles changes it in place and only
     * notifies the adapter.
     */
    ArrayList<File> files = new ArrayList<>();
    RecyclerView recyclerView;
    FileAdapter fileAdapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow returns RESULT_CANCELED with an empty intent and closes the screen.
            case android.R.id.home:
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_downloads);
        initView();
        // Runs after initView, so the adapter exists by the time the accepted callback calls
        // loadFiles.
        requestPremissions();
    }

    private void initView(){

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        fileAdapter = new FileAdapter(this, files);
        recyclerView.setAdapter(fileAdapter);
    }

    private void requestPremissions() {
        RuntimePermission.askPermission(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onAccepted(new PermissionAcceptedListener())
                .onDenied(new PermissionDeniedListener()).ask();
    }


    private void loadFiles() {

        File mediaStorageDir = new File(AppUtils.getDownloadDirectory(this));


        // Creates the folder on first use, so listing an absent directory yields the empty-state
        // screen instead of failing.
        if(!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();

        // Appends to the list the adapter already holds, then notifies so the grid redraws.
        files.addAll(getListFiles(mediaStorageDir));
        fileAdapter.notifyDataSetChanged();
        fileAdapter.setListner(new FileClickListener());

        // With no files, the whole content view is swapped for an empty-state layout, which
        // removes the grid.
        if(files.size() == 0)
            setContentView(R.layout.layout_no_files);
    }

    /**
     * Keeps only entries that are not directories and reverses the order listFiles gave, with no
     * sorting. Returns an empty list when listFiles returns null, which happens when the path is
     * not a readable directory.
     */
    ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        if (files == null)
            return inFiles;
        for (File file : files) {
            if (!file.isDirectory()) {
                inFiles.add(file);
            }
        }
        Collections.reverse(inFiles);
        return inFiles;
    }


    /**
     * Grants permission to all packages/installed application that can handle intent. Without this
     * permission, the Uri you give other applications will not work.
     *
     * @param context Context
     * @param intent  Intent
     * @param uri     Uri (usually the original / content Uri)
     */
    private void grantAllUriPermissions(final Context context, final Intent intent, final Uri uri) {
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Each app that resolves the intent gets both read and write grants on the URI, on top of
        // the read flag set on the intent itself.
        for (ResolveInfo resolveInfo : resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }


    class PermissionAcceptedListener implements AcceptedCallback {

        @Override
        public void onAccepted(PermissionResult permissionResult) {
            loadFiles();
        }
    }

    class PermissionDeniedListener implements DeniedCallback {

        @Override
        public void onDenied(final PermissionResult permissionResult) {
            new AlertDialog.Builder(MyDownloadsActivity.this).setMessage("Please accept our permissions")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // askAgain repeats the permission request, so a later acceptance still
                            // reaches loadFiles.
                            permissionResult.askAgain();
                            dialog.cancel();
                        }
                    }).setNegativeButton("Cancel", new PermissionDeniedCancelListener()).show();
        }

        class PermissionDeniedCancelListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }

    }

    class FileClickListener implements AdapterClickListener {

        @Override
        public void onClick(View view, int position) {
            // position indexes the same list the adapter displays.
            File file = files.get(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must equal the FileProvider authority declared for the package name
            // plus ".provider", or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(MyDownloadsActivity.this, getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "*/*");

            try {

                String extension = file.getName().substring(file.getName().lastIndexOf("."));
                System.out.println("Extension--->" + extension);

                if (extension.equals(".jpg"))
                    intent.setDataAndType(uri, "image/jpeg");
                else if (extension.equals(".mp4"))
                    intent.setDataAndType(uri, "video/mp4");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // setFlags replaces any existing flags, then the read grant and clear-top are added on
            // top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            grantAllUriPermissions(MyDownloadsActivity.this, intent, uri);
            try {
                startActivity(Intent.createChooser(intent, "Open With"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(MyDownloadsActivity.this, "No application available", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLongClick(View view, int position) {

        }
    }
}
