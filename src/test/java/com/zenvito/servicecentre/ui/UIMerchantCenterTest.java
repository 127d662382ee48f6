/*
 * Checks the merchant centre screen for a logged-in customer: the name, customer number and
 * service number it shows, the page each row opens, and logging out. The service number is stored
 * with AppContext.setServiceNum before the screen opens, so it can appear with its prefix when the
 * screen is created. Logging out opens UILogin and clears both the login flag and the customer
 * number in AppContext.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.widget.TextView;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.login.UILogin;
import com.zenvito.servicecentre.ui.uimine.UIAboutAs;
import com.zenvito.servicecentre.ui.uimine.UIMerchantCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UIMerchantCenterTest extends Backend {

    @Test
    public void theCentreShowsTheCustomerOpensItsPagesAndLogsOut() {
        loggedIn("M10000001");
        AppContext.setServiceNum(AppContext.appContext, "400-123-4567");
        UIMerchantCenterActivity centre = open(UIMerchantCenterActivity.class);
        assertEquals("示例便利店（朝阳店）", ((TextView) centre.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("M10000001", ((TextView) centre.findViewById(R.id.tv_user_number)).getText().toString());
        assertEquals("客服电话：400-123-4567", ((TextView) centre.findViewById(R.id.tv_service_num)).getText().toString());

        // The settlement-card row opens UIADWebShow on a page whose query carries the customer
        // number both as the customer and as the open id.
        tap(centre.findViewById(R.id.ll_my_settle_card));
        assertTrue(awaitStarted(centre, UIADWebShow.class).getStringExtra("url")
                .contains("debitCard/debitCardList.html?customerNo=M10000001&openId=M10000001&source=APP"));
        tap(centre.findViewById(R.id.rl_service_online));
        assertEquals("在线客服", awaitStarted(centre, UIADWebShow.class).getStringExtra("title"));
        // The service-number text is itself tappable and opens CallPhone.
        tap(centre.findViewById(R.id.tv_service_num));
        awaitStarted(centre, CallPhone.class);
        tap(centre.findViewById(R.id.rl_about_us));
        awaitStarted(centre, UIAboutAs.class);

        tap(centre.findViewById(R.id.tv_login_out));
        awaitStarted(centre, UILogin.class);
        assertFalse(AppContext.isLoginStatus());
        assertEquals("", AppContext.getCustomerNo());
    }
}
