/*
 * Callbacks through which PhoneContactV3Presenter delivers the loaded contact list and reports
 * each finished upload batch.
 */
package com.drarerex.ralsalio.v3.presenter;

import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;

import java.util.List;

public interface PhoneContactV3View {

    void showContacts(List<AddressNamePinYinBean> contacts);

    void onContactsUploaded();

}
