/*
 * Contract for an optional custom module, letting the manager forward authentication and activity
 * configuration calls to it.
 */
package com.ixvora.ixvora.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface IRCustomPluginHandler {
    public abstract boolean getAuthenticationData(Context context, int brandID, String secretKey);

    public abstract void checkCustomPluginConfig(Activity activity, Bundle savedInstanceState);


}
