/*
 * Checks the paged trade and settlement lists, which are AutoRefreshListView instances filled from
 * SERVER. Each test waits for a first page of ten rows, lays the screen out and checks the first
 * row's fields, then taps the footer to load more. SERVER.failNext makes the first footer attempt
 * fail with the network-error toast, and the second attempt appends the remaining rows.
 * Pull-to-refresh is driven by synthetic touch events: it either reloads the first page or, with
 * no network, never starts. A customer with no records covers the empty picture, and an expired
 * session covers the return to login.
 */
package com.zenvito.servicecentre.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.login.UILogin;
import com.zenvito.servicecentre.widget.AutoRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordListsTest extends Backend {

    /** Rows the list holds, without its header and footer. */
    private static int rows(ListView list) {
        // For example, ten rows plus one header and one footer give an adapter count of 12 and a
        // result of 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Pulls the list down by 300 pixels and lets go. */
    private static void pullDown(AutoRefreshListView list) {
        // Every event shares one timestamp and only y changes, going from 100 to 400 in ten moves
        // of 30 pixels each.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 130; y <= 400; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static View footer(ListView list) {
        // The footer sits at the adapter's last position, so getView on count minus one returns it
        // whether or not it is among the laid-out children.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tradesPageInRefreshAndStopAtTheLastPage() {
        loggedIn("M10000001");
        UITradeRecord trades = open(UITradeRecord.class);
        AutoRefreshListView list = trades.findViewById(R.id.lv_trade_list);
        await(() -> rows(list) == 10);
        layOut(trades);
        View first = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(first.getTop() <= 1);    // the idle header leaves no band above the rows, only their divider
        assertEquals("2026年11月13日", text(first, R.id.tv_trade_date));
        assertEquals("+550.00", text(first, R.id.tv_trade_amoumt));
        assertEquals("招商银行信用卡", text(first, R.id.tv_trade_bank));
        assertEquals(trades.getString(R.string.trade_record_settled), text(first, R.id.tv_trade_status));
        assertEquals(R.drawable.icon_xinyongka,
                shadowOf(((ImageView) first.findViewById(R.id.iv_bank_icon)).getDrawable()).getCreatedFromResId());

        // Only the next call to this path fails, so the first footer tap ends in the error toast
        // and the second tap retries and succeeds.
        SERVER.failNext("trade/get0rderListTwo");
        footer(list).performClick();
        await(() -> trades.getString(R.string.network_request_error).equals(ShadowToast.getTextOfLatestToast()));
        footer(list).performClick();
        // Three more rows arrive, 13 in all. Because that page was the last, the toast says so,
        // and after the next layout the footer is gone.
        await(() -> rows(list) == 13);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        layOut(trades);
        assertEquals(View.GONE, footer(list).getVisibility());

        // Pulling down reloads from the first page, replacing the 13 rows with a fresh ten.
        pullDown(list);
        await(() -> rows(list) == 10);
    }

    @Test
    public void settlementsAppendTheNextPageAndStopTheFooter() {
        loggedIn("M10000001");
        UISettleRecord settlements = open(UISettleRecord.class);
        AutoRefreshListView list = settlements.findViewById(R.id.lv_settle_list);
        await(() -> rows(list) == 10);
        layOut(settlements);
        View first = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("2026-11-13", text(first, R.id.tv_settle_date));
        assertEquals("720.00", text(first, R.id.tv_settle_am));
        assertEquals("3.10元", text(first, R.id.tv_settle_fee));

        SERVER.failNext("trade/getSettlebillList");
        footer(list).performClick();
        await(() -> settlements.getString(R.string.network_request_error).equals(ShadowToast.getTextOfLatestToast()));
        footer(list).performClick();
        // Two more settlements arrive, 12 in all, yet unlike the trade list the footer still
        // offers to load more.
        await(() -> rows(list) == 12);
        layOut(settlements);
        assertEquals(settlements.getString(R.string.ptr_load_more),
                ((TextView) ((android.view.ViewGroup) footer(list)).getChildAt(1)).getText().toString());

        // With the active network cleared, the pull-down stops before refreshing, so the list's
        // private mRefreshing flag stays false.
        shadowOf((ConnectivityManager) settlements.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullDown(list);
        assertFalse((Boolean) ReflectionHelpers.getField(list, "mRefreshing"));
    }

    @Test
    public void withoutRecordsTheEmptyPictureShowsAndAnExpiredSessionLeadsToLogin() {
        // This customer has no trades, so the list is hidden and the empty picture is shown in its
        // place.
        loggedIn("M10000003");
        UITradeRecord trades = open(UITradeRecord.class);
        await(() -> trades.findViewById(R.id.iv_empty_pic).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, trades.findViewById(R.id.lv_trade_list).getVisibility());

        SERVER.expireSessions();
        // With every session expired on SERVER, a direct refresh is refused, and the screen
        // finishes and opens UILogin.
        trades.onRefresh();
        awaitStarted(trades, UILogin.class);
        assertTrue(trades.isFinishing());
    }
}
