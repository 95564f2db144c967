/*
 * Runs one SMS charge: the caller fills the public fields, then execute shows a confirm dialog
 * that cannot be dismissed by tapping outside it. Confirming sends the SMS, and cancelling reports
 * 1003. A one-shot receiver waits for the sent broadcast: on RESULT_OK it marks the pay point paid
 * in shared preferences, reports 1001 and starts an order-submit task; otherwise it reports 1002.
 * isPaid reads the same preferences, and that is how setTryGameTime and the trial clock skip
 * levels already bought.
 */
package com.meltavex.games.sms.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.meltavex.games.sms.bean.ChargeMoneyBean;
import com.meltavex.games.sms.server.PolyTask;
import com.meltavex.games.sms.utils.ErrorReporter;

/**
 * 一次短信计费：确认窗口，发送计费短信，按发送结果通知游戏并上传订单
 */
public final class PaymentBusiness {

    private static final String ACTION_SENT = "com.meltavex.games.sms.SENT";
    private static final String PAID = "meltavex_paid";//已购买的计费点

    public ChargeMoneyBean chargeBean;
    public int actionType;
    public Activity activity;
    public String productKey;

    public void execute() {
        new AlertDialog.Builder(activity)
                .setTitle("确认支付")
                .setMessage(chargeBean.getName() + "，资费" + chargeBean.getPrice() + "元，是否确认支付？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendSms();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ErrorReporter.report(1003, productKey);
                    }
                }).show();
    }

    private void sendSms() {
        // The order ID is the pay point key followed by the current millisecond count; for
        // example, key 001 at 12345 ms gives 00112345. It is computed before sending, so the
        // receiver submits this same value.
        final String orderId = productKey + System.currentTimeMillis();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first means only the first sent broadcast for this charge is
                // handled.
                activity.unregisterReceiver(this);
                if (getResultCode() == Activity.RESULT_OK) {
                    // The flag persists across launches, so a later start reports this level as
                    // paid.
                    activity.getSharedPreferences(PAID, Context.MODE_PRIVATE).edit().putBoolean(productKey, true).commit();
                    ErrorReporter.report(1001, productKey);
                    PolyTask task = new PolyTask(activity, PolyTask.MODE_SUBMIT_ORDER, actionType);
                    task.productId = productKey;
                    task.orderId = orderId;
                    new Thread(task).start();
                } else {
                    ErrorReporter.report(1002, productKey);
                }
            }
        }, new IntentFilter(ACTION_SENT));
        PendingIntent sent = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_SENT), 0);
        SmsManager.getDefault().sendTextMessage(chargeBean.getSmsNumber(), null, chargeBean.getSmsText(), sent, null);
    }

    /**
     * @return 该计费点是否已在本机购买
     */
    public static boolean isPaid(Context context, String productKey) {
        return context.getSharedPreferences(PAID, Context.MODE_PRIVATE).getBoolean(productKey, false);
    }
}
