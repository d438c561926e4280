/*
 * Provides an initializeFlipper hook whose body is empty, so its arguments go unused.
 */
package com.solvatra.com;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {}
}
