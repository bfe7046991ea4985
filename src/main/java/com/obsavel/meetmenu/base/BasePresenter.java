/*
 * Presenter contract whose only member receives a view of the matching BaseView type.
 */
package com.obsavel.meetmenu.base;

public interface BasePresenter <T extends BaseView>{

    void attachView(T view);
}
