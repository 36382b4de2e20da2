/*
 * A Button that, after its normal drawing, overlays the icon_unread bitmap at half the width plus
 * 3 and 15 pixels down whenever the app-wide AppContext.noticeCount is above zero. setNoticeCount
 * only stores a per-button count, which onDraw does not read.
 */
package com.w.wshare.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.w.wshare.AppContext;
import com.w.wshare.ui.R;

/**
 * 自定义带通知Button 控件类
 * 
 */
public class ViewNoticeButton extends Button {
    
    /** 日志TAG */
    private final static String TAG = null;
    
    /** 记录当前通知数 */
    public int noticeCount=0;
    
    public ViewNoticeButton(Context context) {
        super(context);
    }
    
    public ViewNoticeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ViewNoticeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setNoticeCount(int noticeCount){
        this.noticeCount=noticeCount;
    }
    
    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Paint p = new Paint();
        if(AppContext.noticeCount > 0)
        {
            // The bitmap is decoded from resources on every draw pass while the count is positive.
            Bitmap iconNotice = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_unread);//获取资源
            canvas.drawBitmap(iconNotice, this.getWidth()/2+3, 15, p);
        }
    }
}
