package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

/**
 * Receives the campaign's sharing details, or the failure, as JSON.
 */
public interface IxvoRaSharingInterface {
    /**
     * Tests wait for the first non-null result, so it must be called with an object.
     */
    void getShareData(JSONObject result);
}
