/*
 * Turns voice meeting push payloads into ECVoiceMeetingMsg subclasses, chosen by the
 * VoiceMeetingCodes command number. Each branch rejects empty payloads with isInvalidPush, parses
 * the JSON and fills shared fields, then reads its own member and forbid fields. Member lookups
 * here also keep the isMobile flag from PlatformStrings.parseMember. DELETE and non-mobile
 * REMOVE_MEMBER messages go to dispatchMeetingEvent. A JSONException is logged and null is
 * returned, as for unknown commands and empty payloads.
 */
package com.yuntongxun.ecsdk.core.meeting.parser;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingDeleteMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMemberForbidOpt;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRejectMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRemoveMemberMsg;
import com.yuntongxun.ecsdk.platformtools.PlatformStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMeetingParser extends MeetingMessageParser {

    private static final String LOG_TAG = Logger.tagOf(VoiceMeetingParser.class);

    protected VoiceMeetingParser(MeetingEventSource source) {
        super(source);
    }

    // "forbid" packs the speak flag in the tens digit and the listen flag in the units digit
    private static ECVoiceMeetingMsg.ForbidOptions parseForbidOptions(JSONObject jsonObject) throws JSONException {
        // Both flags stay 1 when "forbid" is absent. Example: forbid 10 gives inSpeak 1 and
        // inListen 0; forbid 1 gives inSpeak 0 and inListen 1.
        ECVoiceMeetingMsg.ForbidOptions forbidOptions = new ECVoiceMeetingMsg.ForbidOptions(1, 1);
        if(jsonObject.has("forbid")) {
            int forbid = jsonObject.getInt("forbid");
            forbidOptions.inListen = forbid % 10;
            forbidOptions.inSpeak = forbid / 10;
        }
        return forbidOptions;
    }

    /**
     * baseMsg is assigned only after a branch finishes parsing, so malformed JSON yields null
     * rather than a partly filled message.
     */
    public final ECVoiceMeetingMsg parseVoiceMessage(int cmd , String msgData) {
        ECVoiceMeetingMsg baseMsg = null;
        try {
            if(cmd == MeetingEventSource.VoiceMeetingCodes.JOIN) {
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    ECVoiceMeetingJoinMsg msg = new ECVoiceMeetingJoinMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                    if(jsonObject.has("who")) {
                        MemberInfo mbInfo = PlatformStrings.parseMember(jsonObject.getString("who"));
                        // Join and exit carry members as an array, which here holds the single
                        // parsed member.
                        msg.setWhos(new String[] {
                                mbInfo.memberId
                        });
                        msg.setIsMobile(mbInfo.isMobile);
                    }
                    // Forbid options are set only when the key exists; otherwise this parser
                    // leaves them untouched.
                    if(jsonObject.has("forbid")) {
                        msg.setForbid(parseForbidOptions(jsonObject));
                    }

                    baseMsg = msg;
                }
            }else if(cmd == MeetingEventSource.VoiceMeetingCodes.EXIT) {
                // EXIT only builds the message and, unlike the intercom exit, does not call
                // dispatchMeetingEvent.
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    ECVoiceMeetingExitMsg msg = new ECVoiceMeetingExitMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                    if(jsonObject.has("who")) {
                        MemberInfo  mbInfo = PlatformStrings.parseMember(jsonObject.getString("who"));
                        msg.setWhos(new String[] {
                                mbInfo.memberId
                        });
                        msg.setIsMobile(mbInfo.isMobile);
                    }
                    baseMsg = msg;
                }
            }else if(cmd == MeetingEventSource.VoiceMeetingCodes.DELETE) {
                ECVoiceMeetingDeleteMsg msg = null;
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    msg = new ECVoiceMeetingDeleteMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                }
                if(msg != null) {
                    // Deleting a voice meeting is reported with the "meeting_over" id, which
                    // dispatchMeetingEvent accepts whatever the source's meeting id is.
                    dispatchMeetingEvent("meeting_over",msg.getMeetingNo() ,ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
                }
                baseMsg=msg;

            }else if(cmd == MeetingEventSource.VoiceMeetingCodes.REMOVE_MEMBER) {
                ECVoiceMeetingRemoveMemberMsg msg = null;
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    msg = new ECVoiceMeetingRemoveMemberMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                    if(jsonObject.has("who")) {
                        MemberInfo  mbInfo = PlatformStrings.parseMember(jsonObject.getString("who"));
                        msg.setWho(mbInfo.memberId);
                        msg.setIsMobile(mbInfo.isMobile);
                    }
                }
                if(msg !=null ) {
                    // Only a non-mobile removed member is dispatched, and the listener fires only
                    // when who equals the source's meeting id.
                    if(!msg.isMobile()) {
                        dispatchMeetingEvent(msg.getWho(),msg.getMeetingNo(), ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
                    }
                }
                baseMsg = msg;

            }else if(cmd == MeetingEventSource.VoiceMeetingCodes.FORBID_OPT) {
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    ECVoiceMeetingMemberForbidOpt msg = new ECVoiceMeetingMemberForbidOpt();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                    // The member is read from "member", not from "who" as in the other branches.
                    if(jsonObject.has("member")) {
                        MemberInfo  mbInfo = PlatformStrings.parseMember(jsonObject.getString("member"));
                        msg.setMember(mbInfo.memberId);
                        msg.setIsMobile(mbInfo.isMobile);
                    }
                    if(jsonObject.has("forbid")) {
                        msg.setForbid(parseForbidOptions(jsonObject));
                    }
                    baseMsg =msg;
                }
            }else if(cmd == MeetingEventSource.VoiceMeetingCodes.REJECT) {
                // REJECT records who rejected and whether they are mobile; it triggers no
                // dispatch.
                if(isInvalidPush(msgData)) {
                    // push msg error
                }else {
                    ECVoiceMeetingRejectMsg msg = new ECVoiceMeetingRejectMsg();
                    JSONObject jsonObject = new JSONObject(msgData);
                    parseCommonFields(msg, jsonObject);
                    if(jsonObject.has("who")) {
                        MemberInfo  mbInfo = PlatformStrings.parseMember(jsonObject.getString("who"));
                        msg.setWho(mbInfo.memberId);
                        msg.setIsMobile(mbInfo.isMobile);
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

}
