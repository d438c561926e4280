/*
 * Checks how the SDK uses the install referrer that the Play Store kept for this install. The
 * referrer string is saved in full. Its ir_ref and ir_code become the stored referrer. An install
 * event tracked before the launch is sent again once the referrer is known. The custom application
 * installs the Play Store before the SDK's application starts, and the Before hook is emptied so
 * that each test records the referrer before it runs AppTest's set-up.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvora.ixvora.internal.IREventData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.PlayStore;

/** The app starts on a device whose Play Store kept a referrer for this install. */
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = PlayStoreReferrerTest.DeviceWithPlayStore.class)
public class PlayStoreReferrerTest extends AppTest {

    /** The device's part: the Play Store is there before the app starts. */
    public static class DeviceWithPlayStore extends IxvoRaApplication {
        @Override
        public void onCreate() {
            // The Play Store must be in place before super.onCreate, where the SDK starts.
            PlayStore.installOn(this);
            super.onCreate();
        }
    }

    @Before
    @Override
    public void newProcess() {
        // Each test starts the app itself, after recording what the Play Store holds.
    }

    private void startApp(String installReferrer) throws Exception {
        // The referrer is recorded before set-up because the lazy application is created only when
        // set-up first asks for it.
        PlayStore.recordInstallReferrer(installReferrer);
        super.newProcess();
    }

    @Test
    public void referrerFromThePlayStoreIsStoredAndReplaysTheInstall() throws Exception {
        startApp("ir_ref=4321-101-5001&ir_code=ASHA5001&utm_source=x");
        List<JSONObject> hits = new CopyOnWriteArrayList<>();
        IxvoRaApi.getInstance(app).onEventTrack(hits::add);
        IREventData.Builder install = new IREventData.Builder();
        install.setEventName("install");
        // Tracked before any launch, the install gets ErrorType 10 in its conversion details, and
        // it is sent again later.
        IxvoRaApi.getInstance(app).tracking(install, null);
        assertEquals("10", hits.get(0).getJSONObject("response").getJSONObject("conversion_details").getString("ErrorType"));
        // Converts are read now so the replay shows as exactly one more.
        int converts = backend.user("asha@example.com", 101).getInt("totalConverts");

        launch(null);
        // The whole referrer string is kept as nv_ref_url inside a JSON object.
        assertEquals("ir_ref=4321-101-5001&ir_code=ASHA5001&utm_source=x", new JSONObject(prefs().getString("ir_install_ref_detail", "{}")).getString("nv_ref_url"));
        assertEquals("4321-101-5001", prefs().getString("referrer", null));
        assertEquals("ASHA5001", prefs().getString("referrer_code", null));
        assertEquals("google-play", prefs().getString("ir_ref_source", null));
        assertEquals("x", IxvoRaApi.getInstance(activity).getReferringParams().getString("utm_source"));

        // The replay reaches the same listener as a second hit, with a successful conversion, and
        // install_tracked is set.
        await(() -> hits.size() == 2);
        assertEquals("success", hits.get(1).getJSONObject("conversion_details").getString("conversion"));
        assertEquals(converts + 1, backend.user("asha@example.com", 101).getInt("totalConverts"));
        assertTrue(prefs().getBoolean("install_tracked", false));
    }

    @Test
    public void referrerWithoutReferralStoresOnlyTheDetails() throws Exception {
        // A referrer without ir_ref is still saved and feeds getReferringParams, but no referrer
        // is stored.
        startApp("utm_source=newsletter&utm_medium=email");
        launch(null);
        assertEquals("utm_source=newsletter&utm_medium=email", new JSONObject(prefs().getString("ir_install_ref_detail", "{}")).getString("nv_ref_url"));
        assertNull(prefs().getString("referrer", null));
        assertEquals("newsletter", IxvoRaApi.getInstance(activity).getReferringParams().getString("utm_source"));
    }

    @Test
    @Config(application = IxvoRaApplication.class)
    public void deviceWithoutPlayStoreStoresNothing() throws Exception {
        // With the plain application the Play Store is never installed, so nothing is saved even
        // though a referrer was recorded.
        startApp("ir_ref=4321-101-5001&ir_code=ASHA5001");
        launch(null);
        settle(500);
        assertFalse(prefs().contains("ir_install_ref_detail"));
        assertNull(prefs().getString("referrer", null));
    }
}
