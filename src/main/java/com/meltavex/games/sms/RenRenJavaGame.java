/*
 * Entry point the game calls. startApp stores the activity, callback and trial length in statics,
 * stamps the start time and launches the server tasks, each on its own thread; later calls reuse
 * those statics. setTryGameTime either reports a paid level or starts the trial clock, the
 * foreground and background calls resume and pause that clock, and exitApp and chargeMoney each
 * launch one more task. Result codes reach the game through ErrorReporter, which reads activity
 * and callBack, so startApp must run before any other method here.
 */
package com.meltavex.games.sms;

import android.app.Activity;
import android.text.format.DateUtils;

import com.meltavex.games.sms.business.PaymentBusiness;
import com.meltavex.games.sms.db.DatabaseHelper;
import com.meltavex.games.sms.server.PolyTask;
import com.meltavex.games.sms.trygametime.TrialTimeManager;
import com.meltavex.games.sms.utils.ErrorReporter;
import com.meltavex.games.sms.utils.GlobalSettings;

import java.util.List;

/**
 * 游戏调用计费SDK的入口
 */
public final class RenRenJavaGame {

    public static final String SDK_VERSION = "1.0";

    public static Activity activity;//游戏Activity
    public static JavaGameCallBack callBack;//游戏回调
    private static int trialMinutes;//试玩时长(分钟)

    /**
     * 启动SDK
     * @param activity 游戏Activity
     * @param trialMinutes 试玩时长(分钟)
     * @param callBack 游戏回调
     */
    public static void startApp(Activity activity, int trialMinutes, JavaGameCallBack callBack) {
        // These are set before any task starts, since the tasks and the reporter read these
        // fields.
        RenRenJavaGame.activity = activity;
        RenRenJavaGame.callBack = callBack;
        RenRenJavaGame.trialMinutes = trialMinutes;
        GlobalSettings.startTime = System.currentTimeMillis();
        GlobalSettings.resumeTime = GlobalSettings.startTime;
        start(new PolyTask(activity));
        start(new PolyTask(activity, false, null));
        start(new PolyTask(activity, PolyTask.MODE_LOAD_URL, 0));
        start(new PolyTask(activity, PolyTask.MODE_SUBMIT_REPO, 1));
        start(new PolyTask(activity, SDK_VERSION));
        // Records cached while offline are read here on the calling thread, and a task is started
        // only when some exist.
        List records = DatabaseHelper.getInstance(activity).getDatabase().loadRecords();
        if (!records.isEmpty()) {
            start(new PolyTask(activity, records));
        }
    }

    /**
     * 设置试玩关卡：已购买的关卡不再试玩
     * @param level 关卡ID(计费点ID)
     */
    public static void setTryGameTime(String level) {
        if (PaymentBusiness.isPaid(activity, level)) {
            ErrorReporter.report(9001, level);
        } else {
            ErrorReporter.report(9002, level);
            // Int minutes times a long constant gives milliseconds as a long; for example, 5
            // minutes is 300000 ms.
            TrialTimeManager.start(activity, level, trialMinutes * DateUtils.MINUTE_IN_MILLIS);
        }
    }

    public static void changeToForeground() {
        GlobalSettings.resumeTime = System.currentTimeMillis();
        TrialTimeManager.resume();
    }

    public static void changeToBackground() {
        TrialTimeManager.pause();
    }

    /**
     * 退出游戏时上传使用时长
     */
    public static void exitApp() {
        start(new PolyTask(activity, PolyTask.MODE_REPORT_TIME, 42));
    }

    /**
     * 发起计费
     * @param activity 游戏Activity
     * @param code 计费点ID
     */
    public static void chargeMoney(Activity activity, String code) {
        start(new PolyTask(activity, true, code));
    }

    private static void start(PolyTask task) {
        new Thread(task).start();
    }
}
