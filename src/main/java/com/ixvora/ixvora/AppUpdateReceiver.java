/*
 * Broadcast receiver that reads the installed package's version code and compares it with the
 * VER_CODE last stored in the "IxvoRa" preferences. Only when the installed code is higher does it
 * set IsUpdated to true and store the new code, so later broadcasts at the same version write
 * nothing.
 */
package com.ixvora.ixvora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvora.ixvora.internal.IRLogger;

/**
 * Records in the "IxvoRa" preferences that the installed version code rose.
 */
public class AppUpdateReceiver extends BroadcastReceiver
{
    final String TAG = "IR-AUR";
    public AppUpdateReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "App Updating!!!", 0);
        int newVerCode;
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            newVerCode = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The fallback of 1 equals the default read for an absent VER_CODE, so when nothing is
            // stored a failed lookup gives 1 > 1, which is false, and no update is flagged.
            newVerCode = 1;
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = "+e, 0);
        }

        // Example: installed 5, nothing stored, so 5 > 1 and the flag is set with VER_CODE 5. A
        // second broadcast at 5 gives 5 > 5, which is false. IsUpdated is never cleared here.
        int oldVerCode = context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE).getInt("VER_CODE", 1);
        if (newVerCode > oldVerCode)
        {
            SharedPreferences.Editor editor = (context.getSharedPreferences("IxvoRa",Context.MODE_PRIVATE)).edit();
            editor.putBoolean("IsUpdated",true);
            editor.apply();
            editor = (context.getSharedPreferences("IxvoRa",Context.MODE_PRIVATE)).edit();
            editor.putInt("VER_CODE", newVerCode);
            editor.apply();

        }
    }
}
