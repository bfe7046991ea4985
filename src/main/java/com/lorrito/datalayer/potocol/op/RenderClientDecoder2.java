/*
 * Turns one binary render message into a typed protocol object and hands it to a
 * RenderClientDecodeHandler. decode parses a RawHead from the start of the stream, then dispatch
 * picks a protocol class from the head's message type and protocol type. dispatch deserializes
 * that class from the same byte offset where the head ended, and reports it wrapped in a
 * ProtocolDecodeResult. The offset is carried in one RefBag shared by both steps, so the head must
 * always be parsed first. Every entry point is static synchronized, so all decoding through this
 * class is serialized on one class-level lock.
 */
package com.lorrito.datalayer.potocol.op;

import android.util.Base64;

import com.lorrito.datalayer.RefBag;
import com.lorrito.datalayer.binPack.BinSerializer;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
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
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ClipSyncedProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ResponseClipDataProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateImageElementUrlProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;

import java.io.IOException;

/**
 * Decodes binary render messages and passes the decoded protocols to a handler.
 */
public class RenderClientDecoder2 {

    /**
     * Uses Base64.DEFAULT, which on Android breaks long output into lines ending in a newline.
     */
    private String encodeToBase64(byte[] bytes) {
        String base64 = null;

        try {
            base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns an empty string instead of null when encoding threw, so a caller gets a String
        // in every case.
        return base64 == null || base64.length() < 0 ? "" : base64;
    }

    /**
     * Deserializes the head at ref.value and leaves ref pointing just past it; the body parse in
     * dispatch depends on that advanced offset.
     */
    public synchronized static RawHead parseHead(byte[] stream, RefBag<Integer> ref) throws IOException {
        return BinSerializer.deserializeAt(stream, ref, RawHead.class);
    }

    /**
     * Parse failures are caught here and only printed, so a malformed or truncated stream reaches
     * the handler as no callback at all rather than as an error.
     */
    public synchronized static void decode(byte[] stream, RenderClientDecodeHandler decodeHandler) {
        // A fresh offset per call starting at 0 means the head must sit at byte 0 of the stream.
        RefBag<Integer> ref = new RefBag<>();
        ref.value = 0;
        // With no handler there is nothing to report to, so the stream is not parsed at all.
        if (decodeHandler == null)
            return;
        try {
            RawHead rHead = parseHead(stream, ref);
            dispatch(rHead, stream, ref, decodeHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the body class from messageType and then protocolType; a combination not listed here
     * is dropped with no callback. The code passed to ProtocolDecodeResult is not the
     * protocolType. For example, NOTIFY with protocolType 4 yields code 1, and DATA with
     * protocolType 12 yields code 9, so handlers must switch on the result code, not the wire
     * number.
     */
    synchronized private static void dispatch(RawHead head, byte[] stream, RefBag<Integer> ref, RenderClientDecodeHandler decodeHandler) throws IOException {

        if (MessageType.CONTROL == head.messageType) {
            // nothing is decoded for message type 0
        } else if (MessageType.NOTIFY == head.messageType) {

            // Protocol numbers are only unique within a message type. For example, 5 and 7 mean
            // different things under NOTIFY and under DATA, so this nested check cannot be
            // flattened into one switch on protocolType.
            if (4 == head.protocolType) {
                InitializeProtocol initialize = BinSerializer.deserializeAt(stream, ref, InitializeProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(1, initialize));

            } else if (1 == head.protocolType) {
                UpdateMeetingStatusProtocol meetingStatus = BinSerializer.deserializeAt(stream, ref, UpdateMeetingStatusProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(13, meetingStatus));

            } else if (2 == head.protocolType) {
                CloseProtocol close = BinSerializer.deserializeAt(stream, ref, CloseProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(14, close));

            } else if (3 == head.protocolType) {
                ResponseClipDataProtocol responseClipData = BinSerializer.deserializeAt(stream, ref, ResponseClipDataProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(3, responseClipData));

            } else if (5 == head.protocolType) {
                ClipSyncedProtocol clipSynced = BinSerializer.deserializeAt(stream, ref, ClipSyncedProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(17, clipSynced));

            } else if (6 == head.protocolType) {
                UpdateImageElementUrlProtocol imageElementUrl = BinSerializer.deserializeAt(stream, ref, UpdateImageElementUrlProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(18, imageElementUrl));

            } else if (7 == head.protocolType) {
                InWaitingRoomProtocol inWaitingRoom = BinSerializer.deserializeAt(stream, ref, InWaitingRoomProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(19, inWaitingRoom));

            }

        } else if (MessageType.DATA == head.messageType) {

            // The DATA branches are not in numeric order: 5 and 3 are tested last. Any
            // protocolType outside 3, 5, 7, 8, 10, 11, 12, 13, 15, 16, 18 and 19 falls through
            // silently.
            if (7 == head.protocolType) {
                NewClipProtocol newClip = BinSerializer.deserializeAt(stream, ref, NewClipProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(7, newClip));

            } else if (8 == head.protocolType) {
                DeleteClipProtocol delClip = BinSerializer.deserializeAt(stream, ref, DeleteClipProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(8, delClip));

            } else if (10 == head.protocolType) {
                NewClipGroupProtocol newClipGroup = BinSerializer.deserializeAt(stream, ref, NewClipGroupProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(10, newClipGroup));

            } else if (11 == head.protocolType) {
                DeleteClipGroupProtocol delClipGroup = BinSerializer.deserializeAt(stream, ref, DeleteClipGroupProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(16, delClipGroup));

            } else if (12 == head.protocolType) {
                TransformClipProtocol transformClip = BinSerializer.deserializeAt(stream, ref, TransformClipProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(9, transformClip));

            } else if (13 == head.protocolType) {
                AddRemoveStrokeProtocol addRemoveStroke = BinSerializer.deserializeAt(stream, ref, AddRemoveStrokeProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(4, addRemoveStroke));

            } else if (5 == head.protocolType) {
                ClearStrokeProtocol clearStrokeProtocol = BinSerializer.deserializeAt(stream, ref, ClearStrokeProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(2, clearStrokeProtocol));

            } else if (15 == head.protocolType) {
                AddRemoveElementProtocol addRemoveElement = BinSerializer.deserializeAt(stream, ref, AddRemoveElementProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(5, addRemoveElement));

            } else if (16 == head.protocolType) {
                TransformElementProtocol transformElement = BinSerializer.deserializeAt(stream, ref, TransformElementProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(6, transformElement));

            } else if (18 == head.protocolType) {
                ClearClipGroupProtocol clearClipGroup = BinSerializer.deserializeAt(stream, ref, ClearClipGroupProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(11, clearClipGroup));

            } else if (19 == head.protocolType) {
                ChangeClipBackgroundTypeProtocol changeClipBgType = BinSerializer.deserializeAt(stream, ref, ChangeClipBackgroundTypeProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(12, changeClipBgType));

            } else if (3 == head.protocolType) {
                HeartBeatProtocol heartBeat = BinSerializer.deserializeAt(stream, ref, HeartBeatProtocol.class);
                decodeHandler.onProtocolDecoded(new ProtocolDecodeResult(15, heartBeat));
            }

        }
    }
}
