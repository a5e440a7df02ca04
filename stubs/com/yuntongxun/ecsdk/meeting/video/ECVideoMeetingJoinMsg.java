/*
 * 云通讯 SDK 替身：视频会议推送：成员加入（视频是否发布、视频源地址）。
 */
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingJoinMsg extends ECVideoMeetingMsg {
    private String[] whos;
    private boolean isMobile;
    private boolean isPublish;
    private String ip;
    private int port;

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
