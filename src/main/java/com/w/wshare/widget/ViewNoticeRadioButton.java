/*
 * A RadioButton that, after its normal drawing, overlays the unread_dot bitmap at half the width
 * plus 10 and 5 pixels down whenever the app-wide AppContext.noticeCount is above zero.
 * setNoticeCount only stores a per-button count, which onDraw does not read.
 */
package com.w.wshare.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.w.wshare.AppContext;
import com.w.wshare.ui.R;

/**
 * 自定义带通知Radio 控件类
 * 
 */
public class ViewNoticeRadioButton extends RadioButton {
    
    /** 日志TAG */
    private final static String TAG = null;
    
    /** 记录当前通知数 */
    public int noticeCount=0; 
    
    public ViewNoticeRadioButton(Context context) {
        super(context);
    }
    
    public ViewNoticeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ViewNoticeRadioButton(Context context, AttributeSet attrs, int defStyle) {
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
            // The dot is decoded from resources on each draw pass while the count stays positive.
            Bitmap iconNotice = BitmapFactory.decodeResource(this.getResources(), R.drawable.unread_dot);//获取资源
            canvas.drawBitmap(iconNotice, this.getWidth()/2+10, 5, p);
        }
    }
}
