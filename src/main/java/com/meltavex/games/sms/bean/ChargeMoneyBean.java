/*
 * Immutable details of one pay point, built by ResponseParser from one line of the payment config.
 * PaymentBusiness shows the name and price in its confirm dialog and sends the SMS text to the SMS
 * number.
 */
package com.meltavex.games.sms.bean;

/**
 * 计费点详情
 */
public class ChargeMoneyBean {

    private final String name;//计费点名称
    private final String price;//价格(元)
    private final String payType;//计费类型，4 为试玩关卡
    private final String smsNumber;//计费短信号码
    private final String smsText;//计费短信内容

    public ChargeMoneyBean(String name, String price, String payType, String smsNumber, String smsText) {
        this.name = name;
        this.price = price;
        this.payType = payType;
        this.smsNumber = smsNumber;
        this.smsText = smsText;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPayType() {
        return payType;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getSmsText() {
        return smsText;
    }
}
