package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SharingDetailsTest extends AppTest {
    /**
     * The callback appends here while the test thread polls the size, so the list must tolerate
     * concurrent reads and writes.
     */
    private final List<JSONObject> results = new CopyOnWriteArrayList<>();

    /**
     * Waits for one new answer, then keeps waiting four seconds and requires the count to be
     * exactly one higher. A duplicate callback in that window fails the test. With an empty list,
     * before is 0 and results.get(0) is returned.
     */
    private JSONObject shareDetails(String email, int campaignID) {
        int before = results.size();
        IxvoRaApi.getInstance(activity).getSharingDetails(results::add, user("Meera", email), campaign(campaignID, 0));
        await(() -> results.size() > before);
        settle(4000);
        assertEquals(before + 1, results.size());
        return results.get(before);
    }

    @Test
    public void sharingDetailsOfANewUser() throws Exception {
        launch(null);
        String email = "meera" + System.nanoTime() + "@example.com";
        JSONObject result = shareDetails(email, 101);
        JSONObject user = backend.user(email, 101);
        assertEquals("success", result.getString("Authentication"));
        // The link is campaign then userID, so user 5001 in campaign 101 gives .../c/o/101/5001.
        assertEquals("https://www.ref-r.com/c/o/101/" + user.getInt("userID"), result.getString("referral_link"));
        assertEquals(user.getString("referral_code"), result.getString("referral_code"));
        assertEquals("0", result.getJSONObject("stats").getString("totalInvites"));
        assertTrue(result.getString("whatsapp_shareText").contains(result.getString("referral_link")));
        assertTrue(result.getString("sms_shareText").contains(user.getString("referral_code")));
    }

    @Test
    public void sharingDetailsWithoutTheWidgetFile() throws Exception {
        launch(null);
        // delete() returns false if the file is absent, so this also asserts that launch wrote it.
        assertTrue(new File(app.getFilesDir(), "ir_widget_4321.txt").delete());
        assertEquals("success", shareDetails("meera" + System.nanoTime() + "@example.com", 102).getString("Authentication"));
    }

    @Test
    public void sharingDetailsOnASlowNetwork() throws Exception {
        launch(null);
        // The backend answers inside synchronized(this), so holding its monitor here stalls every
        // reply for the five seconds of settle.
        synchronized (backend) { // the backend answers nothing for a while
            IxvoRaApi.getInstance(activity).getSharingDetails(results::add, user("Meera", "meera" + System.nanoTime() + "@example.com"), campaign(101, 0));
            settle(5000);
        }
        await(() -> !results.isEmpty());
        assertEquals("success", results.get(0).getString("Authentication"));
    }

    @Test
    public void unknownCampaignFails() throws Exception {
        launch(null);
        JSONObject result = shareDetails("meera" + System.nanoTime() + "@example.com", 999);
        assertEquals("fail", result.getString("Authentication"));
        assertEquals("Campaign id is invalid", result.getString("Error"));
    }

    @Test
    public void trackInviteIsCountedAndClearingAsksTheBackendAgain() throws Exception {
        launch(null);
        String email = "meera" + System.nanoTime() + "@example.com";
        shareDetails(email, 101);
        IxvoRaApi.getInstance(activity).trackInvite("sms", 101);
        // The stored thank-you message is the sign that the invite's answer has been handled.
        await(() -> prefs().getString("invite_thanks", null) != null);
        assertEquals(1, backend.user(email, 101).getInt("totalInvites"));
        // The cached stats are a JSON object keyed by campaign ID as a string.
        assertTrue(new JSONObject(prefs().getString("referral_stats", "{}")).getString("101").contains("Invites: 1"));

        IxvoRaApi.getInstance(activity).clearUserDetails();
        settle(200);
        assertFalse(new File(app.getFilesDir(), "ir_user_4321.txt").exists());
        assertNull(prefs().getString("referral_stats", null));
        // With local stats cleared, a count of 1 can only come from the backend's record.
        assertEquals("1", shareDetails(email, 101).getJSONObject("stats").getString("totalInvites"));
    }
}
