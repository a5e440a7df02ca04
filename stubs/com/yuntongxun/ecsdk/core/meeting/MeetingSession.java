/*
 * 云通讯 SDK 替身：当前所在的会议。创建 MeetingOverDispatcher 作为会议推送来源的结束监听者；
 * 本会议结束（解散、对讲结束、自己被移出）时离开会议。
 */
package com.yuntongxun.ecsdk.core.meeting;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.meeting.parser.MeetingEventSource;

public class MeetingSession {
    static final String TAG = Logger.tagOf(MeetingSession.class);

    /** 所在会议的会议号（与解析器给出的一样），不在会议里为 null */
    String innerMeetingNumber;

    public MeetingSession(MeetingEventSource source) {
        source.listener = new MeetingOverDispatcher(this);
    }

    /** 进入会议 */
    public void join(String meetingNo) {
        innerMeetingNumber = meetingNo;
    }

    public String getMeetingNumber() {
        return innerMeetingNumber;
    }

    void handleMeetingOver(ECMeetingManager.ECMeetingType meetingType) {
        Logger.info(TAG, "leave meeting " + innerMeetingNumber + " , type " + meetingType);
        innerMeetingNumber = null;
    }
}
