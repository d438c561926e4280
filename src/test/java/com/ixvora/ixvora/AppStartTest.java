/*
 * Checks the app's start: the brand's settings are cached in a file and the device id is recorded.
 * When a browser click on a referral link came before the install, the new install is matched to
 * that click. The welcome message for that referrer shows at most once per campaign.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixvora.ixvora.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class AppStartTest extends AppTest {

    @Test
    public void startCachesTheSettingsOfTheBrand() throws Exception {
        // A launch with no link writes the settings file and android_id but leaves the referrer
        // unset.
        launch(null);
        JSONObject settings = new FileUtils(app).getFileDetails("ir_widget_4321.txt");
        assertEquals(101, settings.getInt("default_campaign"));
        assertEquals("home-popup", settings.getJSONArray("widgetSettings").getJSONObject(0).getString("url"));
        assertEquals(androidId, prefs().getString("android_id", null));
        assertNull(prefs().getString("referrer", null));
    }

    @Test
    public void fingerprintReferrerGetsTheWelcomeMessageOnce() throws Exception {
        // The referred friend opened the referral link in a browser before installing the app.
        HttpURLConnection click = (HttpURLConnection) new URL("https://www.ref-r.com/c/o/101/5001").openConnection();
        // The click reaches the backend before the app starts, so start-up can match this install
        // to it.
        assertEquals(200, click.getResponseCode());
        click.getInputStream().close();

        launch(null);
        // Matching runs in the background after launch returns, so the test waits for the
        // thank-you message before reading the other referral values.
        await(() -> prefs().getString("thankYouMessage", null) != null);
        assertEquals("4321-101-5001", prefs().getString("referrer", null));
        assertEquals("ASHA5001", prefs().getString("referrer_code", null));
        assertEquals("finger-print", prefs().getString("ir_ref_source", null));
        assertEquals("4321-101-5001", prefs().getString("irThankYouMsgReferrer", null));

        IxvoRaApi.getInstance(activity).showWelcomeMessage();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message HTML sits in a WebView that is the first child of the dialog's custom view.
        WebView web = (WebView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Asha Rao invited you"));
        // Closing with the positive button stores a flag whose key ends in the campaign id, here
        // 101.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertTrue(prefs().getBoolean("irIsWelcomeMsgShownAndClosed-101", false));

        // With that flag set a second call shows nothing: after four seconds the latest dialog is
        // still the first one.
        IxvoRaApi.getInstance(activity).showWelcomeMessage();
        settle(4000);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void welcomeMessageOfAShortReferrerIsShown() {
        launch("solvatra://open?ir_ref=ASHA5001");
        // The thank-you message is stored by hand, so the dialog's only input here is a referrer
        // given as a plain code rather than the dashed form.
        prefs().edit().putString("thankYouMessage", "<p>Welcome to Solvatra!</p>").commit();
        IxvoRaApi.getInstance(activity).showWelcomeMessage();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
