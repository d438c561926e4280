/*
 * Checks the invite popup that campaignPopup shows for a tag. Only some tags bring a dialog; its
 * positive button starts the campaign screen. Without a user, the same tag shows only a limited
 * number of times a day.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.ixvora.ixvora.ui.IRCampaignScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InvitePopupTest extends AppTest {

    private AlertDialog popup(String tag, boolean withUser, AlertDialog previous) {
        IxvoRaApi.getInstance(activity).campaignPopup(tag, withUser ? user("Dev", "dev" + System.nanoTime() + "@example.com") : null, campaign(101, 0));
        // A popup counts as new once the latest dialog differs from the one passed in, so two
        // shown in a row can be told apart.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void popupOfARuleOpensTheCampaignScreen() {
        launch(null);
        AlertDialog dialog = popup("home-popup", true, null);
        assertTrue(html(dialog.getWindow().getDecorView()).contains("Register to get your referral link."));
        Button invite = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invite Friends", invite.getText().toString());
        invite.performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(IRCampaignScreen.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void popupWithoutUserShowsUpToTheDailyCount() {
        launch(null);
        // The cart-popup tag brings no dialog at all, unlike home-popup.
        IxvoRaApi.getInstance(activity).campaignPopup("cart-popup", null, campaign(101, 0));
        settle(3000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AlertDialog first = popup("home-popup", false, null);
        AlertDialog second = popup("home-popup", false, first);
        assertNotSame(first, second);
        // A third call brings nothing, so the daily count here is two: the latest dialog is still
        // the second one.
        IxvoRaApi.getInstance(activity).campaignPopup("home-popup", null, campaign(101, 0));
        settle(4000);
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }
}
