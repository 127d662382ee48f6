/*
 * Covers the message list and the announcement viewer for a logged-in customer. The list test
 * waits for four rows from SERVER and lays them out. It then checks the unread counter
 * AppContext.newMsgAcount, each row's state text and its blue dot, opens the newest message and
 * checks the page URL that was built for it. The announcement test passes two URLs to
 * UIAppGongGaoMessageShow and steps through them with the next button. Along the way it checks the
 * appended customer and app parameters, the session-key header, and what happens after the last
 * page.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends Backend {

    @Test
    public void theMessageListMarksUnreadRowsAndOpensAMessage() {
        loggedIn("M10000001");
        // The counter is reset first because binding rows adds to it; the check below then counts
        // only this screen's rows.
        AppContext.newMsgAcount = 0;
        UIMsgCenterList messages = open(UIMsgCenterList.class);
        ListView list = messages.findViewById(R.id.lv_msg_list);
        // The adapter's count includes header and footer views, so they are subtracted to leave
        // the message rows.
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
        // layOut binds every visible row once, so the count still standing at three after the
        // extra bind below shows that a repeat bind adds nothing.
        layOut(messages);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list);    // the newest row bound again
        assertEquals(3, AppContext.newMsgAcount);    // its three unread messages, each once

        View newest = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("未读消息—系统升级公告", ((TextView) newest.findViewById(R.id.tv_msg_state)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_blue_point).getVisibility());
        View read = list.getChildAt(list.getHeaderViewsCount() + 1);
        assertEquals("已读消息—结算到账提醒", ((TextView) read.findViewById(R.id.tv_msg_state)).getText().toString());
        assertEquals(View.INVISIBLE, read.findViewById(R.id.iv_blue_point).getVisibility());

        newest.findViewById(R.id.rl_root).performClick();
        String url = awaitStarted(messages, UIADWebShow.class).getStringExtra("url");
        // The message page URL is SERVER's base URL followed by the message id, the logged-in
        // customer number and the app code.
        assertEquals(SERVER.baseUrl() + "msg/page?id=1&userNo=M10000001&app=KYSF", url);
    }

    @Test
    public void announcementsShowOneAfterAnotherWithTheSessionKey() {
        loggedIn("M10000001");
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(SERVER.baseUrl() + "notice/page?id=1", SERVER.baseUrl() + "notice/page?id=2"));
        UIAppGongGaoMessageShow show = open(UIAppGongGaoMessageShow.class, new Intent().putStringArrayListExtra("urls", urls));
        WebView page = show.findViewById(R.id.gonggao_webview);
        // The first URL loads at once, with the customer number and app code appended, and the
        // session key from AppContext is sent in the key-identify header.
        assertEquals(urls.get(0) + "&userNo=M10000001&app=KYSF", shadowOf(page).getLastLoadedUrl());
        assertEquals(com.zenvito.servicecentre.AppContext.getIdentifyKey(),
                shadowOf(page).getLastAdditionalHttpHeaders().get("key-identify"));

        TextView next = show.findViewById(R.id.gonggao_next);
        next.performClick();
        assertEquals(urls.get(1) + "&userNo=M10000001&app=KYSF", shadowOf(page).getLastLoadedUrl());
        // On the last page a further tap loads nothing; it shows the end toast and changes the
        // button's text to the close label. Only the tap after that finishes the screen.
        next.performClick();
        assertEquals(show.getString(R.string.gonggao_last_end), ShadowToast.getTextOfLatestToast());
        assertEquals(show.getString(R.string.gonggao_close), next.getText().toString());
        next.performClick();
        assertTrue(show.isFinishing());
    }
}
