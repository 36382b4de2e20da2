/*
 * Serves fragments from a map shared with the caller, so entries the adapter creates stay visible
 * to it. getItem fills a missing entry for positions 0 to 2 and returns whatever the map then
 * holds.
 */
package com.w.wshare.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.w.wshare.ui.InfoFragment;
import com.w.wshare.ui.LinkListFragment;
import com.w.wshare.ui.LinkListRentFragment;

import java.util.HashMap;

/**
 * The main pager: the current Wi-Fi (0), the hotspots nearby (1) and the rent list (2), each
 * created when its entry of the map passed in is empty, then reused.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

	private HashMap<Integer, Fragment> fragmentsList;

	public FragmentViewPagerAdapter(FragmentManager fm, HashMap<Integer, Fragment> fragmentsList) {
		super(fm);
		this.fragmentsList = fragmentsList;
	}

	@Override
	public int getCount() {
		// The count is the map's size, so the caller must put one key per page, null values
		// included.
		return fragmentsList.size();
	}

	@Override
	public Fragment getItem(int position) {
		if (fragmentsList.get(position) == null) {
			switch (position) {
			case 0:
				fragmentsList.put(position, InfoFragment.newInstance("INFO"));
				break;
			case 1:
				fragmentsList.put(position, LinkListFragment.newInstance("LINK"));
				break;
			case 2:
				fragmentsList.put(position, LinkListRentFragment.newInstance("RENT"));
				break;
			}
		}
		// A position outside 0 to 2 with no entry gives null.
		return fragmentsList.get(position);
	}
}
