/*
 * Holds one package name, which SettingsLoader checks against the installed packages.
 */
package com.meltavex.games.sms.bean;

/**
 * 可疑应用
 */
public class AppInfo {

    private String appName;//应用包名

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
