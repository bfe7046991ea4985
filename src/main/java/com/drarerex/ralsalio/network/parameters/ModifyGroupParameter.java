/*
 * Holds a group's sysId with its old and new password for a group password change; toString prints
 * all three.
 */
package com.drarerex.ralsalio.network.parameters;

public class ModifyGroupParameter {
    private String groupSysId;
    /**
     * oldPwd and newPwd are separate strings; nothing here checks that they differ or are
     * non-empty.
     */
    private String oldPwd;
    private String newPwd;

    public String getGroupSysId() {
        return groupSysId;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setGroupSysId(String groupSysId) {
        this.groupSysId = groupSysId;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    @Override
    public String toString() {
        return "ModifyGroupParameter{" +
                "groupSysId='" + groupSysId + '\'' +
                ", oldPwd='" + oldPwd + '\'' +
                ", newPwd='" + newPwd + '\'' +
                '}';
    }
}
