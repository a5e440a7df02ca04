/*
 * 云通讯 SDK 替身：语音会议推送消息的基类。
 */
package com.yuntongxun.ecsdk.meeting.voice;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

public abstract class ECVoiceMeetingMsg extends ECMeetingMsg {

    /** 成员的禁言（inSpeak）、禁听（inListen）标志，1 为禁止 */
    public static class ForbidOptions {
        public int inSpeak;
        public int inListen;

        public ForbidOptions(int inSpeak, int inListen) {
            this.inSpeak = inSpeak;
            this.inListen = inListen;
        }
    }
}
