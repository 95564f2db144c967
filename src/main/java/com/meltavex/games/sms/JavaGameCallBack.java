package com.meltavex.games.sms;

/**
 * 计费结果回调，由游戏实现
 */
public interface JavaGameCallBack {

    /**
     * @param type 结果码
     * @param levelNo 关卡ID或计费点ID
     */
    void getMessageCallBack(int type, String levelNo);
}
