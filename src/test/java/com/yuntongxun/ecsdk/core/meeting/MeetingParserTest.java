package com.yuntongxun.ecsdk.core.meeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.lantavik.bmp.AppTestBase;

import com.yuntongxun.ecsdk.core.meeting.parser.MeetingEventSource;
import com.yuntongxun.ecsdk.core.meeting.parser.MeetingEventSource.IntercomMeetingCodes;
import com.yuntongxun.ecsdk.core.meeting.parser.MeetingEventSource.VideoMsgType;
import com.yuntongxun.ecsdk.core.meeting.parser.MeetingEventSource.VoiceMeetingCodes;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneInviteMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRemoveMemberMsg;

import org.junit.Test;

import java.text.SimpleDateFormat;

public class MeetingParserTest extends AppTestBase {
    /** 32 位的会议号，解析后取前 30 位 */
    private static final String ROOM = "123456789012345678901234567890" + "11";

    private final MeetingEventSource source = new MeetingEventSource("8001");
    private final MeetingSession session = new MeetingSession(source);

    /** 三种会议的推送解析成对应的消息和字段；坏的 json、不认识的代码为 null */
    @Test
    public void parsesPushes() throws Exception {
        ECVoiceMeetingJoinMsg join = (ECVoiceMeetingJoinMsg) source.getVoiceParser().parseVoiceMessage(
                VoiceMeetingCodes.JOIN, "{\"sender\":\"8002\",\"chatroomid\":\"" + ROOM
                        + "\",\"who\":\"13800000001\",\"forbid\":10}");
        assertEquals("8002", join.getSender());
        assertEquals(ROOM.substring(0, 30), join.getMeetingNo());
        assertArrayEquals(new String[] {"13800000001"}, join.getWhos());
        assertTrue(join.isMobile());
        assertEquals(1, join.getForbid().inSpeak);
        assertEquals(0, join.getForbid().inListen);

        ECVideoMeetingJoinMsg video = (ECVideoMeetingJoinMsg) source.getVideoParser().parseMessage(VideoMsgType.JOIN,
                "{\"roomid\":\"v1\",\"who\":\"8003\",\"videostate\":\"1\",\"videosource\":\"10.0.0.2:5000\"}");
        assertEquals("v1", video.getMeetingNo());
        assertArrayEquals(new String[] {"8003"}, video.getWhos());
        assertFalse(video.isMobile());
        assertTrue(video.isPublish());
        assertEquals("10.0.0.2", video.getIp());
        assertEquals(5000, video.getPort());

        ECInterPhoneInviteMsg invite = (ECInterPhoneInviteMsg) source.getIntercomParser().parseIntercomMessage(
                IntercomMeetingCodes.INVITE, "{\"interphoneid\":\"i1\",\"from\":\"8004\",\"datecreated\":\"2016-01-05 10:20:30\"}");
        assertEquals("i1", invite.getMeetingNo());
        assertEquals("8004", invite.getFrom());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-01-05 10:20:30").getTime(), invite.getTime());

        assertNull(source.getVoiceParser().parseVoiceMessage(VoiceMeetingCodes.EXIT, "{\"who\":"));
        assertNull(source.getVideoParser().parseMessage(VideoMsgType.JOIN, "{\"who\":"));
        assertNull(source.getIntercomParser().parseIntercomMessage(IntercomMeetingCodes.JOIN, ""));
        assertNull(source.getVoiceParser().parseVoiceMessage(VideoMsgType.JOIN, "{}"));
        assertNull(source.getVideoParser().parseMessage(VoiceMeetingCodes.JOIN, "{}"));
        assertNull(source.getIntercomParser().parseIntercomMessage(VoiceMeetingCodes.JOIN, "{}"));
    }

    /** 会议解散、对讲结束、自己被移出让所在的会议结束；别的会议、别人被移出不影响 */
    @Test
    public void meetingOverReachesOwnSessionOnly() {
        session.join(ROOM.substring(0, 30));
        source.getVoiceParser().parseVoiceMessage(VoiceMeetingCodes.DELETE, "{\"chatroomid\":\"other\"}");
        ECVoiceMeetingRemoveMemberMsg removed = (ECVoiceMeetingRemoveMemberMsg) source.getVoiceParser()
                .parseVoiceMessage(VoiceMeetingCodes.REMOVE_MEMBER, "{\"chatroomid\":\"" + ROOM + "\",\"who\":\"8002\"}");
        assertEquals("8002", removed.getWho());
        assertEquals(ROOM.substring(0, 30), session.getMeetingNumber());
        source.getVoiceParser().parseVoiceMessage(VoiceMeetingCodes.DELETE, "{\"chatroomid\":\"" + ROOM + "\"}");
        assertNull(session.getMeetingNumber());

        session.join("v1");
        source.getVideoParser().parseMessage(VideoMsgType.REMOVE_MEMBER, "{\"roomid\":\"v1\",\"who\":\"8001\"}");
        assertNull(session.getMeetingNumber());

        session.join("i1");
        source.getIntercomParser().parseIntercomMessage(IntercomMeetingCodes.OVER, "{\"interphoneid\":\"i2\"}");
        assertEquals("i1", session.getMeetingNumber());
        source.getIntercomParser().parseIntercomMessage(IntercomMeetingCodes.OVER, "{\"interphoneid\":\"i1\"}");
        assertNull(session.getMeetingNumber());
    }
}
