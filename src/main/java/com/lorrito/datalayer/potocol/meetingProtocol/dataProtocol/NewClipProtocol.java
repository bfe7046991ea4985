/*
 * Describes creating one clip inside a clip group: the group's GUID plus the clip's ClipData,
 * encoded through encodeParam as a DATA message with code 7.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.ClipData;
import com.lorrito.datalayer.share.Guid;

public class NewClipProtocol extends MeetingProtocol {
	
	@PackAttribute(seqNo = 2000, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipGroupId;
	
	/**
	 * Preset to a fresh ClipData, so callers can fill its fields in place instead of assigning a
	 * new object.
	 */
	@PackAttribute(seqNo = 2100)
	public ClipData data = new ClipData();
	
	private DataProtocolType dataProtocolType = DataProtocolType.NEW_CLIP;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,NewClipProtocol.class);
	}
	

}
