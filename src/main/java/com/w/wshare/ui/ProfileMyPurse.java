/*
 * Shows a wallet screen: a header with the balance from the application context and buttons to
 * pay, check out, open the shop or go back, above three swipeable tabs of purse records. The pager
 * and the radio-group nav drive each other through the two-way tabsIdIndex map, and a thin
 * underline slides with the pages. The pageLock flag stops a radio check made by the pager from
 * moving the pager again. Each tab is a ProfileMyPurseFragment built with its own type number and
 * layout.
 */
package com.w.wshare.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.wshare.AppContext;

import java.text.DecimalFormat;
import java.util.HashMap;

public class ProfileMyPurse extends FragmentActivity {
	private LinearLayout view;
	private TextView title;
	private Button goBackBar;
	private Button toolBar;
	private AppContext appContext;
	private TextView navLineTextView = null;

	private RadioGroup purseListSubNav;
	private ViewPager viewPager;
	/**
	 * Holds both directions in one map: page index 0 to 2 maps to a radio button id, and each
	 * radio button id maps back to its index. Android's generated resource ids are large values,
	 * so the two key sets do not collide.
	 */
	private HashMap<Integer, Integer> tabsIdIndex = new HashMap<Integer, Integer>();
	/**
	 * Keyed by page index and shared by reference with the pager adapter, which uses its size as
	 * the page count and get(i) as the page, so the keys must run 0 to n-1.
	 */
	private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroupOnCheckedChangeListener();
	private ViewPager.OnPageChangeListener onPageChangeListener = new FragmentOnPageChangeListener();
	/**
	 * True except while onPageSelected checks a radio button itself; when false, onCheckedChanged
	 * leaves the pager alone.
	 */
	boolean pageLock = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_my_purse);
		view = (LinearLayout) findViewById(R.id.Container);
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		toolBar = (Button) findViewById(R.id.BtTool);
		toolBar.setVisibility(View.VISIBLE);
		toolBar.setText(" 云商城 ");
		appContext = (AppContext) getApplication();
		// initView uses title, toolBar, goBackBar and appContext, so it must follow their
		// assignments.
		initView();
		// Must run before the listeners are attached, since both listeners look up tabsIdIndex.
		initTabIdIndex();
		initFragment();
		purseListSubNav = (RadioGroup) findViewById(R.id.PurseListSubNav);
		purseListSubNav.setOnCheckedChangeListener(onCheckedChangeListener);
		viewPager = (ViewPager) findViewById(R.id.PurseListPager);
		// The adapter keeps this same map, so it serves the three fragments that initFragment put
		// in.
		viewPager.setAdapter(new FragmentViewPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(onPageChangeListener);
		viewPager.setCurrentItem(0);
	}

	private void initTabIdIndex() {
		tabsIdIndex.put(0, R.id.PurseHeaderNavPay);
		tabsIdIndex.put(1, R.id.PurseHeaderNavIncome);
		tabsIdIndex.put(2, R.id.PurseHeaderNavPreIncome);
		tabsIdIndex.put(R.id.PurseHeaderNavPay, 0);
		tabsIdIndex.put(R.id.PurseHeaderNavIncome, 1);
		tabsIdIndex.put(R.id.PurseHeaderNavPreIncome, 2);
		navLineTextView = (TextView) findViewById(R.id.NavLineTextView);
		// 设置底部导航线条宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels / 3;
		navLineTextView.setLayoutParams(new LinearLayout.LayoutParams(width,
				dip2px(3)));
	}

	private void initFragment() {
		fragments.put(0, ProfileMyPurseFragment
				.newInstance("pay", this, 2, R.layout.profile_my_purse_tab_pay));
		fragments
				.put(1, ProfileMyPurseFragment.newInstance("income", this, 5,
						R.layout.profile_my_purse_tab_income));
		fragments.put(2, ProfileMyPurseFragment.newInstance("preincome", this,
				4, R.layout.profile_my_purse_tab_preincome));
	}

	private void initView() {
		title.setText("我的钱包");
		// Clearing Container first keeps it to a single copy of the header layout.
		view.removeAllViews();
		view.addView(View.inflate(this, R.layout.profile_my_purse_index, null));
		TextView coinTxtView = (TextView) view.findViewById(R.id.CoinTxt);
		DecimalFormat df = new DecimalFormat("0.00");
		// Two decimals always, e.g. a coin value of 12.5 shows as 12.50.
		coinTxtView.setText(df.format(appContext.coin));
		// 事件监听
		Button barPayView = (Button) view.findViewById(R.id.BarPay);
		Button barCheckoutView = (Button) view.findViewById(R.id.BarCheckout);
		barPayView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProfileMyPurse.this, ProfilePay.class);
				ProfileMyPurse.this.startActivity(intent);
				ProfileMyPurse.this.finish();
				ProfileMyPurse.this.overridePendingTransition(
						R.anim.window_in_from_right,
						R.anim.window_out_to_left);
			}
		});
		barCheckoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Jumps to page 2, the pre-income tab, whose fragment holds the checkout button.
				viewPager.setCurrentItem(2);
			}
		});
		toolBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProfileMyPurse.this, Shop.class);
				ProfileMyPurse.this.startActivity(intent);
				ProfileMyPurse.this.overridePendingTransition(
						R.anim.window_in_from_right, R.anim.window_out_to_left);
				ProfileMyPurse.this.finish();
			}
		});
		goBackBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.goBack(ProfileMyPurse.this, "PROFILE");
			}
		});
	}

	private int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 3 * 1.5 + 0.5 = 5.0, so 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public class RadioGroupOnCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.d("onCheckedChanged", "" + checkedId);
			// checkedId must be one of the three nav ids; any other gives null, and unboxing it
			// throws.
			int checkedIndex = tabsIdIndex.get(checkedId);
			if (pageLock) {
				viewPager.setCurrentItem(checkedIndex);
			}
		}
	}

	/**
	 * Serves pages straight from the shared map; FragmentPagerAdapter calls getItem only for a
	 * page whose fragment the FragmentManager does not already hold.
	 */
	public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
		private HashMap<Integer, Fragment> fragmentsList;

		public FragmentViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public FragmentViewPagerAdapter(FragmentManager fm,
				HashMap<Integer, Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int i) {
			return fragmentsList.get(i);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	public class FragmentOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Offset is (position + positionOffset) times the line width; halfway from page 0 to 1
		 * with a 360 px line gives 180, and scrolling the parent by -180 moves the line right.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// 按页面偏移滚动导航线条
			int leftMargin = (int) ((position + positionOffset)
					* navLineTextView.getWidth());
			((View) (navLineTextView.getParent())).scrollTo(-leftMargin,
					navLineTextView.getScrollY());
		}

		@Override
		public void onPageSelected(int i) {
			int checkId = tabsIdIndex.get(i);
			// Lowering the lock makes the onCheckedChanged fired by check skip setCurrentItem, so
			// the two listeners do not call each other.
			pageLock = false;
			purseListSubNav.check(checkId);
			pageLock = true;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to the analytics library.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu return false without calling super.onKeyDown; only other keys get the
		// default handling.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UIHelper.goBack(this, "PROFILE");
			break;
		case KeyEvent.KEYCODE_MENU:

			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
