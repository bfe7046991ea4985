package com.drarerex.ralsalio.v3.addressBook.decoration;

import android.content.Context;

/**
 * 列表分割线；orientation 0 = 横向，1 = 纵向
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
