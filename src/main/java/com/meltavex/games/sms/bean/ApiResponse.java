/*
 * Holds a server reply made of a code, a description and a list of AppInfo entries; only the list
 * can be read back, through getData.
 */
package com.meltavex.games.sms.bean;

import java.util.List;

/**
 * 服务器返回的结果
 */
public class ApiResponse {

    private String code;
    private String desc;
    private List<AppInfo> data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<AppInfo> getData() {
        return data;
    }

    public void setData(List<AppInfo> data) {
        this.data = data;
    }
}
