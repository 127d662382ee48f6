/*
 * Splash screen that prepares the app and then hands off to login or the main navigation. On
 * create it goes full screen, registers with AppManager and fills in the device ID and display
 * size when they are not yet stored. It also creates the app's storage folders when external
 * storage is mounted. Each resume logs analytics and schedules the hand-off for 500 ms later, and
 * pause cancels it. The hand-off follows a link's data when one launched the app, and otherwise
 * the login status. It then finishes the splash.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.zenvito.servicecentre.A;
import com.zenvito.servicecentre.AppConfig;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppManager;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BasicActivity;
import com.zenvito.servicecentre.ui.login.UILogin;
import com.zenvito.servicecentre.utils.GenerateDeviceUniqueID;
import com.zenvito.servicecentre.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UIAppStart extends BasicActivity {
	private final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.background);//窗口背景
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置窗口为全屏
		setContentView(R.layout.start);
		AppManager.getInstance().putActivity(this);
		AppContext.isFirstIn=true;//一开始start页面的出现时登录验证的标志设置为true
		initDevUniqueID();// 生成设备唯一ID
		// When storage is not mounted, only a toast is shown and no folders are made.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Tools.showToast(this, getString(R.string.sdcard_tips));
		}else{// 创建文件路劲,文件夹
			String[] folderPath = {
					AppConfig.SDCARD_FOLDER,//根目录
					AppConfig.RAISE_LIMIT_PIC_FOLDER,
					AppConfig.CCPB_CACHE_FOLDER,
					AppConfig.CACHE_FOLDER,
					AppConfig.SAVEPATH,
					AppConfig.PIC_FOLDER,
			};
			for(String path:folderPath){createDirs(path);}
		}
	}

	private void redirectTo() {
		//获取从网页获取下载超链接跳转进来的登录到主页
		Intent in = getIntent();
		Uri uri = in.getData();
		// A launch from a web link carries data: logged-in users are marked as coming from the
		// browser, and others go to login.
		if(uri!=null){
			if(AppContext.isLoginStatus()){
					AppContext.isFromBrowser="YES";
					uri.getQueryParameter("typeId");
					String customerNo = uri.getQueryParameter("customerNo");
					// UINavi opens only when the link's customerNo matches neither the stored
					// customer number nor the user name. A link without customerNo gives null,
					// which matches neither, so UINavi opens. A matching link starts nothing, and
					// the splash just finishes.
					if(!AppContext.getCustomerNo().equals(customerNo) && !AppContext.getUserName().equals(customerNo)){
						startActivity(new Intent(this, UINavi.class));
					}
			}else{
				startActivity(new Intent(this, UILogin.class));
			}
		}else{
			A.e("UIAppStart====isLoginStatus+"+AppContext.isLoginStatus());
			// Any exception from the status check or the start falls back to UINavi.
			try{
				if(AppContext.isLoginStatus()){
					startActivity(new Intent(this, UINavi.class));
				}else{
					startActivity(new Intent(this, UILogin.class));
				}
			}catch(Exception e){
				startActivity(new Intent(this, UINavi.class));
				e.printStackTrace();
			}
		}
		// Runs in every branch, so the splash never stays on the back stack behind the next
		// screen.
		finish();
	}

    private void initDevUniqueID() {
		String UniqueID = AppContext.getDevUniqueID();
		// A new ID is made only while none is stored. A failure is logged and leaves it empty, so
		// the next launch tries again.
		if ("".equals(UniqueID)) {
			GenerateDeviceUniqueID uid;
			try {
				uid = new GenerateDeviceUniqueID();
				AppContext.setDevUniqueID(this, uid.uniqueId(this));
			} catch (Exception e) {
				A.e("appStart--initDevUniqueID--err===" + e);
			}
		}
		// Screen size is measured once, when either stored dimension is still 0.
		if (AppContext.getDisplayWidth() == 0
				|| AppContext.getDisplayHeight() == 0) {
			DisplayMetrics metric = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metric);
			AppContext.setDisplayWidth(this, metric.widthPixels);
			AppContext.setDisplayHeight(this, metric.heightPixels);
		}
    }
    
    /**
     * 创建文件路径
     */
    private void createDirs(String path){
    	File folder = new File(path);
		if (!folder.exists()) {
			// mkdirs also creates any missing parent folders.
			folder.mkdirs();
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getLocalClassName()); // 统计页面
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		Tools.figureCount(this, "launch_app_event");
		// Posted from onResume and dropped in onPause, so only a resumed screen redirects, 500 ms
		// after it resumed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				redirectTo();
			}
		}, 500);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
	}
}
