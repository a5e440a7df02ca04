/*
 * 云通讯 SDK 替身：视频会议推送：成员视频画面的发布或取消。
 */
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingVideoFrameActionMsg extends ECVideoMeetingMsg {
    private String member;
    private boolean isMobile;
    private boolean isPublish;
    private String ip;
    private int port;

    public void setMember(String member) {
        this.member = member;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }

    public boolean isPublish() {
        return isPublish;
    }

    public void setIsPublish(boolean isPublish) {
        this.isPublish = isPublish;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
