/*
 * 云通讯 SDK 替身：视频会议推送消息的基类。
 */
package com.yuntongxun.ecsdk.meeting.video;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

public abstract class ECVideoMeetingMsg extends ECMeetingMsg {
}
