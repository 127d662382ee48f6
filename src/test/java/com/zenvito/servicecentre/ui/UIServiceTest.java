/*
 * Drives the service screen under Robolectric with customer M10000001 logged in. Once its grid
 * holds three entries, clicking them in turn must open the rights screen on that customer's
 * card-auth page, open the web screen on a repay page, and show a not-yet-available toast. A
 * refresh must end with the same three entries.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.widget.GridView;

import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UIServiceTest extends Backend {

    @Test
    public void theGridOpensEachItemAsItsStatusSays() {
        loggedIn("M10000001");
        UIService service = Robolectric.buildActivity(UIService.class).setup().get();
        GridView grid = service.findViewById(R.id.activity_service_gridview);
        // The clicks below use positions 0 to 2, so they wait until the adapter has all three
        // entries.
        await(() -> grid.getAdapter().getCount() == 3);

        grid.performItemClick(null, 0, 0);
        Intent rights = awaitStarted(service, UIMyRights.class);
        assertTrue(rights.getStringExtra("url").startsWith(SERVER.baseUrl() + "page/card-auth.html?customerNo=M10000001"));
        grid.performItemClick(null, 1, 1);
        assertTrue(awaitStarted(service, UIADWebShow.class).getStringExtra("url").contains("page/repay.html?"));
        grid.performItemClick(null, 2, 2);
        assertEquals("商户贷款即将上线，敬请期待", ShadowToast.getTextOfLatestToast());

        service.onRefresh();
        // The count is read only after isRefresh turns false, so it checks the reloaded list and
        // not one caught mid-refresh.
        await(() -> !service.isRefresh);
        assertEquals(3, grid.getAdapter().getCount());
    }
}
