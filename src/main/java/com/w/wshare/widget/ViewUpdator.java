/*
 * Downloads an update package over HTTP on a background thread into a download_cache folder on
 * external storage, then opens the system installer only if the package is signed like the running
 * app. update() shows a horizontal progress dialog and starts the worker. The worker reports
 * through sendMsg to uHandler, which runs on the main looper: 0 sets the maximum, 1 updates the
 * percent, and 2 installs the file at msg.obj. fileSize and downLoadFileSize are written by the
 * worker and read by the handler.
 */
package com.w.wshare.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * app更新控件类，可根据业务需要自行修改。
 * 
 */
public class ViewUpdator extends View
{
    
    /**
     * 日志 TAG
     */
    protected static final String TAG = null;
    
    /**
     * 更新进度条
     */
    private ProgressDialog mpDialog;
    
    /**
     * 文件大小
     */
    private int fileSize;
    
    /**
     * 已下载文件大小
     */
    private int downLoadFileSize;
    
    /** 当前Activity */
    private Activity activity;
    
    /**
     * The activity supplies the dialog's context, the package manager and the installer launch.
     */
    public ViewUpdator(Activity context)
    {
        super(context);
        activity = context;
    }
    
    /**
     * 回调——更新进度条
     */
    private final Handler uHandler = new Handler(Looper.getMainLooper())
    {
        // Bound to the main looper, so progress changes reach the dialog on the UI thread even
        // though they come from the worker.
        public void handleMessage(Message msg)
        {
            if (!Thread.currentThread().isInterrupted())
            {
                Log.i("msg what", String.valueOf(msg.what));
                switch (msg.what)
                {
                // Code 0 is sent once before the first read; the maximum is 100 because code 1
                // reports a percent.
                case 0:
                    mpDialog.setMax(100);
                    break;
                case 1:
                    // Integer percent: 512000 of 2048000 bytes gives 25. A reply without a
                    // length (-1) gives no percent, and the bar stays as it is.
                    if (fileSize > 0)
                    {
                        int result = (int) (downLoadFileSize * 100L / fileSize);
                        mpDialog.setProgress(result);
                    }
                    break;
                // msg.obj holds the apk path; the install check runs before the dialog is
                // dismissed.
                case 2:
                    mpDialog.setMessage("新版本下载完成，现在进行安装...");
                    installApk((String) msg.obj);
                    mpDialog.cancel();
                    break;
                case -1:
                    // Code -1 reads its text from the message's Bundle under the key "error".
                    String error = msg.getData().getString("error");
                    mpDialog.setMessage(error);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * 执行更新操作
     */
    public void update()
    {
        // mkdir creates only the last folder, under the external storage root.
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        final String downloadPath = sdcard + "/download_cache";
        File file = new File(downloadPath);
        if (!file.exists())
        {// 如果文件夹不存在，则生成路径
            file.mkdir();
        }
        mpDialog = new ProgressDialog(activity);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mpDialog.setTitle("更新数据包");
        mpDialog.setMessage("正在下载中，请稍后");
        mpDialog.setIndeterminate(false);
        mpDialog.setCancelable(true);
        mpDialog.setProgress(0);
        mpDialog.incrementProgressBy(1);
        // This later call overrides the earlier setCancelable(true), so the dialog cannot be
        // dismissed with back.
        mpDialog.setCancelable(false);
        mpDialog.setCanceledOnTouchOutside(false);// 设置单击对话框外部不能取消
        mpDialog.show();
        Log.e("downloadPath", downloadPath);
        new Thread()
        {
            @Override
            public void run()
            {
                // "portal" is used when the package lookup fails; otherwise the app's channel
                // meta-data value goes into the query.
                String channel = "portal";
                try {
                    ApplicationInfo appInfo = activity.getPackageManager()  
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                        channel=appInfo.metaData.getString("UMENG_CHANNEL");
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                String nowPath = "http://m.download-host.example/download/api/?c="+channel;
                try
                {
                    URL url = new URL(nowPath);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    InputStream in = con.getInputStream();
                    // Read after the stream opens; a reply without a length reports -1.
                    fileSize = con.getContentLength();
                    File downloadFile = new File(downloadPath + "/wshare." + "2.05.apk");
                    FileOutputStream out = new FileOutputStream(
                            downloadFile);
                    byte[] bytes = new byte[1024];
                    int c;
                    downLoadFileSize = 0;
                    sendMsg(0, "");
                    // Reads in 1024-byte chunks and sends one progress message per chunk, e.g. a
                    // 2048000-byte file gives 2000 messages.
                    while ((c = in.read(bytes)) != -1)
                    {
                        out.write(bytes, 0, c);
                        downLoadFileSize += c;
                        sendMsg(1, "");// 不断发送更新ProgressDialog的进度条
                    }
                    in.close();
                    out.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Code 2 is sent even after a failed download; installApk's signature check then
                // rejects a missing or unreadable file.
                sendMsg(2, downloadPath + "/wshare." + "2.05" + ".apk");
                mpDialog.cancel();
            }
        }.start();
    }
    
    /**
     * 通过Message传递数据
     * 
     * @param flag
     *            —— 标志
     * @param filename
     *            —— 文件名
     */
    private void sendMsg(int flag, String filename)
    {
        // The code goes in what and the path in obj; progress messages carry an empty string.
        Message msg = new Message();
        msg.what = flag;
        msg.obj = filename;
        uHandler.sendMessage(msg);
    }
    
    // 下载后安装apk文件
    private void installApk(String filename)
    {
        File file = new File(filename);
        // An unreadable archive or a signature mismatch deletes the file and returns without
        // starting the installer.
        if (!hasSameSignature(filename))
        {
            file.delete();
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        // A file Uri with the package-archive MIME type lets ACTION_VIEW open the system
        // installer.
        intent.setDataAndType(Uri.fromFile(file), type);
        activity.startActivity(intent);
        Log.e("success", "the end");
        try
        {
            Log.i("version", String.valueOf(activity.getPackageManager()
                    .getPackageInfo("com.ha.minifetion", 0)));
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    // 校验下载的apk与当前应用使用相同的签名
    private boolean hasSameSignature(String filename)
    {
        PackageManager pm = activity.getPackageManager();
        // GET_SIGNATURES has the archive's certificates parsed; a null result or no signatures
        // counts as a mismatch.
        PackageInfo archive = pm.getPackageArchiveInfo(filename, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0)
        {
            return false;
        }
        try
        {
            PackageInfo own = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0)
            {
                return false;
            }
            // Compared as sets, so order and duplicates do not matter, but both sides need the
            // same certificates, e.g. {A} against {A, B} is false.
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
}
