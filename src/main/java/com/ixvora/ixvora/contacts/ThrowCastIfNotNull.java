/*
 * Throws ClassCastException for any non-null argument and returns normally for null.
 */
package com.ixvora.ixvora.contacts;

public abstract class ThrowCastIfNotNull {
    public static void check(Object obj) {
        if (obj != null) throw new ClassCastException();
    }
}
