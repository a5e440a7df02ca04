/*
 * 云通讯 SDK 替身：会议推送的来源。持有各类推送的代码、会议结束的监听者（MeetingSession 的
 * MeetingOverDispatcher）和自己在会议里的账号（getMeetingId），创建语音、视频、对讲三种解析器。
 */
package com.yuntongxun.ecsdk.core.meeting.parser;

import com.yuntongxun.ecsdk.ECMeetingManager;

public class MeetingEventSource {

    public interface MeetingOverListener {
        void onMeetingOver(String meetingNo, ECMeetingManager.ECMeetingType meetingType);
    }

    /** 语音会议推送的代码 */
    public static final class VoiceMeetingCodes {
        public static final int JOIN = 301;
        public static final int EXIT = 302;
        public static final int DELETE = 303;
        public static final int REMOVE_MEMBER = 304;
        public static final int FORBID_OPT = 305;
        public static final int REJECT = 306;
    }

    /** 视频会议推送的代码 */
    public static final class VideoMsgType {
        public static final int JOIN = 601;
        public static final int EXIT = 602;
        public static final int DELETE = 603;
        public static final int REMOVE_MEMBER = 604;
        public static final int VIDEO_FRAME_ACTION = 605;
        public static final int VIDEO_FRAME_ACTION_ALT = 606;
        public static final int REJECT = 607;
    }

    /** 实时对讲推送的代码 */
    public static final class IntercomMeetingCodes {
        public static final int INVITE = 201;
        public static final int JOIN = 202;
        public static final int EXIT = 203;
        public static final int OVER = 204;
        public static final int CONTROL_MIC = 205;
        public static final int RELEASE_MIC = 206;
    }

    /** 会议结束的监听者 */
    public MeetingOverListener listener;
    private final String meetingId;
    private final VoiceMeetingParser voiceParser = new VoiceMeetingParser(this);
    private final VideoMeetingParser videoParser = new VideoMeetingParser(this);
    private final IntercomMeetingParser intercomParser = new IntercomMeetingParser(this);

    /** meetingId：自己在会议里的账号 */
    public MeetingEventSource(String meetingId) {
        this.meetingId = meetingId == null ? "" : meetingId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public VoiceMeetingParser getVoiceParser() {
        return voiceParser;
    }

    public VideoMeetingParser getVideoParser() {
        return videoParser;
    }

    public IntercomMeetingParser getIntercomParser() {
        return intercomParser;
    }
}
