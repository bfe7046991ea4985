/*
 * Describes deleting one clip, identified by the GUID of its clip group and its own GUID, and
 * encodes it through encodeParam as a DATA message with code 8.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;

public class DeleteClipProtocol extends MeetingProtocol {
	
	/**
	 * Both GUIDs name GuidBinSerializer by its full class path as their serializer.
	 */
	@PackAttribute(seqNo = 2000, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipGroupId;
	
	@PackAttribute(seqNo = 2100, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipId;
	
	private DataProtocolType dataProtocolType = DataProtocolType.DELETE_CLIP;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,DeleteClipProtocol.class);
	}
	
}
