/*
 * Covers the settlement-card list MyDebitCardsNew and the change screen AddCard. cards() opens the
 * list and waits for four cards, which also end up in AppContext.mTraceMyDebitCardRes. AddCard is
 * opened with a card's index in its "wich" extra, and the tests compare its results with that
 * entry of the shared list, so each change test loads the list first. The change flow picks a bank
 * from a one-wheel popup and a province and city from a two-wheel popup whose cities load from
 * SERVER. It then picks a branch through UISearchBranch, started for a result, and finally
 * submits, confirms and reloads the list to see the stored card. The last test checks that a bad
 * card number, a bank without change support and a change over the daily or monthly limit are all
 * stopped.
 */
package com.zenvito.servicecentre.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.widget.DoubleSpinner;
import com.zenvito.servicecentre.widget.SingleSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettlementCardsTest extends Backend {

    @Before
    public void login() {
        // Every test here runs as this customer, for whom SERVER returns four cards.
        loggedIn("M10000001");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The card list, loaded and laid out. */
    private static MyDebitCardsNew cards() {
        MyDebitCardsNew cards = open(MyDebitCardsNew.class);
        ListView list = cards.findViewById(R.id.lv_debit_cards);
        // Nothing is subtracted for headers or footers here, so four adapter items means four
        // cards.
        await(() -> list.getAdapter().getCount() == 4);
        layOut(cards);
        return cards;
    }

    @Test
    public void theListKeepsTheCardsAndOffersAChangeOnlyWhereAllowed() {
        MyDebitCardsNew cards = cards();
        assertEquals(4, AppContext.mTraceMyDebitCardRes.data.size());
        ListView list = cards.findViewById(R.id.lv_debit_cards);
        View first = list.getChildAt(0);
        assertEquals("结算卡1  (优先级：1)", text(first, R.id.m_priority));
        String number = AppContext.mTraceMyDebitCardRes.data.get(0).cardNo;
        // Card numbers show their first four and last four digits, with the middle masked.
        assertEquals(number.substring(0, 4) + " **** ****" + number.substring(number.length() - 4), text(first, R.id.me_bk_no));
        assertEquals("对私账户", text(first, R.id.car_home));
        // The second card offers no change control at all, and tapping the third card's control
        // only opens an alert.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.canbe_change).getVisibility());

        list.getChildAt(2).findViewById(R.id.canbe_change).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Only the first card's tap starts AddCard, passing its index as "0" in the "wich" extra.
        first.findViewById(R.id.canbe_change).performClick();
        assertEquals("0", awaitStarted(cards, AddCard.class).getStringExtra("wich"));
    }

    @Test
    public void aChangePicksBankAreaAndBranchAndIsStored() {
        cards();
        AddCard change = open(AddCard.class, new Intent().putExtra("wich", "0"));
        // The holder's ID number appears masked on the change screen.
        assertEquals("110101*******1234", text(change.getWindow().getDecorView(), R.id.open_id));

        String bank = AppContext.mTraceMyDebitCardRes.data.get(0).bankName;
        change.findViewById(R.id.bk_nmss).performClick();
        // The bank picker is a popup window, and its content view is taken from the application's
        // latest popup.
        View bankPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SingleSpinner) bankPopup.findViewById(R.id.dp_date_picker)).getChooser().setDefault(5);
        // Cancel leaves the card's bank untouched even though the wheel was moved to index 5.
        bankPopup.findViewById(R.id.tv_single_choose_cancel).performClick();
        assertEquals(bank, AppContext.mTraceMyDebitCardRes.data.get(0).bankName);
        // The test keeps driving the content view fetched above, so it relies on the picker
        // reusing that popup.
        change.findViewById(R.id.bk_nmss).performClick();
        ((SingleSpinner) bankPopup.findViewById(R.id.dp_date_picker)).getChooser().setDefault(3);
        // Finishing with index 3 writes that bank's name into the bank field.
        bankPopup.findViewById(R.id.tv_single_choose_finish).performClick();
        assertEquals("中国建设银行", ((EditText) change.findViewById(R.id.bk_nmss)).getText().toString());

        change.findViewById(R.id.open_bin).performClick();
        View areaPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        DoubleSpinner area = areaPopup.findViewById(R.id.dp_date_picker);
        // Choosing the third province starts the load of its cities; until SERVER answers, the
        // city wheel is empty.
        area.getParentPicker().setDefault(2);
        areaPopup.findViewById(R.id.tv_double_choose_finish).performClick();    // before its cities came
        // Finishing before the cities arrive leaves the area field blank instead of filling in
        // only the province.
        assertEquals("", text(change.getWindow().getDecorView(), R.id.open_bin));
        // Once the province's two cities are in, finishing again fills in both province and city.
        await(() -> cityCount(area) == 2);
        areaPopup.findViewById(R.id.tv_double_choose_finish).performClick();
        assertEquals("广东广州市", text(change.getWindow().getDecorView(), R.id.open_bin));

        ((EditText) change.findViewById(R.id.put_no)).setText("6217000010099998888");
        change.findViewById(R.id.pt_nin).performClick();
        // The branch search is started for a result, carrying the chosen bank's code and the
        // chosen city's area code.
        ShadowActivity.IntentForResult search = shadowOf(change).getNextStartedActivityForResult();
        assertEquals("CCB", search.intent.getStringExtra("bankCode"));
        assertEquals("440100", search.intent.getStringExtra("areaCode"));
        // The search screen is opened with that same intent, and its result intent is then handed
        // back to AddCard as if the search had returned.
        UISearchBranch branches = open(UISearchBranch.class, search.intent);
        ((EditText) branches.findViewById(R.id.et_search_branch_search)).setText("天河");
        // Typing a keyword triggers a search, and the result part becomes visible once matches
        // come back.
        await(() -> branches.findViewById(R.id.ll_search_branch_part).getVisibility() == View.VISIBLE);
        branches.findViewById(R.id.bt_search_branch_hint).performClick();
        shadowOf(change).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(branches).getResultIntent());
        assertEquals("中国建设银行广州天河支行", text(change.getWindow().getDecorView(), R.id.pt_nin));

        // The confirmation alert appears asynchronously, so the test waits for it; confirming it
        // returns to the card list.
        change.findViewById(R.id.change_cmit).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(change, MyDebitCardsNew.class);

        // Reloading the list shows the stored change: the first card now has the chosen bank, the
        // typed number and the picked branch's code.
        cards();
        assertEquals("中国建设银行", AppContext.mTraceMyDebitCardRes.data.get(0).bankName);
        assertEquals("6217000010099998888", AppContext.mTraceMyDebitCardRes.data.get(0).cardNo);
        assertEquals("105581000045", AppContext.mTraceMyDebitCardRes.data.get(0).subbranchCode);
    }

    /** How many cities the area picker's second wheel holds. */
    private static int cityCount(DoubleSpinner area) {
        // The sub picker keeps its entries in a private mData list, which is read by reflection.
        return ((List<?>) ReflectionHelpers.getField(area.getSubPicker(), "mData")).size();
    }

    @Test
    public void aWrongNumberAnUnsupportedBankAndARefusedChangeAreStopped() {
        cards();
        // Index "3" is the fourth card. With a five-digit number the submit fails the number
        // check, and this bank is refused for branch search.
        AddCard other = open(AddCard.class, new Intent().putExtra("wich", "3"));
        ((EditText) other.findViewById(R.id.bk_nmss)).setText("民生银行");
        ((EditText) other.findViewById(R.id.put_no)).setText("12345");
        other.findViewById(R.id.change_cmit).performClick();
        assertEquals("银行卡号不正确", ShadowToast.getTextOfLatestToast());
        other.findViewById(R.id.pt_nin).performClick();
        assertEquals("此银行不支持变更业务", ShadowToast.getTextOfLatestToast());

        // The third card passes every field check, but SERVER refuses the change and the limit
        // message appears in an alert, not a toast.
        AddCard limited = open(AddCard.class, new Intent().putExtra("wich", "2"));
        ((EditText) limited.findViewById(R.id.bk_nmss)).setText("中国农业银行");
        ((EditText) limited.findViewById(R.id.put_no)).setText("6228480010099998888");
        ((TextView) limited.findViewById(R.id.open_bin)).setText("北京北京市");
        ((TextView) limited.findViewById(R.id.pt_nin)).setText("中国农业银行北京东城支行");
        // The area and branch were typed straight into their fields above, skipping the popups and
        // the branch search.
        limited.findViewById(R.id.change_cmit).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您本日已变更超过3次或者本月超过6次，无法变更!", shadowOf(refused).getMessage().toString());
    }
}
