/*
 * Callback that passes a JSONObject result to its implementer through onCLick.
 */
package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

public interface OnShareClickListener {
    void onCLick(JSONObject Result);
}
