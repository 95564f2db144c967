/*
 * Static state shared by the SDK: RenRenJavaGame sets startTime and resumeTime, and imageDir is
 * computed from external storage when the class first loads.
 */
package com.meltavex.games.sms.utils;

import android.os.Environment;

import com.meltavex.games.sms.bean.AppInfo;

import java.util.List;

/**
 * SDK 运行时的全局设置
 */
public final class GlobalSettings {

    public static List<AppInfo> settings;//本机已安装的可疑应用
    public static String urlName;//照片墙图片地址
    public static String urlMessage;//照片墙链接
    public static String imageDir = Environment.getExternalStorageDirectory().getPath() + "/meltavex/images/";
    public static long startTime;//游戏启动时间
    public static long elapsedTime;//游戏在前台的总时长
    public static long resumeTime;//游戏最近一次回到前台的时间
}
