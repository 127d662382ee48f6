/*
 * Overlays a small spinning progress bar on an Activity's window and shows it only while some
 * network is connected, showing a toast instead when none is. The constructor adds the hidden bar
 * to the decor view, showCircleBar checks connectivity before revealing it, and disShowCircleBar
 * hides it again. The same bar is reused for every show and hide.
 */
package com.zenvito.servicecentre.utils.vo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

/**用户处理没有网络的时候*/
public class ProgressBarForNet {
    private Activity context;
    private ProgressBar barCircle;

    /**
     * progressBar处理网络连接状态
     */
    public ProgressBarForNet(Activity context){
        this.context = context;
        barCircle = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        // Adding the bar to the decor view places it above the Activity's own content layout.
        ViewGroup vg = (ViewGroup) context.getWindow().getDecorView();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        params.width = 80;
        params.height = 80;
        params.gravity = Gravity.CENTER;
        barCircle.setLayoutParams(params);
        vg.addView(barCircle);
        int with = context.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Subtracting half of the 80 pixel width centres the bar horizontally; for example, on a
        // 1080 pixel display x is 540 - 40 = 500.
        barCircle.setX(with/2-40);
        int height = context.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        barCircle.setY(height / 2 );
        barCircle.setVisibility(View.INVISIBLE);
    }

    public void showCircleBar(){
        if (netAvailableOrnot()){
            barCircle.setVisibility(View.VISIBLE);
        }else {
            Toast.makeText(context,"网络不可用",Toast.LENGTH_LONG).show();
        }
    }


    public void disShowCircleBar(){
        barCircle.setVisibility(View.INVISIBLE);
    }

    /**判断网络是否连接
     */
    private boolean netAvailableOrnot() {
        // Returns true as soon as any network reports CONNECTED; with no connectivity service or
        // an empty list the result stays false.
        boolean flag = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }
}
