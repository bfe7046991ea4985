/*
 * Callback for requesting a pager switch, naming the target page from the enum together with an
 * accompanying string.
 */
package com.drarerex.ralsalio.filemgt;

public interface FileChoosePagerSwapListener {
    public enum ViewPagerIndex {
        MORE_PANEL,
        CREATE_MEETING,
        JOIN_MEETING,
        JOIN_MEETING_PW;

        private ViewPagerIndex() {
        }
    }

    void onPagerSwap(ViewPagerIndex index, String data);
}
