/*
 * Callback through which an implementer receives a Bitmap via processFinish.
 */
package com.ixvora.ixvora.IRInterfaces;

import android.graphics.Bitmap;

public interface BitmapAsyncResponse {
    void processFinish(Bitmap bitmap);
}
