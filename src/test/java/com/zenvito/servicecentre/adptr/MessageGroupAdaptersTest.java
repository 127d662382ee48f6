/*
 * Checks that two message-centre list adapters render a MsgCenterListVO row the same way. Each row
 * shows the creation time in a shorter form, the title, the HTML content reduced to its text, and
 * a product link only when the message carries redirect parameters. Rows come from getView inside
 * a plain FrameLayout and are passed back as convertView, so the checks also cover reused rows.
 */
package com.zenvito.servicecentre.adptr;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.MsgCenterListVO;
import com.zenvito.servicecentre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageGroupAdaptersTest {

    private static MsgCenterListVO message(String title, String html, String redirect) {
        MsgCenterListVO vo = new MsgCenterListVO();
        vo.title = title;
        vo.contentTxt = html;
        // Every message shares this creation time, so only its format is checked: the row must
        // show it as month 月, day 日 and hours:minutes, with the year and seconds dropped.
        vo.createTime = "2026-12-03 10:05:00";
        vo.redirectParams = redirect;
        return vo;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bothGroupsShowTimeTitleHtmlAndTheProductLinkOnlyWhereThereIsOne() {
        // The three rows cover three cases. The first has the literal string "null" as redirect
        // and bold markup in its content, the second has a JSON redirect, and the third has null
        // content.
        List<MsgCenterListVO> messages = Arrays.asList(message("结算到账", "已到账 <b>58.00</b> 元", "null"),
                message("额度调整", "额度已调整", "{\"redirect\":\"page/promotion.html\"}"),
                message("风控通知", null, "null"));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (BaseAdapter adapter : new BaseAdapter[]{
                new MsgCenterShangHuAdapter(RuntimeEnvironment.getApplication(), messages),
                new MsgCenterSettlementAndQuotaAdapter(RuntimeEnvironment.getApplication(), messages)}) {
            View row = adapter.getView(0, null, parent);
            assertEquals("12月03日 10:05", text(row, R.id.tv_time));
            assertEquals("结算到账", text(row, R.id.tv_title));
            assertEquals("已到账 58.00 元", text(row, R.id.tv_content));
            assertEquals(View.GONE, row.findViewById(R.id.rl_to_product).getVisibility());

            // Row 0 had its link hidden and is handed back for position 1. The VISIBLE checks
            // therefore show that getView sets visibility on each call rather than keeping the old
            // state.
            View recycled = adapter.getView(1, row, parent);
            assertEquals("额度调整", text(recycled, R.id.tv_title));
            assertEquals(View.VISIBLE, recycled.findViewById(R.id.rl_to_product).getVisibility());
            assertEquals(View.VISIBLE, recycled.findViewById(R.id.div).getVisibility());
            // Null content must come out as an empty string.
            assertEquals("", text(adapter.getView(2, recycled, parent), R.id.tv_content));
        }
    }
}
