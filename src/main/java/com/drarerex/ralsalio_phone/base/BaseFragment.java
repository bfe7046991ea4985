package com.drarerex.ralsalio_phone.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.drarerex.ralsalio_phone.utils.ToastUtil;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 可在任意线程调用；Fragment 已脱离时不显示
     */
    public void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context != null) {
                    ToastUtil.show(context, message);
                }
            }
        });
    }
}
