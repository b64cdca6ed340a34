/*
 * Serves a fixed list of fragments to a ViewPager through the support FragmentPagerAdapter, one
 * page per list entry.
 */
package com.solrelio.zong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.solrelio.zong.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Pager over a fixed list of fragments, one page each.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private ArrayList<BaseFragment> mFragments;

    public FragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance; the base class calls this only when no fragment is
        // attached yet for that position.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
