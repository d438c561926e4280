/*
 * Stand-in for the device's Play Store (stubs/, not part of the SDK): its install-referrer service,
 * which the installreferrer client binds to. It hands back the referrer recorded for this install;
 * only a test's or the example's own call records one.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

public class PlayStore {
    private static final String PACKAGE = "com.android.vending";
    private static final ComponentName SERVICE = new ComponentName(PACKAGE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    private static String installReferrer;
    private static long clickSeconds, installSeconds;

    /** Records the referrer that the Play Store keeps for this install: the query of the store link that was opened. */
    public static void recordInstallReferrer(String referrer) {
        installReferrer = referrer;
        // Click and install times are fixed at 120 and 60 seconds before recording, unlike the
        // Play Store, which reports the actual click and install-start times.
        clickSeconds = System.currentTimeMillis() / 1000 - 120;
        installSeconds = clickSeconds + 60;
    }

    /** Puts the Play Store on the device: the package, its referrer service, and the binding to this stand-in. */
    public static void installOn(Application app) {
        PackageInfo store = new PackageInfo();
        store.packageName = PACKAGE;
        store.versionCode = 80837300;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(store);
        packages.addServiceIfNotPresent(SERVICE);
        packages.addIntentFilterForService(SERVICE, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // As on a device, a client's own unbind is no disconnection of the service.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", installReferrer);
                details.putLong("referrer_click_timestamp_seconds", clickSeconds);
                details.putLong("install_begin_timestamp_seconds", installSeconds);
                details.putBoolean("google_play_instant", false);
                return details;
            }
        });
    }
}
