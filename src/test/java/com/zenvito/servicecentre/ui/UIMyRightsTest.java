/*
 * Checks UIMyRights, which loads the customer's limit and identity-check states from SERVER and
 * shows them. Three customers cover three cases: an open product with both checks pending, a zero
 * limit with the product not open and face recognition done, and a blank limit where both checks
 * still show as done. The first test also follows the card-check row, which opens UIADWebShow on
 * the URL the screen was given. It then follows the face row, which asks through a dialog before
 * opening UIRecogntion, after which AppContext holds the ID number.
 */
package com.zenvito.servicecentre.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UIMyRightsTest extends Backend {

    private static String text(UIMyRights rights, int id) {
        return ((TextView) rights.findViewById(id)).getText().toString();
    }

    @Test
    public void theLimitAndAuthStatesShowAndTheRowsOpenTheirChecks() {
        loggedIn("M10000001");
        // The screen is started with a "url" extra, and the card-check row later passes that URL
        // on unchanged.
        Intent open = new Intent().putExtra("url", SERVER.baseUrl() + "page/card-auth.html?customerNo=M10000001");
        UIMyRights rights = Robolectric.buildActivity(UIMyRights.class, open).setup().get();
        // The limit text marks the point where the loaded rights have been shown.
        await(() -> text(rights, R.id.tv_my_limit).equals("5000.00"));
        // With a limit in place, the product-not-open block is hidden.
        assertEquals(View.GONE, rights.findViewById(R.id.ll_product_no_open).getVisibility());
        assertEquals(rights.getString(R.string.promotion_quota_go_auth), text(rights, R.id.tv_card_identify_state));
        assertEquals(rights.getString(R.string.promotion_quota_go_auth), text(rights, R.id.tv_face_identify_state));

        rights.findViewById(R.id.rl_card_identify).performClick();
        assertEquals(open.getStringExtra("url"), awaitStarted(rights, UIADWebShow.class).getStringExtra("url"));

        rights.findViewById(R.id.rl_face_identify).performClick();
        // The face row first shows a dialog, and its positive button starts recognition.
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.positiveButton).performClick();
        Intent face = awaitStarted(rights, UIRecogntion.class);
        // The default of true in getBooleanExtra makes this pass only if the extra is present and
        // set to false.
        assertFalse(face.getBooleanExtra("isFinish", true));
        assertEquals("110101199003071234", AppContext.idCardNo);
    }

    @Test
    public void aCustomerWithoutTheProductAndWithFaceDoneSeesBoth() {
        loggedIn("M10000002");
        UIMyRights rights = Robolectric.buildActivity(UIMyRights.class).setup().get();
        // A limit of "0" still shows the product-not-open block.
        await(() -> text(rights, R.id.tv_my_limit).equals("0"));
        assertEquals(View.VISIBLE, rights.findViewById(R.id.ll_product_no_open).getVisibility());
        assertEquals(rights.getString(R.string.promotion_quota_finish), text(rights, R.id.tv_face_identify_state));
        // Once face recognition is done, its row is no longer clickable.
        assertFalse(rights.findViewById(R.id.rl_face_identify).isClickable());
    }

    @Test
    public void aBlankLimitShowsTheProductNotOpenAndTheAuthStatesStillShow() {
        loggedIn("M10000005");
        UIMyRights rights = Robolectric.buildActivity(UIMyRights.class).setup().get();
        // With a blank limit there is no limit text to wait on, so the test waits for the face
        // state instead.
        await(() -> text(rights, R.id.tv_face_identify_state).equals(rights.getString(R.string.promotion_quota_finish)));
        assertEquals(View.VISIBLE, rights.findViewById(R.id.ll_product_no_open).getVisibility());
        assertEquals(rights.getString(R.string.promotion_quota_finish), text(rights, R.id.tv_card_identify_state));
    }
}
