/*
 * An Activity base class whose isCustomMachine compares the default display's reported width and
 * height against two fixed pixel sizes, 1280×752 and 1232×800, accepting either orientation.
 */
package com.zenvito.servicecentre.base;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class BasicActivity extends Activity {

    @Override
    protected void onResume() {
        // Only delegates to Activity, with no added behaviour.
        super.onResume();
    }

    public boolean isCustomMachine() {
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        //获取屏幕的高度
        int height = display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;// 屏幕密度
        float widthPY = dm.widthPixels * density;
        float heightPY = dm.heightPixels * density;
        // 以下针对定制机getWindowManager().getDefaultDisplay() 方法获取的宽高

        if((width == 1280.0 && height == 752.0) || (height == 1280.0 && width == 752.0) ||
                (height == 1232.0 && width == 800.0) || (width == 1232.0 && height == 800.0) ){
            // Both orientations match: for example, 752 wide by 1280 high returns true, while 800
            // by 1280 matches neither pair and returns false.
            return true;
        }
        return false;
    }
}
