/*
 * On app start, begins the Play install-referrer lookup when no referrer details are stored yet,
 * and registers the activity lifecycle callbacks.
 */
package com.ixvora.ixvora;

import android.app.Application;
import android.util.Log;

import com.ixvora.ixvora.storeReferrer.IRGooglePlayInstallReferrer;

public class IxvoRaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("IR-A", "onCreate()!!!");
        register(this);
    }

    /**
     * Static, so it can be called with any Application instance. A failure in the referrer step is
     * logged, and the lifecycle callbacks are still registered.
     */
    public static void register(Application app) {
        try{
            IRGooglePlayInstallReferrer irGooglePlayInstallReferrer = IRGooglePlayInstallReferrer.getInstance(app.getApplicationContext());
            if (!irGooglePlayInstallReferrer.checkForStoredReferrerDetails())
                irGooglePlayInstallReferrer.connect();
        } catch (Exception e) {
            Log.e("IR-A", "Error1 = " + e);
        }
        app.registerActivityLifecycleCallbacks(new IRAppLCCallbacks());

    }

}
