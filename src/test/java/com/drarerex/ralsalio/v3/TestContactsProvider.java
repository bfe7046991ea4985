package com.drarerex.ralsalio.v3;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The device's address book for tests: contacts (name, one number, version) behind the contacts authority. */
public class TestContactsProvider extends ContentProvider {

    static final List<String[]> ROWS = new ArrayList<>();

    /** Installs an address book with the given (name, number) pairs. */
    public static void install(String... nameNumberPairs) {
        ROWS.clear();
        for (int i = 0; i < nameNumberPairs.length; i += 2) {
            ROWS.add(new String[]{String.valueOf(ROWS.size() + 1), nameNumberPairs[i], nameNumberPairs[i + 1], "1"});
        }
        Robolectric.buildContentProvider(TestContactsProvider.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        Matcher matcher = Pattern.compile("contact_id\\s*=\\s*'?(\\d+)").matcher(selection == null ? "" : selection);
        String id = matcher.find() ? matcher.group(1) : null;
        MatrixCursor cursor;
        if (path.startsWith("/contacts")) {
            cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        } else if (path.startsWith("/raw_contacts")) {
            cursor = new MatrixCursor(new String[]{ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.VERSION});
        } else {
            cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
        }
        for (String[] row : ROWS) {
            if (path.startsWith("/contacts")) {
                cursor.addRow(new Object[]{row[0], row[1]});
            } else if (row[0].equals(id)) {
                cursor.addRow(new Object[]{row[0], path.startsWith("/raw_contacts") ? row[3] : row[2]});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
