/*
 * Checks that the storage helpers map model fields to the expected SQLite columns and read them
 * back. Rows are checked through row(), which flattens the first row of a raw query into
 * "column=value" text. It also checks that AppSettings keeps a capped, newest-first list of recent
 * colours, an ad counter and the purchase flag that AppUtils.isPremium reads. setUp drops the
 * AppSettings singleton, so each test starts from fresh preferences. Assertions on id=1 rely on
 * each test starting with empty tables.
 */
package com.lorvevo.panel.edgelighting;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.model.EffectInfo;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.storage.ContactDatabaseHelper;
import com.lorvevo.panel.edgelighting.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Moves to the first row without checking that one exists, and closes the cursor, so each call
     * needs a fresh query. BLOB columns are skipped because reading a blob as a string fails. A
     * NULL column is still printed, and appending the null string gives "icon=null".
     */
    static String row(Cursor c) {
        StringBuilder s = new StringBuilder();
        c.moveToFirst();
        for (int i = 0; i < c.getColumnCount(); i++) {
            if (c.getType(i) != Cursor.FIELD_TYPE_BLOB) s.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
        }
        c.close();
        return s.toString().trim();
    }

    @Test
    public void appRowsKeepTheColumnMapping() {
        AppDatabaseHelper db = new AppDatabaseHelper(TestSupport.context());
        // The 0 passed as id is not what the row gets: the first insert becomes id 1. The second
        // app has no icon, so a null icon must also save.
        db.saveApp(new AppItem(0, "Mail", "com.mail", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 11, 22, 0));
        db.saveApp(new AppItem(0, "Chat", "com.chat", null, 33, 44, 1));
        // The model's edgeColor is stored in the bgcolor column; the icon blob is left out by
        // row().
        assertEquals("id=1 appname=Mail pkgname=com.mail bgcolor=11 textcolor=22 active=0",
                row(db.getReadableDatabase().rawQuery("SELECT * FROM lightingapp WHERE id = 1", null)));
        AppItem mail = db.findAppByPackage("com.mail");
        assertEquals(1, mail.id);
        // The 4x4 bitmap comes back with its width intact, so the icon survives the round trip
        // through its blob column.
        assertEquals(4, mail.icon.getWidth());
        mail.edgeColor = 55;
        mail.textColor = 66;
        mail.active = 1;
        assertEquals(1, db.updateApp(mail));
        assertEquals("id=1 appname=Mail pkgname=com.mail bgcolor=55 textcolor=66 active=1",
                row(db.getReadableDatabase().rawQuery("SELECT * FROM lightingapp WHERE id = 1", null)));
        // Both rows now have active=1, and both count as active.
        assertEquals(2, db.getActiveApps().size());
        // Setting active to 2 drops mail from getActiveApps, leaving only chat.
        mail.active = 2;
        db.updateApp(mail);
        assertEquals("com.chat", db.getActiveApps().get(0).packageName);
        assertEquals(1, db.getActiveApps().size());
        assertNull(db.findAppByPackage("com.none"));
        // No row has id 9, so the update changes nothing and returns 0, and no row is added:
        // getAllApps still has 2.
        mail.id = 9;
        assertEquals(0, db.updateApp(mail));
        assertEquals(2, db.getAllApps().size());
    }

    @Test
    public void contactRowsKeepTheColumnMapping() {
        ContactDatabaseHelper db = new ContactDatabaseHelper(TestSupport.context());
        // An all-default row is inserted first, with "name" as the null-column hack, so that row
        // id 1 exists for updateContact to target by info.index.
        db.getWritableDatabase().insert("lightingcontact", "name", new ContentValues());
        EffectInfo info = new EffectInfo();
        info.index = 1;
        info.title = "Ann";
        info.tag = "12 34";
        info.color = 1;
        info.textColor = 2;
        info.edgeColor = 3;
        // This value is above the int range, so the contactid column and the field must keep a
        // full long.
        info.contactId = 5000000000L;
        assertEquals(1, db.updateContact(info));
        // The tag "12 34" is stored as number=1234, with its space removed; icon was never set and
        // reads as null.
        assertEquals("id=1 name=Ann number=1234 bgcolor=1 textcolor=2 edgecolor=3 icon=null contactid=5000000000",
                row(db.getReadableDatabase().rawQuery("SELECT * FROM lightingcontact", null)));
        EffectInfo back = db.getAllContacts().get(0);
        assertEquals("1 Ann 1234 1 2 3 5000000000", back.index + " " + back.title + " " + back.tag + " "
                + back.color + " " + back.textColor + " " + back.edgeColor + " " + back.contactId);
        info.index = 2;
        // Index 2 matches no row, so the update returns 0.
        assertEquals(0, db.updateContact(info));
    }

    @Test
    public void settingsRecentColoursAdCountAndPurchase() {
        AppSettings s = AppSettings.getInstance(TestSupport.context());
        // Before any colour is added, the history is null rather than an empty array.
        assertNull(s.getRecentColors());
        for (int c = 1; c <= 5; c++) s.addRecentColor(c);
        // Adding 5 again while 5 is already first keeps both copies: [5, 5, 4, 3, 2, 1].
        s.addRecentColor(5);
        assertEquals("[5, 5, 4, 3, 2, 1]", Arrays.toString(s.getRecentColors()));
        // The 3 from the middle of the list is moved to the front rather than added a second time.
        s.addRecentColor(3);
        assertEquals("[3, 5, 5, 4, 2, 1]", Arrays.toString(s.getRecentColors()));
        s.addRecentColor(7);
        assertEquals("[7, 3, 5, 5, 4, 2, 1]", Arrays.toString(s.getRecentColors()));
        s.addRecentColor(8);
        // The list holds at most seven entries: adding 8 to a full list drops the oldest entry, 1.
        assertEquals("[8, 7, 3, 5, 5, 4, 2]", Arrays.toString(s.getRecentColors()));
        s.incrementAdCount();
        s.incrementAdCount();
        assertEquals(2, s.getAdCount());
        // isPremium follows the purchase flag saved in the same settings, false before
        // setInAppPurchased(true) and true after.
        assertFalse(AppUtils.isPremium(TestSupport.context()));
        s.setInAppPurchased(true);
        assertTrue(AppUtils.isPremium(TestSupport.context()));
    }
}
