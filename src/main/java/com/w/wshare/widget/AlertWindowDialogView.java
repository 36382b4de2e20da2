/*
 * Builds a floating panel from the alert_window_dialog layout that shows the current Wi-Fi link
 * (signal, lock and encryption type, rating, fee), the session time and coin balance, a search
 * button that opens MainActivity, and a tap target that swaps the panel for the icon window. The
 * constructor caches the Wi-Fi card state, fills the time and coin text, then calls initData.
 * initData either posts the known link to handler h as message 17 or hands h to appContext.match.
 * h runs loadInfoView for 17, initData for 18 and updateTime for H_UPDATE_TIME. A runnable on h
 * first fires after one second, then every ten seconds, and asks for time refreshes while runFlag
 * is 1 and the link is connected. The link field is shared by initData, the handler, loadInfoView,
 * updateSignal and the runnable.
 */
package com.w.wshare.widget;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w.common.WFManager;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppWindowManager;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.LinkList;
import com.w.wshare.ui.MainActivity;
import com.w.wshare.ui.R;

import java.text.DecimalFormat;

/**
 * 浮动窗口View类
 * 
 */
public class AlertWindowDialogView extends LinearLayout {
    
    /** log TAG */
    private final static String TAG = null;
    
    /**
     * Source of the shared time, coin, loginUid, isCharge and link values that this panel reads on
     * each refresh.
     */
    private AppContext appContext;
    private WFManager mWFManager;
    /**
     * Card state read once in the constructor; loadInfoView uses this cached value, while
     * updateSignal reads a fresh one each call.
     */
    private int netCardState;
    
    /** view */
    private View view;
    
    /** 当前使用时间 */
    private TextView timerTxtView;
    
    /** 当前金币量 */
    private TextView coinTxtView;
    
    /** 计费提示 */
    private TextView chargeTxtView;
    /**
     * Box holding the timer text; only updateTime switches its visibility, following
     * appContext.isCharge.
     */
    private LinearLayout timerBoxView;
    
    /** 金币框 */
    private LinearLayout coinBoxView;
    
    /** 未登录提示框 */
    private LinearLayout loginBoxView;
    
    private TextView linkSSID;
    private RelativeLayout linkLevelImg;
    private LinearLayout linkLikesView;
    
    /** 时间更新开关 */
    private int runFlag = 1;
    
    /** 更新时间的消息标识 */
    private static final int H_UPDATE_TIME = 106;
    
    /** 当前显示的连接 */
    public Link link;
    
    /** 真实尺寸 */
    public static int viewWidth;
    /**
     * Both sizes are static, so each new panel overwrites them with its declared layout-param
     * width and height, which are the raw layout values rather than measured pixels.
     */
    public static int viewHeight;
    
    /**
     * The layout must be inflated before any findViewById, and initData and loadInfoView run only
     * after every view field is bound.
     */
    public AlertWindowDialogView(AppContext context) {
        super(context);
        mWFManager = new WFManager(context);
        appContext = context;
        netCardState = mWFManager.checkNetCardState();
        LayoutInflater.from(context).inflate(R.layout.alert_window_dialog, this);
        view = findViewById(R.id.AlertDialog);
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        Button search = (Button)findViewById(R.id.AlertSearch);
        
        timerBoxView = (LinearLayout) view.findViewById(R.id.TimeBox);
        timerTxtView = (TextView) view.findViewById(R.id.Timer);
        coinBoxView = (LinearLayout) view.findViewById(R.id.CoinBox);
        coinTxtView = (TextView) view.findViewById(R.id.CoinValueTxt);
        loginBoxView = (LinearLayout) view.findViewById(R.id.LoginBox);
        String timeStr = "";
        
        // appContext.time is split into hours and minutes by 60, e.g. 135 gives " 2小时15分钟" and 45
        // gives " 45分钟".
        if((appContext.time/60) > 0)
            timeStr = " "+(appContext.time/60)+"小时"+(appContext.time%60)+"分钟";
        else
            timeStr = " "+(appContext.time%60)+"分钟";
        timerTxtView.setText(timeStr);
        // The pattern "0.00" always prints two decimals, e.g. a coin value of 3.5 shows as "3.50".
        DecimalFormat df = new DecimalFormat("0.00");
        coinTxtView.setText(df.format(appContext.coin));
        
        linkSSID = (TextView) view.findViewById(R.id.LinkInfoSSID);
        linkLevelImg = (RelativeLayout) view.findViewById(R.id.LinkLevelImg);
        linkLikesView = (LinearLayout)view.findViewById(R.id.LinkLikes);
        chargeTxtView = (TextView) view.findViewById(R.id.ChargeTxtView);
        // A loginUid above 0 counts as logged in and shows the coin box; zero or below shows the
        // login prompt instead. updateTime repeats this check so later logins are picked up.
        if(appContext.loginUid>0){
            loginBoxView.setVisibility(GONE);
            coinBoxView.setVisibility(VISIBLE);
        }else{
            loginBoxView.setVisibility(VISIBLE);
            coinBoxView.setVisibility(GONE);
        }
        
        // 搜索跳转
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动app首页
                Intent intent = new Intent(appContext, MainActivity.class);
                intent.putExtra("item", "INFO");
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
        // 移除Dialog 显示图标
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog window is removed first and the icon window is then created, so the
                // tap replaces the panel with the icon.
                AppWindowManager.removeAlertDialogWindow(appContext);
                AppWindowManager.createAlertIconWindow(appContext);
            }
        });
        // initData may finish through a later message 17; the direct loadInfoView call draws the
        // panel at once, showing the analysing notice while link is still null.
        initData();
        loadInfoView();
        // Only the first tick is posted here, one second out; the runnable schedules every later
        // one itself.
        h.postDelayed(runnable, 1000);
    }
    
    /**
     * 初始化数据 
     */
    public void initData()
    {
        // 读取当前链接
        if (appContext.link != null)
        {
            // When appContext.link is null, any link already held in the field is kept.
            link = appContext.link;
        }
        
        // 没有可用连接时重新匹配当前连接
        if (link == null)
        {
            // A COMPLETED supplicant state means the device is associated, so its BSSID can be
            // matched; in any other state match gets null.
            WifiInfo wifiInfo = mWFManager.getCurrWifiInfo();
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)
            {
                String bssid = wifiInfo.getBSSID();
                // An empty, all-zero or "0" BSSID is treated as no BSSID and match gets null.
                if (StringUtil.isEmpty(bssid) || bssid.equals("00:00:00:00:00:00")
                    || bssid.equals("0"))
                {
                    // Each of the three match calls receives this panel's handler h and the Wi-Fi
                    // manager, with 0 as the last argument.
                    appContext.match(null, h, mWFManager, 0);
                }
                else
                {
                    appContext.match(bssid, h, mWFManager, 0);
                }
            }else
            {
                appContext.match(null, h, mWFManager, 0);
            }
        }else
        {
            // The known link is posted to h as message 17 instead of drawn directly, so
            // loadInfoView runs on the handler's next pass; msg.obj carries the link.
            Message msg = new Message();
            msg.what = 17;
            msg.obj = link;
            h.sendMessage(msg);
        }
    }
    
    /**
     * 刷新界面 
     */
    public void loadInfoView()
    {
        // 控制显示视图
        LinearLayout linkInfo = (LinearLayout)view.findViewById(R.id.LinkInfo);
        // The notice replaces the link info in three cases, checked in order: Wi-Fi off, no link
        // yet (analysing), or a link whose SSID is "未知" (no network in range).
        View linkEmptyNotice = view.findViewById(R.id.LinkEmptyNotice);
        TextView emptyNoticeTxt = (TextView) view.findViewById(R.id.EmptyNoticeTxt);
        // Only enabling and enabled count as Wi-Fi on; any other value shows the switched-off notice.
        if(netCardState != WifiManager.WIFI_STATE_ENABLED && netCardState != WifiManager.WIFI_STATE_ENABLING){
            linkInfo.setVisibility(GONE);
            linkEmptyNotice.setVisibility(VISIBLE);
            emptyNoticeTxt.setText("当前WIFI开关已关闭，无法连接网络");
        }else{
            if(link == null)
            {
                linkInfo.setVisibility(GONE);
                linkEmptyNotice.setVisibility(VISIBLE);
                emptyNoticeTxt.setText("正在分析，请稍候 ...");
            }else if(link.getSSID().equals("未知"))
            {
                linkInfo.setVisibility(GONE);
                linkEmptyNotice.setVisibility(VISIBLE);
                emptyNoticeTxt.setText("所在的区域检查不到无线网络");
            }else
            {
                linkInfo.setVisibility(VISIBLE);
                linkEmptyNotice.setVisibility(GONE);
            }
        }
        
        // 定义View组件
        ImageView linkConnStatusBar = (ImageView) view.findViewById(R.id.LinkConnStatus);
        TextView linkSignalTxtView = (TextView) view.findViewById(R.id.LinkSignalTxt);
        LinearLayout lockBoxView = (LinearLayout)view.findViewById(R.id.LockBox);
        ImageView linkLockView = (ImageView) view.findViewById(R.id.LinkLock);
        ImageView linkKeyView = (ImageView) view.findViewById(R.id.LinkKey);
        ImageView linkAuthView = (ImageView) view.findViewById(R.id.LinkAuth);
        TextView linkStatusTxtView = (TextView) view.findViewById(R.id.LinkStatusTxt);
        TextView linkEncryptView = (TextView) view.findViewById(R.id.LinkCapabilities);
        TextView typeTxtView = (TextView) view.findViewById(R.id.LinkTypeTxt);
        LinearLayout linkLikesView = (LinearLayout)view.findViewById(R.id.LinkLikes);
        LinearLayout feeView = (LinearLayout) view.findViewById(R.id.LinkFeeBox);
        TextView feeValueView = (TextView) view.findViewById(R.id.LinkFeeValue);
        
        // A null link is replaced by a blank Link, and stored in the field, so the getter calls
        // below have an object to read.
        if(link == null) link = new Link();
        int type = link.getType();
        int level;
        // Level 200 selects the no-signal image; otherwise calculateSignalLevel with 4 levels
        // gives 0 to 3.
        if ("未知".equals(link.getSSID())){
            level = 200;    // 没有信号，显示信号0级别图片
        }else{
            level = WifiManager.calculateSignalLevel(link.getLevel(), 4);
        }
        linkLevelImg.getBackground().setLevel(level);
        // The text index is 4 for an unknown SSID and 0 to 3 otherwise, so LinkList.signalTxt
        // needs at least five entries.
        linkSignalTxtView.setText("未知".equals(link.getSSID()) ? LinkList.signalTxt[4] : LinkList.signalTxt[level]);
        // Only an auth value of exactly 1 shows the auth badge.
        if (link.getAuth()==1){
            linkAuthView.setVisibility(VISIBLE);
        }else{
            linkAuthView.setVisibility(GONE);
        }
        // A connected link hides the connect status bar and is labelled as the current connection;
        // otherwise the bar shows and it is labelled as a recommended, unconnected link.
        if(link.getLinkStatus())
        {
            linkConnStatusBar.setVisibility(GONE);
            linkStatusTxtView.setText("当前连接（已连接）");
        }else{
            linkConnStatusBar.setVisibility(VISIBLE);
            linkStatusTxtView.setText("推荐连接（未连接）");
        }
        // 控制组件显示
        linkSSID.setText(link.getSSID());
        // The lock image level is the type value itself (0, 1 or 2).
        linkLockView.setImageLevel(type);
        linkEncryptView.setText(link.getEncrypt());
        
        // 加密类型与密码控制显示
        switch (type) {
        // Open network: encryption text and fee hidden, key icon shown, lock box made INVISIBLE
        // (keeps its space, unlike GONE), rating shown. Any type other than 0, 1 or 2 leaves these
        // views as they were.
        case 0:
            linkEncryptView.setVisibility(GONE);
            typeTxtView.setText(R.string.net_type_txt_nopasswd);
            linkKeyView.setVisibility(VISIBLE);
            linkKeyView.setImageResource(R.drawable.list_icon_key);
            lockBoxView.setVisibility(View.INVISIBLE);
            
            linkLockView.setVisibility(GONE);
            feeView.setVisibility(GONE);
            linkLikesView.setVisibility(VISIBLE);
            updateRating(link.getLike());
            break;
        // Shared network: encryption, key, lock, fee and rating are all shown.
        case 1:
            linkEncryptView.setVisibility(VISIBLE);
            typeTxtView.setText(R.string.net_type_txt_share);
            linkKeyView.setVisibility(VISIBLE);
            linkKeyView.setImageResource(R.drawable.list_icon_key);
            lockBoxView.setVisibility(VISIBLE);
            
            linkLockView.setVisibility(VISIBLE);
            feeView.setVisibility(VISIBLE);
            // Concatenating with "" passes a String; setText with a bare int would look the number
            // up as a resource id.
            feeValueView.setText(link.getFee()+"");
            linkLikesView.setVisibility(VISIBLE);
            updateRating(link.getLike());
            break;
        // Protected network: encryption and lock shown, while key, fee and rating are hidden.
        case 2:
            linkEncryptView.setVisibility(VISIBLE);
            typeTxtView.setText(R.string.net_type_txt_protect);
            linkKeyView.setVisibility(GONE);
            lockBoxView.setVisibility(VISIBLE);
            
            linkLockView.setVisibility(VISIBLE);
            feeView.setVisibility(GONE);
            linkLikesView.setVisibility(GONE);
            break;
        }
        
        
    }
    
    
    /**
     * 加载并更新评分控件
     * @param rating
     *      评分标准
     */
    public void updateRating(int rating) {
        // 循环控制评分控件显示
        linkLikesView.removeAllViews();
        // Always draws five stars, the first `rating` full, e.g. 3 gives three full and two empty;
        // 0 or less gives all empty, 5 or more all full. removeAllViews runs first so repeated
        // calls do not stack stars.
        for (int i = 0; i < 5; i++) {
            ImageView likeView = new ImageView(appContext);
            if (i < rating) {
                likeView.setImageResource(R.drawable.tmall_icon_rating_full);
            } else {
                likeView.setImageResource(R.drawable.tmall_icon_rating_empty);
            }
            linkLikesView.addView(likeView);
        }
    }
    
    /**
     * 跟随信号更新Icon显示
     */
    public void updateSignal()
    {
        // Level 200 (no signal) stays unless Wi-Fi is on and a link exists; the local netCardState
        // shadows the field, so the cached value is not changed.
        int level = 200;
        int netCardState = mWFManager.checkNetCardState();
        if(netCardState == WifiManager.WIFI_STATE_ENABLED || netCardState == WifiManager.WIFI_STATE_ENABLING){
            if(link != null){
                level = WifiManager.calculateSignalLevel(link.getLevel(), 4);
            }
        }
        linkLevelImg.getBackground().setLevel(level);
    }
    
    /**
     * 刷新当前显示的时间
     */
    private void updateTime()
    {
        String timeStr = "";
        // Uses the same hour and minute formatting as the constructor, then refreshes the coin,
        // login and charge views from appContext.
        if((appContext.time/60) > 0)
            timeStr = " "+(appContext.time/60)+"小时"+(appContext.time%60)+"分钟";
        else
            timeStr = " "+(appContext.time%60)+"分钟";
        timerTxtView.setText(timeStr);
        DecimalFormat df = new DecimalFormat("0.00");
        coinTxtView.setText(df.format(appContext.coin));
        if(appContext.loginUid>0){
            loginBoxView.setVisibility(GONE);
            coinBoxView.setVisibility(VISIBLE);
        }else{
            loginBoxView.setVisibility(VISIBLE);
            coinBoxView.setVisibility(GONE);
        }
        // 根据连接判定显示
        if(appContext.isCharge){
            chargeTxtView.setVisibility(VISIBLE);
            timerBoxView.setVisibility(VISIBLE);
        }else{
            chargeTxtView.setVisibility(GONE);
            timerBoxView.setVisibility(GONE);
        }
    }
    
    /**
     * 显示页面更新Handler
     */
    public Handler h = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 17 shows an analysis result, 18 reruns initData, and H_UPDATE_TIME refreshes the
            // time; any other what value is ignored.
            switch (msg.what) {
            case 17: // 分析完毕显示
            {
                // A message 17 with a null obj redraws with the link already held.
                if(msg.obj != null)
                    link = (Link) msg.obj;
                loadInfoView();
            }
                break;
            case 18: // 重新分析
            {
                initData();
            }
                break;
            case H_UPDATE_TIME:
            {
                // 更新当前登录时间
                updateTime();
            }
                break;
            }
        }
    };
    
    /** 计时器、 更新时间 */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // 每10秒调用
            if(runFlag == 1 && link.getLinkStatus()){
                Message msg = new Message();
                msg.what = H_UPDATE_TIME;
                msg.arg1 = 0; // 无意义
                h.sendMessage(msg);
            }
            // Reposts itself on every run, whatever the flags, until the panel leaves the window.
            h.postDelayed(this, 10000);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending runnable ends the self-reposting loop once the panel is detached.
        h.removeCallbacks(runnable);
    }
}
