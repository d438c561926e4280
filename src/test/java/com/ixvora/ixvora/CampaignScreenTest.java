/*
 * Drives the screen that the SDK's campaign call opens. The SDK only starts an activity; the test
 * builds that activity from the started intent, then clicks share buttons, the copy action, the
 * info dialogs, the friend form and the login form. An OnUIBuild listener gathers every callback
 * into lists that the SDK fills from its own threads. The tests poll those lists and the backend's
 * user records for results that arrive later.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvora.ixvora.IRInterfaces.OnUIBuild;
import com.ixvora.ixvora.internal.IRUserData;
import com.ixvora.ixvora.ui.IRCampaignScreen;
import com.ixvora.ixvora.ui.IRInActiveCampaign;
import com.ixvora.ixvora.utils.UIUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CampaignScreenTest extends AppTest {
    private final List<JSONObject> screens = new CopyOnWriteArrayList<>();
    private final List<JSONObject> leads = new CopyOnWriteArrayList<>();
    private final List<JSONObject> shares = new CopyOnWriteArrayList<>();
    private final AtomicInteger closes = new AtomicInteger();
    /**
     * Holds the built screen so that a test can take it through pause, stop and destroy.
     */
    private ActivityController<IRCampaignScreen> controller;
    private final OnUIBuild listener = new OnUIBuild() {
        public void onCampaignScreen(JSONObject result) {
            screens.add(result);
        }

        public void onCaptureLeadFormSubmission(JSONObject result) {
            leads.add(result);
        }

        public void onCloseButtonClick() {
            closes.incrementAndGet();
        }

        public void onShareIconClick(JSONObject result) {
            shares.add(result);
        }
    };

    /** The device has WhatsApp, Gmail and an SMS app; Telegram is not installed. */
    @Before
    public void installShareApps() {
        // Only installed packages get a share button, so this set decides how many buttons the
        // tests count.
        for (String app : new String[]{"com.whatsapp", "com.google.android.gm", "com.google.android.apps.messaging"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(this.app.getPackageManager()).installPackage(info);
        }
        // A default SMS package gives the SMS button a target.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.google.android.apps.messaging");
    }

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array instead of asking a second time.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The campaign screen that campaign() opens, built from the intent that the SDK started. */
    private Activity open(IRUserData.Builder user, int campaignID, int template) {
        launch(null);
        IxvoRaApi.getInstance(activity).campaign(user, campaign(campaignID, template), listener);
        Intent intent = nextStarted();
        // The screen must be built from this very intent so that the extras the SDK put in it
        // reach the activity.
        assertEquals(IRCampaignScreen.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(IRCampaignScreen.class, intent).setup();
        // onCampaignScreen is the signal that the screen has finished its own start-up call.
        await(() -> !screens.isEmpty());
        return controller.get();
    }

    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /** The share buttons: clickable icons, or clickable frames holding just an icon. */
    private static List<View> shareButtons(View root) {
        List<View> buttons = new ArrayList<>();
        for (View v : views(root))
            if (v.hasOnClickListeners() && (v instanceof ImageView
                    || v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 1 && ((ViewGroup) v).getChildAt(0) instanceof ImageView))
                buttons.add(v);
        return buttons;
    }

    private String dialogHtml(String label, View root) {
        // The label opens a dialog, and its HTML is read from the first WebView in the dialog's
        // window.
        text(root, label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return html(dialog.getWindow().getDecorView());
    }

    @Test
    public void shareScreenOfANewUser() throws Exception {
        // A fresh email on each run makes the backend create a new user, whose id builds the
        // expected link.
        String email = "kiran" + System.nanoTime() + "@example.com";
        Activity screen = open(user("Kiran", email), 102, 0);
        assertEquals("success", screens.get(0).getString("status"));
        JSONObject user = backend.user(email, 102);
        // The link joins the campaign id and the backend's user id; for example, campaign 102 and
        // user 7 give a path ending in 102/7.
        String link = "https://www.ref-r.com/c/o/102/" + user.getInt("userID");
        View root = root(screen);
        assertNotNull(text(root, link));

        List<View> buttons = shareButtons(root);
        assertEquals(4, buttons.size()); // WhatsApp, Gmail, SMS and More; Telegram is not installed
        // The first button targets the WhatsApp package; the SDK wraps that share in a chooser, so
        // the real intent is read from EXTRA_INTENT.
        buttons.get(0).performClick();
        Intent chooser = nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        // The share callback and the backend's invite count change after the click, so each is
        // awaited.
        await(() -> !shares.isEmpty());
        assertEquals("WhatsApp", shares.get(0).getString("source"));
        await(() -> backend.user(email, 102).optInt("totalInvites") == 1);

        ((View) text(root, "Copy").getParent()).performClick();
        // The copy action sits on the frame around the Copy label, which is why its parent was
        // clicked; the clipboard then holds the bare link.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each label opens its own dialog: the campaign terms, the how-it-works text and the
        // referral statistics.
        assertTrue(dialogHtml("Terms And Conditions", root).contains("One reward per friend"));
        assertTrue(dialogHtml("How It Works", root).contains("a month free"));
        assertTrue(dialogHtml("My Referral Statistics", root).contains("Invites:"));

        // Done calls the listener's close callback once and finishes the screen.
        text(root, "Done").performClick();
        assertEquals(1, closes.get());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void friendFormSendsALead() throws Exception {
        String email = "lena" + System.nanoTime() + "@example.com";
        View root = root(open(user("Lena", email), 101, 0));
        // Leads already held by the backend are counted so that this test's lead can be found by
        // index.
        int leadsBefore = backend.leads().size();

        // The empty form fails on submit with the listener's fail status and message, and no lead
        // reaches the backend.
        text(root, "Submit").performClick();
        await(() -> !leads.isEmpty());
        assertEquals("fail", leads.get(0).getString("status"));
        assertEquals("Incorrect Email ID or Mobile Number", leads.get(0).getString("message"));
        assertEquals(leadsBefore, backend.leads().size());

        // The empty fields are found by their hints.
        text(root, "Name").setText("Omar");
        text(root, "Email").setText("omar@example.com");
        text(root, "Submit").performClick();
        await(() -> leads.size() == 2);
        assertEquals("success", leads.get(1).getString("status"));
        assertEquals("omar@example.com", backend.leads().get(leadsBefore).getString("email"));

        // Removing the ixvora_bid_e meta-data after a successful submit makes the next submit
        // fail, so that value is read again on each submit.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("ixvora_bid_e");
        // The Email field is found by its hint again, so the successful submit emptied it.
        text(root, "Email").setText("omar@example.com");
        text(root, "Submit").performClick();
        await(() -> leads.size() == 3);
        assertEquals("fail", leads.get(2).getString("status"));
    }

    @Test
    public void rgbaColorsReadInEveryLocale() {
        // Parsing must not follow the default locale; German uses a comma as its decimal mark, yet
        // 0.5 must still read as one half.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            UIUtils ui = new UIUtils(app);
            // Alpha comes first: 0.5 times 255 is 127.5, cut to 127, followed by red, green and
            // blue.
            assertArrayEquals(new int[]{127, 10, 20, 30}, ui.rgba_calculate("rgba(10, 20, 30, 0.5)"));
            assertEquals(Color.argb(127, 10, 20, 30), ui.setColors("rgba(10, 20, 30, 0.5)", null, false));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void templateOneShowsItsShareView() throws Exception {
        String email = "noor" + System.nanoTime() + "@example.com";
        // Template 1 lays out the share view differently from template 0.
        View root = root(open(user("Noor", email), 101, 1));
        assertEquals("success", screens.get(0).getString("status"));
        String link = "https://www.ref-r.com/c/o/101/" + backend.user(email, 101).getInt("userID");
        assertNotNull(text(root, link));
        List<View> buttons = shareButtons(root);
        assertEquals(4, buttons.size()); // the referral link's share icon, then WhatsApp, Gmail and SMS
        // Index 1 skips the share icon of the link itself, which template 1 puts first.
        buttons.get(1).performClick();
        assertEquals("com.whatsapp", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        await(() -> backend.user(email, 101).optInt("totalInvites") == 1);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // While the screen is alive, any copy of the link to the clipboard counts as an invite,
        // taking totalInvites from 1 to 2.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        await(() -> backend.user(email, 101).optInt("totalInvites") == 2);
        // Once the screen is destroyed, another copy of the link does not count, so the total
        // stays 2 after two seconds.
        controller.pause().stop().destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        settle(2000);
        assertEquals(2, backend.user(email, 101).getInt("totalInvites"));
    }

    @Test
    public void loginFormRegistersTheUser() throws Exception {
        // With no user the screen shows the login form, and its result message contains LOGIN.
        Activity screen = open(null, 101, 0);
        assertTrue(screens.get(0).getString("message").contains("LOGIN"));
        View root = root(screen);

        text(root, "Enter Email Address").setText("not-an-email");
        text(root, "Register").performClick();
        // An invalid email is turned down with a toast.
        assertEquals("Enter Valid Email ID", ShadowToast.getTextOfLatestToast());

        String email = "priya" + System.nanoTime() + "@example.com";
        text(root, "Enter Name").setText("Priya");
        text(root, "Enter Email Address").setText(email);
        // While the test holds the backend's lock the register request stays pending, so the
        // screen is checked again only after the lock is released.
        synchronized (backend) { // the backend answers nothing for a while
            text(root, "Register").performClick();
            settle(5000);
        }
        // Each poll reads the window again because the login form is replaced by the share view
        // once the user exists.
        await(() -> backend.user(email, 101) != null && text(root(screen), "https://www.ref-r.com/c/o/101/" + backend.user(email, 101).optInt("userID")) != null);
        // The Register button is gone once the share view has taken the login form's place.
        assertNull(text(root(screen), "Register"));
    }

    @Test
    public void inactiveCampaignShowsItsText() throws Exception {
        launch(null);
        // For campaign 103 the SDK starts the inactive-campaign screen instead and reports fail to
        // onCampaignScreen.
        IxvoRaApi.getInstance(activity).campaign(user("Sam", "sam@example.com"), campaign(103, 0), listener);
        Intent intent = nextStarted();
        assertEquals(IRInActiveCampaign.class.getName(), intent.getComponent().getClassName());
        // The fail result is read without waiting, so it is delivered no later than the activity
        // start.
        assertEquals("fail", screens.get(0).getString("status"));
        assertTrue(screens.get(0).getString("message").contains("Campaign is Inactive."));
        Activity inactive = Robolectric.buildActivity(IRInActiveCampaign.class, intent).setup().get();
        // The inactive campaign's text is loaded into a WebView after setup, so the test waits for
        // it.
        await(() -> html(root(inactive)) != null);
        assertTrue(html(root(inactive)).contains("summer referral campaign has ended"));
    }

    @Test
    public void unknownCampaignFails() throws Exception {
        launch(null);
        // An id the backend does not know gives an error message, and no activity is started.
        IxvoRaApi.getInstance(activity).campaign(user("Sam", "sam@example.com"), campaign(999, 0), listener);
        await(() -> !screens.isEmpty());
        assertEquals("Campaign id is invalid", screens.get(0).getString("message"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenRunsInTheLocaleSetByTheApp() {
        launch(null);
        // Setting the locale before campaign makes the started screen use French resources.
        IxvoRaApi.getInstance(activity).setLocale("fr");
        IxvoRaApi.getInstance(activity).campaign(user("Zoe", "zoe" + System.nanoTime() + "@example.com"), campaign(101, 0), listener);
        Activity screen = Robolectric.buildActivity(IRCampaignScreen.class, nextStarted()).setup().get();
        // The language is read from the first locale of the screen's own configuration.
        assertEquals("fr", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        await(() -> !screens.isEmpty());
    }
}
