/*
 * Nests a marker View type and a Presenter that loads and cancels requests.
 */
package com.ralsalio.filebroswer.base;

public interface BaseYunPanContract {
    interface View<T> {
    }

    interface Presenter<P, T> {
        void loadFiles(P params, YunPanRequestCallback<T> callback);

        void cancelLoad(P params);
    }
}
