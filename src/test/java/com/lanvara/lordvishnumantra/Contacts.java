/*
 * Answers the contact lookups made while a contact ringtone is set: every query, whatever its uri
 * or selection, returns one row, and update keeps the last uri and values for the test to check.
 * Nothing is stored; insert and delete do nothing.
 */
package com.lanvara.lordvishnumantra;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** The phone's contacts, as far as setting a contact ringtone needs: one contact, Asha, id 7. */
public class Contacts extends ContentProvider {
    Uri updatedUri;
    ContentValues updated;

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // One row whose columns follow the requested projection: display_name gets the name, _id
        // gets 7, and any other column gets 1, all as strings.
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : projection) row.add(column.equals("display_name") ? "Asha" : column.equals("_id") ? "7" : "1");
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Kept so a test can check which contact got which values; a later update overwrites an
        // earlier one.
        updatedUri = uri;
        updated = values;
        // Reports one row changed, whatever the uri matched.
        return 1;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
}
