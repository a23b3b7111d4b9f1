package com.renbevia.tnpd.profile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contact book (its contacts provider): one contact, id 7, with the name and number a test gives.
 * The pickers ask for the picked contact's row, then its phone rows by contact_id.
 */
public class PhoneContacts extends ContentProvider {
    static String name;
    static String number;

    /** Puts one contact in the phone's book; returns the Uri a contact picker answers with. */
    static Uri install(String name, String number) {
        PhoneContacts.name = name;
        PhoneContacts.number = number;
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data1", "display_name"});
            if (args != null && "7".equals(args[0])) phones.addRow(new Object[]{7, number, name});
            return phones;
        }
        MatrixCursor contact = new MatrixCursor(new String[]{"_id", "display_name"});
        if ("7".equals(uri.getLastPathSegment())) contact.addRow(new Object[]{7, name});
        return contact;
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
