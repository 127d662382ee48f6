/*
 * Covers two screens. UISearchBranch, started with a bank code and an area code, lists branches
 * matching the typed keyword and returns the tapped branch's codes. When nothing matches, it
 * returns the typed name with 自定义 as the clearing code. UIFeedBack counts the characters left out
 * of 500, refuses blank or over-long text with toasts, and on a valid submit sends the text with
 * the customer number and finishes.
 */
package com.zenvito.servicecentre.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BranchSearchAndFeedbackTest extends Backend {

    @Test
    public void theBranchSearchListsMatchesAndReturnsTheChosenOrTypedBranch() {
        Intent search = new Intent().putExtra("bankCode", "ICBC").putExtra("areaCode", "110100");
        UISearchBranch branches = open(UISearchBranch.class, search);
        ((EditText) branches.findViewById(R.id.et_search_branch_search)).setText("北京");
        ListView list = branches.findViewById(R.id.ll_search_branch_city_list);
        await(() -> list.getAdapter().getCount() == 2);
        // ListView creates its child rows during layout, so getChildAt needs this before row 0 can
        // be read.
        layOut(branches);
        assertEquals("中国工商银行北京朝阳支行", ((TextView) list.getChildAt(0)).getText().toString());
        // Tapping position 1 must put the second match's cnapsNo and clearingBankCode into the
        // result.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent chosen = shadowOf(branches).getResultIntent();
        assertEquals("102100000038", chosen.getStringExtra("cnapsNo"));
        assertEquals("102100099996", chosen.getStringExtra("clearingBankCode"));

        UISearchBranch custom = open(UISearchBranch.class, search);
        ListView found = custom.findViewById(R.id.ll_search_branch_city_list);
        ((EditText) custom.findViewById(R.id.et_search_branch_search)).setText("北京");
        // Waiting for two matches first means the empty list checked later has been cleared from a
        // filled one.
        await(() -> found.getAdapter().getCount() == 2);
        ((EditText) custom.findViewById(R.id.et_search_branch_search)).setText("城南小支行");
        // The custom-entry panel shows once the search for the new name finds nothing, and the
        // steps below wait for it.
        await(() -> custom.findViewById(R.id.ll_search_branch_part).getVisibility() == View.VISIBLE);
        assertEquals(0, found.getAdapter().getCount());
        assertEquals(View.GONE, custom.findViewById(R.id.bt_search_branch_hint).getVisibility());
        // With no match, confirming returns RESULT_OK and the typed text as branchesBank.
        custom.findViewById(R.id.bt_search_branch_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(custom).getResultCode());
        assertEquals("城南小支行", shadowOf(custom).getResultIntent().getStringExtra("branchesBank"));
        assertEquals("自定义", shadowOf(custom).getResultIntent().getStringExtra("clearingBankCode"));
    }

    @Test
    public void feedbackCountsWhatIsLeftRefusesEmptyOrTooLongAndIsStored() {
        loggedIn("M10000001");
        UIFeedBack feedback = open(UIFeedBack.class);
        EditText text = feedback.findViewById(R.id.et_feedback);
        text.setText("   ");
        // Whitespace alone counts as empty input.
        feedback.findViewById(R.id.bt_submit_red).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());

        // 501 copies of one character, one over the limit, raise the warning as soon as the text
        // is typed, before any submit.
        text.setText(new String(new char[501]).replace('\0', '长'));
        assertEquals("只可以输入500字哦", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.bt_submit_red).performClick();
        // Unlike the blank case, this refusal is awaited rather than read right after the click.
        await(() -> "反馈内容须为 1 到 500 字".equals(ShadowToast.getTextOfLatestToast()));

        text.setText("结算到账能再快一点吗");
        // The text has 10 characters, so 500 − 10 = 490 are left.
        assertEquals("剩余490字", ((TextView) feedback.findViewById(R.id.tv_text_num)).getText().toString());
        feedback.findViewById(R.id.bt_submit_red).performClick();
        await(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The last stored entry is the one from this submit.
        JsonObject stored = SERVER.feedback().get(SERVER.feedback().size() - 1);
        assertEquals("结算到账能再快一点吗", stored.get("content").getAsString());
        assertEquals("M10000001", stored.get("customerNo").getAsString());
    }
}
