/*
 * Sends one kind of request to the server, chosen by mode, and retries it from run until it
 * succeeds or four tries are used. Each constructor fixes the mode and the inputs that mode needs.
 * No constructor sets the public fields such as appKey, deviceId, productId and orderId, so
 * callers must assign them before run for the report and order modes. Results go into shared
 * static state rather than a return value: GlobalSettings holds the app list and image URL, and
 * SharedData holds upgrade info and payment configs. With no network, the order and time reports
 * are written through LocalRecorder instead.
 */
package com.meltavex.games.sms.server;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Xml;

import com.meltavex.games.sms.bean.ApiResponse;
import com.meltavex.games.sms.bean.AppInfo;
import com.meltavex.games.sms.bean.HttpResponse2;
import com.meltavex.games.sms.db.DatabaseHelper;
import com.meltavex.games.sms.handler.DialogHelper;
import com.meltavex.games.sms.http.HttpApi;
import com.meltavex.games.sms.parser.ResponseParser;
import com.meltavex.games.sms.utils.AppUtils;
import com.meltavex.games.sms.utils.ErrorReporter;
import com.meltavex.games.sms.utils.GlobalSettings;
import com.meltavex.games.sms.utils.LocalRecorder;
import com.meltavex.games.sms.utils.SettingsLoader;
import com.meltavex.games.sms.utils.SharedData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 按模式向服务器发起一次请求，失败时间隔 retryDelay 重试，最多尝试 4 次。
 */
public final class PolyTask implements Runnable {

    /**
     * Passed to the statistics, order and time-report parameter builders; in MODE_REPORT_TIME the
     * value 42 also makes run compute the elapsed session seconds.
     */
    public int actionType;
    Activity activity;
    /**
     * Only ever set by this initializer, so run always starts at 0 and allows four tries;
     * MODE_REPORT_TIME compares the loop counter with it to spot the first try.
     */
    private int step = 0;//当前所在action执行的位点
    /**
     * Only loadUnsafeApps assigns it, and only when parsing finishes without an exception.
     */
    public ApiResponse response;
    /**
     * Every mode that builds its own parameters overwrites this on each try; MODE_COMMIT_DELAY
     * instead posts the list given to its constructor unchanged.
     */
    private List params;
    public String productId;
    public String orderId;
    private int lastStatus;//上一次请求结果
    /**
     * In milliseconds, so each failed try waits 10 seconds before the next one.
     */
    private long retryDelay = 10000L;//重复提交数据时间间隔
    private int mode;//当前模式

    public static final int MODE_UNSAFE_APPS = 500;//可疑应用列表
    public static final int MODE_LOAD_URL = 19;//照片墙
    public static final int MODE_SUBMIT_REPO = 300;//统计上传
    public static final int MODE_SUBMIT_ORDER = 400;//订单请求上传
    public static final int MODE_REPORT_TIME = 200;//平均使用时间
    public static final int MODE_COMMIT_DELAY = -100;//提交缓存的数据
    public static final int MODE_SUBMIT_UPGRADE = 600;//升级检测
    public static final int MODE_PAYMENT_INFO = 700;//计费点详情

    public String appKey;//应用标识
    public String deviceId;//设备id
    public String channel;//渠道id
    public String version;//应用版本
    public String sdkVersion;//sdk版本
    public String packageName;//应用包名
    public String upgradeKey;
    public String userToken;//用户token
    public boolean handled = false;
    /**
     * When true, the payment-info mode shows progress and reports errors, and on success starts
     * PaymentRunner.
     */
    private boolean isPaying;
    /**
     * Package-private so that PaymentRunner can read the key of the product to charge.
     */
    String productKey;

    /**
     * 加载可疑应用列表模式
     * @param activity 当前Activity
     */
    public PolyTask(Activity activity) {
        super();
        this.activity = activity;
        // Only this constructor selects MODE_UNSAFE_APPS; the request parameters are built inside
        // loadUnsafeApps.
        mode = MODE_UNSAFE_APPS;
    }

    /**
     * @param activity 当前Activity
     * @param mode 请求模式
     * @param actionType 统计上传类型
     */
    public PolyTask(final Activity activity, final int mode, final int actionType) {
        // Used for every mode the other constructors do not fix, such as MODE_LOAD_URL,
        // MODE_SUBMIT_REPO, MODE_SUBMIT_ORDER and MODE_REPORT_TIME. An unknown mode value reaches
        // the default branch of run, which fails all four tries.
        this.activity = activity;
        this.actionType = actionType;
        this.mode = mode;
    }

    /**
     * @param activity 当前Activity
     * @param upgradeKey 检测升级key
     * 检测升级模式
     */
    public PolyTask(final Activity activity, final String upgradeKey) {
        super();
        this.activity = activity;
        this.upgradeKey = upgradeKey;
        this.mode = MODE_SUBMIT_UPGRADE;
    }

    /**
     * @param activity 当前Activity
     * @param params 请求参数
     * 提交缓存的数据
     */
    public PolyTask(final Activity activity, List params) {
        super();
        this.activity = activity;
        this.mode = MODE_COMMIT_DELAY;
        // This list must already hold the cached data, because MODE_COMMIT_DELAY sends it as is on
        // every try.
        this.params = params;
    }

    /**
     * @param activity 当前Activity
     * @param isPaying 是否是请求计费点后的支付
     * @param productKey 计费点ID
     * 计费点详情模式
     */
    public PolyTask(final Activity activity, final boolean isPaying, final String productKey) {
        super();
        this.activity = activity;
        this.productKey = productKey;
        this.mode = MODE_PAYMENT_INFO;
        // With isPaying false the task only refreshes the payment configs and shows no dialogs.
        this.isPaying = isPaying;
    }

    /**
     * 加载可疑应用列表请求
     *
     * @return 请求结果
     */
    private int loadUnsafeApps() {
        // Starts as success, so only a non-200 status makes run retry; a missing network or a
        // parse error still returns 1 and ends the retries.
        int ret = 1;
        ApiResponse response = null;
        params = HttpApi.baseParams();
        HttpApi api = new HttpApi();
        // The post is made before the network check, so that check only decides whether the body
        // gets parsed.
        HttpResponse2 resp = api.post("http://api.example/poly/unsafeapps?", params);
        if (200 == resp.status) {
            if (AppUtils.isNetworkAvailable(this.activity)) {
                try {
                    if (200 == resp.status) {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = factory.newPullParser();
                        StringReader reader = new StringReader(resp.body);
                        parser.setInput(reader);
                        // Walks the XML as a stream: the document start creates the response, code
                        // and desc fill it, and the data tag opens a list. Each app_name after
                        // data adds an AppInfo, and the closing data tag attaches the list. For
                        // example, <data><app_name>A</app_name><app_name>B</app_name></data>
                        // yields two entries. An app_name seen before data is ignored, because the
                        // list is still null.
                        int eventCode = parser.getEventType();
                        AppInfo appInfo = null;
                        List<AppInfo> appInfos = null;
                        while (eventCode != XmlPullParser.END_DOCUMENT) {
                            switch (eventCode) {
                                case XmlPullParser.START_DOCUMENT:
                                    response = new ApiResponse();
                                    break;
                                case XmlPullParser.START_TAG:
                                    String name = parser.getName();
                                    if ("code".equals(name)) {
                                        response.setCode(parser.nextText());
                                    } else if ("desc".equals(name)) {
                                        response.setDesc(parser.nextText());
                                    } else if ("data".equals(name)) {
                                        appInfos = new ArrayList<AppInfo>();
                                    }
                                    if ((appInfos != null) && "app_name".equals(name)) {
                                        appInfo = new AppInfo();
                                        appInfo.setAppName(parser.nextText());
                                        appInfos.add(appInfo);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    name = parser.getName();
                                    if ("data".equals(name)) {
                                        response.setData(appInfos);
                                    }
                                    break;
                            }
                            eventCode = parser.next();
                        }
                    }
                    // Published only after the whole parse, so a parse exception leaves the
                    // previous response and settings in place.
                    this.response = response;
                    GlobalSettings.settings = new SettingsLoader().load(this.activity, this.response.getData());
                } catch (final Throwable t) {
                    t.printStackTrace();
                }
            }
        } else {
            ret = -1000;
        }
        return ret;
    }

    /**
     * @return 请求结果
     */
    private int submitRepo() {
        // Only a null or empty body counts as failure, so an error status with a body, a missing
        // network or an exception all return 1 and stop the retries.
        int ret = 1;
        try {
            final String imei = AppUtils.getImei(this.activity);
            // Built before the network check, so the parameters are rebuilt on each try.
            this.params = HttpApi.buildRepoParams(this.activity, imei, this.actionType, this.appKey, this.deviceId, this.channel, this.version, this.sdkVersion, this.packageName, this.userToken);
            if (AppUtils.isNetworkAvailable(this.activity)) {
                final HttpApi api = new HttpApi();
                final HttpResponse2 resp = api.post("http://api.example/poly/repo?", this.params);
                final String result = resp.body;
                this.lastStatus = resp.status;
                if ((result == null) || "".equals(result)) {
                    //update failed,retry;
                    ret = -1000;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @return 请求结果
     */
    private int submitRecord() {
        // Same success rule as submitRepo: only a null or empty body makes run retry.
        int ret = 1;
        try {
            final String imei = AppUtils.getImei(activity);
            this.params = HttpApi.buildOrderParams(this.actionType, this.activity, imei, this.productId, this.orderId);
            if (AppUtils.isNetworkAvailable(this.activity)) {
                final HttpApi api = new HttpApi();
                // Posts to the same endpoint as submitRepo; only the parameter builder differs.
                final HttpResponse2 resp = api.post("http://api.example/poly/repo?", this.params);
                final String result = resp.body;
                this.lastStatus = resp.status;
                if ((result == null) || "".equals(result)) {
                    //update failed,retry;
                    ret = -1000;
                }
            } else {
                // With no network the order is written locally with a time of 0 and the result
                // stays 1, so run does not retry.
                final LocalRecorder recorder = new LocalRecorder(this.activity);
                recorder.record(this.activity, this.orderId, this.actionType, 0L, this.productId);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @return 请求结果
     */
    private int loadUrlImage() {
        int ret = 1;
        try {
            AppUtils.getImei(this.activity);
            this.params = HttpApi.buildUrlParams(this.activity);
            if (AppUtils.isNetworkAvailable(this.activity)) {
                final HttpApi api = new HttpApi();
                final HttpResponse2 resp = api.post("http://api.example/poly/url?", this.params);
                final String result = resp.body;
                this.lastStatus = resp.status;
                // A body of zero or one character counts as failure, which is stricter than the
                // empty check in the other modes.
                if ((result == null) || (result.length() <= 1)) {
                    //update failed,retry;
                    ret = -1000;
                } else {
                    ByteArrayInputStream stream = null;
                    try {
                        final XmlPullParser parser = Xml.newPullParser();
                        stream = new ByteArrayInputStream(result.getBytes());
                        parser.setInput(stream, "UTF-8");
                        // Reads url_name and url_mess from start tags at any depth; if a tag
                        // appears more than once, the later value wins.
                        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                            if (eventType == XmlPullParser.START_TAG) {
                                if ("url_name".equals(parser.getName())) {
                                    GlobalSettings.urlName = parser.nextText();
                                } else if ("url_mess".equals(parser.getName())) {
                                    GlobalSettings.urlMessage = parser.nextText();
                                }
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        //解析失败时使用默认地址
                        GlobalSettings.urlName = "";
                        GlobalSettings.urlMessage = "http://d.example/html/s/about.html";
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs after both a successful and a failed parse, so the default values are
                    // used when the parse failed.
                    final Bitmap bitmap = AppUtils.loadBitmap(GlobalSettings.urlName);
                    final File parentDir = new File(GlobalSettings.imageDir);
                    if (!parentDir.exists()) {
                        parentDir.getParentFile().mkdirs();
                    }
                    // The path is imageDir joined directly to the package name, so imageDir must
                    // end with a separator: for example "/sdcard/poly/" and "a.b" give
                    // "/sdcard/poly/a.b.png".
                    final File imageFile = new File(GlobalSettings.imageDir + AppUtils.getPackageName(this.activity) + ".png");
                    if (!imageFile.exists()) {
                        imageFile.getParentFile().mkdirs();
                    }
                    AppUtils.saveBitmap(bitmap, imageFile);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void run() {
        // Loops on a local copy, so the field keeps its start value and MODE_REPORT_TIME can tell
        // the first try from retries.
        int step = this.step;
        // Starts as failure; the default branch leaves it unchanged, so an unknown mode sleeps and
        // loops four times without sending anything.
        int ret = -1000;
        // At most four tries; the sleep also follows the last failed try, so a mode that always
        // fails takes four requests plus 40 seconds of waiting.
        for (; step < 4; step++) {
            switch (this.mode) {
                case MODE_UNSAFE_APPS:
                    ret = this.loadUnsafeApps();
                    break;
                case MODE_SUBMIT_UPGRADE:
                    if (AppUtils.isNetworkAvailable(this.activity)) {
                        // A null or empty key counts as success without sending a request.
                        if ((!"".equals(upgradeKey)) && (upgradeKey != null)) {
                            List list = HttpApi.buildUpsdkParams(upgradeKey);
                            HttpApi api = new HttpApi();
                            HttpResponse2 resp = api.post("http://api.example/poly/upsdkver?", list);
                            // Any non-null response is parsed and counts as success, whatever its
                            // status.
                            if (resp != null) {
                                ResponseParser parser = new ResponseParser();
                                SharedData.upgradeInfo = parser.parseVersion(resp);
                                ret = 1;
                            } else {
                                ret = -1000;
                            }
                        } else {
                            ret = 1;
                        }
                    } else {
                        ret = -1000;
                    }
                    break;
                case MODE_PAYMENT_INFO:
                    // This branch always ends with ret 1, so the progress dialog and the request
                    // happen only once.
                    if(isPaying){
                        DialogHelper.currentProductKey = productKey;
                        DialogHelper.showProgress(activity, true, "正在支付中，请稍等~~~");
                    }
                    if (AppUtils.isNetworkAvailable(this.activity)) {
                        HttpApi api = new HttpApi();
                        List list = api.buildPaymentParams(this.activity);
                        HttpResponse2 resp = api.post("http://api.example/poly/paymentConfig?", list);
                        if (resp != null) {
                            ResponseParser parser = new ResponseParser();
                            SharedData.paymentConfigs = parser.parsePaymentConfig(resp);
                            // Hands off only when the fresh configs contain this product;
                            // PaymentRunner reads the same map on the UI thread.
                            if(isPaying && SharedData.paymentConfigs != null && SharedData.paymentConfigs.get(productKey) != null){
                                DialogHelper.showProgress(activity, false, "");
                                activity.runOnUiThread(new PaymentRunner(this));
                            } else if(isPaying) {
                                // Code 1005 means the configs arrived without this product; code
                                // 1006 below means the post returned no response.
                                ErrorReporter.report(1005, productKey);
                                DialogHelper.showProgress(activity, false, "");
                            }
                        } else if(isPaying) {
                            ErrorReporter.report(1006, productKey);
                            DialogHelper.showProgress(activity, false, "");
                        }
                    } else if(isPaying) {
                        // The offline case only closes the progress dialog and shows a message; it
                        // sends no error report.
                        DialogHelper.showProgress(activity, false, "");
                        DialogHelper.showMessage(activity, "联不上网啦，快点检查网络！");
                    }
                    // Marked loaded after every outcome, including failures, so callers waiting on
                    // this flag are not left blocked.
                    SharedData.setLoaded(true);
                    ret = 1;
                    break;
                case MODE_LOAD_URL:
                    ret = loadUrlImage();
                    break;
                case MODE_SUBMIT_REPO:
                    ret = this.submitRepo();
                    break;
                case MODE_SUBMIT_ORDER:
                    ret = this.submitRecord();
                    break;
                case MODE_REPORT_TIME:
                    final String imei = AppUtils.getImei(activity);
                    long t = 0;
                    // For action 42, t is the number of whole seconds since
                    // GlobalSettings.startTime; for example, a startTime of 1000 ms and a now of
                    // 61000 ms give t = 60.
                    if(this.actionType == 42){
                        final long now = System.currentTimeMillis();
                        t = (now - GlobalSettings.startTime) / 1000;
                        // Adds the time since resume only on the first try, so retries do not
                        // count the same interval again.
                        if(step == this.step){
                            GlobalSettings.elapsedTime += (now - GlobalSettings.resumeTime);
                        }
                    }
                    this.params = HttpApi.buildRecordParams(this.actionType, this.activity, imei, t);
                    if (AppUtils.isNetworkAvailable(this.activity)) {
                        final HttpApi api = new HttpApi();
                        final HttpResponse2 resp = api.post("http://api.example/poly/repo?", this.params);
                        final String result = resp.body;
                        this.lastStatus = resp.status;
                        if ((result == null) || "".equals(result)) {
                            ret = -1000;
                        } else {
                            ret = 1;
                        }
                    } else {
                        // Offline time reports are stored locally with the computed seconds and
                        // count as success.
                        final LocalRecorder recorder = new LocalRecorder(this.activity);
                        recorder.record(this.activity, this.orderId, this.actionType, t, "");
                        ret = 1;
                    }
                    break;
                case MODE_COMMIT_DELAY:
                    if (AppUtils.isNetworkAvailable(this.activity)) {
                        final HttpApi api = new HttpApi();
                        final HttpResponse2 resp = api.post("http://api.example/poly/delay?", this.params);
                        // Only HTTP 200 clears the local cache, so the data is removed only once
                        // the server has taken it; any other status keeps it for the next try.
                        if (200 == resp.status) {
                            ret = 1;
                            DatabaseHelper.getInstance(activity).getDatabase().clearCache();
                        } else {
                            ret = -1000;
                        }
                    } else {
                        ret = -1000;
                    }
                    break;
                default:
                    break;
            }
            // Any result other than -1000 ends the loop at once, without the sleep.
            if (ret != -1000) {
                break;
            }
            try {
                Thread.sleep(retryDelay);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
