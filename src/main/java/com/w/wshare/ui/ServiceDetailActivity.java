/*
 * Shows a web page in a WebView under a title, both taken from the starting intent's "url" and
 * "title" extras. Each load, including every link the page follows, goes through loadurl, which
 * shows a spinner dialog that the chrome client hides once progress reaches 100. The bar's back
 * button and the hardware back key both bring Shop to the front and finish this activity, while
 * the buy button only opens a notice dialog.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class ServiceDetailActivity extends Activity
{

	private WebView webView;
	private Button goBackBar;
	private Button buySwitch;
	private Button barBtTool;
	private TextView title;
	private UIDialog dialog;

	private ProgressDialog pd;
	/**
	 * Created with the activity on the main thread, so it shows and hides pd there: message 0
	 * shows the dialog, message 1 hides and dismisses it. pd is only assigned in init, and both
	 * senders of these messages run after init.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch (msg.what) {
					case 0:
						pd.show();//显示进度对话框
						break;
					case 1:
						pd.hide();//隐藏进度对话框
						pd.dismiss();//对话框消失
						break;
				}
			}
			super.handleMessage(msg);
		}

	};

    /**Called when the activity is first created * */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_detail);
        dialog = new UIDialog(this, R.style.Dialog, 1);
        Intent intent =  this.getIntent();
        final String url =  intent.getStringExtra("url");
        String webTitle =  intent.getStringExtra("title");
        title = (TextView) findViewById(R.id.TitleText);
        goBackBar = (Button) findViewById(R.id.NavGoBack);
        barBtTool = (Button) findViewById(R.id.BtTool);
        buySwitch = (Button) findViewById(R.id.BuySwitch);
        this.title.setText(webTitle);
        goBackBar.setOnClickListener(new View.OnClickListener(){

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

                Intent intent = new Intent(ServiceDetailActivity.this,Shop.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	overridePendingTransition(R.anim.window_in_from_left,R.anim.window_out_to_right);
                startActivity(intent);
                ServiceDetailActivity.this.finish();
			}

        });

        buySwitch.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				dialog.noticeDialog("云商城稍后开放，敬请期待。", "");
				dialog.show();
			}

        });

        // init must run before loadurl: it assigns webView and pd, and loadurl is handed webView
        // at call time, so calling it earlier would pass a null view to the posted loadUrl.
        this.init();

        this.loadurl(webView,url);
    }

    public void init(){
        webView = (WebView) findViewById(R.id.WebView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from navigating by itself; the link is loaded
				// through loadurl instead so the spinner shows for it too.
				ServiceDetailActivity.this.loadurl(view,url);
				return true;
			}

		});

		webView.setWebChromeClient(new WebChromeClient(){
				//页面加载完成后关闭进度对话框
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Only full progress closes the dialog; values below 100 just go on to the
					// superclass.
					if(newProgress==100){
						handler.sendEmptyMessage(1);
					}
				super.onProgressChanged(view, newProgress);
			}
		});
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
    }

    /**
     * Each call posts message 0 (show the dialog) before it requests the url through the handler,
     * on the main thread, where the WebView must be called.
     */
    public void loadurl(final WebView view, final String url){
        // The thread only queues work: the show message and the load runnable go to the same
        // handler in that order, so the dialog is shown before loadUrl runs.
        new Thread()
        {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.loadUrl(url);
					}
				});
			}
        }.start();
	}

    @Override
    protected void onResume()
    {
	super.onResume();
    	// Page tracking uses the fixed name "ServiceDetail", and onPause ends the same name.
    	MobclickAgent.onPageStart("ServiceDetail");
	MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
	super.onPause();
    	MobclickAgent.onPageEnd("ServiceDetail");
	MobclickAgent.onPause(this);
    }

    @SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;

		// MENU and BACK both leave the result false; BACK does the same navigation as the bar's
		// back button, and any other key falls to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
            Intent intent = new Intent(ServiceDetailActivity.this,Shop.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	overridePendingTransition(R.anim.window_in_from_left,R.anim.window_out_to_right);
            startActivity(intent);
            ServiceDetailActivity.this.finish();

			break;
		default:
			back =  super.onKeyDown(keyCode, event);
			break;
		}
		return back;
	}

}
