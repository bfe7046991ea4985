/*
 * Carries one flag; its accessors drop the is prefix, so the bean property name is
 * audioRoomInitCreate.
 */
package com.drarerex.ralsalio.network.bean;

public class CreateAudioRoomResult {

    private boolean isAudioRoomInitCreate;

    public boolean isAudioRoomInitCreate() {
        return isAudioRoomInitCreate;
    }

    public void setAudioRoomInitCreate(boolean audioRoomInitCreate) {
        isAudioRoomInitCreate = audioRoomInitCreate;
    }
}
