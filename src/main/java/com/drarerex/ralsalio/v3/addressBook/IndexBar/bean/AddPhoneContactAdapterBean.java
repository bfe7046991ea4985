/*
 * Pairs one AddressNamePinYinBean with two independent flags, isSelected and preSelected. The
 * class stores and returns them without relating them to each other or to the contact's own
 * isSelected. toString prints the wrapped bean and both flags.
 */
package com.drarerex.ralsalio.v3.addressBook.IndexBar.bean;

public class AddPhoneContactAdapterBean {
  private AddressNamePinYinBean addressBean;
  private boolean isSelected;
  private boolean preSelected;

  public AddressNamePinYinBean
  getAddressBean() {
    return addressBean;
  }

  public boolean getPreSelected() {
    return preSelected;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void
  setAddressBean(AddressNamePinYinBean addressBean) {
    this.addressBean = addressBean;
  }

  public void setPreSelected(boolean preSelected) {
    this.preSelected = preSelected;
  }

  public void
  setSelected(boolean selected) {
    isSelected = selected;
  }

  @Override
  public String toString() {
    return "AddPhoneContactAdapterBean{" +
        "addressNamePinYinBean=" + addressBean +
        ", isSelected=" + isSelected +
        ", isPreSelected=" + preSelected +
        '}';
  }
}
