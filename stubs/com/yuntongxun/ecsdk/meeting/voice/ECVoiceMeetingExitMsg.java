/*
 * 云通讯 SDK 替身：语音会议推送：成员退出。
 */
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingExitMsg extends ECVoiceMeetingMsg {
    private String[] whos;
    private boolean isMobile;

    public String[] getWhos() {
        return whos;
    }

    public void setWhos(String[] whos) {
        this.whos = whos;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }
}
