/*
 * 云通讯 SDK 替身：语音会议推送：成员加入。
 */
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingJoinMsg extends ECVoiceMeetingMsg {
    private String[] whos;
    private boolean isMobile;
    private ForbidOptions forbid;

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

    public ForbidOptions getForbid() {
        return forbid;
    }

    public void setForbid(ForbidOptions forbid) {
        this.forbid = forbid;
    }
}
