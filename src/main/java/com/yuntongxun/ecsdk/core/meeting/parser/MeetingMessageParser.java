/*
 * Base class for meeting push parsers. It holds the MeetingEventSource the parsers report to and
 * offers static helpers for empty-payload checks, common JSON fields and meeting id splitting.
 * Subclasses call parseCommonFields on each new message and call dispatchMeetingEvent to signal
 * that a meeting is over.
 */
package com.yuntongxun.ecsdk.core.meeting.parser;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.model.MeetingIdInfo;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.platformtools.PlatformStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingMessageParser {

    private static final String LOG_TAG = Logger.tagOf(MeetingMessageParser.class);

    private static final int LENGTH_MOBILE = 11;
    protected MeetingEventSource listener;

    protected MeetingMessageParser(MeetingEventSource source) {
        listener = source;
    }

    /**
     * The meeting number comes from the first key present among chatroomid, interphoneid and
     * roomid; splitMeetingId cuts a chatroomid to its first 30 characters.
     */
    protected static void parseCommonFields(ECMeetingMsg msg ,JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("sender")) {
            msg.setSender(jsonObject.getString("sender"));
        }
        if(jsonObject.has("receiver")) {
            msg.setReceiver(jsonObject.getString("receiver"));
        }
        if(jsonObject.has("chatroomid")) {
            msg.setMeetingNo(splitMeetingId(jsonObject.getString("chatroomid")).prefix);

        }else if(jsonObject.has("interphoneid")) {
            msg.setMeetingNo(jsonObject.getString("interphoneid"));

        }else if(jsonObject.has(splitMeetingId("roomId".toLowerCase()).prefix)){
            msg.setMeetingNo(jsonObject.getString("roomId".toLowerCase()));

        }
    }

    protected static boolean isInvalidPush(String msg) {
        if(PlatformStrings.isEmpty(msg)) {
            Logger.error(LOG_TAG,"Meeting push msg error %s",msg);
            return true;
        }
        return false;
    }

    protected final void dispatchMeetingEvent(String listenerId, String meetingNo, ECMeetingManager.ECMeetingType meetingType) {
        if (listener == null) {
            return;
        }
        // "meeting_over" matches whatever the source's meeting id is; any other id must equal it
        // exactly.
        if (listener.getMeetingId().equals(listenerId) || "meeting_over".equals(listenerId)) {
            listener.listener.onMeetingOver(meetingNo, meetingType);
        }
    }

    public final static class MemberInfo {

        public String memberId;
        public boolean isMobile = true;

        public MemberInfo(String id) {
            memberId = id;
            isMobile = true;
        }
    }

    /**
     * Example: a 35-character id gives its first 30 characters as prefix and passes the last 5 to
     * parseLength along with LENGTH_MOBILE. Ids of 30 characters or fewer are kept whole, with
     * length 11.
     */
    private static MeetingIdInfo splitMeetingId(String id) {
        MeetingIdInfo info = new MeetingIdInfo();
        info.fullId = id;
        if(!PlatformStrings.isEmpty(id) && id.length() > 30) {
            info.prefix = id.substring(0, 30);
            info.length = PlatformStrings.parseLength(id.replace(info.prefix ,""), LENGTH_MOBILE);

        }else {
            info.prefix = id;
            info.length = LENGTH_MOBILE;
        }
        return info;
    }
}
