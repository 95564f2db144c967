/*
 * Counts trial play time for one level on the main looper. start resets the used time and posts a
 * time-up callback if the game is in the foreground. pause cancels the callback and adds the
 * elapsed uptime to usedTime, and resume posts it again for the remaining time. When the callback
 * fires, the used time is set to the full trial so counting never restarts, and the purchase
 * dialog opens unless the level was bought meanwhile. The buy button charges the level through
 * RenRenJavaGame, cancel reports 2002, and opening the dialog reports 2001.
 */
package com.meltavex.games.sms.trygametime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.meltavex.games.sms.RenRenJavaGame;
import com.meltavex.games.sms.business.PaymentBusiness;
import com.meltavex.games.sms.utils.ErrorReporter;

/**
 * 试玩计时：只计游戏在前台的时间，试玩时间用完时弹出购买窗口
 */
public final class TrialTimeManager {

    private static Activity activity;
    private static String level;//试玩关卡ID
    private static long trialTime;//试玩时长(毫秒)
    private static long usedTime;//已试玩时长(毫秒)
    private static long resumeTime;//本次开始计时的时间
    /**
     * This is tracked apart from counting, so start and resetTrialTime only count when the game is
     * already in the foreground.
     */
    private static boolean foreground;//游戏是否在前台
    private static boolean counting;//是否正在计时
    private static Handler handler;

    private static final Runnable timeUp = new Runnable() {
        public void run() {
            counting = false;
            usedTime = trialTime;
            if (!PaymentBusiness.isPaid(activity, level)) {
                showDialog();
            }
        }
    };

    public static void start(Activity activity, String level, long trialTime) {
        stopCounting();
        TrialTimeManager.activity = activity;
        TrialTimeManager.level = level;
        TrialTimeManager.trialTime = trialTime;
        usedTime = 0;
        handler = new Handler(Looper.getMainLooper());
        if (foreground) {
            count();
        }
    }

    public static void resume() {
        foreground = true;
        // Counting resumes only once a level is set, nothing is posted yet, and trial time
        // remains.
        if (level != null && !counting && usedTime < trialTime) {
            count();
        }
    }

    public static void pause() {
        foreground = false;
        if (counting) {
            stopCounting();
            // For example, 3 foreground minutes add 180000 ms here; with a 5 minute trial, resume
            // then posts the callback 120000 ms later.
            usedTime += SystemClock.uptimeMillis() - resumeTime;
        }
    }

    /**
     * 重新开始试玩计时
     */
    public static void resetTrialTime() {
        stopCounting();
        usedTime = 0;
        if (foreground && level != null) {
            count();
        }
    }

    private static void count() {
        resumeTime = SystemClock.uptimeMillis();
        counting = true;
        handler.postDelayed(timeUp, trialTime - usedTime);
    }

    private static void stopCounting() {
        if (counting) {
            handler.removeCallbacks(timeUp);
            counting = false;
        }
    }

    private static void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("试玩结束")
                .setMessage("试玩时间已到，购买后可以继续游戏")
                .setCancelable(false)
                .setPositiveButton("购买", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RenRenJavaGame.chargeMoney(activity, level);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ErrorReporter.report(2002, level);
                    }
                }).show();
        ErrorReporter.report(2001, level);
    }
}
