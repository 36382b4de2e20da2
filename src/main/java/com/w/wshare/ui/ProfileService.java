/*
 * Shows three service-list pages in a pager under a three-button radio tab bar, and keeps the
 * checked tab, the current page and a sliding underline in step. onCreate fills the page map
 * first, then the tab/index map and the underline size, and only then wires the views, because
 * initView needs both earlier steps. Checking a tab moves the pager, and a page change checks the
 * matching tab. pageLock stops that check from moving the pager a second time.
 */
package com.w.wshare.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.wshare.AppContext;
import com.w.wshare.adapter.ProfileServiceViewPagerAdapter;

import java.util.HashMap;

public class ProfileService extends FragmentActivity {
	
	protected static final String TAG = null;
	
	private Button goBackBar;
	private TextView title;
	private Button barBtTool;
	
	private AppContext appContext;
	
	private RadioGroup profileServiceSubNav;
	private TextView navLineTextView = null;
	
	private ProfileServiceViewPagerAdapter pagerAdapter = null;
	private ViewPager viewPager = null;
	
	/**
	 * One map holds both directions: keys 0–2 give the tab view id for a page index, and each tab
	 * view id gives its index back, so no tab id may equal 0, 1 or 2.
	 */
	private HashMap<Integer, Integer> tabsIdIndex = new HashMap<Integer, Integer>();
	private HashMap<Integer, Fragment> fragments;
	
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroupOnCheckedChangeListener();
	private ViewPager.OnPageChangeListener onPageChangeListener = new FragmentOnPageChangeListener();
	
	/**
	 * True by default, so taps on a tab move the pager; it is cleared only while onPageSelected
	 * checks a tab itself.
	 */
	private boolean pageLock = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_service);
		
		appContext = (AppContext)getApplication();
		
		title = (TextView)findViewById(R.id.TitleText);
		goBackBar = (Button)findViewById(R.id.NavGoBack);
		barBtTool = (Button)findViewById(R.id.BtTool);

		initFragments();
		initTabIdIndex();
		initView();
		
	}
	
	public void initView() {
		title.setText("我的服务");
		
		goBackBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.goBack(ProfileService.this, "PROFILE");
			}
		});
		
		barBtTool.setVisibility(View.GONE);
		
		profileServiceSubNav = (RadioGroup)this.findViewById(R.id.ProfileServiceSubNav);
		profileServiceSubNav.setOnCheckedChangeListener(onCheckedChangeListener);
		
		pagerAdapter = new ProfileServiceViewPagerAdapter(this.getSupportFragmentManager(), fragments);
		viewPager = (ViewPager)this.findViewById(R.id.ProfileServicePager);
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
		
		// Checking the first tab fires the radio listener with pageLock true, which selects page
		// 0.
		profileServiceSubNav.check(tabsIdIndex.get(0));
	}
	
	private void initTabIdIndex() {
		tabsIdIndex.put(0, R.id.ProfileServiceSubNavAll);
		tabsIdIndex.put(1, R.id.ProfileServiceSubNavUsed);
		tabsIdIndex.put(2, R.id.ProfileServiceSubNavPro);
		
		tabsIdIndex.put(R.id.ProfileServiceSubNavAll, 0);
		tabsIdIndex.put(R.id.ProfileServiceSubNavUsed, 1);
		tabsIdIndex.put(R.id.ProfileServiceSubNavPro, 2);
		
		navLineTextView = (TextView)findViewById(R.id.NavLineTextView);
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The underline is one tab wide, a third of the screen: on a 1080-pixel-wide screen it is
		// 360 pixels wide and dip2px(3) high.
		int width = dm.widthPixels/3;
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				width,
				dip2px(3));
		navLineTextView.setLayoutParams(para);
		
	}

	private void initFragments() {
		fragments = new HashMap<Integer, Fragment>();
		fragments.put(0, null);
		fragments.put(1, null);
		fragments.put(2, null);
	}
	
	public class FragmentOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int offset = (int)((position + positionOffset) * navLineTextView.getWidth());
	        ((View) navLineTextView.getParent()).scrollTo(-offset, navLineTextView.getScrollY());
		}

		@Override
		public void onPageSelected(int position) {
			int checkId = tabsIdIndex.get(position);
			
			// Without clearing the lock, the check below would call setCurrentItem again from
			// inside the page change.
			pageLock = false;
			profileServiceSubNav.check(checkId);
			pageLock = true;
		}
    	
    }
	
	public class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// Id 0 is skipped because key 0 in the shared map holds a view id, not an index.
			if (checkedId != 0) {
				int checkedIndex = tabsIdIndex.get(checkedId);
				
				if (pageLock) {
					viewPager.setCurrentItem(checkedIndex);
				}
				
			}
			
		}
		
		
	}
	
	public void turn(int checkedIndex) {
		viewPager.setCurrentItem(checkedIndex);
	}
	
	private int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5 = 5, and at density 2 gives 6.5, truncated to 6.
        return (int) (dipValue * scale + 0.5f);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through UIHelper.goBack to the profile screen and the menu key is swallowed;
		// both return without calling super, so the default key handling is skipped for them.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			UIHelper.goBack(this, "PROFILE");
			return false;
        }
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
