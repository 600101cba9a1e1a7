/*
 * Pages through story items, giving each page a ViewStoryFragment built from the item at that
 * position.
 */
package com.alberio.instagramstorydownloader.instastorysaver.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alberio.instagramstorydownloader.instastorysaver.fragments.ViewStoryFragment;
import com.alberio.instagramstorydownloader.instastorysaver.models.StoryItem;

import java.util.List;

public class StoryViewPageAdapter extends FragmentPagerAdapter {
    List<StoryItem> storyItems;
    /**
     * Captured once from items.size(), so items added to or removed from the list later do not
     * change the page count.
     */
    int mNumOfPages;

    public StoryViewPageAdapter(FragmentManager fragmentManager, List<StoryItem> items) {
        super(fragmentManager);
        this.mNumOfPages = items.size();
        this.storyItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // each page's fragment is made once and then reused.
        return ViewStoryFragment.newInstance(this.storyItems.get(position));
    }

    @Override
    public int getCount() {
        return mNumOfPages;
    }
}
