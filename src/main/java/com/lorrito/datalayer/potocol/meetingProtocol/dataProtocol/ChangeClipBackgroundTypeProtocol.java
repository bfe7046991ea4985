/*
 * Describes a change of one clip's background type, with the clip named by its group and clip
 * GUIDs, and encodes it through encodeParam as a DATA message with code 19.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;

public class ChangeClipBackgroundTypeProtocol extends MeetingProtocol {
	
	/**
	 * These GUIDs use seqNo 1000 and 1100, below the 2000-range numbers the sibling protocol
	 * classes give their GUIDs.
	 */
	@PackAttribute(seqNo = 1000, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipGroupId;
	
	@PackAttribute(seqNo = 1100, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipId;
	
	@PackAttribute(seqNo = 2000)
	public byte backgroundType;
	
	private DataProtocolType dataProtocolType = DataProtocolType.CHANGE_BACKGROUND;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,ChangeClipBackgroundTypeProtocol.class);
	}

	
}
