/*
 * Filters a list of AppInfo down to the packages the package manager knows. getPackageInfo throws
 * NameNotFoundException for a missing package, which skips that entry. The order of the list is
 * kept, and an empty list gives an empty result.
 */
package com.meltavex.games.sms.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.meltavex.games.sms.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 从可疑应用列表中找出本机已安装的应用
 */
public class SettingsLoader {

    public List<AppInfo> load(Activity activity, List<AppInfo> appInfos) {
        List<AppInfo> installed = new ArrayList<AppInfo>();
        PackageManager manager = activity.getPackageManager();
        for (AppInfo appInfo : appInfos) {
            try {
                manager.getPackageInfo(appInfo.getAppName(), 0);
                installed.add(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                //未安装
            }
        }
        return installed;
    }
}
