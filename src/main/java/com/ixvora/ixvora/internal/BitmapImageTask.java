/*
 * Downloads and decodes an image from the first URL on a background thread. It then hands the
 * bitmap, or null on failure, to the delegate on the main thread.
 */
package com.ixvora.ixvora.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixvora.ixvora.IRInterfaces.BitmapAsyncResponse;

import java.io.InputStream;
import java.net.URL;

public class BitmapImageTask extends AsyncTask<String, Void, Bitmap> {
    private Bitmap bmImage;
    final String TAG = "IR-BIT";
    BitmapAsyncResponse delegate = null;
    public BitmapImageTask(BitmapAsyncResponse delegate){
        this.delegate = delegate;
    }
    @Override
    protected Bitmap doInBackground(String... urls) {

        String urlDisplay = urls[0];
        // The stream is closed automatically; decodeStream can also yield null for undecodable
        // data, and that null is passed on unchanged.
        try (InputStream in = new URL(urlDisplay).openStream()) {
            bmImage = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
        }
        return bmImage;
    }


    protected void onPostExecute(Bitmap result) {
        delegate.processFinish(result);
    }
}
