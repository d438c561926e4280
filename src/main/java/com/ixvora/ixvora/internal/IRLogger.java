/*
 * Routes all library logging through ir_log. The value flag decides whether a message is written
 * at all, and the LogLevel enum picks the android.util.Log method. Any value other than 0 or 1
 * drops the message. Value-0 messages depend on IxvoRaApiCore's Context to read the manifest
 * setting and the app's flags on every call.
 */
package com.ixvora.ixvora.internal;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaApiCore;

public abstract class IRLogger {
    public static void ir_log(LogLevel level, String tag, String message, int value) {
        startConfiguringLogs(level, tag, message, value);
    }

    // value 1 always logs; value 0 logs only for debuggable apps that have not disabled logging
    private static void startConfiguringLogs(LogLevel level, String tag, String message, int value) {
        if (value == 1) {
            level.log(tag, message);
        } else if (value == 0) {
            // A failure here, such as a missing Context, is logged with Log.e directly rather than
            // ir_log, so a logging error cannot re-enter this method.
            try {
                ManifestWorker manifestWorker = new ManifestWorker(IxvoRaApiCore.getContext());
                String disableLog = manifestWorker.getDisableLog();

                // Only the exact text "no" enables value-0 messages; a missing setting or any
                // other text keeps them silent.
                if ((disableLog != null) && (disableLog.equals("no"))) {
                    int ai_flags = 0;
                    try {
                        // If the flags cannot be read, ai_flags stays 0, which counts as not
                        // debuggable.
                        ai_flags = IxvoRaApiCore.getContext().getApplicationInfo().flags;
                    } catch (Exception e) {
                        Log.e("IR-L", "Error1 = " + e);
                    }
                    boolean isDebuggable = ((ai_flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    if (isDebuggable) {
                        level.log(tag, message);
                    }

                }
            } catch (Exception e) {
                Log.e("IR-L", "Error2 = " + e);
            }
        }
    }


    /**
     * Every level writes under the shared tag "IxvoRa", with the caller's tag in braces
     * at the start of the message.
     */
    public enum LogLevel {
        ERROR, INFO, VERBOSE,
        DEBUG, WARN, WTF;

        private void log(String tag, String message) {

            switch (this) {
                case ERROR:
                    Log.e("IxvoRa", "{" + tag + "} " + message);
                    return;
                case VERBOSE:
                    Log.v("IxvoRa", "{" + tag + "} " + message);
                    return;
                case DEBUG:
                    Log.d("IxvoRa", "{" + tag + "} " + message);
                    return;
                case WARN:
                    Log.w("IxvoRa", "{" + tag + "} " + message);
                    return;
                case INFO:
                    Log.i("IxvoRa", "{" + tag + "} " + message);
                    return;
                case WTF:
                    Log.wtf("IxvoRa", "{" + tag + "} " + message);
                    return;
                default:
                    return;
            }
        }
    }
}
