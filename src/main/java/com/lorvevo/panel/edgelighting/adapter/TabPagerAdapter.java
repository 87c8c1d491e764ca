/*
 * Keeps fragments and their tab titles in two parallel lists, which addFragment fills before the
 * pager uses the adapter. It also tracks the fragment the pager currently shows in
 * primaryFragment.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding fragments together with their tab titles.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    public Fragment primaryFragment;


    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Remembers the fragment currently shown
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Skips the reassignment when the same fragment is reported again, then lets the
        // superclass update its own state.
        if (this.primaryFragment != object) {
            this.primaryFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Appends to both lists together so that a fragment and its title share an index; getItem and
     * getPageTitle need position i to exist in both.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


}
