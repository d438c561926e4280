/*
 * Logs the hard-coded SDK version string at INFO through IRLogger whenever init is called.
 */
package com.ixvora.ixvora;

import com.ixvora.ixvora.internal.IRLogger;

public abstract class IRVersionDeclaration
{
    static void init()
    {
        String SDK_version = "1.2.6.2";
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-VD","!SDK-VERSION! :: ixvora: v" + SDK_version, 1);
    }
}
