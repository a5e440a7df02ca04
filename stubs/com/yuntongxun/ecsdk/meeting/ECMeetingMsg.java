/*
 * 云通讯 SDK 替身：会议推送消息的基类（发送者、接收者、会议号）。
 */
package com.yuntongxun.ecsdk.meeting;

public abstract class ECMeetingMsg {
    private String sender;
    private String receiver;
    private String meetingNo;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMeetingNo() {
        return meetingNo;
    }

    public void setMeetingNo(String meetingNo) {
        this.meetingNo = meetingNo;
    }
}
