/*
 * Callback that hands a JSONObject result to its implementer through onEventHit.
 */
package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

public interface IRTrackingCallback {
    void onEventHit(JSONObject Result);

}
