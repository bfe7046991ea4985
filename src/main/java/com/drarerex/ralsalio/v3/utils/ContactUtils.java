/*
 * Reads the device address book through the Contacts content provider, running further queries for
 * each contact. readSystemContacts copies each contact's name, one phone number and a nickname
 * into MyContacts objects. getNeedUploadContacts compares each contact's raw-contact version with
 * a per-user record stored through GreenDao and inserts a record for any contact it has not seen
 * before. It returns two lists: every contact with usable numbers, and the subset that still has
 * to be sent to the server.
 */
package com.drarerex.ralsalio.v3.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.anye.greendao.gen.VpanelContactDao;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.bean.MyContacts;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.db.VpanelContact;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {
    /**
     * Returns one MyContacts for each contact row; phone and note stay unset when the contact has
     * no phone or nickname rows.
     */
    public static ArrayList<MyContacts> readSystemContacts(Context Con) {
        ArrayList<MyContacts> listData = new ArrayList<MyContacts>();
        //得到ContentResolver对象
        ContentResolver cr = Con.getContentResolver();
        //取得电话本中所有联系人的游标
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        while (cursor.moveToNext()) {
            MyContacts contact = new MyContacts();
            //取得联系人的ID索引值
            String contactId =
                    cursor.getString(cursor.getColumnIndex(
                            ContactsContract.Contacts._ID));

            //取得联系人名字
            int nameFieldColumnIndex =
                    cursor.getColumnIndex(
                            ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact.name = cursor.getString(nameFieldColumnIndex);

            //取得电话号码
            Cursor phone = Con.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + "=" + contactId, null, null);
            // Each phone row overwrites the previous one, so the last number wins; dashes and
            // spaces are removed, e.g. "12-34 56" becomes "123456".
            while (phone.moveToNext()) {
                contact.phone =
                        phone.getString(
                                phone.getColumnIndex(ContactsContract.
                                        CommonDataKinds.Phone.NUMBER)).replace("-", "").replace(" ", "");
            }
            //取得昵称
            String nickName = "";
            // Limited to nickname rows of this contact, with the contact id bound as a selection
            // argument.
            Cursor noteCursor = Con.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Nickname.NAME},
                    ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/nickname'",
                    new String[]{contactId}, null);
            if (noteCursor.moveToFirst()) {
                // Each nickname row overwrites the last, so the final one is kept in note.
                do {
                    nickName = noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.Data.DATA1));
                    contact.note = nickName;
                } while (noteCursor.moveToNext());
            }
            // The contact is added even when it has no phone number or nickname.
            listData.add(contact);
            phone.close();
            noteCursor.close();
        }
        cursor.close();
        return listData;
    }

    /**
     * 需要上传的联系人
     *
     * @param context
     * @return 所有联系人和需要上传的联系人
     */
    public static List<AddressNamePinYinBean>[] getNeedUploadContacts(Context context) {
        //查询所有联系人
        String localCurrentUserId = VPanelLoginSession.getUserId();
        // Returns null instead of the two-list array when no user is logged in, so callers must
        // check for null.
        if (TextUtils.isEmpty(localCurrentUserId)) {
            return null;
        }
        List<AddressNamePinYinBean> result = new ArrayList<>();
        // Index 0 holds every contact kept, and index 1 holds the contacts to send; the loop below
        // fills both.
        List[] Result = new List[2];
        List NeedSendOrUpdateContact = new ArrayList();
        Result[0] = result;
        Result[1] = NeedSendOrUpdateContact;
        Cursor friendCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        while (friendCursor != null && friendCursor.moveToNext()) {
            AddressNamePinYinBean addressNamePinYinBean = new AddressNamePinYinBean();
            int newVersion = 0;

            String contactId = friendCursor.getString(friendCursor.getColumnIndex(ContactsContract.Contacts._ID));
            //查询version
            Cursor rawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    null, ContactsContract.RawContacts.CONTACT_ID + "=" + contactId, null, null);
            // Only the first raw contact's VERSION is read; a contact with no raw rows keeps
            // version 0.
            if (rawContactCursor != null && rawContactCursor.moveToNext()) {
                newVersion = rawContactCursor.getInt(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
            }
            List<VpanelContact> vpanelContactList = null;
            // A failed lookup leaves the list null, which the code below treats the same as having
            // no stored record.
            try { //查询当前联系人的版本信息
                vpanelContactList = GreenDaoManager.getInstance(context).getDaoSession().getVpanelContactDao().queryBuilder()
                        .where(VpanelContactDao.Properties.ContactId.eq(contactId), VpanelContactDao.Properties.UserId.eq(localCurrentUserId))
                        .build().list();
            } catch (Exception e) {
                LogUtil.error("pj---getNeedUploadContacts():e=" + e.getMessage());
            }
            //联系人ID
            addressNamePinYinBean.setContactId(contactId);
            //联系人version
            addressNamePinYinBean.setNewVersion(newVersion);
            //联系人名字
            String contactName = friendCursor.getString(friendCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            addressNamePinYinBean.setConstactName(contactName);
            //一个联系人电话号码；这是ContactsContract.CommonDataKinds.Phone表中的一行记录
            Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            //是否存在为空或不是11位的手机号
            boolean hasValidData = false;
            while (phoneCursor != null && phoneCursor.moveToNext()) {
                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.
                        CommonDataKinds.Phone.NUMBER));
                number = number.replace("-", "");
                number = number.replace(" ", "");
                // E.g. "123-4567-8901" strips to 11 characters and goes on to parsing, while
                // "12345" marks the contact for skipping.
                if (TextUtils.isEmpty(number) || number.length() != 11) {
                    hasValidData = true;
                    String log1 = "getNeedUploadContacts: phone = " + number;
                } else {
                    try {
                        // Each valid number overwrites the previous one, so the last 11-digit
                        // number is kept; an 11-character string with a non-digit is caught and
                        // leaves the number unset.
                        long pNum = Long.parseLong(number);
                        addressNamePinYinBean.setPhoneNumber(pNum);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A skipped contact is added to neither list and gets no stored record; its cursors
            // are closed here because continue bypasses the closing code at the end of the loop.
            if (hasValidData) { //存在不是11位的手机号时跳过此联系人
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
                if (rawContactCursor != null) {
                    rawContactCursor.close();
                }
                continue;
            }
            // Every contact that passes the number check goes into the full list, whatever its
            // sync state.
            result.add(addressNamePinYinBean);
            //本地没有联系人信息，需要发送给服务器
            if (vpanelContactList == null || vpanelContactList.size() == 0) {
                // First sighting: a record holding the current version is inserted now, so the
                // next call finds it and decides by version and synced flag.
                VpanelContact vpanelContact = new VpanelContact();
                vpanelContact.setVersion(newVersion);
                vpanelContact.setContactId(contactId);
                String localCurrentUserId2 = null;
                localCurrentUserId2 = VPanelLoginSession.getUserId();
                vpanelContact.setUserId(localCurrentUserId2);
                GreenDaoManager.getInstance(context).getDaoSession().getVpanelContactDao().insert(vpanelContact);
                //需要发送给服务器
                NeedSendOrUpdateContact.add(addressNamePinYinBean);
            } else {
                // Only the first stored record matching the contact and user is compared.
                VpanelContact vpanelContact = vpanelContactList.get(0);
                long localVersion = vpanelContact.getVersion();
                //如果versionLocal与联系人的新version不一致，说明此联系人需要更新或者发送到服务器
                if (vpanelContact.getVersion() != newVersion) {
                    NeedSendOrUpdateContact.add(addressNamePinYinBean);
                    String prefix = "getNeedUploadContacts: 已添加，但数据有更新";
                    String msg1 = prefix + " = " + addressNamePinYinBean.toString()
                            + " , " + "本地数据库版本号 : " + localVersion;
                } else if (!vpanelContact.isSynced()) {
                    NeedSendOrUpdateContact.add(addressNamePinYinBean);
                    String msg1 = "getNeedUploadContacts: 版本号相同，但尚未同步 ：" + addressNamePinYinBean.toString();
                } else {
                    String msg1 = "getNeedUploadContacts: 版本号相同，并且已经同步 : " + addressNamePinYinBean.toString();
                    // Already synced: display name, user name and state are copied from the stored
                    // record into the bean.
                    String displayName = vpanelContact.getDisplayName();
                    String userName = vpanelContact.getUserName();
                    int state = vpanelContact.getState();
                    addressNamePinYinBean.setDisplayName(displayName);
                    addressNamePinYinBean.setUserName(userName);
                    addressNamePinYinBean.setState(state);
                }
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
            if (rawContactCursor != null) {
                rawContactCursor.close();
            }
        }
        if (friendCursor != null) {
            friendCursor.close();
        }
        // The array also comes back with two empty lists when the contacts query returns null.
        return Result;
    }
}
