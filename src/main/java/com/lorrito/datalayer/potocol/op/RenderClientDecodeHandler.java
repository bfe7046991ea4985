package com.lorrito.datalayer.potocol.op;

import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.HeartBeatProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ChangeClipBackgroundTypeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ClearClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ClearStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.DeleteClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.DeleteClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ClipSyncedProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ResponseClipDataProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateImageElementUrlProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;

/**
 * Receives what RenderClientDecoder2 decodes.
 */
public interface RenderClientDecodeHandler {

    void onProtocolDecoded(ProtocolDecodeResult result);

    /**
     * One method per server message, called by RenderClientDecodeHandlerImpl.
     */
    interface OnDecodeCallback {
        void onInitialize(InitializeProtocol protocol);

        void onClearStroke(ClearStrokeProtocol protocol);

        void onResponseClipData(ResponseClipDataProtocol protocol);

        void onAddRemoveStroke(AddRemoveStrokeProtocol protocol);

        void onAddRemoveElement(AddRemoveElementProtocol protocol);

        void onTransformElement(TransformElementProtocol protocol);

        void onNewClip(NewClipProtocol protocol);

        void onDeleteClip(DeleteClipProtocol protocol);

        void onTransformClip(TransformClipProtocol protocol);

        void onNewClipGroup(NewClipGroupProtocol protocol);

        void onClearClipGroup(ClearClipGroupProtocol protocol);

        void onChangeClipBackgroundType(ChangeClipBackgroundTypeProtocol protocol);

        void onUpdateMeetingStatus(UpdateMeetingStatusProtocol protocol);

        void onClose(CloseProtocol protocol);

        void onHeartBeat(HeartBeatProtocol protocol);

        void onDeleteClipGroup(DeleteClipGroupProtocol protocol);

        void onClipSynced(ClipSyncedProtocol protocol);

        void onUpdateImageElementUrl(UpdateImageElementUrlProtocol protocol);

        void onInWaitingRoom(InWaitingRoomProtocol protocol);
    }
}
