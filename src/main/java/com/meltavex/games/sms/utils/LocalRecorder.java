/*
 * Writes one order or time record into the DatabaseHelper cache table, whose rows are loaded and
 * sent on the next startApp.
 */
package com.meltavex.games.sms.utils;

import android.app.Activity;

import com.meltavex.games.sms.db.DatabaseHelper;

/**
 * 无网络时把订单和时长记录缓存在本地，下次启动时再提交
 */
public class LocalRecorder {

    private final DatabaseHelper helper;

    public LocalRecorder(Activity activity) {
        helper = DatabaseHelper.getInstance(activity);
    }

    public void record(Activity activity, String orderId, int actionType, long time, String productId) {
        helper.getDatabase().insert(orderId, actionType, time, productId);
    }
}
