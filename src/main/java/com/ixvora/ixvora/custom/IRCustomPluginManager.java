/*
 * Loads an optional handler class by reflection once, when the lazily created singleton is first
 * built. It then forwards authentication and configuration calls to that handler. If the class
 * could not be loaded, the check call does nothing and the authentication call returns false.
 * Callers can ask hasModule first to see whether the handler loaded.
 */
package com.ixvora.ixvora.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixvora.ixvora.internal.IRLogger;

public class IRCustomPluginManager {
    final String TAG = "IRCustomPluginManager";

    private IRCustomPluginHandler customPluginHandler;

    private IRCustomPluginManager() {
        loadPluginHandler();
    }

    /**
     * The holder is initialized only on the first getInstance call, so construction and the
     * reflective lookup run exactly once, guarded by class initialization.
     */
    private static abstract class InstanceHolder {
        static final IRCustomPluginManager instance = new IRCustomPluginManager();
    }

    public static IRCustomPluginManager getInstance() {
        return InstanceHolder.instance;
    }

    public boolean hasModule() {
        return (customPluginHandler != null);
    }

    public void checkCustomPluginConfig(Activity activity, Bundle savedInstanceState){
        if (customPluginHandler != null){
            customPluginHandler.checkCustomPluginConfig(activity, savedInstanceState);
        }
    }

    public boolean getAuthenticationData(Context context, int brandID, String secretKey){
        if (customPluginHandler != null){
            return customPluginHandler.getAuthenticationData(context, brandID, secretKey);
        }
        return false;
    }

    private void loadPluginHandler() {
        try {
            // Any failure, such as the class being absent or not implementing the interface, is
            // caught and leaves the handler null.
            customPluginHandler = (IRCustomPluginHandler) Class.forName("com.ixvora.plugin_custom.IRCustomPluginHandlerImpl")
                    .newInstance();
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, " loadPluginHandler Custom Module present", 0);
        } catch (Exception exception) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, " loadPluginHandler : Custom Module not present ", 0);
        }
    }

}
