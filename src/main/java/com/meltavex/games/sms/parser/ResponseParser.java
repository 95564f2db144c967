/*
 * Turns HttpResponse2 replies into values, returning null for any status other than 200.
 */
package com.meltavex.games.sms.parser;

import com.meltavex.games.sms.bean.ChargeMoneyBean;
import com.meltavex.games.sms.bean.HttpResponse2;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析升级检测和计费点详情的结果
 */
public class ResponseParser {

    /**
     * @return SDK 新版本号，没有新版本时为空，请求失败时为 null
     */
    public String parseVersion(HttpResponse2 response) {
        return 200 == response.status ? response.body.trim() : null;
    }

    /**
     * 每行一个计费点：计费点ID|名称|价格|计费类型|短信号码|短信内容
     * @return 按计费点ID的计费点详情，请求失败时为 null
     */
    public Map<String, ChargeMoneyBean> parsePaymentConfig(HttpResponse2 response) {
        if (200 != response.status) {
            return null;
        }
        Map<String, ChargeMoneyBean> configs = new HashMap<String, ChargeMoneyBean>();
        // Lines with exactly six fields become entries keyed by the first field; for example,
        // a|b|c|d|e|f maps a to a bean built from b to f. Other lines are skipped, and a repeated
        // ID keeps the later line. split drops trailing empty fields, so a line ending in an empty
        // SMS text is skipped too.
        for (String line : response.body.split("\n")) {
            String[] fields = line.split("\\|");
            if (fields.length == 6) {
                configs.put(fields[0], new ChargeMoneyBean(fields[1], fields[2], fields[3], fields[4], fields[5]));
            }
        }
        return configs;
    }
}
