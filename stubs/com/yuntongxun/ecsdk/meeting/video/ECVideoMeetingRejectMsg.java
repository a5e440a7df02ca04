/*
 * 云通讯 SDK 替身：视频会议推送：成员拒绝邀请。
 */
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingRejectMsg extends ECVideoMeetingMsg {
    private String who;
    private boolean isMobile;

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }
}
