/*
 * Turns intercom push payloads into ECInterPhoneMeetingMsg subclasses, chosen by the
 * IntercomMeetingCodes command number. Each branch rejects empty payloads via isInvalidPush,
 * parses the JSON and fills shared fields with parseCommonFields. It then reads its own member
 * field through PlatformStrings.parseMember. Exit and over commands also call dispatchMeetingEvent
 * so the event source's meeting-over listener can react. A JSONException is logged and null is
 * returned, as it is for unknown commands and empty payloads.
 */
package com.yuntongxun.ecsdk.core.meeting.parser;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneControlMicMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneExitMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneInviteMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneJoinMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneOverMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneReleaseMicMsg;
import com.yuntongxun.ecsdk.platformtools.PlatformStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class IntercomMeetingParser extends MeetingMessageParser {

    private static final String LOG_TAG = Logger.tagOf(IntercomMeetingParser.class);

    protected IntercomMeetingParser(MeetingEventSource source) {
        super(source);
    }

    /**
     * baseMsg is set only at the end of a branch, so a JSONException part-way through leaves it
     * null rather than returning a half-filled message.
     */
    public final ECInterPhoneMeetingMsg parseIntercomMessage(int cmd , String msgData) {
        ECInterPhoneMeetingMsg baseMsg = null;
        try {
            // INVITE keeps the sender from "from" and the creation time; JOIN, CONTROL_MIC,
            // RELEASE_MIC and EXIT take the member from "who".
            if(cmd == MeetingEventSource.IntercomMeetingCodes.INVITE ) {
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    ECInterPhoneInviteMsg msg = new ECInterPhoneInviteMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                    if(jsonObject.has("from")) {
                        // Only the parsed memberId is kept; the isMobile flag is not read in this
                        // parser.
                        MemberInfo mbInfo = PlatformStrings.parseMember(jsonObject.getString("from"));
                        msg.setFrom(mbInfo.memberId);
                    }
                    if(jsonObject.has("datecreated")) {

                        msg.setTime(PlatformStrings.parseTime(jsonObject.getString("datecreated")));
                    }
                    baseMsg = msg;
                }
            }else if(cmd == MeetingEventSource.IntercomMeetingCodes.JOIN) {
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    ECInterPhoneJoinMsg msg = new ECInterPhoneJoinMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                    if(jsonObject.has("who")) {
                        MemberInfo  mbInfo = PlatformStrings.parseMember(jsonObject.getString("who"));
                        msg.setWho(mbInfo.memberId);
                    }
                    baseMsg = msg;
                }
            }else if(cmd == MeetingEventSource.IntercomMeetingCodes.EXIT) {
                ECInterPhoneExitMsg msg = parseExitMessage(msgData);
                // Dispatch uses who as the listener id, so the listener fires only when who equals
                // the source's meeting id.
                if(msg != null) {
                    dispatchMeetingEvent(msg.getWho(), msg.getMeetingNo(), ECMeetingManager.ECMeetingType.MEETING_INTERCOM);
                }
                baseMsg = parseExitMessage(msgData);
            }else if(cmd == MeetingEventSource.IntercomMeetingCodes.OVER) {
                // msg stays null for an empty payload, which also skips the dispatch below.
                ECInterPhoneOverMsg msg = null;
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    msg = new ECInterPhoneOverMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                }
                // The over event uses the "meeting_over" id, which dispatchMeetingEvent accepts
                // for any meeting id. So the listener hears it whenever a message was parsed and a
                // source exists.
                if(msg != null) {
                    dispatchMeetingEvent("meeting_over", msg.getMeetingNo(), ECMeetingManager.ECMeetingType.MEETING_INTERCOM);
                }
                baseMsg = msg;

            }else if(cmd == MeetingEventSource.IntercomMeetingCodes.CONTROL_MIC) {
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    ECInterPhoneControlMicMsg msg = new ECInterPhoneControlMicMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                    if(jsonObject.has("who")) {
                        MemberInfo mbInfo = PlatformStrings.parseMember(jsonObject.getString("who"));
                        msg.setWho(mbInfo.memberId);
                    }
                    baseMsg = msg;

                }
            }else if(cmd == MeetingEventSource.IntercomMeetingCodes.RELEASE_MIC) {
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    ECInterPhoneReleaseMicMsg msg = new ECInterPhoneReleaseMicMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                    if(jsonObject.has("who")) {
                        MemberInfo mbInfo  = PlatformStrings.parseMember(jsonObject.getString("who"));
                        msg.setWho(mbInfo.memberId);
                    }
                    baseMsg = msg;
                }
            }else {
                // no match cmd
            }
        }catch (JSONException e) {
            Logger.exception(LOG_TAG, e , "get JSONException");
        }
        return baseMsg;
    }
    /**
     * Used by the EXIT branch. Returns null for an empty payload and lets JSONException reach
     * parseIntercomMessage's catch.
     */
    private static ECInterPhoneExitMsg parseExitMessage(String msgData) throws JSONException {
        ECInterPhoneExitMsg msg = null;
        if(isInvalidPush(msgData)) {
            // push msg error
        }else {
            msg = new ECInterPhoneExitMsg();
            JSONObject jsonObject = new JSONObject(msgData);
            parseCommonFields(msg, jsonObject);
            if(jsonObject.has("who")) {
                MemberInfo  mbInfo =  PlatformStrings.parseMember(jsonObject.getString("who"));
                msg.setWho(mbInfo.memberId);
            }
        }
        return msg;
    }

}
