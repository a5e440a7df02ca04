/*
 * 云通讯 SDK 替身：会议管理，只有会议类型。
 */
package com.yuntongxun.ecsdk;

public class ECMeetingManager {

    public enum ECMeetingType {
        MEETING_MULTI_VOICE, MEETING_MULTI_VIDEO, MEETING_INTERCOM
    }
}
