package com.drarerex.ralsalio.model;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.lorrito.datalayer.net.NetAddressInfo;

import java.util.List;

/**
 * Declares the operations of a remote meeting session: connecting and joining, editing clips,
 * strokes and elements, transforming clips and changing their background, moderating participants
 * through the waiting room, roles and locks, and switching audio, video and screen sharing. Most
 * methods take model objects or ids and return nothing.
 */
public interface RemoteClipManager
{
    public void connect(NetAddressInfo netAddressInfo, String identity);
    public void joinMeeting(NetAddressInfo netAddressInfo, String identity, boolean isHost);
    public void changeWaitingRoomState(boolean newState);
    public void addRemoveStrokes(Clip clip, List<Stroke> addStrokes, List<Stroke> removeStrokes);
    public void addRemoveElements(Clip clip, List<Element> addElements, List<String> removeElements);
    public void transformElement(Clip clip, Element element);
    public void clearClipGroup();
    public void clearStrokes(Clip clip);
    public void newClipGroup(ClipGroup clipGroup);
    public void newClip(Clip clip);
    /**
     * Takes only a clip id, while MeetingProtocolBuilder.buildNavigate also needs a group id.
     */
    public void navigateTo(String clipId);
    public void disconnect();
    public void deleteClip(Clip clip);
    public void changeLock(boolean newState);
    public void changePermission(boolean canNonHostChange);
    public void changeRole(String clientId, int role);
    /**
     * The connected flag has a public setter as well as this getter.
     */
    public boolean isConnected();
    public void setConnected(boolean connect);
    public void startShare();
    public void stopShare();
    public void changeAudioState(String clientId, boolean isMuteSpeak);
    public void changeStreamState(String userId, boolean doSendMedia);
    public void changeVideoState(String clientId, boolean openVideo);
    public void changeClientAudio(String sessionID, boolean interject);
    public void changeMeetingAudio(boolean isMuteAll);
    public void muteAll();
    public void changeClientAudioConnection(boolean openAudio);
    public void admitUsers(List<String> lists);
    public void denyUsers(List<String> lists);
    public void putInWaitingRoom(String sessionId);
    /**
     * These take only the matrix, while the matching builders also need group and clip ids and
     * target scale values.
     */
    public void transformClip(Matrix matrix);
    public void transformClipScale(Matrix matrix, double scale);
    public void changeBackgroundType(Integer backgroundType);
    public ClipGroup getClipGroup();
    /**
     * The listener type is nested in RemoteClipManagerImpl2, so this interface depends on that
     * class.
     */
    public void setUpdateListener(RemoteClipManagerImpl2.OnUpdateMeetingStatusReceivedListener listener);
}
