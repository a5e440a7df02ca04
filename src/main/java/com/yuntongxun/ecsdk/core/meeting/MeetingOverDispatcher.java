/*
 * Receives meeting-over events from the event source and forwards them to its owning
 * MeetingSession, but only when the meeting number matches the session's innerMeetingNumber; empty
 * or mismatched numbers are logged and dropped.
 */
package com.yuntongxun.ecsdk.core.meeting;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.meeting.parser.MeetingEventSource;
import com.yuntongxun.ecsdk.platformtools.PlatformStrings;

final class MeetingOverDispatcher implements MeetingEventSource.MeetingOverListener {

    final MeetingSession owner;

    MeetingOverDispatcher(MeetingSession meetingSession) {
        owner = meetingSession;
    }

    @Override
    public final void onMeetingOver(String meetingNo, ECMeetingManager.ECMeetingType meetingType) {
        // Without this check, an empty meetingNo or one belonging to another meeting would end
        // this session.
        if (PlatformStrings.isEmpty(meetingNo) || !meetingNo.equals(owner.innerMeetingNumber)) {
            Logger.debug(MeetingSession.TAG, "meeting over error meetingNo %s , mInnerMeetingNumber %s"
                            , meetingNo, owner.innerMeetingNumber
            );
            return;
        }
        owner.handleMeetingOver(meetingType);
        Logger.debug(MeetingSession.TAG, "meeting over meetingNo %s , type %s"
                , meetingNo, meetingType);
    }
}
