/*
 * 云通讯 SDK 替身：语音会议推送：成员的禁言禁听设置。
 */
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingMemberForbidOpt extends ECVoiceMeetingMsg {
    private String member;
    private boolean isMobile;
    private ForbidOptions forbid;

    public void setMember(String member) {
        this.member = member;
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
