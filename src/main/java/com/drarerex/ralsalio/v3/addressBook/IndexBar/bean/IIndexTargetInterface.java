/*
 * Declares getIndexText, the text an item offers for indexing. AddressNamePinYinBean answers with
 * its first non-empty name.
 */
package com.drarerex.ralsalio.v3.addressBook.IndexBar.bean;

public interface IIndexTargetInterface {
    String getIndexText();
}
