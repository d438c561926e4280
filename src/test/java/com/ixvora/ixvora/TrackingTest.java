/*
 * Sends conversion events through IxvoRaApi.tracking and captures each event's answer via the
 * onEventTrack listener. The track helper builds the event with a fixed purchase value of 250 and
 * waits for one new hit. Tests cover a user who arrived through a referral deep link and one who
 * arrived without any referrer.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;

import com.ixvora.ixvora.internal.IREventData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingTest extends AppTest {
    private final List<JSONObject> hits = new CopyOnWriteArrayList<>();

    private JSONObject track(String event, String orderID) {
        IREventData.Builder data = new IREventData.Builder();
        data.setEventName(event);
        data.setOrderID(orderID);
        data.setPurchaseValue(250);
        int before = hits.size();
        IxvoRaApi.getInstance(activity).tracking(data, user("Ravi", "ravi@example.com"));
        await(() -> hits.size() > before);
        return hits.get(before);
    }

    private static String errorType(JSONObject hit) throws Exception {
        // Refused events carry the backend answer under "response", unlike successes, which expose
        // conversion_details at the top level.
        return hit.getJSONObject("response").getJSONObject("conversion_details").getString("ErrorType");
    }

    @Test
    public void conversionsOfAReferredUserReachTheBackend() throws Exception {
        // The referrer reads bid-campaignID-userID: brand 4321, campaign 101, user 5001.
        launch("solvatra://open?ir_ref=4321-101-5001&ir_code=ASHA5001");
        IxvoRaApi.getInstance(activity).onEventTrack(hits::add);
        // The backend starts once per JVM and keeps its counts, so the baseline is read first, not
        // assumed to be zero.
        int converts = backend.user("asha@example.com", 101).getInt("totalConverts");

        assertEquals("success", track("install", null).getJSONObject("conversion_details").getString("conversion"));
        String order = "ORD-" + System.nanoTime();
        assertEquals("success", track("purchase", order).getJSONObject("conversion_details").getString("conversion"));
        assertEquals(converts + 2, backend.user("asha@example.com", 101).getInt("totalConverts"));

        // A repeated install from the same device and a purchase with no order ID must each be
        // refused with ErrorType 9. An empty event name is refused with 7.
        assertEquals("9", errorType(track("install", null)));
        assertEquals("9", errorType(track("purchase", null)));
        assertEquals("7", errorType(track("", order)));
    }

    @Test
    public void eventWithoutAnyReferrerIsRefused() throws Exception {
        launch(null);
        IxvoRaApi.getInstance(activity).onEventTrack(hits::add);
        JSONObject hit = track("purchase", "ORD-" + System.nanoTime());
        // Launched without a deep link, the app has no referrer to credit.
        assertEquals("10", errorType(hit));
        assertEquals("fail", hit.getString("Authentication"));
    }
}
