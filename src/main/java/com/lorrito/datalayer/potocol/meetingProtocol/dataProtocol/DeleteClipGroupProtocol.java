package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;

/**
 * Sent by the server only: the clip group was deleted.
 */
public class DeleteClipGroupProtocol extends MeetingProtocol {

	@PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipGroupId;

	private DataProtocolType dataProtocolType = DataProtocolType.DELETE_CLIP_GROUP;
	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,DeleteClipGroupProtocol.class);
	}

}
