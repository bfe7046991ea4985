/*
 * Holds an array of per-view records. Each record pairs a View with a from and a to float value,
 * and setters can change those values after construction.
 */
package com.drarerex.ralsalio.utility;

import android.view.View;

public class ShowHideAnimatorUtil {
    /**
     * Null until something assigns it.
     */
    private ShowHideAnimatorUtil.MyViewAnimatorInfo[] animatorInfos;

    private static class MyViewAnimatorInfo {
        private View view;
        private float fromValue;
        private float toValue;

        public MyViewAnimatorInfo(View v, float from, float to) {
            this.view = v;
            this.fromValue = from;
            this.toValue = to;
        }

        public void setToValue(float toValue) {
            this.toValue = toValue;
        }

        public void setFromValue(float fromValue) {
            this.fromValue = fromValue;
        }

        public void setView(View view) {
            this.view = view;
        }

        /**
         * Leaves fromValue and toValue at their default of 0.
         */
        public MyViewAnimatorInfo(View view) {
            this.view = view;
        }
    }
}
