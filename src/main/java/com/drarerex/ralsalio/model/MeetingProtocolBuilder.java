/*
 * Builds the outgoing meeting protocol messages from the app's model objects. Each static method
 * creates one library protocol object, fills its public fields and returns it without sending
 * anything. Model ids are wrapped in Guid objects, and booleans become byte flags. Element
 * geometry and clip transform offsets are converted from on-screen pixels into another coordinate
 * space using the sizes held in Screen. Screen.screenWidth and screenHeight start at 0, so they
 * must be set to the display size before any geometry builder is called.
 */
package com.drarerex.ralsalio.model;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.AdmitProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeAudioStateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeClientAudioConnectionStatusProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeClientAudioStatusProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeLockProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeMeetingAudioStatusProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeRoleProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeStreamStateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeVideoStateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeWaitingRoomStateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.DenyProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.NavigateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.PutInWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.StartShareProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.StopShareProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.SyncClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ChangeClipBackgroundTypeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ClearClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ClearStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.DeleteClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ChangePermissionProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.MuteAllProtocol;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.HPoint;
import com.lorrito.datalayer.share.Matrix22;

import java.util.ArrayList;
import java.util.List;

public class MeetingProtocolBuilder
{
	/**
	 * Private so the class cannot be instantiated from outside; every builder is static.
	 */
	private MeetingProtocolBuilder(){}

	/**
	 * Sends the full clip data keyed by the id of the clip's owning group; it fills the same
	 * fields as buildNewClip, so the two differ only in the protocol type that carries them.
	 */
	public static SyncClipProtocol buildSyncClip(Clip clip){
		SyncClipProtocol protocol = new SyncClipProtocol();
		protocol.clipGroupId = new Guid(clip.getBelongClipGroup().getId());
		protocol.data =  clip.getClipData();
		return  protocol;
	}

	/**
	 * Each value is divided by the matching screen dimension and multiplied by the group MetaData
	 * size, so x and width scale horizontally and y and height vertically; for example, an element
	 * whose x equals Screen.screenWidth is sent with x equal to the group's width. The clip must
	 * belong to a group that has MetaData, or the chained getters throw.
	 */
	public static TransformElementProtocol buildTransformElement(Clip clip, Element element){
		TransformElementProtocol protocol = new TransformElementProtocol();
		protocol.clipGroupId = new Guid(clip.getBelongClipGroup().getId());
		protocol.clipId = new Guid(clip.getId());
		protocol.elementId = new Guid(element.getId());
		protocol.location = new HPoint();
		protocol.location.x = element.getLocationX()/Screen.screenWidth * clip.getBelongClipGroup().getMetaData().getWidth();
		protocol.location.y = element.getLocationY()/Screen.screenHeight * clip.getBelongClipGroup().getMetaData().getHeight();
		protocol.size = new HPoint();
		protocol.size.y = element.getHeight()/Screen.screenHeight * clip.getBelongClipGroup().getMetaData().getHeight();
		protocol.size.x = element.getWidth()/Screen.screenWidth * clip.getBelongClipGroup().getMetaData().getWidth();
		// Takes the element's Matrix22 for its non-offset terms, then replaces only the two
		// offsets, converting them the same way as location; the offsets are read from the
		// element's Matrix, not from protocol.matrix.
		protocol.matrix = element.getMatrix().getMatrix22();
		protocol.matrix.offsetY = element.getMatrix().offsetY / Screen.screenHeight * clip.getBelongClipGroup().getMetaData().getHeight();
		protocol.matrix.offsetX = element.getMatrix().offsetX / Screen.screenWidth * clip.getBelongClipGroup().getMetaData().getWidth();
		return  protocol;
	}

	public static ChangeWaitingRoomStateProtocol buildChangeWaitingRoomState(boolean newState){
		// Boolean flags in these messages travel as a byte, 1 for true and 0 for false, and every
		// boolean builder here uses that same mapping.
		return  new ChangeWaitingRoomStateProtocol(newState?(byte)1:(byte)0);
	}

	public static NewClipGroupProtocol buildNewClipGroup(ClipGroup clipGroup){
		NewClipGroupProtocol protocol = new NewClipGroupProtocol();
		// The group's data shell is the whole payload; no separate id field is set, unlike the
		// clip builders.
		protocol.data =  clipGroup.getClipGroupDataShell();
		return  protocol;
	}

	public static NewClipProtocol buildNewClip(Clip clip){
		NewClipProtocol protocol = new NewClipProtocol();
		protocol.clipGroupId = new Guid(clip.getBelongClipGroup().getId());
		protocol.data =  clip.getClipData();
		return  protocol;
	}

	/**
	 * A null or empty removeElements gives an empty, non-null removeElements array; addElements is
	 * iterated directly, so it must not be null, though it may be empty.
	 */
	public static AddRemoveElementProtocol buildAddRemoveElement(Clip clip, List<Element> addElements, List<String> removeElements){
		AddRemoveElementProtocol protocol = new AddRemoveElementProtocol();
		List<Guid> removeElementList = new ArrayList<Guid>();
		if (removeElements!=null ){
			if (removeElements.size()>0){
				for(String id: removeElements){
					removeElementList.add(new Guid(id));
				}
			}
		}
		protocol.removeElements = removeElementList.toArray(new Guid[removeElementList.size()]);
		List<com.lorrito.datalayer.share.Element> elements = new ArrayList<com.lorrito.datalayer.share.Element>();
		MetaData parentMetaData = clip.getBelongClipGroup().getMetaData();
		// Sets the Save2Vpd flag to false on the group's shared MetaData before converting
		// elements, and the change remains after this method returns; each Element converts itself
		// against that MetaData.
		parentMetaData.setSave2Vpd(false);
		for (Element e : addElements){
			elements.add(e.getDataLayerElement(parentMetaData));
		}
		// Sized from addElements, which matches the converted list because exactly one entry is
		// added per element.
		protocol.addElements = elements.toArray(new com.lorrito.datalayer.share.Element[addElements.size()]);
		protocol.clipGroupId = new Guid(clip.getBelongClipGroup().getId());
		protocol.clipId = new Guid(clip.getId());
		return protocol;
	}

	/**
	 * The group id comes from the clipGroupId argument, while strokes are converted against the
	 * MetaData of the clip's own group; nothing here checks that the two refer to the same group.
	 */
	public static AddRemoveStrokeProtocol buildAddRemoveStroke(String clipGroupId, Clip clip, List<Stroke> addStrokes, List<Stroke> removeStrokes){
		List<com.lorrito.datalayer.share.Stroke> addStrokeList = new ArrayList<com.lorrito.datalayer.share.Stroke>();
		List<Guid> removeStrokeIdList = new ArrayList<Guid>();
		for (Stroke s : addStrokes){
			addStrokeList.add(s.getDataLayerStroke(clip.getBelongClipGroup().getMetaData()));
		}
		// As with elements, a null or empty removeStrokes becomes an empty array; removed strokes
		// are sent by id only, while added strokes carry full converted data.
		if (removeStrokes!=null ){
			if (removeStrokes.size()>0){
				for(Stroke s: removeStrokes){
					removeStrokeIdList.add(new Guid(s.getId()));
				}
			}
		}
		AddRemoveStrokeProtocol protocol = new AddRemoveStrokeProtocol();
		protocol.clipGroupId = new Guid(clipGroupId);
		protocol.clipId = new Guid(clip.getId());
		protocol.addStrokes = addStrokeList.toArray(new com.lorrito.datalayer.share.Stroke[addStrokeList.size()]);
		protocol.removeStrokes = removeStrokeIdList.toArray(new Guid[removeStrokeIdList.size()]);
		return protocol;
	}

	public static AdmitProtocol buildAdmit(List<String> admittedLists){
		// The id list goes to the protocol constructor as given, whereas buildDeny copies the ids
		// into an array.
		return new AdmitProtocol(admittedLists);
	}

	/**
	 * Both ids are plain strings wrapped in Guid; no Clip object is needed to navigate.
	 */
	public static NavigateProtocol buildNavigate(String clipGroupId, String clipId){
		NavigateProtocol protocol = new NavigateProtocol();
		protocol.clipGroupId = new Guid(clipGroupId);
		protocol.clipId =  new Guid(clipId);
		return  protocol;
	}

	public static ChangeAudioStateProtocol buildChangeAudioState(String userId, boolean isOpened){
		return  new ChangeAudioStateProtocol(userId, isOpened?(byte)1:(byte)0);
	}

	/**
	 * Only the low byte of backgroundType is kept, so 200 arrives as -56. A null backgroundType
	 * throws when byteValue is called.
	 */
	public static ChangeClipBackgroundTypeProtocol buildChangeClipBackgroundType(Integer backgroundType, String GroupId, String clipId){
		ChangeClipBackgroundTypeProtocol protocol = new ChangeClipBackgroundTypeProtocol();
		protocol.clipGroupId = new Guid(GroupId);
		protocol.clipId = new Guid(clipId);
		protocol.backgroundType = backgroundType.byteValue();
		return  protocol;
	}

	/**
	 * Same as buildTransformClip plus the scale field. Offsets are converted from screen pixels
	 * into the space given by scaleX and scaleY: an offsetX equal to Screen.screenWidth becomes
	 * scaleX, and an offsetY equal to screenHeight becomes scaleY. The other matrix terms are sent
	 * unchanged.
	 */
	public static TransformClipProtocol buildScaledTransformClip(Matrix matrix,double scale, String groupId, String clipId ,float scaleX,float scaleY){
		TransformClipProtocol protocol = new TransformClipProtocol();
		protocol.clipGroupId = new Guid(groupId);
		protocol.clipId = new Guid(clipId);
		protocol.matrix = matrix.getMatrix22();
		protocol.scale = scale;
		// The offset is read back from protocol.matrix, so it converts whatever getMatrix22
		// returned.
		protocol.matrix.offsetX = protocol.matrix.offsetX / Screen.screenWidth * scaleX;
		protocol.matrix.offsetY = protocol.matrix.offsetY / Screen.screenHeight * scaleY;
		return  protocol;
	}

	/**
	 * Like buildScaledTransformClip without a scale value; scaleX and scaleY play the part that
	 * the group MetaData sizes play in buildTransformElement.
	 */
	public static TransformClipProtocol buildTransformClip(Matrix matrix , String groupId, String clipId, float scaleX, float scaleY){
		TransformClipProtocol protocol = new TransformClipProtocol();
		protocol.clipGroupId = new Guid(groupId);
		protocol.clipId = new Guid(clipId);
		protocol.matrix = matrix.getMatrix22();
		protocol.matrix.offsetX = protocol.matrix.offsetX / Screen.screenWidth * scaleX;
		protocol.matrix.offsetY = protocol.matrix.offsetY / Screen.screenHeight * scaleY;
		return  protocol;
	}

	public static ChangeLockProtocol buildChangeLock(boolean isLocked){
		ChangeLockProtocol protocol = new ChangeLockProtocol();
		protocol.isLocked =isLocked?(byte)1: (byte)0;
		return  protocol;
	}

	public static ChangePermissionProtocol buildChangePermission(boolean canNonHostChange){
		ChangePermissionProtocol protocol = new ChangePermissionProtocol();
		protocol.isPermissionOpened = canNonHostChange?(byte)1:(byte)0;
		return protocol;
	}

	public static ChangeRoleProtocol buildChangeRole(String sessionId, int role){
		ChangeRoleProtocol protocol = new ChangeRoleProtocol();
		protocol.sessionId = sessionId;
		// the role argument is not used; role 3 is always sent
		protocol.role = 3;
		return  protocol;
	}

	public static ChangeStreamStateProtocol buildChangeStreamState(String userId, boolean isOpened){
		return new ChangeStreamStateProtocol(userId, isOpened?(byte)1:(byte)0);
	}

	public static ChangeVideoStateProtocol buildChangeVideoState(String sessionId, boolean open){
		return new ChangeVideoStateProtocol(sessionId, open?(byte)1:(byte)0);
	}

	/**
	 * Clears a whole group by id only; the field here is named groupId, not clipGroupId.
	 */
	public static ClearClipGroupProtocol buildClearClipGroup(String clipGroupId){
		ClearClipGroupProtocol protocol = new ClearClipGroupProtocol();
		protocol.groupId = new Guid(clipGroupId);
		return protocol;
	}

	/**
	 * Identifies the clip by its own id and its owning group's id; no stroke list is sent.
	 */
	public static ClearStrokeProtocol buildClearStroke(Clip c){
		ClearStrokeProtocol protocol = new ClearStrokeProtocol();
		protocol.clipId = new Guid(c.getId());
		protocol.groupId = new Guid(c.getBelongClipGroup().getId());
		return  protocol;
	}

	public static ChangeClientAudioConnectionStatusProtocol buildChangeClientAudioConnectionStatus(boolean connectedMixedAudio){
		ChangeClientAudioConnectionStatusProtocol protocol = new ChangeClientAudioConnectionStatusProtocol();
		protocol.isConnected = connectedMixedAudio?(byte)1:(byte)0;
		return protocol;
	}

	public static ChangeClientAudioStatusProtocol buildChangeClientAudioStatus(String sessionId, boolean isSpeaking){
		return  new ChangeClientAudioStatusProtocol(sessionId, isSpeaking?(byte)1:(byte)0);
	}

	/**
	 * The group id comes from the argument, not from the clip's owning group.
	 */
	public static DeleteClipProtocol buildDeleteClip(Clip clip, String clipGroupId){
		DeleteClipProtocol protocol = new DeleteClipProtocol();
		protocol.clipGroupId = new Guid(clipGroupId);
		protocol.clipId = new Guid(clip.getId());
		return  protocol;
	}

	/**
	 * Copies the ids into an array in list order; an empty list gives an empty array, and a null
	 * list throws NullPointerException at size().
	 */
	public static DenyProtocol buildDeny(List<String> deniedIds){
		String[] lists = new String[deniedIds.size()];
		for (int i=0; i<deniedIds.size(); i++){
			lists[i] = deniedIds.get(i);
		}
		return  new DenyProtocol(lists);
	}

	/**
	 * This message and the mute-all and share messages carry no fields, so their builders only
	 * construct the object.
	 */
	public static InWaitingRoomProtocol buildInWaitingRoom(){
		return  new InWaitingRoomProtocol();
	}

	public static ChangeMeetingAudioStatusProtocol buildChangeMeetingAudioStatus(boolean isMuteAll){
		return  new ChangeMeetingAudioStatusProtocol(isMuteAll?(byte)1:(byte)0);
	}

	public static MuteAllProtocol buildMuteAll(){
		return  new MuteAllProtocol();
	}

	public static PutInWaitingRoomProtocol buildPutInWaitingRoom(String sessionId){
		return  new PutInWaitingRoomProtocol(sessionId);
	}

	public static StartShareProtocol buildStartShare(){
		return new StartShareProtocol();
	}

	public static StopShareProtocol buildStopShare(){
		return new StopShareProtocol();
	}
}
