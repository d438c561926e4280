/*
 * Checks a launch from a referral web link. The SDK asks the backend which user owns the link and
 * stores that referrer with source one-link. The backend's click count rises by one. A link to an
 * unknown user stores nothing.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class OneLinkTest extends AppTest {

    @Test
    public void oneLinkAsksTheBackendForTheReferrer() throws Exception {
        // Clicks are read first so the check is for one more, whatever earlier runs left behind.
        int clicks = backend.user("asha@example.com", 101).getInt("totalClicks");
        launch("https://www.ref-r.com/c/o/101/5001?utm_campaign=spring");
        await(() -> "one-link".equals(prefs().getString("ir_ref_source", null)));
        assertEquals("4321-101-5001", prefs().getString("referrer", null));
        assertEquals("ASHA5001", prefs().getString("referrer_code", null));
        JSONObject params = IxvoRaApi.getInstance(activity).getReferringParams();
        assertEquals("4321-101-5001", params.getString("ir_ref"));
        assertEquals("spring", params.getString("utm_campaign"));
        assertEquals(clicks + 1, backend.user("asha@example.com", 101).getInt("totalClicks"));
        await(() -> prefs().contains("thankYouMessage"));
    }

    @Test
    public void oneLinkOfAnUnknownUserStoresNothing() {
        launch("https://www.ref-r.com/c/o/101/9999");
        // With user 9999 unknown, nothing is stored after a second and a half.
        settle(1500);
        assertNull(prefs().getString("referrer", null));
        assertNull(prefs().getString("ir_ref_source", null));
    }
}
