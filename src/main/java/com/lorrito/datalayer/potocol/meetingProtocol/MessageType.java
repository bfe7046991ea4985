/*
 * Byte constants for the message-type field that encode writes after the length.
 */
package com.lorrito.datalayer.potocol.meetingProtocol;

public interface MessageType {
    public byte CONTROL = 0x00;

    public byte DATA = 0x01;

    public byte NOTIFY = 0x02;
}
