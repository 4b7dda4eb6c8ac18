/*
 * Serves a ViewPager from a prepared list of fragments and returns the same instance for a
 * position instead of creating a new one.
 */
package com.garvinex.gdyp.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment列表的ViewPager适配器
 */
public class NormalFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public NormalFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return fragments == null ? 0 : fragments.size();
    }
}
