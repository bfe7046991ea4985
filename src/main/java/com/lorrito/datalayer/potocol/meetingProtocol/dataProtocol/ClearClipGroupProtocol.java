/*
 * Describes clearing one whole clip group, named only by its GUID, and encodes it through
 * encodeParam as a DATA message with code 18.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;

public class ClearClipGroupProtocol extends MeetingProtocol {
	
	/**
	 * Named groupId here, where most sibling classes say clipGroupId.
	 */
	@PackAttribute(seqNo = 2000, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid groupId;
	
	private DataProtocolType dataProtocolType = DataProtocolType.CLEAR_CLIP_GROUP;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,ClearClipGroupProtocol.class);
	}
	
	
}
