/*
 * Calls the SDK's public jobs one after another against the backend and prints each result, with
 * no checks. The name, email, campaign and link come from system properties with defaults. The
 * link opens the app. The referrer code, referring params, welcome message, campaign screen,
 * sharing details, a purchase event and an invite then follow in turn, each awaited before the
 * next.
 */
package com.ixvora.ixvora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.ixvora.ixvora.IRInterfaces.OnUIBuild;
import com.ixvora.ixvora.internal.IREventData;
import com.ixvora.ixvora.ui.IRCampaignScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Example: the host app's part. It opens the app with a referral link, calls the SDK's public jobs
 * as an app would and prints what each returned or showed. Run it with the README's command.
 */
public class ReferralExample extends AppTest {
    /**
     * These properties let a run choose its user, campaign and link; an empty example.link
     * launches without a link.
     */
    private final String name = System.getProperty("example.name", "Vikram");
    private final String email = System.getProperty("example.email", "vikram@example.com");
    private final int campaignID = Integer.getInteger("example.campaign", 101);
    private final String link = System.getProperty("example.link", "https://www.ref-r.com/c/o/101/5001");

    private static void print(String job, Object result) {
        System.out.println("[example] " + job + ": " + result);
    }

    @Test
    public void run() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing the package gives the campaign screen at least one share target.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);

        launch(link.isEmpty() ? null : link);
        IxvoRaApi sdk = IxvoRaApi.getInstance(activity);
        // Two seconds give start-up referral matching time to finish before the code is read.
        settle(2000);
        AtomicReference<String> code = new AtomicReference<>();
        sdk.getReferrerCode(code::set);
        await(() -> code.get() != null);
        print("getReferrerCode", code.get());
        print("getReferringParams", sdk.getReferringParams());

        // When no referrer was stored no thank-you message will come, so the wait stops at once;
        // otherwise it waits at most ten seconds, and either outcome goes on.
        awaitAtMost(10000, () -> !prefs().contains("referrer") || prefs().contains("thankYouMessage"));
        sdk.showWelcomeMessage();
        // The welcome dialog may never appear, so the wait is bounded and null is printed in that
        // case.
        awaitAtMost(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        print("showWelcomeMessage", welcome == null ? null : html(welcome.getWindow().getDecorView()));

        AtomicReference<JSONObject> screen = new AtomicReference<>();
        sdk.campaign(user(name, email), campaign(campaignID, 0), new OnUIBuild() {
            public void onCampaignScreen(JSONObject result) {
                screen.set(result);
            }

            public void onCaptureLeadFormSubmission(JSONObject result) {
            }

            public void onCloseButtonClick() {
            }

            public void onShareIconClick(JSONObject result) {
                print("onShareIconClick", result);
            }
        });
        Intent[] started = new Intent[1];
        // Either the listener answers first, as happens when no screen opens, or an activity
        // starts; the array keeps that intent, since it is handed out only once.
        await(() -> screen.get() != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Only the campaign screen is built and its non-empty texts gathered; any other started
        // activity is skipped.
        if (started[0] != null && started[0].getComponent().getClassName().equals(IRCampaignScreen.class.getName())) {
            Activity campaignScreen = Robolectric.buildActivity(IRCampaignScreen.class, started[0]).setup().get();
            await(() -> screen.get() != null);
            StringBuilder shown = new StringBuilder();
            for (View v : views(campaignScreen.getWindow().getDecorView()))
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) shown.append(" | ").append(((TextView) v).getText());
            print("campaign screen shows", shown);
        }
        print("campaign -> onCampaignScreen", screen.get());

        AtomicReference<JSONObject> share = new AtomicReference<>();
        sdk = IxvoRaApi.getInstance(activity);
        sdk.getSharingDetails(share::set, user(name, email), campaign(campaignID, 0));
        await(() -> share.get() != null);
        print("getSharingDetails", share.get());

        AtomicReference<JSONObject> hit = new AtomicReference<>();
        sdk.onEventTrack(hit::set);
        IREventData.Builder purchase = new IREventData.Builder();
        purchase.setEventName("purchase");
        // A time-based order id keeps each run's purchase distinct.
        purchase.setOrderID("ORDER-" + System.currentTimeMillis());
        purchase.setPurchaseValue(499);
        // The result arrives at the onEventTrack callback registered just before.
        sdk.tracking(purchase, user(name, email));
        await(() -> hit.get() != null);
        print("tracking -> onEventHit", hit.get());

        // trackInvite returns nothing, so its outcome is read from invite_thanks and
        // referral_stats after a wait of at most ten seconds.
        sdk.trackInvite("sms", campaignID);
        awaitAtMost(10000, () -> prefs().contains("invite_thanks"));
        print("trackInvite", prefs().getString("invite_thanks", null) + " " + prefs().getString("referral_stats", null));
    }
}
