/*
 * Static values filled from server replies, plus a flag that is set once the payment config has
 * been requested.
 */
package com.meltavex.games.sms.utils;

import com.meltavex.games.sms.bean.ChargeMoneyBean;

import java.util.Map;

/**
 * 从服务器取得的数据
 */
public final class SharedData {

    public static Map<String, ChargeMoneyBean> paymentConfigs;//计费点详情，按计费点ID
    public static String upgradeInfo;//SDK 新版本号，没有新版本时为空
    private static boolean loaded;//计费点详情是否已请求过

    public static boolean isLoaded() {
        return loaded;
    }

    public static void setLoaded(boolean loaded) {
        SharedData.loaded = loaded;
    }
}
