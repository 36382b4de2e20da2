/*
 * Shows three service lists (all, hottest, newest) as pages of a ViewPager under a radio-button
 * tab bar, and keeps tab and page in step in both directions. tabsIdIndex maps page index to radio
 * id and radio id back to index, and pageLock stops a page change's own tab check from setting the
 * page again. A line one third of the screen wide slides under the tabs as the pager scrolls. The
 * bar's back button and the back key both leave through UIHelper.goBack with "INFO".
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
import com.w.wshare.adapter.ShopViewPagerAdapter;

import java.util.HashMap;

public class Shop extends FragmentActivity {
	protected static final String TAG = null;
	//视图
	private TextView title; //标题
	private LinearLayout goBackBar; // 返回操作
	private Button moreBar; // 更多操作
	private RadioGroup shopSubNav;//导航菜单
	private ViewPager viewPager;

	//内容区域
	private ShopViewPagerAdapter pagerAdapter;
	/**
	 * Three slots, keys 0 to 2, all null at start; the same map is handed to the pager adapter.
	 */
	private HashMap<Integer, Fragment> fragments;

	private TextView navLineTextView = null;

	/**
	 * Both directions share one map, which holds only while no tab's resource id equals 0, 1 or 2.
	 */
	private HashMap<Integer, Integer> tabsIdIndex = new HashMap<Integer, Integer>();//索引与标签 id 的双向映射
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroupOnCheckedChangeListener();//绑定事件
	private ViewPager.OnPageChangeListener onPageChangeListener = new FragmentOnPageChangeListener();//页面切换

	//锁
	private boolean pageLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_index);//切换到新的 Layout
		//初始化视图
		title = (TextView) findViewById(R.id.Title);
		goBackBar = (LinearLayout) findViewById(R.id.GoBackBox);
		moreBar = (Button) findViewById(R.id.NavMore);
		// pageLock starts true so the first tab check in initView moves the pager; initFragments
		// and initTabIdIndex must run before initView, which hands the map to the adapter and
		// looks up index 0.
		this.pageLock = true;
		//初始化片段
		initFragments();

		//初始化选项
		initTabIdIndex();

		//设定值
		initView();

	}

	/**
	 * 设定值
	 *
	 */
	public void initView(){

		title.setText("云商场");
		//导航不需要
		moreBar.setVisibility(View.GONE);
		goBackBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.goBack(Shop.this, "INFO");
			}
		});
		shopSubNav = (RadioGroup) this.findViewById(R.id.ShopSubNav);
		shopSubNav.setOnCheckedChangeListener(onCheckedChangeListener);
		pagerAdapter = new ShopViewPagerAdapter(this.getSupportFragmentManager(), fragments);
		viewPager = (ViewPager) this.findViewById(R.id.ShopPager);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);

		//初始化第一项标签
		shopSubNav.check(tabsIdIndex.get(0));
	}

	/**
	 * 初始化选项的 tab 索引
	 *
	 */
	private void initTabIdIndex(){
		//标签索引(0:全部,1:最热 ,2:最新)
		tabsIdIndex.put(0, R.id.ShopSubNavAll);
		tabsIdIndex.put(1, R.id.ShopSubNavHot);
		tabsIdIndex.put(2, R.id.ShopSubNavNewest);
		tabsIdIndex.put(R.id.ShopSubNavAll, 0);
		tabsIdIndex.put(R.id.ShopSubNavHot, 1);
		tabsIdIndex.put(R.id.ShopSubNavNewest, 2);
		//动态设定
		this.navLineTextView = (TextView) this.findViewById(R.id.NavLineTextView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab takes a third of the screen: on a 1080-pixel-wide display the line is 360
		// pixels wide and 3 dp tall.
		int width = dm.widthPixels / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, dip2px(3));
		this.navLineTextView.setLayoutParams(params);
	}

	/**
	 * 初始化片段
	 *
	 */
	private void initFragments(){
		fragments = new HashMap<Integer, Fragment>();
		fragments.put(0, null);
		fragments.put(1, null);
		fragments.put(2, null);
	}

	/**选择某一个 tab
	 *
	 * @param = 0:全部,1:最热 ,2:最新
	 */
	public void turn(int fIndex){
		this.viewPager.setCurrentItem(fIndex);
	}

	private int dip2px(float dpValue) {
		  final float scale = this.getResources().getDisplayMetrics().density;
		  // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		  return (int) (dpValue * scale + 0.5f);
	}

	public class FragmentOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int fIndex) {//选中
			//当前tab id
			int checkId = tabsIdIndex.get(fIndex);
			// The lock is off while the tab is checked, so the resulting onCheckedChanged does not
			// call setCurrentItem for the page already shown.
			pageLock = false;
			shopSubNav.check(checkId);
			pageLock = true;
		}
		//页面滑动事件
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int x = (int) ((position + positionOffset) * navLineTextView.getWidth());
			View parentView = (View) navLineTextView.getParent();
			parentView.scrollTo(-x, navLineTextView.getScrollY());
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			//checkedId 为 0 时不处理
			if(checkedId != 0){
				//标签索引
				int checkedIndex = tabsIdIndex.get(checkedId);
				// Only a tab the user taps moves the pager; checks made from onPageSelected run
				// with the lock off.
				if(pageLock)
					viewPager.setCurrentItem(checkedIndex);
			}
		}
	}

    @Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

    @Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			UIHelper.goBack(this, "INFO");
			break;
		default:
			back =  super.onKeyDown(keyCode, event);
			break;
		}
		return back;
	}
}
