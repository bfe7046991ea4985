/*
 * Turns decoded meeting messages into EventBus events. RenderClientDecoder calls one method per
 * message kind, and each method wraps the protocol object in an event and posts it to the default
 * bus. Under EventBus's default posting mode, subscribers therefore run synchronously on the
 * decoding thread, inside decode's class lock.
 */
package com.lorrito.datalayer.potocol.op;

import com.lorrito.datalayer.eventbus.meetingserverevent.AddRemoveElementEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.AddRemoveStrokeEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.ChangeClipBackgroundEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.ClearClipGroupEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.ClearStrokeEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.CloseSocketEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.DeleteClipEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.HeartBeatEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.InitMeetingDataEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.NewClipEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.NewGroupEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.ResponseClipDataEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.TransformClipEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.TransformElementEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.UpdateMeetingStatusEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.RawHead;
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
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ResponseClipDataProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;

import org.greenrobot.eventbus.EventBus;

/**
 * Each handler wraps its protocol in the matching event and passes it to EventBus.getDefault().post. None of
 * them reads head. When called from RenderClientDecoder.decode, these run while that class's
 * static lock is held, so slow work here delays every other decode.
 */
public class RenderClientDecodeListener {


    /**
     * Reached for DATA messages with protocolType 5.
     */
    public void onClearStroke(RawHead head, ClearStrokeProtocol protocol) {
        EventBus.getDefault().post(new ClearStrokeEvent(protocol));
    }

    /**
     * Reached for NOTIFY messages with protocolType 3. The same number under DATA means a
     * heartbeat.
     */
    public void onResponseClipData(RawHead head, ResponseClipDataProtocol protocol) {
        EventBus.getDefault().post(new ResponseClipDataEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 13.
     */
    public void onAddRemoveStroke(RawHead head, AddRemoveStrokeProtocol protocol) {
        EventBus.getDefault().post(new AddRemoveStrokeEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 15.
     */
    public void onAddRemoveElement(RawHead head, AddRemoveElementProtocol protocol) {
        EventBus.getDefault().post(new AddRemoveElementEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 16.
     */
    public void onTransformElement(RawHead head, TransformElementProtocol protocol) {
        EventBus.getDefault().post(new TransformElementEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 7.
     */
    public void onNewClip(RawHead head, NewClipProtocol protocol) {
        EventBus.getDefault().post(new NewClipEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 8.
     */
    public void onDeleteClip(RawHead head, DeleteClipProtocol protocol) {
        EventBus.getDefault().post(new DeleteClipEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 12.
     */
    public void onTransformClip(RawHead head, TransformClipProtocol protocol) {
        EventBus.getDefault().post(new TransformClipEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 10. Subscribers must listen for NewGroupEvent, whose name does
     * not follow the protocol's name.
     */
    public void onNewClipGroup(RawHead head, NewClipGroupProtocol protocol) {
        EventBus.getDefault().post(new NewGroupEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 18.
     */
    public void onClearClipGroup(RawHead head, ClearClipGroupProtocol protocol) {
        EventBus.getDefault().post(new ClearClipGroupEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 19. Its name differs from the handler callback
     * onChangeClipBackgroundType, so the two interfaces cannot be matched by name alone.
     */
    public void onChangeClipBackground(RawHead head, ChangeClipBackgroundTypeProtocol protocol) {
        EventBus.getDefault().post(new ChangeClipBackgroundEvent(protocol));
    }

    /**
     * Reached for NOTIFY protocolType 1.
     */
    public void onUpdateMeetingStatus(RawHead head, UpdateMeetingStatusProtocol protocol) {
        EventBus.getDefault().post(new UpdateMeetingStatusEvent(protocol));
    }

    /**
     * Reached for NOTIFY protocolType 4. It posts InitMeetingDataEvent, so subscribers must listen
     * for that class and not an initialize-named one.
     */
    public void onInitialize(RawHead head, InitializeProtocol protocol) {
        EventBus.getDefault().post(new InitMeetingDataEvent(protocol));

    }

    /**
     * Reached for NOTIFY protocolType 2. It only posts CloseSocketEvent and closes nothing itself;
     * what happens next depends on the subscribers.
     */
    public void onClose(RawHead head, CloseProtocol protocol) {
        EventBus.getDefault().post(new CloseSocketEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 3, not for CONTROL messages, because the decoder ignores every
     * CONTROL message.
     */
    public void onHeartBeat(RawHead head, HeartBeatProtocol protocol) {
        EventBus.getDefault().post(new HeartBeatEvent(protocol));
    }

    /**
     * Reached for DATA protocolType 11, but it posts nothing, so a delete-clip-group message
     * reaches no EventBus subscriber even though the decoder has already deserialized its body.
     */
    public void onDeleteClipGroup(RawHead head, DeleteClipGroupProtocol protocol) {
    }

}
