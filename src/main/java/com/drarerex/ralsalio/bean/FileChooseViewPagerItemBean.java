/*
 * Describes one entry of a file-choosing pager: its id, label text, a selector value, visibility
 * and clickability flags, and checkbox state. It has no explicit constructor, so every int starts
 * at 0, every boolean at false and the text at null until a setter runs. The getters and setters
 * only read and store; no setter checks or changes any other field. toString prints every field.
 */
package com.drarerex.ralsalio.bean;

public class FileChooseViewPagerItemBean {

    private int id;
    private String text;
    private int selector;
    /**
     * Paired with unclickableOutofMeetingResource; the flag and the int value are stored
     * independently, so setting one does not set the other.
     */
    private boolean isUnclickableOutofMeeting;
    private int unclickableOutofMeetingResource;
    private boolean isVisible2Host;
    /**
     * isCheckbox and isChecked are separate flags. setChecked stores its value even when
     * isCheckbox is false, and changing isCheckbox does not reset isChecked.
     */
    private boolean isCheckbox;
    private boolean isChecked;
    /**
     * Defaults to false like the other flags, so an entry is not marked as gone unless
     * setGoneWhenMeeting(true) is called.
     */
    private boolean goneWhenMeeting;

    //有checkbox时按下和未按下状态采用的图片
    private int checkboxPressedResource;
    /**
     * Both checkbox values stay 0 unless they are set, even for entries marked as checkboxes.
     */
    private int checkboxUnpressedResource;

    public int getCheckboxPressedResource() {
        return checkboxPressedResource;
    }

    public int getCheckboxUnpressedResource() {
        return checkboxUnpressedResource;
    }

    public int getId() {
        return id;
    }

    public int getSelector() {
        return selector;
    }

    public String getText() {
        return text;
    }

    public int getUnclickableOutofMeetingResource() {
        return unclickableOutofMeetingResource;
    }

    public boolean isCheckbox() {
        return isCheckbox;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isGoneWhenMeeting() {
        return goneWhenMeeting;
    }

    public boolean isUnclickableOutofMeeting() {
        return isUnclickableOutofMeeting;
    }

    public boolean isVisible2Host() {
        return isVisible2Host;
    }

    public void setCheckbox(boolean checkbox) {
        isCheckbox = checkbox;
    }

    public void setCheckboxPressedResource(int checkboxPressedResource) {
        this.checkboxPressedResource = checkboxPressedResource;
    }

    public void setCheckboxUnpressedResource(int checkboxUnpressedResource) {
        this.checkboxUnpressedResource = checkboxUnpressedResource;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setGoneWhenMeeting(boolean goneWhenMeeting) {
        this.goneWhenMeeting = goneWhenMeeting;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelector(int selector) {
        this.selector = selector;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUnclickableOutofMeeting(boolean unclickableOutofMeeting) {
        isUnclickableOutofMeeting = unclickableOutofMeeting;
    }

    public void setUnclickableOutofMeetingResource(int unclickableOutofMeetingResource) {
        this.unclickableOutofMeetingResource = unclickableOutofMeetingResource;
    }

    public void setVisible2Host(boolean visible2Host) {
        isVisible2Host = visible2Host;
    }

    @Override
    public String toString() {
        return "FileChooseViewPagerItemBean{" +
                "id=" + id +
                ", text='" + text + '\'' +
                ", selector=" + selector +
                ", isUnclickableOutofMeeting=" + isUnclickableOutofMeeting +
                ", unclickableOutofMeetingResource=" + unclickableOutofMeetingResource +
                ", isVisible2Host=" + isVisible2Host +
                ", isCheckbox=" + isCheckbox +
                ", isChecked=" + isChecked +
                ", goneWhenMeeting=" + goneWhenMeeting +
                ", checkboxPressedResource=" + checkboxPressedResource +
                ", checkboxUnpressedResource=" + checkboxUnpressedResource +
                '}';
    }
}
