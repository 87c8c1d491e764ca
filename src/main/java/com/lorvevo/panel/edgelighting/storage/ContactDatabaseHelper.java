/*
 * Persists lighting settings per contact as EffectInfo rows in an SQLite table, offering a read of
 * all rows and an update by id. Rows are read back by column name, and icons pass through AppUtils
 * as blobs. The schema is at version 2, and any upgrade drops the table with its rows.
 */
package com.lorvevo.panel.edgelighting.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvevo.panel.edgelighting.model.EffectInfo;
import com.lorvevo.panel.edgelighting.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores per-contact lighting settings in table lightingcontact. Column mapping: id to index, name
 * to title, number to tag, bgcolor to color, textcolor to textColor, edgecolor to edgeColor, icon
 * to thumbnail, contactid to contactId.
 */
public class ContactDatabaseHelper extends SQLiteOpenHelper {
    public final String tag = ContactDatabaseHelper.class.getName();

    public ContactDatabaseHelper(Context context) {
        // Version 2: opening a version-1 file on the device runs onUpgrade and discards its
        // contacts.
        super(context,  "lighting_contacts_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // contactid defaults to 0 when an insert leaves it out.
        sQLiteDatabase.execSQL("CREATE TABLE lightingcontact(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,number TEXT,bgcolor INTEGER,textcolor INTEGER,edgecolor INTEGER,icon BLOB,contactid INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // Drops instead of migrating, so existing contact settings are lost on upgrade.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS lightingcontact");
        onCreate(sQLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        super.onDowngrade(sQLiteDatabase, oldVersion, newVersion);
    }

    public final List<EffectInfo> getAllContacts() {
        List<EffectInfo> list = new ArrayList<>();
        Cursor rawQuery = getWritableDatabase().rawQuery("SELECT  * FROM lightingcontact", null);
        // An exception mid-loop is logged and the rows read so far are returned, so the list may
        // be partial; an empty table yields an empty list.
        try {
            if (rawQuery.moveToFirst()) {
                do {
                    EffectInfo effectInfo = new EffectInfo();
                    effectInfo.index = rawQuery.getInt(rawQuery.getColumnIndex("id"));
                    effectInfo.title = rawQuery.getString(rawQuery.getColumnIndex("name"));
                    effectInfo.setTag(rawQuery.getString(rawQuery.getColumnIndex("number")));
                    effectInfo.color = rawQuery.getInt(rawQuery.getColumnIndex("bgcolor"));
                    effectInfo.textColor = rawQuery.getInt(rawQuery.getColumnIndex("textcolor"));
                    effectInfo.edgeColor = rawQuery.getInt(rawQuery.getColumnIndex("edgecolor"));
                    effectInfo.thumbnail = AppUtils.bytesToBitmap(rawQuery.getBlob(rawQuery.getColumnIndex("icon")));
                    // Read with getLong so the full 64-bit INTEGER value is kept.
                    effectInfo.contactId = rawQuery.getLong(rawQuery.getColumnIndex("contactid"));
                    list.add(effectInfo);
                } while (rawQuery.moveToNext());
            }
        } catch (Exception e) {
            Log.e(tag, "getAllContacts: " + e.toString());
        }
        rawQuery.close();
        return list;
    }

    public final int updateContact(EffectInfo effectInfo) {
        SQLiteDatabase open = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", effectInfo.title);
        // Spaces are stripped from the number before storing, e.g. 12 34 becomes 1234; tag must be
        // non-null or replace throws.
        contentValues.put("number", effectInfo.tag.replace(" ", ""));
        contentValues.put("bgcolor", effectInfo.color);
        contentValues.put("textcolor", effectInfo.textColor);
        contentValues.put("edgecolor", effectInfo.edgeColor);
        contentValues.put("icon", AppUtils.bitmapToBytes(effectInfo.thumbnail));
        contentValues.put("contactid", effectInfo.contactId);
        // Matches on index, the row id from getAllContacts; returns the number of rows changed, 0
        // if none match, and leaves the database open.
        return open.update("lightingcontact", contentValues, "id = ?", new String[]{String.valueOf(effectInfo.index)});
    }
}
