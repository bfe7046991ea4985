/*
 * A contact record holding names, phone number, email, id, a state code and selection flags, and
 * inheriting pinyin and index-tag fields. getIndexText returns the first non-empty of memo,
 * contact, display and user name, which the search adapter shows as the row text. Parcelable
 * support writes and reads the same eleven own fields in the same order, so the two must change
 * together. copy duplicates those fields but forces isAddToSchedule to true.
 */
package com.drarerex.ralsalio.v3.addressBook.IndexBar.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AddressNamePinYinBean extends BaseIndexPinyinBean implements Parcelable {


  private String constactName;
  private String userName;
  private long phoneNumber;
  private String email;
  private String displayName;
  private String memoName;
  private int newVersion;
  private String contactId;
  /**
   * Starts at -1. The search adapter treats 1 as already added and 0 as addable.
   */
  private int state = -1;
  private boolean isAddToSchedule;
  private boolean isSelected;

  public AddressNamePinYinBean() {

  }

  public
  void setPhoneNumber(long phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public void
  setState(int state) {
    this.state = state;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * TextUtils.isEmpty counts null and "" alike. For example, memoName "" with constactName "Sales"
   * returns "Sales", and a contact with all four names empty returns "".
   */
  @Override public String getIndexText() {
    if (!TextUtils.isEmpty(memoName)) {
      return memoName;
    }

    if (!TextUtils.isEmpty(constactName)) {
      return constactName;
    }

    if (!TextUtils.isEmpty(displayName)) {
      return displayName;
    }

    if (!TextUtils.isEmpty(userName)) {
      return userName;
    }

    return "";
  }

  /**
   * Inherited pinyin, indexTag and indexTagExtra are not copied and come back null.
   * isAddToSchedule is true whatever the source held.
   */
  public AddressNamePinYinBean copy(){
    AddressNamePinYinBean dest=new AddressNamePinYinBean();
    dest.constactName=this.constactName;
    dest.userName=this.userName;
    dest.phoneNumber=this.phoneNumber;
    dest.email=this.email;
    dest.displayName=this.displayName;
    dest.memoName=this.memoName;
    dest.newVersion=this.newVersion;
    dest.contactId=this.contactId;
    dest.state=this.state;
    dest.isAddToSchedule=true;
    dest.isSelected=this.isSelected;
    return dest;
  }

  public String
  getConstactName() {
    return constactName;
  }

  public String
  getContactId() {
    return contactId;
  }

  public String
  getDisplayName() {
    return displayName;
  }

  public String
  getEmail() {
    return email;
  }

  public String
  getMemoName() {
    return memoName;
  }

  public int
  getNewVersion() {
    return newVersion;
  }

  public long
  getPhoneNumber() {
    return phoneNumber;
  }

  public int
  getState() {
    return state;
  }

  public String
  getUserName() {
    return userName;
  }

  public boolean
  isAddToSchedule() {
    return isAddToSchedule;
  }

  public boolean
  isSelected() {
    return isSelected;
  }

  public void
  setAddToSchedule(boolean addToSchedule) {
    isAddToSchedule = addToSchedule;
  }

  public void
  setConstactName(String constactName) {
    this.constactName = constactName;
  }

  public void
  setContactId(String contactId) {
    this.contactId = contactId;
  }

  public void
  setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void
  setEmail(String email) {
    this.email = email;
  }

  public void
  setMemoName(String memoName) {
    this.memoName = memoName;
  }

  public void
  setNewVersion(int newVersion) {
    this.newVersion = newVersion;
  }

  @Override
  public String toString() {
    return "AddressNamePinYinBean{" +
        "constactName='" + constactName + '\'' +
        ", userName='" + userName + '\'' +
        ", phoneNumber=" + phoneNumber +
        ", email='" + email + '\'' +
        ", displayName='" + displayName + '\'' +
        ", memoName='" + memoName + '\'' +
        ", newVersion=" + newVersion +
        ", contactId='" + contactId + '\'' +
        ", state=" + state +
        ", isAddToSchedule=" + isAddToSchedule +
        ", isSelected=" + isSelected +
        '}';
  }

  /**
   * Android rebuilds beans from a Parcel through CREATOR, using the protected Parcel constructor.
   */
  public static final Creator<AddressNamePinYinBean> CREATOR =
      new Creator<AddressNamePinYinBean>() {
        @Override
        public AddressNamePinYinBean createFromParcel(Parcel in) {
          return new AddressNamePinYinBean(in);
        }

        @Override
        public AddressNamePinYinBean[] newArray(int size) {
          return new AddressNamePinYinBean[size];
        }
      };

  /**
   * The read order must match writeToParcel exactly. Each boolean takes one byte, and any nonzero
   * value means true. Inherited pinyin and tag fields are not restored.
   */
  protected AddressNamePinYinBean(Parcel in) {
    constactName = in.readString();
    userName = in.readString();
    phoneNumber = in.readLong();
    email = in.readString();
    displayName = in.readString();
    memoName = in.readString();
    newVersion = in.readInt();
    contactId = in.readString();
    state = in.readInt();
    isAddToSchedule = in.readByte() != 0;
    isSelected = in.readByte() != 0;
  }

  @Override
  public int describeContents() {
    // Zero means the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(constactName);
    dest.writeString(userName);
    dest.writeLong(phoneNumber);
    dest.writeString(email);
    dest.writeString(displayName);
    dest.writeString(memoName);
    dest.writeInt(newVersion);
    dest.writeString(contactId);
    dest.writeInt(state);
    dest.writeByte((byte) (isAddToSchedule ? 1 : 0));
    dest.writeByte((byte) (isSelected ? 1 : 0));
  }
}
