/*
 * Shows an upgrade prompt built from the AppUpdate passed in the intent, and can download, check
 * and install the new APK. In forced mode the cancel icon is hidden, and leaving the screen exits
 * the whole app through AppManager. Tapping update first gets storage permission on API 23 and
 * above, then switches to the progress layout. It then streams the APK to AppConfig.SAVEFILENAME
 * on a worker from AppContext.mPool, and progress reaches the UI thread as what-1 messages to
 * mHandler. Once a message carries 100, install is enabled. Install checks that the file exists
 * and that its package name matches this app before handing it to the system installer. Cancel or
 * back after the download starts sets the volatile interceptFlag to stop the worker's loop and
 * deletes the file.
 */
package com.zenvito.servicecentre.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.AppUpdate;
import com.zenvito.servicecentre.AppConfig;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppLog;
import com.zenvito.servicecentre.AppManager;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BasicActivity;
import com.zenvito.servicecentre.utils.MPermissionUtils;
import com.zenvito.servicecentre.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件升级确认
 */
public class Update extends BasicActivity implements View.OnClickListener {

    private TextView mTvVersionCode; //升级版本名称
    private TextView mTvUpdateContent; //更新内容
    private TextView mTvRate, mTvPercent;
    private Button mBtUpdate, mBtInstall;
    private ImageView mIvCancel; //取消更新
    private RelativeLayout mRlprogress;
    private ProgressBar progressbar;
    /**
     * Filled in by the download worker from at most the first three characters of
     * Build.VERSION.RELEASE, for example "7.1.1" becomes "7.1" before Tools.parse.
     */
    private double version;

    /**
     * Same value as the what code that download passes to sendMsg and that mHandler matches as a
     * literal 1.
     */
    private final static int DOWN_UPDATE = 1;//正在下载
    private AppUpdate result;
    private boolean isForce;
    /**
     * Copied from isForce in Init, and read later by nextOrExit to choose between finishing this
     * screen and exiting the app.
     */
    private boolean forceMode;
    /**
     * Written on the UI thread by deleteFile and read on each pass of the worker's read loop, so
     * volatile makes the change visible to that thread.
     */
    private volatile boolean interceptFlag = false;
    /**
     * Set only by changeLayoutToDnldBtn; cancel and back delete the APK file only when it is true.
     */
    private boolean isDnldLayout; //是否为点击后，下载文件的布局
    private Uri fileUri;//安卓7.0适配
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);
        // This AppContext flag is set as soon as the screen is created, before the user has chosen
        // anything.
        AppContext.isCancleUpdate = true;
        Init();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void Init() {
        mTvVersionCode = (TextView) findViewById(R.id.tv_update_code);
        mTvUpdateContent = (TextView) findViewById(R.id.tv_update_context);
        mBtUpdate = (Button) findViewById(R.id.bt_update_immediately);
        mBtInstall = (Button) findViewById(R.id.bt_intall_immediately);
        mIvCancel = (ImageView) findViewById(R.id.iv_cancel);
        mRlprogress = (RelativeLayout) findViewById(R.id.layout_progress);
        progressbar = (ProgressBar) findViewById(R.id.pb_update_down_load_progress);
        mTvRate = (TextView) findViewById(R.id.tv_update_file_size);
        mTvPercent = (TextView) findViewById(R.id.tv_update_percentage);

        mBtUpdate.setOnClickListener(this);
        mBtInstall.setOnClickListener(this);
        mIvCancel.setOnClickListener(this);
        // Must not be null, because forceUpdate and optionalUpdate both read versionCode and
        // content from it.
        result = (AppUpdate) getIntent().getSerializableExtra("result");
        isForce = getIntent().getBooleanExtra("isForce", false);

        if (isForce) {
            //强制更新
            forceMode = true;
            forceUpdate();
        } else {
            //非强制更新
            forceMode = false;
            optionalUpdate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //立即更新
            case R.id.bt_update_immediately:
                AppContext.setFirstStart(this, false);
                //动态申请权限（>=6.0版本），低于6.0版本直接下载
                if (Build.VERSION.SDK_INT >= 23) {
                    // Request code 1; the answer comes back through onRequestPermissionsResult,
                    // which passes it to MPermissionUtils so that one of the listener's methods
                    // runs.
                    MPermissionUtils.requestPermissionsResult(Update.this, 1, new String[]{Manifest
                                    .permission.READ_EXTERNAL_STORAGE},
                            new MPermissionUtils.OnPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    //申请权限下载
                                    download();
                                    //更改背景布局
                                    changeLayoutToDnldBtn();
                                }

                                @Override
                                public void onPermissionDenied() {
                                    Tools.showNotify(Update.this, "SD卡未授权");
                                }
                            });
                } else {
                    // Below API 23, permissions are granted at install time, so the download
                    // starts at once.
                    download();
                    changeLayoutToDnldBtn();
                }
                break;
            //安装包
            case R.id.bt_intall_immediately:
                // Both checks must pass before the installer is launched; checkFile also shows its
                // own notice, so a missing file produces two messages before the screen finishes.
                if (checkFile(AppConfig.SAVEFILENAME)) {
                    if (checkPagakgeName(AppConfig.SAVEFILENAME)) {
                        installApk();
                    } else {
                        deleteFile();
                        Tools.showNotify(this, "升级包校验失败，请重新升级下载安装");
                        mBtInstall.setEnabled(false);
                        finish();
                    }
                } else {
                    Tools.showNotify(this, "升级包被恶意软件删除，请重新升级下载安装");
                    mBtInstall.setEnabled(false);
                    finish();
                }
                break;
            //取消删除文件
            case R.id.iv_cancel:
                // Before the download layout is shown, no file has been written, so cancelling
                // only leaves the screen.
                if (isDnldLayout) {
                    deleteFile();
                }
                nextOrExit();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 安装程序
     */
    private void installApk() {
        // Logs the user out before the installer is started, even if the file check below then
        // fails.
        AppContext.logout(this);
        File apkfiles = new File(AppConfig.SAVEFILENAME);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            //如果SDK版本大于等于7.0，通过FileProvider 获取相应地uri
            fileUri = FileProvider.getUriForFile(this, "com.zenvito.servicecentre.fileprovider", apkfiles);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(apkfiles);
        }

        // If the file is gone, nothing is launched and the screen stays open.
        if (apkfiles.exists()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            startActivity(intent);
            finish();
            // After the installer starts, every activity tracked by AppManager is closed as well.
            AppManager.getInstance().exit();
        }
    }

    private void forceUpdate() {
        AppLog.info("强制更新。。。。。。。");
        mTvVersionCode.setText(getString(R.string.update_code, result.versionCode));
        mTvUpdateContent.setText(result.content);
        // With the cancel icon hidden, the back key is the only way out, and in forced mode it
        // exits the app.
        mIvCancel.setVisibility(View.GONE);
    }

    private void optionalUpdate() {
        mTvVersionCode.setText(getString(R.string.update_code, result.versionCode));
        mTvUpdateContent.setText(result.content);
        mIvCancel.setVisibility(View.VISIBLE);
    }

    /**
     * 改变布局为文件下载布局
      */
    private void changeLayoutToDnldBtn() {
        isDnldLayout=true;
        mTvUpdateContent.setVisibility(View.GONE);
        mBtUpdate.setVisibility(View.GONE);
        mRlprogress.setVisibility(View.VISIBLE);
        mBtInstall.setVisibility(View.VISIBLE);
        // The button is shown but stays disabled until mHandler receives a progress of 100.
        mBtInstall.setEnabled(false);
    }

    private void download() {
        //把下载的任务添加到线程池中执行
        AppContext.mPool.execute(new Thread() {
            @Override
            public void run() {
                // Clears the whole save directory first, so an APK left from an earlier run is
                // never mixed with this download.
                File file = new File(AppConfig.SAVEPATH);
                if (file.exists()) {
                    Tools.deleteDir(file);
                }
                HttpURLConnection conn = null;
                URL url;
                int length = 0;
                InputStream inputStream = null;
                FileOutputStream out = null;
                try {
                    url = new URL(result.filePath);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // Returns -1 when the server sends no length, which leads to the end-of-stream
                    // branch below.
                    length = conn.getContentLength();
                    AppLog.info("apk size:" + length);
                    // Size in megabytes to two decimals, for example 5,242,880 bytes gives "5.00".
                    final String totalLen = String.format("%.2f", length / (1024 * 1024.0D));
                    inputStream = conn.getInputStream();
                    version = Tools.parse(Build.VERSION.RELEASE.substring(0, Math.min(3, Build.VERSION.RELEASE.length())));
                    out = new FileOutputStream(createFile());
                    byte[] buf = new byte[1024];
                    int numread;
                    int cont = 0;
                    // Ends on interceptFlag, on end of stream, or when the byte count reaches the
                    // announced length.
                    while (!interceptFlag) {
                        numread = inputStream.read(buf);
                        // The stream's end: the whole file when no length was given, else cut short.
                        if (numread == -1) {
                            if (length > 0) {
                                throw new IOException("Download ended at " + cont + " of " + length + " bytes");
                            }
                            sendMsg(mHandler, 1, String.format("%.2f", cont / (1024 * 1024.0D)) + "M", 100);
                            break;
                        }
                        cont += numread;
                        //计算百分百
                        int progress = (int) (((float) cont / length) * 100);
                        final String currLength = String.format("%.2f", cont / (1024 * 1024.0D));
                        // Progress is posted once for each read of at most 1024 bytes, before that
                        // chunk is written to the file.
                        sendMsg(mHandler, 1, currLength + "M/" + totalLen + "M", progress);
                        out.write(buf, 0, numread);
                        // Reaching the exact length sends 100, which enables the install button in
                        // mHandler.
                        if (cont == length) {
                            sendMsg(mHandler, 1, totalLen + "M/" + totalLen + "M", 100);
                            break;
                        }
                    }
                    out.flush();
                    inputStream.close();
                    out.close();
                } catch (Exception e) {
                    try {
                        if (inputStream != null) inputStream.close();
                        if (out != null) out.close();
                    } catch (IOException ex) {
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Tools.showNotify(Update.this, getString(R.string.network_request_error));
                        }
                    });
                }
            }
        });
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled on
     * the main looper where views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressbar.setProgress(msg.arg1);
                    // Used when a message carries no text.
                    String content = "0M/0M";
                    if (msg.obj != null) {
                        content = (String) msg.obj;
                    }
                    mTvRate.setText(content);
                    mTvPercent.setText(msg.arg1 + "%");
                    // Only a progress of exactly 100 enables the install button and gives it its
                    // new background and text colour.
                    if (msg.arg1 == 100) {
                        //把安装按钮的状态改变，使之可以安装
                        mBtInstall.setEnabled(true);
                        mBtInstall.setBackgroundResource(R.drawable.selector_trans_to_trans_stroke_red);
                        mBtInstall.setTextColor(getResources().getColor(R.color._4886FF));
                    }
                    break;
            }
        }
    };

    /**
     * Only the directory is created; FileOutputStream creates the APK file itself at
     * AppConfig.SAVEFILENAME.
     */
    private File createFile() {
        File file = new File(AppConfig.SAVEPATH);
        if (!file.exists())
            file.mkdirs();
        File apkFile = new File(AppConfig.SAVEFILENAME);
        return apkFile;
    }

    /**
     * Puts the code in what, the display text in obj and the percentage in arg1, which are the
     * three fields mHandler reads.
     */
    private void sendMsg(Handler handler, int codeid, Object codeobj, int argcode) {
        Message msg = new Message();
        msg.what = codeid;
        msg.obj = codeobj;
        msg.arg1 = argcode;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            // Back does the same as the cancel icon, and returning true stops the default back
            // handling from also running.
            case KeyEvent.KEYCODE_BACK:
                if (isDnldLayout) {
                    deleteFile();
                }
                nextOrExit();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    public boolean checkFile(String aPath) {
        File aFile = new File(aPath);
        // Shows its own notice when the file is missing, on top of whatever the caller shows.
        if (aFile != null && aFile.exists()) {
            return true;
        } else {
            Tools.showNotify(this, "安装包已被恶意软件删除");
            return false;
        }
    }


    public boolean checkPagakgeName(String srcNewFile) {
        boolean checkFlag = false;
        // Reads the package info from the APK file without installing it; an unreadable file gives
        // null, and the check fails.
        PackageInfo sourceInfo = getPackageManager().getPackageArchiveInfo(srcNewFile, PackageManager.GET_ACTIVITIES);
        if (sourceInfo != null) {
            AppLog.info("down load package name" + sourceInfo.packageName);
            AppLog.info("local package name" + getPackageName());
            // The downloaded package must have exactly this app's package name.
            checkFlag = TextUtils.equals(getPackageName(), sourceInfo.packageName);
        }
        return checkFlag;
    }

    private void deleteFile() {
        // 停止下载循环
        interceptFlag = true;
        // Removes only the APK file; the save directory is left in place.
        File file = new File(AppConfig.SAVEFILENAME);
        if (file.exists()) {
            file.delete();
        }
    }

    //按钮后续操作，或退出
    private void nextOrExit() {
        // In forced mode, leaving means exiting every activity in AppManager, not just this
        // screen.
        if (forceMode) {
            AppManager.getInstance().exit();
            finish();
        } else {
            finish();
        }
    }
}
