package com.ixvora.ixvora;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvora.ixvora.internal.IRCampaignData;
import com.ixvora.ixvora.internal.IRUserData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.ReferralBackend;

/**
 * The app as a device runs it: IxvoRaApplication from the manifest, a device ANDROID_ID, the
 * backend stand-in, and a plain host activity launched the way the system launches one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Together with nanoTime this gives each test its own ANDROID_ID, so backend records of one
     * test do not match another.
     */
    private static final AtomicInteger devices = new AtomicInteger();
    protected ReferralBackend backend;
    protected Application app;
    protected String androidId;
    protected Activity activity;

    /**
     * It has no code of its own, so anything shown on it comes from the SDK.
     */
    public static class HostActivity extends Activity {
    }

    @Before
    public void newProcess() throws Exception {
        // Started before the ANDROID_ID is set and before any launch, so the app's first calls
        // find it.
        backend = ReferralBackend.start();
        app = RuntimeEnvironment.getApplication();
        androidId = "device-" + devices.incrementAndGet() + "-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // A new process starts with the SDK's statics fresh; Robolectric keeps them between tests.
        IRAppLCCallbacks.isALCActivatedFirstTime = true;
        // The field is private, so it is reset through reflection; renaming it makes this throw
        // NoSuchFieldException.
        Field started = IRAppLCCallbacks.class.getDeclaredField("nv_currentActivitySessionStarted");
        started.setAccessible(true);
        started.setInt(null, 0);
        // Listeners and event state left by a previous test would otherwise receive this test's
        // callbacks.
        IxvoRaApiCore.onUIBuildListener = null;
        IxvoRaApiCore.sharingInterface = null;
        IxvoRaApiCore.irTrackCallbackIF = null;
        IxvoRaApiCore.m_event_status = false;
        IxvoRaApiCore.m_event_name = null;
        IxvoRaApiCore.userID = 0;
    }

    /** Opens the host activity, with a link when one is given, and waits for the settings call of the app's start. */
    protected Activity launch(String link) {
        Intent intent = new Intent(app, HostActivity.class);
        // ACTION_VIEW with data is how the system delivers a deep link or an app link.
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        activity = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        // The file exists once the start-up settings call has finished, so tests can use the
        // cached settings as soon as launch returns.
        await(() -> new File(app.getFilesDir(), "ir_widget_4321.txt").exists());
        return activity;
    }

    protected static IRUserData.Builder user(String name, String email) {
        IRUserData.Builder user = new IRUserData.Builder();
        user.setUserName(name);
        user.setUserEmail(email);
        return user;
    }

    protected static IRCampaignData.Builder campaign(int campaignID, int templateID) {
        IRCampaignData.Builder campaign = new IRCampaignData.Builder();
        campaign.setCampaignID(campaignID);
        campaign.setTemplateID(templateID);
        return campaign;
    }

    /** Every view under root, depth first. */
    protected static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(views(((ViewGroup) root).getChildAt(i)));
        return all;
    }

    /** The view whose text or hint is the given text, or null. */
    protected static TextView text(View root, String text) {
        // The hint is matched too, to find empty fields by their placeholder; String.valueOf turns
        // a missing hint into "null".
        for (View v : views(root))
            if (v instanceof TextView && (text.contentEquals(((TextView) v).getText()) || text.contentEquals(String.valueOf(((TextView) v).getHint()))))
                return (TextView) v;
        return null;
    }

    /** The HTML that the first WebView under root was given. */
    protected static String html(View root) {
        // Only the last loadDataWithBaseURL call on that WebView counts.
        for (View v : views(root))
            if (v instanceof WebView) return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
        return null;
    }

    protected SharedPreferences prefs() {
        // Tests read the SDK's stored state straight from this file.
        return app.getSharedPreferences("IxvoRa", Application.MODE_PRIVATE);
    }

    /** Runs the main looper, and its clock, until the condition holds; the SDK works on threads. */
    protected static void await(BooleanSupplier condition) {
        // Each step takes about 50 ms of wall time and moves the looper clock 100 ms, so 60 s
        // allows up to about 1200 steps, about 120 s of posted delays.
        if (!awaitAtMost(60000, condition)) fail("timed out");
    }

    /** Like await, for at most the given time; tells whether the condition came to hold. */
    protected static boolean awaitAtMost(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Lets the SDK's threads and posts run for a while, for checks that something did not happen. */
    protected static void settle(long millis) {
        // Wall time, not looper time: settle(4000) moves the looper clock by about 8 s.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    /** Runs what is due on the main looper over 100 ms of its clock, then gives the SDK's threads 50 ms. */
    private static void step() {
        // idleFor moves the paused looper's clock, so delayed posts run without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The real sleep lets background threads, which the looper clock does not drive, make
            // progress.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
