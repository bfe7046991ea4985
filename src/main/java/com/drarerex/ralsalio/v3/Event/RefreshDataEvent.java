/*
 * Event that names which tab or screen should reload, as one FragmentType value.
 * ContactDetailActivity posts it through EventBus with CONTACT after a remark is saved.
 */
package com.drarerex.ralsalio.v3.Event;

public class RefreshDataEvent {

    public FragmentType getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(FragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }


    /**
     * Defaults to CONTACT, so the no-argument constructor gives a contact refresh unless
     * setFragmentType changes it.
     */
    private FragmentType fragmentType = FragmentType.CONTACT;

    public RefreshDataEvent(FragmentType tag) {
        fragmentType = tag;
    }

    public enum FragmentType {
        //参会人主持人tab
        HOST,
        //日程tab
        SCHEDULE,
        //联系人tab
        CONTACT,
        //设置tab
        SETTING,
        //添加联系人
        ADD_CONTACT,
        //取当前显示的Fragment
        CURRENT_FRAGMENT
    }

    public RefreshDataEvent() {
    }
}
