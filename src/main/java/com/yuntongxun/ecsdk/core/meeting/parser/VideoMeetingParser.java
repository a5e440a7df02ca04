/*
 * Turns a video-meeting push, given as a numeric type and a JSON string, into the matching
 * ECVideoMeetingMsg subclass. parseMessage picks the subclass by type, fills the shared fields
 * through parseCommonFields, then reads the member from "who" and, for join and frame-action
 * pushes, the publish flag and video source. Deletion pushes, and removals of non-mobile members,
 * are also reported through the parent's dispatchMeetingEvent.
 */
package com.yuntongxun.ecsdk.core.meeting.parser;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingDeleteMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingRejectMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingRemoveMemberMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingVideoFrameActionMsg;
import com.yuntongxun.ecsdk.platformtools.PlatformStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMeetingParser extends MeetingMessageParser{
	private static final String LOG_TAG = Logger.getLogTag(VideoMeetingParser.class);
	
	protected VideoMeetingParser(MeetingEventSource source) {
		super(source);
	}
	
	/**
	 * Returns null when isInvalidPush rejects the data, when the type matches no branch, or when
	 * the JSON cannot be read.
	 */
	public final ECVideoMeetingMsg parseMessage(int type , String meetingData) {
		if(isInvalidPush(meetingData))
		{
			return null;
		}
		
		ECVideoMeetingMsg msg = null;
		try {
			if(type == MeetingEventSource.VideoMsgType.JOIN)
			{
				// 收到成员加入
				msg = new ECVideoMeetingJoinMsg();
				// The subclass is created before the JSON is parsed, so malformed data reaches the
				// catch with msg already set; that is why the handler clears it.
				JSONObject jsonObj = new JSONObject(meetingData);
				parseCommonFields(msg, jsonObj);
				if(jsonObj.has("who"))
				{
					String who = jsonObj.getString("who");
					// The join message stores the single member in a one-element array; without
					// "who" the member fields keep the new message's defaults.
					MemberInfo memberInfo = PlatformStrings.parseMember(who);
					((ECVideoMeetingJoinMsg)msg).setWhos(new String[]{memberInfo.memberId});
					((ECVideoMeetingJoinMsg)msg).setIsMobile(memberInfo.isMobile);
				}
				
				// toLowerCase makes the key "videostate"; only the exact string "1" marks the
				// member as publishing, and any other value sets false.
				if(jsonObj.has("videoState".toLowerCase())){
					((ECVideoMeetingJoinMsg)msg).setIsPublish("1".equals(jsonObj.getString("videoState".toLowerCase())));
				}
				if(jsonObj.has("videoSource".toLowerCase())){
					// The value is split on ":"; the first piece becomes the ip and the second the
					// port, so a split giving one piece sets only the ip.
					String[] address = PlatformStrings.split(jsonObj.getString("videoSource".toLowerCase()), ":");
					if(address != null)
					{
						if(address.length > 0)
						{
							((ECVideoMeetingJoinMsg)msg).setIp(address[0]);
						}
						if(address.length > 1)
						{
							((ECVideoMeetingJoinMsg)msg).setPort(PlatformStrings.parseInt(address[1], 0));
						}
					}
				}
			}else if(type == MeetingEventSource.VideoMsgType.EXIT)
			{
				// 收到成员退出
				msg = new ECVideoMeetingExitMsg();
				JSONObject jsonObj = new JSONObject(meetingData);
				parseCommonFields(msg, jsonObj);
				if(jsonObj.has("who"))
				{
					String who = jsonObj.getString("who");
					MemberInfo memberInfo = PlatformStrings.parseMember(who);
					((ECVideoMeetingExitMsg)msg).setWhos(new String[]{memberInfo.memberId});
					((ECVideoMeetingExitMsg)msg).setIsMobile(memberInfo.isMobile);
				}
			}else if(type == MeetingEventSource.VideoMsgType.DELETE)
			{
				// 收到视频会议解散通知
				msg = new ECVideoMeetingDeleteMsg();
				JSONObject jsonObj = new JSONObject(meetingData);
				// The common fields must be parsed first, because the meeting number read from
				// them goes into the "meeting_over" dispatch.
				parseCommonFields(msg, jsonObj);
				// 视频会议解散
				dispatchMeetingEvent("meeting_over", 
						msg.getMeetingNo(),
						ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO);
				
			}else if(type == MeetingEventSource.VideoMsgType.REMOVE_MEMBER)
			{
				// 收到成员超时退出通知
				msg = new ECVideoMeetingRemoveMemberMsg();
				JSONObject jsonObj = new JSONObject(meetingData);
				parseCommonFields(msg, jsonObj);
				if(jsonObj.has("who"))
				{
					String who = jsonObj.getString("who");
					MemberInfo memberInfo = PlatformStrings.parseMember(who);
					((ECVideoMeetingRemoveMemberMsg)msg).setWho(memberInfo.memberId);
					((ECVideoMeetingRemoveMemberMsg)msg).setIsMobile(memberInfo.isMobile);
				}
				// Only non-mobile members trigger a dispatch, and their member id takes the place
				// of the event name that the deletion branch passes.
				if(!((ECVideoMeetingRemoveMemberMsg)msg).isMobile()) {
					dispatchMeetingEvent(((ECVideoMeetingRemoveMemberMsg)msg).getWho(), 
							msg.getMeetingNo(), ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO);
				}
			}else if(type == MeetingEventSource.VideoMsgType.VIDEO_FRAME_ACTION || type == MeetingEventSource.VideoMsgType.VIDEO_FRAME_ACTION_ALT)
			{
				// Both frame-action type codes give the same message, parsed like a join except
				// that the member is stored as one id through setMember.
				msg = new ECVideoMeetingVideoFrameActionMsg();
				JSONObject jsonObj = new JSONObject(meetingData);
				parseCommonFields(msg, jsonObj);
				if(jsonObj.has("who"))
				{
					String who = jsonObj.getString("who");
					MemberInfo memberInfo = PlatformStrings.parseMember(who);
					((ECVideoMeetingVideoFrameActionMsg)msg).setMember(memberInfo.memberId);
					((ECVideoMeetingVideoFrameActionMsg)msg).setIsMobile(memberInfo.isMobile);
				}
				
				if(jsonObj.has("videoState".toLowerCase())){
					((ECVideoMeetingVideoFrameActionMsg)msg).setIsPublish("1".equals(jsonObj.getString("videoState".toLowerCase())));
				}
				if(jsonObj.has("videoSource".toLowerCase())){
					String[] address = PlatformStrings.split(jsonObj.getString("videoSource".toLowerCase()), ":");
					if(address != null)
					{
						if(address.length > 0)
						{
							((ECVideoMeetingVideoFrameActionMsg)msg).setIp(address[0]);
						}
						if(address.length > 1)
						{
							((ECVideoMeetingVideoFrameActionMsg)msg).setPort(PlatformStrings.parseInt(address[1], 0));
						}
					}
				}
			}else if(type == MeetingEventSource.VideoMsgType.REJECT)
			{
				msg = new ECVideoMeetingRejectMsg();
				JSONObject jsonObj = new JSONObject(meetingData);
				parseCommonFields(msg, jsonObj);
				if(jsonObj.has("who"))
				{
					String who = jsonObj.getString("who");
					MemberInfo memberInfo = PlatformStrings.parseMember(who);
					((ECVideoMeetingRejectMsg)msg).setWho(memberInfo.memberId);
					((ECVideoMeetingRejectMsg)msg).setIsMobile(memberInfo.isMobile);
				}
			}
		} catch (JSONException e) {
			Logger.printErrStackTrace(LOG_TAG, e, "get JSONException");
			// 解析失败时不返回未完成的消息
			msg = null;
		}
		return msg;
	}
}
