/*
 * Posts a result code and key to the game callback on the UI thread, so worker threads can call
 * it; startApp must run first.
 */
package com.meltavex.games.sms.utils;

import com.meltavex.games.sms.RenRenJavaGame;

/**
 * 在UI线程上把结果码通知游戏
 */
public final class ErrorReporter {

    public static void report(final int code, final String key) {
        RenRenJavaGame.activity.runOnUiThread(new Runnable() {
            public void run() {
                RenRenJavaGame.callBack.getMessageCallBack(code, key);
            }
        });
    }
}
