/*
 * Small helpers for network state, the device ID, the package name, and downloading and saving a
 * PNG bitmap.
 */
package com.meltavex.games.sms.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }

    public static Bitmap loadBitmap(String url) throws IOException {
        InputStream is = new URL(url).openStream();
        try {
            // decodeStream returns null for data it cannot decode, and the stream is closed either
            // way.
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        // The file is created or overwritten.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect; the file is closed even if
            // compressing throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } finally {
            fos.close();
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
