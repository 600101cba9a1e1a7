/*
 * Shows the activity_empty layout and nothing else; it keeps no state and sets no listeners or
 * results.
 */
package com.alberio.instagramstorydownloader.instastorysaver.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alberio.instagramstorydownloader.instastorysaver.R;

public class EmptyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
    }
}
