/*
 * Supplies the pages of a fragment pager, building each ServiceListFragment on first request and
 * caching it in a map the caller supplies, keyed by position. The page count is the map's size, so
 * the caller decides how many pages exist by the keys it puts in. Only positions 0 to 2 are built
 * here.
 */
package com.w.wshare.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.w.wshare.ui.ServiceListFragment;

import java.util.HashMap;

public class ShopViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Shared with the caller and not copied; getItem writes built fragments back into it.
	 */
	private HashMap<Integer, Fragment> fragmentsList;
	
	
	public ShopViewPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}
	
	public ShopViewPagerAdapter(FragmentManager fm, HashMap<Integer, Fragment> fragmentsList)
	{
		super(fm);
		this.fragmentsList=fragmentsList;
	}

	@Override
	public int getCount() {
		// Keys mapped to null still count, so three null entries give three pages.
		return fragmentsList.size();
	}

	@Override
	public Fragment getItem(int position) {
		// 按需创建并缓存对应页的Fragment
		if (fragmentsList.get(position)==null)
		{
			switch (position)
			{
				
				case 0:
					fragmentsList.put(position, ServiceListFragment.newInstance("ShopList"+position, position));
					break;
				case 1:
					fragmentsList.put(position, ServiceListFragment.newInstance("ShopList"+position, position));
					break;
				case 2:
					fragmentsList.put(position, ServiceListFragment.newInstance("ShopList"+position, position));
					break;
			}
		}
		// For any other position this returns the stored value, which is null if nothing was put
		// there.
		return fragmentsList.get(position);
	}
	
	/**
	 * The superclass returns POSITION_UNCHANGED, so notifyDataSetChanged does not replace existing
	 * pages.
	 */
	@Override
    public int getItemPosition(Object object) { return super.getItemPosition(object);
    }
}
