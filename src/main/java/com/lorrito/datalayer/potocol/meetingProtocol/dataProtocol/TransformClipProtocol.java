/*
 * Describes a transform applied to one clip: the clip group and clip GUIDs, a Matrix22 and a scale
 * factor, encoded through encodeParam as a DATA message with code 12.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.Matrix22;

public class TransformClipProtocol extends MeetingProtocol {
	
	@PackAttribute(seqNo = 2000, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipGroupId;
	
	@PackAttribute(seqNo = 2100, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipId;
	
	/**
	 * Declared with fixedRange 48, while the double scale after it carries no fixedRange.
	 */
	@PackAttribute(seqNo = 2200, fixedRange = 48)
	public Matrix22 matrix;
	
	@PackAttribute(seqNo = 2300)
	public double scale;
	private DataProtocolType dataProtocolType = DataProtocolType.TRANSFORM_CLIP;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,TransformClipProtocol.class);
	}

	
}
