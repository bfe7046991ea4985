/*
 * Describes clearing the strokes of one clip, named by its group and clip GUIDs, and encodes it
 * through encodeParam as a DATA message with code 5.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;

public class ClearStrokeProtocol extends MeetingProtocol {
	
	/**
	 * Uses the name groupId, as ClearClipGroupProtocol does, rather than clipGroupId.
	 */
	@PackAttribute(seqNo = 2000, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid groupId;
	
	@PackAttribute(seqNo = 2100, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipId;

	private DataProtocolType dataProtocolType = DataProtocolType.CLEAR_STROKE;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,ClearStrokeProtocol.class);
	}

	
}
