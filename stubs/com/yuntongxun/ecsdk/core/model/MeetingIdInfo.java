/*
 * 云通讯 SDK 替身：拆开的会议号（完整号、前 30 位、长度）。
 */
package com.yuntongxun.ecsdk.core.model;

public class MeetingIdInfo {
    public String fullId;
    public String prefix;
    public int length;
}
