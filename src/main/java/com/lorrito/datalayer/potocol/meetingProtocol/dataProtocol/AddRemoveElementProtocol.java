/*
 * Describes one batch edit to a clip's elements: the owning clip group and clip GUIDs, the
 * elements to add, and the GUIDs of elements to remove. toByte passes this object to the inherited
 * encodeParam as a DATA message tagged with code 15.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Element;
import com.lorrito.datalayer.share.Guid;

public class AddRemoveElementProtocol extends MeetingProtocol {
	
	@PackAttribute(seqNo = 2000, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipGroupId;
	
	@PackAttribute(seqNo = 2100, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipId;
	
	@PackAttribute(seqNo = 2200)
	public Element[] addElements;
	
	@PackAttribute(seqNo = 2300,serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid[] removeElements;
	
	/**
	 * Carries no PackAttribute; toByte instead passes its code to encodeParam as a separate
	 * argument.
	 */
	private DataProtocolType dataProtocolType = DataProtocolType.ADD_OR_REMOVE_ELEMENT;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,AddRemoveElementProtocol.class);
	}

	
	
}
