package com.alberio.instagramstorydownloader.instastorysaver.utils;

import android.view.View;

/**
 * Row clicks from the adapters, with the row's position.
 */
public interface AdapterClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
