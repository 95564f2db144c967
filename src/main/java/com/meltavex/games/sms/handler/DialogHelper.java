/*
 * Shows a single progress dialog or a long toast from any thread by posting the work to the
 * activity's UI thread.
 */
package com.meltavex.games.sms.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * 在UI线程上显示进度框和提示，可在工作线程中调用
 */
public final class DialogHelper {

    public static String currentProductKey;//正在支付的计费点ID
    private static ProgressDialog progressDialog;

    public static void showProgress(final Activity activity, final boolean show, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Any dialog already showing is dismissed first, so at most one exists; calling
                // with show set to false only dismisses.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (show) {
                    progressDialog = ProgressDialog.show(activity, null, message);
                }
            }
        });
    }

    public static void showMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
