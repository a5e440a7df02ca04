/*
 * 云通讯 SDK 替身：实时对讲推送：邀请（发起人、创建时间）。
 */
package com.yuntongxun.ecsdk.meeting.intercom;

public class ECInterPhoneInviteMsg extends ECInterPhoneMeetingMsg {
    private String from;
    private long time;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
