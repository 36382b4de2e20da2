/*
 * Runs a three-tab home screen where a radio-button strip and a ViewPager stay in step, with a
 * sliding indicator line under the strip and a header popup menu that opens other screens.
 * onCreateView builds the pieces in order: the page map, the two-way tab lookup and indicator
 * size, the pager and header, then the popup, and last the starting page. Tapping a radio button
 * moves the pager, and swiping the pager checks the matching button and scrolls the indicator. The
 * pageLock flag and the shared tabsIdIndex map keep the two listeners from driving each other in a
 * loop.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.w.wshare.AppContext;
import com.w.wshare.adapter.FragmentViewPagerAdapter;

import java.util.HashMap;

public class MainFragment extends Fragment{
	
	private static final String TAG = "linkc";
	private View view;
	private ViewPager viewPager;
	private TextView navLineTextView=null;
	private RadioGroup mainSubNav;
	private int width;
	/**
	 * One map holds both directions: page index 0 to 2 maps to a radio button id, and each of
	 * those ids maps back to its index.
	 */
	private HashMap<Integer,Integer> tabsIdIndex = new HashMap<Integer,Integer>();
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroupOnCheckedChangeListener();
	private ViewPager.OnPageChangeListener onPageChangeListener = new FragmentOnPageChangeListener();
	/**
	 * False only while onPageSelected checks a radio button, so the check listener does not set
	 * the pager's page again.
	 */
	private boolean pageLock = true;
	
	private AppContext appContext;
	private MainActivity activity;
	
	private HashMap<Integer,Fragment> fragments;
	
	private FragmentManager fragmentManager;
	private FragmentViewPagerAdapter pagerAdapter;
	
	private PopupWindow popupWindow;
	
	/**
	 * Last checked radio button id, 0 until a tab is checked; it lives on the fragment, so a
	 * rebuilt view can put the indicator back under that tab.
	 */
	private int	cid 	= 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MainActivity, since header views and the fragment manager are read
		// from it; any other host fails on this cast.
		activity	= (MainActivity) getActivity();		
		appContext = (AppContext)activity.getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.main_index, container,false);
		
		// The page map must exist before initView hands it to the adapter, and turn needs the
		// pager, so it runs after initView.
		initFragments();
		
		initTabIdIndex();
		initView();
		initMenuPop();
		Bundle bundle	= getArguments();
		if(bundle!=null)
			turn(bundle.getInt("TABKEY"));
		else
			turn(0);
		// With an earlier tab, the indicator's parent scrolls by minus index times tab width, e.g.
		// tab 2 at width 360 gives scrollTo(-720); otherwise the first radio button is checked.
		if(cid!=0){
			((View) navLineTextView.getParent()).scrollTo(
				-(tabsIdIndex.get(cid) * width), navLineTextView.getScrollY());
		}
		else
			mainSubNav.check(tabsIdIndex.get(0));
		return view;
	}	
	/************************
	 * 初始化布局
	 ***********************/
	private void initView() {
		fragmentManager	= activity.getSupportFragmentManager();
		//主头部
		activity.mainHeaderBox.setVisibility(View.VISIBLE);
		activity.barGoBack.setVisibility(View.GONE);
		activity.logoView.setVisibility(View.VISIBLE);
		activity.titleView.setVisibility(View.VISIBLE);
		activity.profileTab.setVisibility(View.VISIBLE);
		
		activity.moreTab.setOnClickListener(new View.OnClickListener(){
		   	@Override
			public void onClick(View view) {
        		openMenuView(view);
        	}        	
        });		
		
		//子导航
		mainSubNav = (RadioGroup) view.findViewById(R.id.MainSubNav);
		mainSubNav.setOnCheckedChangeListener(onCheckedChangeListener);
		
		pagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments);
		viewPager = (ViewPager) view.findViewById(R.id.MainPager);
		
		viewPager.setOffscreenPageLimit(0); //分页缓存
		
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setOnPageChangeListener(onPageChangeListener);		
		
	}	
	
	
	private void initTabIdIndex() {
		tabsIdIndex.put(0, R.id.MainSubNavInfo);
		tabsIdIndex.put(1, R.id.MainSubNavLinkList);
		tabsIdIndex.put(2, R.id.MainSubNavRent);
		tabsIdIndex.put(R.id.MainSubNavInfo, 0);
		tabsIdIndex.put(R.id.MainSubNavLinkList, 1);
		tabsIdIndex.put(R.id.MainSubNavRent, 2);

		navLineTextView = (TextView) view.findViewById(R.id.NavLineTextView);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab gets a third of the screen width, e.g. 1080 pixels gives a 360-pixel indicator,
		// 3 dip tall.
		width = dm.widthPixels/ 3;
		navLineTextView.setLayoutParams(new LinearLayout.LayoutParams(width, dip2px(3)));
		
	}
	/**
	 * 初始化三个Fragment
	 */
	private void initFragments() {
		fragments	= new HashMap<Integer, Fragment>();
		fragments.put(0, null);
		fragments.put(1, null);
		fragments.put(2, null);
	}
	
	/**
	 * Animates the pager to the given page; when the page changes, onPageSelected checks the
	 * matching radio button.
	 */
	public void turn(int checkedIndex){
		viewPager.setCurrentItem(checkedIndex, true);
	}

	/**
	 * 子导航点击监听器
	 * 
	 */
	public class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids of 0 are skipped, so they never reach the map lookup.
			if(checkedId!=0){
				cid		= checkedId;
				int checkedIndex = tabsIdIndex.get(checkedId);
				if (pageLock)
					viewPager.setCurrentItem(checkedIndex);
			}
		}
	}

	/**
	 * 子导航滚动监听器
	 * 
	 */
	public class FragmentOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int x = (int) ((position + positionOffset) * navLineTextView.getWidth());
			((View) navLineTextView.getParent()).scrollTo(-x, navLineTextView.getScrollY());
		}

		@Override
		public void onPageSelected(int index) {
			int checkId = tabsIdIndex.get(index);
			// Clearing the lock around check stops onCheckedChanged from calling setCurrentItem
			// for the page that was just selected.
			pageLock = false;
			mainSubNav.check(checkId);
			pageLock = true;

		}
	}

	
	private int dip2px(float dipValue)
	{
	    final float scale = getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dip at density 1.5
	    // gives 4.5 + 0.5 = 5.
	    return (int) (dipValue * scale + 0.5f);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/***********************************头部点击菜单**************************************/
    /*************************popmenu**************************/
    @SuppressLint("ResourceAsColor")
	private void initMenuPop() {
		 
	    // The menu view is inflated once here and reused every time openMenuView shows the popup.
	    View mView	=	LayoutInflater.from(appContext).inflate(R.layout.main_popu_menu, null);
	    View navShop	= mView.findViewById(R.id.NavShop);
	    View navScanQR	= mView.findViewById(R.id.NavScan);
	    View navHelp	= mView.findViewById(R.id.NavHelp);
	    
	    
	    navShop.setOnClickListener(new View.OnClickListener()
		{	     
	    	@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
	    		// Each menu item dismisses the popup first, then starts its screen with a
	    		// slide-in-from-right transition.
	    		popupWindow.dismiss();
    			startActivity(new Intent(appContext, Shop.class));
    			activity.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);            		
			}
	    });
	    
	    navScanQR.setOnClickListener(new View.OnClickListener(){
        	
        	@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
        		popupWindow.dismiss();
        		startActivity(new Intent(appContext, CaptureActivity.class));
                activity.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
            }        	
        });
        
        navHelp.setOnClickListener(new View.OnClickListener(){
        	
        	@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
        		popupWindow.dismiss();
        		startActivity(new Intent(appContext, HelperActivity.class));
                activity.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
            }        	
        });
        
	    // Width comes from the popmenu_width dimension, and height wraps the menu content.
	    popupWindow		= new PopupWindow(mView,appContext.getResources().getDimensionPixelSize(R.dimen.popmenu_width),ViewGroup.LayoutParams.WRAP_CONTENT);
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());	
	    popupWindow.setFocusable(true);
	    
	}
       
	
	private void openMenuView(View parent) {
		// Shows below the anchor, shifted 10 pixels right and down by popmenu_yoff; focus and
		// outside touch are set again, and update applies them to the shown window.
		popupWindow.showAsDropDown(parent, 10, appContext.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		
	}
	
	/**
	 * Creates the fragment with the address string stored in its arguments under the key
	 * "address".
	 */
	public static MainFragment newInstance(String address) {
		MainFragment myFragment = new MainFragment();
		Bundle args = new Bundle();
		args.putString("address", address);
		myFragment.setArguments(args);
		return myFragment;
	}
	
}
