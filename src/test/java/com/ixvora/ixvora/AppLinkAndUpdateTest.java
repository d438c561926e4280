/*
 * Checks what the SDK stores when the app opens from a link and when the app's package is
 * replaced. The results are read back from the SDK's preferences and its public calls. Each test
 * starts through AppTest, which resets the SDK's statics and waits for the start-up settings file.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class AppLinkAndUpdateTest extends AppTest {

    @Test
    public void deepLinkStoresTheReferrerAndItsParameters() throws Exception {
        // The link's ir_ref becomes the stored referrer and the source is recorded as deep-link;
        // the other query parameters are kept for getReferringParams.
        launch("solvatra://open?ir_ref=4321-101-5001&ir_code=ASHA5001&utm_source=mail");
        assertEquals("4321-101-5001", prefs().getString("referrer", null));
        assertEquals("deep-link", prefs().getString("ir_ref_source", null));

        AtomicReference<String> code = new AtomicReference<>();
        // getReferrerCode answers through a callback, not a return value, so the test polls until
        // the reference has been set.
        IxvoRaApi.getInstance(activity).getReferrerCode(code::set);
        await(() -> code.get() != null);
        assertEquals("ASHA5001", code.get());

        JSONObject params = IxvoRaApi.getInstance(activity).getReferringParams();
        assertEquals("4321-101-5001", params.getString("ir_ref"));
        assertEquals("ASHA5001", params.getString("ir_code"));
        assertEquals("mail", params.getString("utm_source"));
    }

    @Test
    public void linkWithoutReferrerStoresNone() {
        launch("solvatra://open?utm_source=mail");
        assertNull(prefs().getString("referrer", null));
        AtomicReference<String> code = new AtomicReference<>();
        IxvoRaApi.getInstance(activity).getReferrerCode(code::set);
        await(() -> code.get() != null);
        // With no ir_ref in the link the callback still fires, with an empty string rather than
        // null, which is why the await above ends.
        assertEquals("", code.get());
    }

    @Test
    public void packageReplacedFlagsAHigherVersionOnce() {
        // The broadcast is aimed at this package only; the first one raises IsUpdated and stores
        // the installed version code.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        settle(200);
        assertTrue(prefs().getBoolean("IsUpdated", false));
        assertEquals(228, prefs().getInt("VER_CODE", 0));

        // The flag is cleared by hand, so the second broadcast at the same version shows it is not
        // raised again.
        prefs().edit().putBoolean("IsUpdated", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        settle(200);
        assertFalse(prefs().getBoolean("IsUpdated", false));
        assertEquals(228, prefs().getInt("VER_CODE", 0));
    }
}
