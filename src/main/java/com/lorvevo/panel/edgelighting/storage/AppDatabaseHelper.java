/*
 * Persists lighting settings per app in one SQLite table: saveApp and updateApp copy AppItem
 * fields into ContentValues, and the three read methods rebuild AppItem objects from cursor rows
 * by column name. Icons cross this boundary as byte blobs through AppUtils in both directions.
 * Column names in the CREATE statement, the query projections and the ContentValues keys must stay
 * identical, since an unknown name makes getColumnIndex return -1. Any schema change means raising
 * the version, which drops every stored row.
 */
package com.lorvevo.panel.edgelighting.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores per-app lighting settings in table lightingapp. Two column names differ from the AppItem
 * fields they hold: bgcolor holds edgeColor and textcolor holds textColor. Saves, updates and reads
 * must keep this mapping.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag for the error messages written by the read methods.
     */
    public final String tag = AppDatabaseHelper.class.getName();

    public AppDatabaseHelper(Context context) {
        // Database file lighting_db at schema version 1; raising the number runs onUpgrade on the
        // next open.
        super(context, "lighting_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // SQLite assigns id; active is 0 when an insert leaves it out, though saveApp always sets
        // it.
        sQLiteDatabase.execSQL("CREATE TABLE lightingapp(id INTEGER PRIMARY KEY AUTOINCREMENT,appname TEXT,pkgname TEXT,icon BLOB,bgcolor INTEGER,textcolor INTEGER,active INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading discards all saved apps instead of migrating them, then recreates the empty
        // table.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS lightingapp");
        onCreate(sQLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // Delegates to SQLiteOpenHelper, whose default refuses a downgrade by throwing.
        super.onDowngrade(sQLiteDatabase, oldVersion, newVersion);
    }

    /**
     * Inserts a new row on every call without checking pkgname, so saving one package twice yields
     * two rows and findAppByPackage reads only the first match.
     */
    public final void saveApp(AppItem appItem) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("appname", appItem.name);
        contentValues.put("pkgname", appItem.packageName);
        contentValues.put("icon", AppUtils.bitmapToBytes(appItem.icon));
        contentValues.put("bgcolor", appItem.edgeColor);
        contentValues.put("textcolor", appItem.textColor);
        contentValues.put("active", appItem.active);
        // The row id returned by insert is not passed back to the caller.
        db.insert("lightingapp", null, contentValues);
        db.close();
    }

    /**
     * Returns the first row whose pkgname equals packageName. Returns null when no row matches or
     * reading throws IllegalStateException. A null packageName is sent as the text "null".
     */
    public final AppItem findAppByPackage(String packageName) {
        SQLiteDatabase db = getReadableDatabase();
        // Placeholder only: every normal exit replaces it with a filled item or null.
        AppItem appItem = new AppItem();
        Cursor query = db.query("lightingapp", new String[]{"id", "appname", "pkgname", "icon", "bgcolor", "textcolor", "active"}, "pkgname=?", new String[]{String.valueOf(packageName)}, null, null, null, null);
        if (query != null) {
            try {
                // The inner catch handles IllegalStateException from reading the row; the outer
                // catch closes the cursor for any other throwable and rethrows it.
                try {
                    if (query.moveToFirst()) {
                        // Values go to the AppItem constructor in projection order, with the icon
                        // decoded from its blob.
                        appItem = new AppItem(query.getInt(query.getColumnIndex("id")), query.getString(query.getColumnIndex("appname")), query.getString(query.getColumnIndex("pkgname")), AppUtils.bytesToBitmap(query.getBlob(query.getColumnIndex("icon"))), query.getInt(query.getColumnIndex("bgcolor")), query.getInt(query.getColumnIndex("textcolor")), query.getInt(query.getColumnIndex("active")));
                    } else {
                        appItem = null;
                    }
                    query.close();
                } catch (IllegalStateException e) {
                    Log.e(tag, "IllegalStateException " + e.toString());
                    query.close();
                    appItem = null;
                }

            } catch (Throwable th) {
                query.close();
                throw th;
            }
        } else {
            query.close();
            appItem = null;
        }

        return appItem;
    }

    /**
     * Returns only rows whose active column is exactly 1. That column is written from
     * AppItem.active.
     */
    public final List<AppItem> getActiveApps() {
        List<AppItem> list = new ArrayList();
        SQLiteDatabase db = getWritableDatabase();
        Cursor query = db.query("lightingapp", new String[]{"id", "appname", "pkgname", "icon", "bgcolor", "textcolor", "active"}, "active=?", new String[]{"1"}, null, null, null, null);
        // An empty result skips the loop and returns an empty list, never null.
        if (query.moveToFirst()) {
            do {
                AppItem appItem = new AppItem();
                appItem.id = query.getInt(query.getColumnIndex("id"));
                appItem.name = query.getString(query.getColumnIndex("appname"));
                appItem.packageName = query.getString(query.getColumnIndex("pkgname"));
                // The icon goes through setIcon instead of the direct field assignment used for
                // the other columns.
                appItem.setIcon(AppUtils.bytesToBitmap(query.getBlob(query.getColumnIndex("icon"))));
                appItem.edgeColor = query.getInt(query.getColumnIndex("bgcolor"));
                appItem.textColor = query.getInt(query.getColumnIndex("textcolor"));
                appItem.active = query.getInt(query.getColumnIndex("active"));
                list.add(appItem);
            } while (query.moveToNext());
        }
        query.close();
        // Closes the helper's database connection after the read; the next get call reopens it.
        getWritableDatabase().close();
        return list;

    }

    public final List<AppItem> getAllApps() {
        List<AppItem> list = new ArrayList<>();
        // Reads every row regardless of active.
        Cursor rawQuery = getWritableDatabase().rawQuery("SELECT  * FROM lightingapp", null);
        // An exception mid-loop is logged and the rows read so far are still returned, so the list
        // may be partial.
        try {
            if (rawQuery.moveToFirst()) {
                do {
                    AppItem appItem = new AppItem();
                    appItem.id = rawQuery.getInt(rawQuery.getColumnIndex("id"));
                    appItem.name = rawQuery.getString(rawQuery.getColumnIndex("appname"));
                    appItem.packageName = rawQuery.getString(rawQuery.getColumnIndex("pkgname"));
                    appItem.setIcon(AppUtils.bytesToBitmap(rawQuery.getBlob(rawQuery.getColumnIndex("icon"))));
                    appItem.edgeColor = rawQuery.getInt(rawQuery.getColumnIndex("bgcolor"));
                    appItem.textColor = rawQuery.getInt(rawQuery.getColumnIndex("textcolor"));
                    appItem.active = rawQuery.getInt(rawQuery.getColumnIndex("active"));
                    list.add(appItem);
                } while (rawQuery.moveToNext());
            }
        } catch (Exception e) {
            Log.e(tag, "getAllApplication: " + e.toString());
        }
        // Only the cursor is closed here; the database stays open, unlike in getActiveApps.
        rawQuery.close();
        return list;
    }

    /**
     * Updates the row whose id equals appItem.id. Returns the number of rows changed, 0 if none
     * match.
     */
    public final int updateApp(AppItem appItem) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("appname", appItem.name);
        contentValues.put("pkgname", appItem.packageName);
        contentValues.put("icon", AppUtils.bitmapToBytes(appItem.icon));
        contentValues.put("bgcolor", appItem.edgeColor);
        contentValues.put("textcolor", appItem.textColor);
        contentValues.put("active", appItem.active);
        // Every column including pkgname is overwritten, so appItem must carry full values from a
        // prior read, not just the changed fields; the database is left open.
        return db.update("lightingapp", contentValues, "id = ?", new String[]{String.valueOf(appItem.id)});
    }
}
