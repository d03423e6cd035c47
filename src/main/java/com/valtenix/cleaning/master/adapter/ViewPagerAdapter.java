/*
 * Feeds a ViewPager2 the pages from the given list. It returns the stored fragment instance for
 * each position instead of building a new one, and the page count equals the list size.
 */
package com.valtenix.cleaning.master.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.valtenix.cleaning.master.fragment.PageFragment;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStateAdapter {

    private final ArrayList<PageFragment> fragments;

    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<PageFragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
