package com.meltavex.games.sms.bean;

/**
 * 一次请求的结果：请求失败时 status 不是 200
 */
public class HttpResponse2 {

    public int status;
    public String body;
}
