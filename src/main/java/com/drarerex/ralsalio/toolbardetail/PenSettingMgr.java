/*
 * Maps pen width levels 1 to 4 onto stroke widths that double at each step (1.5, 3, 6 and 12); any
 * other level gets 3.0.
 */
package com.drarerex.ralsalio.toolbardetail;

public class PenSettingMgr {

    public static float getPenWidth(int widthLevel) {
        if (widthLevel == 1) {
            return 1.5f;
        } else if (widthLevel == 2) {
            return 3.0f;
        } else if (widthLevel == 3) {
            return 6.0f;
        } else if (widthLevel == 4) {
            return 12.0f;
        }
        return 3.0f;
    }
}
