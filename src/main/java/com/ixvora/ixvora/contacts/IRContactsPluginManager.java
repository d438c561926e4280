/*
 * A lazily created singleton that, on first construction, probes by reflection for an optional
 * contacts plugin class and logs the outcome. The outcome is not stored: every other method is a
 * no-op that returns null or false, so callers see no module either way.
 */
package com.ixvora.ixvora.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvora.ixvora.internal.IRLogger;

public class IRContactsPluginManager {

    /**
     * Assigned once, on the first getInstance call; later calls read it without taking the lock.
     */
    private static IRContactsPluginManager singleTonObj;

    final String TAG = "IRContactsPluginManager";

    private IRContactsPluginManager(){
        loadPluginHandler();
    }

    private void loadPluginHandler() {
        try {
            Class phClass = Class.forName("com.ixvora.plugin_contacts.IRContactsPluginHandlerImpl");
            // Any failure here, such as a missing class or no usable no-argument constructor, goes
            // to the catch below, as does the exception thrown by check.
            Object obj = phClass.newInstance();
            // Any loaded instance is rejected with a ClassCastException
            ThrowCastIfNotNull.check(obj);
            // Reached only when check does not throw, which needs obj to be null.
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG,TAG," loadPluginHandler Contacts Module present",0);
        } catch (Exception ex) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG,TAG," loadPluginHandler : Contacts Module not present ",0);
        }
    }

    public static IRContactsPluginManager getInstance() {
        if (singleTonObj == null) {
            synchronized (IRContactsPluginManager.class) {
                if (singleTonObj == null) {
                    singleTonObj = new IRContactsPluginManager();
                }
            }
        }
        return singleTonObj;
    }

    public LinearLayout checkContactsPluginConfig(Activity activity, ApplicationInfo info) {
        return null;
    }

    public void getAuthenticationData(int brandID, String secretKey) {

    }

    public ImageView checkContactsPluginConfig2(Activity activity, ApplicationInfo info) {
        return null;
    }

    /**
     * Always false, whatever the probe found.
     */
    public boolean hasModule() {
        return false;
    }

    public void handleContactsOnClick(Context context, int userID, int campaignID) {
    }
}
