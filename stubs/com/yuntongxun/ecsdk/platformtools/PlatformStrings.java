/*
 * 云通讯 SDK 替身：字符串工具（判空、数字、拆分拼接、会议成员和时间的解析）。
 */
package com.yuntongxun.ecsdk.platformtools;

import com.yuntongxun.ecsdk.core.meeting.parser.MeetingMessageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.regex.Pattern;

public class PlatformStrings {

    /** 手机号成员：11 位数字；其他（云通讯账号）不是 */
    private static final Pattern MOBILE = Pattern.compile("\\d{11}");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullAsEmpty(String s) {
        return s == null ? "" : s;
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** 长度：不是正数时用默认值 */
    public static int parseLength(String s, int def) {
        int length = parseInt(s, def);
        return length > 0 ? length : def;
    }

    /** 按字面分隔符拆分，空串为 null */
    public static String[] split(String s, String separator) {
        if (isEmpty(s)) {
            return null;
        }
        return s.split(Pattern.quote(separator));
    }

    public static MeetingMessageParser.MemberInfo parseMember(String raw) {
        MeetingMessageParser.MemberInfo info = new MeetingMessageParser.MemberInfo(nullAsEmpty(raw).trim());
        info.isMobile = MOBILE.matcher(info.memberId).matches();
        return info;
    }

    /** "yyyy-MM-dd HH:mm:ss" 转为毫秒时间，解析不了为 0 */
    public static long parseTime(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String join(Collection<?> values, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(value);
            first = false;
        }
        return sb.toString();
    }

    public static String joinInts(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
