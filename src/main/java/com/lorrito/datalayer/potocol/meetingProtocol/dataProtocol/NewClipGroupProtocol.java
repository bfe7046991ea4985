/*
 * Describes creating a clip group whose contents travel in a single ClipGroupDataShell, encoded
 * through encodeParam as a DATA message with code 10.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.ClipGroupDataShell;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class NewClipGroupProtocol extends MeetingProtocol {
	
	/**
	 * Left null until the caller assigns it, unlike the preset data field in NewClipProtocol.
	 */
	@PackAttribute(seqNo = 2100)
	public ClipGroupDataShell data ;
	private DataProtocolType dataProtocolType = DataProtocolType.NEW_CLIP_GROUP;

	@Override
	public byte[] toByte() {
		return super.encodeParam(MessageType.DATA,dataProtocolType.value(),this,NewClipGroupProtocol.class);
	}


	
}
