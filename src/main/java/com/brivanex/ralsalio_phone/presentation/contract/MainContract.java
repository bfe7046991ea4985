package com.brivanex.ralsalio_phone.presentation.contract;

import android.app.Activity;
import android.content.Context;

/**
 * Contract of main activity
 */
public interface MainContract {

    /**
     * The interface View.
     */
    interface View {

        /**
         * Gets context.
         *
         * @return the context
         */
        Context getContext();
    }

    /**
     * The interface Presenter.
     */
    interface Presenter {

        /**
         * Set view.
         *
         * @param view the view
         */
        void setView(View view);

        /**
         * On presentation destroy.
         */
        void onDestroy();

        /**
         * request android permissions.
         */
        void requestPermissions(Activity context);

    }

}
