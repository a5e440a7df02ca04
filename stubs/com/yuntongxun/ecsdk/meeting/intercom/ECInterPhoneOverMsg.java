/*
 * 云通讯 SDK 替身：实时对讲推送：对讲结束。
 */
package com.yuntongxun.ecsdk.meeting.intercom;

public class ECInterPhoneOverMsg extends ECInterPhoneMeetingMsg {
}
