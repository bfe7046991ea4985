/*
 * Holds two independent flags: whether buttons are hidden and whether contrast is disabled. The
 * constructor sets both together, and each can later be changed on its own through its setter.
 */
package com.drarerex.ralsalio.eventbus;

public class HideShowContrastDelBtnEvent {

    private boolean buttonsHidden;
    private boolean contrastDisabled;

    public HideShowContrastDelBtnEvent(boolean buttonsHidden, boolean contrastDisabled) {
        this.buttonsHidden = buttonsHidden;
        this.contrastDisabled = contrastDisabled;
    }

    public boolean getContrastDisabled() {
        return contrastDisabled;
    }

    public boolean getButtonsHidden() {
        return buttonsHidden;
    }

    public void setContrastDisabled(boolean contrastDisabled) {
        this.contrastDisabled = contrastDisabled;
    }

    public void setButtonsHidden(boolean buttonsHidden) {
        this.buttonsHidden = buttonsHidden;
    }
}
