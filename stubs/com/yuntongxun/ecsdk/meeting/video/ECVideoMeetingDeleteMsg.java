/*
 * 云通讯 SDK 替身：视频会议推送：会议解散。
 */
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingDeleteMsg extends ECVideoMeetingMsg {
}
