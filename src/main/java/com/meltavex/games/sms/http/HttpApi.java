/*
 * Builds form parameter lists and posts them. Every list starts with sdk_version from baseParams,
 * and the builders extend one another: buildUrlParams adds package_name, buildRecordParams adds
 * imei, action_type and time to that, and buildOrderParams adds product_id and order_id to a
 * record list whose time is 0. post URL-encodes a list as UTF-8, sends it, and returns the status
 * and body in an HttpResponse2.
 */
package com.meltavex.games.sms.http;

import android.app.Activity;

import com.meltavex.games.sms.RenRenJavaGame;
import com.meltavex.games.sms.bean.HttpResponse2;
import com.meltavex.games.sms.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 请求参数和表单提交
 */
public class HttpApi {

    public static List baseParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sdk_version", RenRenJavaGame.SDK_VERSION));
        return params;
    }

    /**
     * Adds the nine given values after sdk_version, under exactly the names listed here.
     */
    public static List buildRepoParams(Activity activity, String imei, int actionType, String appKey, String deviceId, String channel, String version, String sdkVersion, String packageName, String userToken) {
        List params = baseParams();
        params.add(new BasicNameValuePair("imei", imei));
        params.add(new BasicNameValuePair("action_type", String.valueOf(actionType)));
        params.add(new BasicNameValuePair("app_key", appKey));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("channel", channel));
        params.add(new BasicNameValuePair("version", version));
        params.add(new BasicNameValuePair("app_sdk_version", sdkVersion));
        params.add(new BasicNameValuePair("package_name", packageName));
        params.add(new BasicNameValuePair("user_token", userToken));
        return params;
    }

    public static List buildOrderParams(int actionType, Activity activity, String imei, String productId, String orderId) {
        // Order forms carry time 0 and come out in this order, for example: sdk_version,
        // package_name, imei, action_type=3, time=0, product_id=001, order_id.
        List params = buildRecordParams(actionType, activity, imei, 0L);
        params.add(new BasicNameValuePair("product_id", productId));
        params.add(new BasicNameValuePair("order_id", orderId));
        return params;
    }

    public static List buildUrlParams(Activity activity) {
        List params = baseParams();
        params.add(new BasicNameValuePair("package_name", AppUtils.getPackageName(activity)));
        return params;
    }

    public static List buildUpsdkParams(String upgradeKey) {
        List params = baseParams();
        params.add(new BasicNameValuePair("upgrade_key", upgradeKey));
        return params;
    }

    /**
     * Instance method that returns the same list as buildUrlParams.
     */
    public List buildPaymentParams(Activity activity) {
        return buildUrlParams(activity);
    }

    public static List buildRecordParams(int actionType, Activity activity, String imei, long time) {
        List params = buildUrlParams(activity);
        params.add(new BasicNameValuePair("imei", imei));
        params.add(new BasicNameValuePair("action_type", String.valueOf(actionType)));
        params.add(new BasicNameValuePair("time", String.valueOf(time)));
        return params;
    }

    /**
     * 以表单提交参数
     * @return 请求结果，请求失败时 status 为 -1
     */
    public HttpResponse2 post(String url, List params) {
        HttpResponse2 response = new HttpResponse2();
        HttpClient httpClient = new DefaultHttpClient();
        // The read timeout and the connect timeout are both 5000 ms, so an unreachable server ends
        // each stage in about five seconds.
        httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
        httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
        try {
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // Any HTTP status is kept as is; the parsers return null for every status other than
            // 200.
            response.status = httpResponse.getStatusLine().getStatusCode();
            response.body = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Connection and read failures give -1, which both parser methods treat as a failed
            // request.
            response.status = -1;
        } finally {
            // Shutting down the manager in finally releases the connection on both the success and
            // the failure path.
            httpClient.getConnectionManager().shutdown();
        }
        return response;
    }
}
