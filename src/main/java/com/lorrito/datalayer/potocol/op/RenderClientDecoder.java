/*
 * Decodes one binary meeting message and passes its body to a RenderClientDecodeListener. A
 * RawHead is read from the start of the array, and its messageType and protocolType select the
 * protocol class for the bytes that follow. The position is kept in a RefBag that parseHead and
 * the body read share. The static methods all lock on the class, so decodes from different threads
 * run one at a time, and that includes the listener methods they call.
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
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ResponseClipDataProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;

import java.io.IOException;

public class RenderClientDecoder {

    /**
     * Android's Base64.DEFAULT pads with '=' and inserts line feeds, so the returned text can
     * contain newlines.
     */
    private String encodeBase64(byte[] data) {
        String encodedString = null;
        try {
            encodedString = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (encodedString.length() < 0) {
            encodedString = "";
        }
        return encodedString;
    }

    /**
     * Reads the header at offset.value. Holds the same class lock as decode, so a direct call from
     * another thread waits for any decode in progress.
     */
    public static synchronized RawHead parseHead(byte[] data,RefBag<Integer> offset) throws IOException {
        return BinSerializer.deserializeAt(data, offset, RawHead.class);
    }

    /**
     * Runs a whole message, including the listener call, under the class lock. A listener may call
     * decode again on the same thread because the lock is reentrant, but other threads wait.
     */
    public static synchronized void decode(byte[] data, RenderClientDecodeListener listener) {
        RefBag<Integer> offset = new RefBag<>();
        // Starts at 0, so data must begin with the header.
        offset.value = 0;
        // A null listener returns before anything is parsed.
        if (listener == null) {
            return;
        }

        try {
            RawHead head = parseHead(data,offset);
            // Gets the same offset holder, so the body is read from where the header read left it.
            dispatchMessage(head, data, offset, listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the DATA and NOTIFY branches read a body. Any other messageType returns having read
     * only the header.
     */
    private static synchronized void dispatchMessage(RawHead head,byte[] rawData,RefBag<Integer> offset,RenderClientDecodeListener listener) throws IOException {
        switch (head.messageType) {
            // CONTROL messages are read no further and call no listener method.
            case MessageType.CONTROL: {
                break;
            }
            case MessageType.DATA: {
                // Twelve DATA codes are handled: 3, 5, 7, 8, 10, 11, 12, 13, 15, 16, 18 and 19.
                switch (head.protocolType) {
                    case 5:
                        ClearStrokeProtocol clearStrokeProtocol = BinSerializer.deserializeAt(rawData,offset,ClearStrokeProtocol.class);
                        listener.onClearStroke(head, clearStrokeProtocol);
                        break;
                    // protocolType only has meaning together with messageType: 3 here is a
                    // heartbeat, while 3 under NOTIFY is clip-data.
                    case 3:
                        HeartBeatProtocol heartBeatProtocol = BinSerializer.deserializeAt(rawData, offset, HeartBeatProtocol.class);
                        listener.onHeartBeat(head, heartBeatProtocol);
                        break;
                    case 7:
                        NewClipProtocol newClipProtocol = BinSerializer.deserializeAt(rawData, offset, NewClipProtocol.class);
                        listener.onNewClip(head, newClipProtocol);
                        break;
                    case 8:
                        DeleteClipProtocol deleteClipProtocol = BinSerializer.deserializeAt(rawData, offset, DeleteClipProtocol.class);
                        listener.onDeleteClip(head, deleteClipProtocol);
                        break;
                    case 10:
                        NewClipGroupProtocol newClipGroupProtocol = BinSerializer.deserializeAt(rawData, offset, NewClipGroupProtocol.class);
                        listener.onNewClipGroup(head, newClipGroupProtocol);
                        break;
                    case 11:
                        // Deserialized like the others, but the listener method it reaches posts
                        // nothing.
                        DeleteClipGroupProtocol deleteClipGroupProtocol = BinSerializer.deserializeAt(rawData, offset, DeleteClipGroupProtocol.class);
                        listener.onDeleteClipGroup(head, deleteClipGroupProtocol);
                        break;
                    case 12:
                        TransformClipProtocol transformClipProtocol = BinSerializer.deserializeAt(rawData, offset, TransformClipProtocol.class);
                        listener.onTransformClip(head, transformClipProtocol);
                        break;
                    case 13:
                        AddRemoveStrokeProtocol addRemoveStrokeProtocol = BinSerializer.deserializeAt(rawData, offset, AddRemoveStrokeProtocol.class);
                        listener.onAddRemoveStroke(head, addRemoveStrokeProtocol);
                        break;
                    case 15:
                        AddRemoveElementProtocol addRemoveElementProtocol = BinSerializer.deserializeAt(rawData, offset, AddRemoveElementProtocol.class);
                        listener.onAddRemoveElement(head, addRemoveElementProtocol);
                        break;
                    case 16:
                        TransformElementProtocol transformElementProtocol = BinSerializer.deserializeAt(rawData, offset, TransformElementProtocol.class);
                        listener.onTransformElement(head, transformElementProtocol);
                        break;
                    case 18:
                        ClearClipGroupProtocol clearClipGroupProtocol = BinSerializer.deserializeAt(rawData, offset, ClearClipGroupProtocol.class);
                        listener.onClearClipGroup(head, clearClipGroupProtocol);
                        break;
                    case 19:
                        ChangeClipBackgroundTypeProtocol changeClipBackgroundTypeProtocol = BinSerializer.deserializeAt(rawData, offset, ChangeClipBackgroundTypeProtocol.class);
                        listener.onChangeClipBackground(head, changeClipBackgroundTypeProtocol);
                        break;
                    // Other DATA codes, for example 1, 2, 4 or 6, drop the message without reading
                    // its body.
                    default:
                        break;
                }
                break;
            }
            case MessageType.NOTIFY: {
                // There is no default here: NOTIFY codes outside 1 to 4 are ignored in the same
                // way, with nothing read past the header.
                switch (head.protocolType) {
                    case 1:
                        UpdateMeetingStatusProtocol updateMeetingStatusProtocol = BinSerializer.deserializeAt(rawData, offset, UpdateMeetingStatusProtocol.class);
                        listener.onUpdateMeetingStatus(head, updateMeetingStatusProtocol);
                        break;
                    case 2:
                        CloseProtocol closeProtocol = BinSerializer.deserializeAt(rawData, offset, CloseProtocol.class);
                        listener.onClose(head, closeProtocol);
                        break;
                    case 3:
                        ResponseClipDataProtocol responseClipDataProtocol = BinSerializer.deserializeAt(rawData, offset, ResponseClipDataProtocol.class);
                        listener.onResponseClipData(head, responseClipDataProtocol);
                        break;
                    case 4:
                        InitializeProtocol initializeProtocol = BinSerializer.deserializeAt(rawData, offset, InitializeProtocol.class);
                        listener.onInitialize(head, initializeProtocol);
                        break;
                }
                break;
            }
        }
    }


}
