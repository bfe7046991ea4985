/*
 * Describes one panel tab: an identifying name, string and drawable resource ids, and the Fragment
 * class to show. The constants list the tab names.
 */
package com.drarerex.ralsalio.v3.bean;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * setTabName accepts any string; nothing limits it to the four constants.
 */
public class VPanelTab {

    // 分页的名称
    public static final String CONTACT = "contact";
    public static final String HOST = "host";
    public static final String SCHEDULE = "schedule";
    public static final String SETTING = "setting";
    // 分页的唯一标识
    private String tabName;
    // 分页名称的字符串id
    @StringRes
    private int textRes;
    // 分页的图标id
    @DrawableRes
    private int iconRes;
    // 分页对应的fragment
    private Class<? extends Fragment> fragmentClz;

    /**
     * Returns a class reference, not an instance; creating the Fragment is left to the caller.
     */
    public Class<? extends Fragment> getFragmentClz() {
        return fragmentClz;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTabName() {
        return tabName;
    }

    public int getTextRes() {
        return textRes;
    }

    public void setFragmentClz(Class<? extends Fragment> fragmentClz) {
        this.fragmentClz = fragmentClz;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
    }

    @Override
    public String toString() {
        return "VPanelTab{" +
                "tabName='" + tabName + '\'' +
                ", textRes=" + textRes +
                ", iconRes=" + iconRes +
                ", fragmentClz=" + fragmentClz +
                '}';
    }
}
