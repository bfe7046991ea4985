package com.drarerex.ralsalio.eventbus;

/**
 * The two flags are independent. Nothing here stops them from both being true or both being false.
 */
public class HideShowContrastDelBtnEvent {

    private boolean showDelBtn;
    private boolean hideDelBtn;

    public HideShowContrastDelBtnEvent(boolean showDelBtn, boolean hideDelBtn) {
        this.showDelBtn = showDelBtn;
        this.hideDelBtn = hideDelBtn;
    }

    public boolean getHideDelBtn() {
        return hideDelBtn;
    }

    public boolean getShowDelBtn() {
        return showDelBtn;
    }

    public void setHideDelBtn(boolean hideDelBtn) {
        this.hideDelBtn = hideDelBtn;
    }

    public void setShowDelBtn(boolean showDelBtn) {
        this.showDelBtn = showDelBtn;
    }
}
