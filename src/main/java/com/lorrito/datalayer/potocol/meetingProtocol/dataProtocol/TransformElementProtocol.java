/*
 * Describes a transform of one element: three GUIDs for clip group, clip and element, then a new
 * size, location and Matrix22; toByte encodes it through encodeParam as a DATA message with code
 * 16.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.HPoint;
import com.lorrito.datalayer.share.Matrix22;

public class TransformElementProtocol extends MeetingProtocol {
	
	@PackAttribute(seqNo = 2000, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipGroupId;
	
	@PackAttribute(seqNo = 2100, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipId;
	
	@PackAttribute(seqNo = 2200, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid elementId;
	
	/**
	 * Size and location are HPoint values with fixedRange 16; the matrix below uses 48, as the
	 * matrix in TransformClipProtocol does.
	 */
	@PackAttribute(seqNo = 2300, fixedRange = 16)
	public HPoint size;
	
	@PackAttribute(seqNo = 2400, fixedRange = 16)
	public HPoint location;
	
	@PackAttribute(seqNo = 2500, fixedRange = 48)
	public Matrix22 matrix;
	

	private DataProtocolType dataProtocolType = DataProtocolType.TRANSFORM_ELEMENT;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,TransformElementProtocol.class);
	}

	
}
