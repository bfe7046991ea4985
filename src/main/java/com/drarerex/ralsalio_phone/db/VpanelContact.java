/*
 * Mutable bean for one contact row: a boxed key, contact id, version number, sync flag, account
 * and display names, a state code and a user id, plus added and deleted flags. The eight-argument
 * constructor fills every field except added and deleted.
 */
package com.drarerex.ralsalio_phone.db;

/**
 * 通讯录表记录
 */
public class VpanelContact {
    /**
     * Boxed Long, so it can be null, as it is after the no-arg constructor until setVId is called.
     */
    private Long vId;//主键
    private String contactId;//联系人id
    private int version;//版本号
    private boolean isSynced;//是否已同步
    private String userName;//联系人账号
    private String displayName;//显示名称
    /**
     * The -1 default survives only with the no-arg constructor; the full constructor overwrites it
     * with its state argument.
     */
    private int state = -1;//状态，默认-1
    private String userId;//用户id
    /**
     * Neither flag is a constructor parameter, so both start false and change only through
     * setAdded and setDeleted.
     */
    private boolean added;//是否已添加为联系人
    private boolean deleted;//是否已删除

    public VpanelContact(Long vId, String contactId, int version, boolean isSynced, String userName, String displayName, int state, String userId) {
        this.vId = vId;
        this.contactId = contactId;
        this.version = version;
        this.isSynced = isSynced;
        this.userName = userName;
        this.displayName = displayName;
        this.state = state;
        this.userId = userId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public int getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public Long getVId() {
        return vId;
    }

    public int getVersion() {
        return version;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Writes userId, the same field as setUserId; there is no separate owner field, so the later
     * of the two calls wins.
     */
    public void setOwnerId(String ownerId) {
        this.userId = ownerId;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVId(Long vId) {
        this.vId = vId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public VpanelContact() {
    }

    /**
     * Leaves out added and deleted, so two records differing only in those flags print the same.
     */
    @Override
    public String toString() {
        return "VpanelContact{" +
                "vId=" + vId +
                ", contactId='" + contactId + '\'' +
                ", version=" + version +
                ", isSynced=" + isSynced +
                ", userName='" + userName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", state=" + state +
                ", userId='" + userId + '\'' +
                '}';
    }
}
