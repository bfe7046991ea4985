/*
 * Describes one batch edit to a clip's strokes, laid out like the element variant: clip group and
 * clip GUIDs, strokes to add, and GUIDs of strokes to remove. toByte passes this object to the
 * inherited encodeParam as a DATA message tagged with code 13.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.Stroke;

public class AddRemoveStrokeProtocol extends MeetingProtocol {
	
	@PackAttribute(seqNo = 2000, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipGroupId;
	
	@PackAttribute(seqNo = 2100, serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid clipId;
	
	@PackAttribute(seqNo = 2200)
	public Stroke[] addStrokes;
	
	/**
	 * Removal goes by GUID only, whereas additions carry whole Stroke objects.
	 */
	@PackAttribute(seqNo = 2300,serializerName="com.lorrito.datalayer.share.GuidBinSerializer")
	public Guid[] removeStrokes;
	
	private DataProtocolType dataProtocolType = DataProtocolType.ADD_OR_REMOVE_STROKE;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,AddRemoveStrokeProtocol.class);
	}

	
	
}
