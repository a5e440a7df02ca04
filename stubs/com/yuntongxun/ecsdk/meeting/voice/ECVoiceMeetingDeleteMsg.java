/*
 * 云通讯 SDK 替身：语音会议推送：会议解散。
 */
package com.yuntongxun.ecsdk.meeting.voice;

public class ECVoiceMeetingDeleteMsg extends ECVoiceMeetingMsg {
}
