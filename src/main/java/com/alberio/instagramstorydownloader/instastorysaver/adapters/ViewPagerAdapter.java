/*
 * Provides three pages, a search page, a stories page and a more page, in that order. tabTitles
 * sets both the page count and each page's title, so its length alone decides how many pages
 * exist.
 */
package com.alberio.instagramstorydownloader.instastorysaver.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alberio.instagramstorydownloader.instastorysaver.fragments.MoreFragment;
import com.alberio.instagramstorydownloader.instastorysaver.fragments.MyStoriesFragment;
import com.alberio.instagramstorydownloader.instastorysaver.fragments.SearchFragment;
import com.alberio.instagramstorydownloader.instastorysaver.fragments.StoriesFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Its length, three, is the page count, and entry i is the title of page i.
     */
    private String tabTitles[] = new String[]{"","", ""};
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new fragment. FragmentStatePagerAdapter may destroy pages that are out
        // of view and save their state, then call getItem again when they return.
        switch (position){
            case 0:
                return SearchFragment.newInstance();
            case 1:
                return new StoriesFragment();
            case 2:
                return MoreFragment.newInstance();
            // With getCount fixed at 3, MyStoriesFragment is returned only if the titles array grows.
            default:
                return MyStoriesFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
