package com.drarerex.ralsalio.utility;

import com.drarerex.ralsalio_phone.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class VBoardPermission {

    private AtomicBoolean permissionOpen = new AtomicBoolean(true) ;

    private boolean lastOpen=true;
    public boolean isPermissionOpen() {
        return permissionOpen.get();
    }

    public boolean getLastOpen(){
        return lastOpen;
    }

    /**
     * Outside a meeting, or when isHost is true, permission is always open; otherwise it follows
     * isOpen. lastOpen keeps the requested isOpen in every case.
     */
    public void setPermission(boolean isHost, boolean isOpen) {
        LogUtil.info("pj--setPermissionOpen:isHost="+isHost+"--isOpen="+isOpen);
        lastOpen=isOpen;
        if(!MeetingSessionManager.getInstance().isInMeeting()){
            //如果是退出会议 ，就设置权限为true ,全部显示
            permissionOpen.set(true);
        }else{
            if(isHost){
                    permissionOpen.set(true);
            }else{
                permissionOpen.set(isOpen);
            }
        }
    }
}
