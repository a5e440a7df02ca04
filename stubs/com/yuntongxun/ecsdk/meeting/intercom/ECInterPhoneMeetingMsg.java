/*
 * 云通讯 SDK 替身：实时对讲推送消息的基类。
 */
package com.yuntongxun.ecsdk.meeting.intercom;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

public abstract class ECInterPhoneMeetingMsg extends ECMeetingMsg {
}
