/*
 * Activity lifecycle callbacks that feed each created activity's intent data to
 * IxvoRaApiCore.parseAppLink. They also count started minus stopped activities to log foreground
 * and background. The first time the app reaches the foreground, they call firstCall and then
 * initialize on the core. The counter and first-time flag are static and shared by all instances;
 * the lock flag belongs to each instance.
 */
package com.ixvora.ixvora;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

class IRAppLCCallbacks implements Application.ActivityLifecycleCallbacks
{
    private final String TAG = "IR-ALCCs";
    /**
     * Shared across instances; rises in onActivityStarted and falls in onActivityStopped.
     */
    private static int nv_currentActivitySessionStarted = 0;
    /**
     * Cleared on the first foreground, so this instance calls appForeground at most once, even
     * after the app returns from background.
     */
    private boolean nv_lockActivitySessionStatus = true;
    /**
     * Package-visible and static; gates both the log in onActivityCreated and the one-time
     * firstCall and initialize.
     */
    static boolean isALCActivatedFirstTime = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
        if(isALCActivatedFirstTime)
            Log.i(TAG,"SDK Activated on App Open.");
        // getData is null when the launching intent carries no data URI; it is passed on
        // unchanged.
        Uri appLink = activity.getIntent().getData();
        IxvoRaApiCore.getInstance(activity).parseAppLink(appLink);

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

        // Example: the first start sees count 0 and lock true, so appForeground runs. A second
        // activity sees count 1 and is skipped. After all stops, the count is 0 again but the lock
        // is false, so it is skipped.
        if (nv_currentActivitySessionStarted == 0 && nv_lockActivitySessionStatus)
        {
            nv_lockActivitySessionStatus = false;
            this.appForeground(activity);
        }
        ++nv_currentActivitySessionStarted;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {

    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // Pre-decrement: reaching 0 means the last started activity has stopped.
        if (--nv_currentActivitySessionStarted == 0)
        {
            this.appBackground();
        }
    }

    private void appForeground(Activity activity)
    {

        try
        {
            Log.i(TAG, "Now App is in Foreground");

            if (isALCActivatedFirstTime)
            {
                // Cleared before the calls, so if firstCall or initialize throws, the catch logs
                // it and neither call is retried.
                isALCActivatedFirstTime = false;
                Log.i(TAG, "Going to call register method");
                IxvoRaApiCore.getInstance(activity).firstCall();
                IxvoRaApiCore.getInstance(activity).initialize();

            }


        }
        catch (Exception e)
        {
            Log.e(TAG,"Error1 = "+e);
        }

    }

    private void appBackground()
    {
        Log.i(TAG, "Now App is in Background");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }
}
