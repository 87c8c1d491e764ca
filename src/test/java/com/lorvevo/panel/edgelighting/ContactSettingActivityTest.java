/*
 * Drives ContactSettingActivity under Robolectric against a real ContactDatabaseHelper and checks
 * that the screen's contact slots match the stored rows. setUp registers the Picked provider under
 * the "picked" authority so that a picker result URI carries its own row. It also grants
 * READ_CONTACTS, pauses the Choreographer and waits for the list to show. slot scrolls to a
 * position and returns its row view, pickContact answers the ACTION_PICK a slot's add icon starts,
 * and stored flattens a database row to one comparable string. The tests cover picking,
 * duplicates, colours, removal, back handling and the five-contact free limit.
 */
package com.lorvevo.panel.edgelighting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.ContactSettingActivity;
import com.lorvevo.panel.edgelighting.dialog.PremiumDialog;
import com.lorvevo.panel.edgelighting.model.EffectInfo;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.storage.ContactDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSettingActivityTest {
    ContactDatabaseHelper db;
    Activity a;

    /** The system picker's phone row: content://picked/<contact_id>/<display_name>/<data1>. */
    public static class Picked extends TestSupport.QueryProvider {
        public Cursor query(Uri uri, String[] p, String s, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "display_name", "data1"});
            List<String> row = uri.getPathSegments();
            c.addRow(new Object[]{Long.parseLong(row.get(0)), row.get(1), row.get(2)});
            return c;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = new ContactDatabaseHelper(TestSupport.context());
        Robolectric.setupContentProvider(Picked.class, "picked");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With the Choreographer paused, frame callbacks run only as the test advances the clock,
        // so animations move only when idled.
        ShadowChoreographer.setPaused(true);
        a = Robolectric.buildActivity(ContactSettingActivity.class).setup().get();
        // The list shows when the Lottie loading animation ends (real time).
        for (int i = 0; i < 1000 && a.findViewById(R.id.contact_list).getVisibility() != View.VISIBLE; i++) {
            // Polls at most 1000 times, each step idling and then sleeping 10 ms of real time.
            // setUp therefore gives up after roughly 10 s and carries on even if the list is still
            // hidden.
            TestSupport.idle(50);
            Thread.sleep(10);
        }
    }

    /**
     * Scrolling and idling first makes the RecyclerView bind the position.
     * findViewHolderForAdapterPosition gives null for an unbound position, so the last line would
     * throw NullPointerException.
     */
    View slot(int i) {
        RecyclerView list = a.findViewById(R.id.contact_list);
        list.scrollToPosition(i);
        TestSupport.idle(100);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Returns RESULT_OK with a data URI under the Picked provider, so the row "11/Ann/555 123"
     * reads back as contact 11, name Ann, number 555 123. The final idle lets the result's
     * handling finish before the caller asserts.
     */
    void pickContact(int i, String row) {
        slot(i).findViewById(R.id.img_contact_add).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/" + row)));
        TestSupport.idle(100);
    }

    /**
     * Joins title, tag, contactId and the three colours with spaces. An empty slot with empty
     * title and tag and contactId 0 therefore starts with "  0 ", which the removal check relies
     * on.
     */
    String stored(int i) {
        EffectInfo e = db.getAllContacts().get(i);
        return e.title + " " + e.tag + " " + e.contactId + " " + e.edgeColor + " " + e.color + " " + e.textColor;
    }

    @Test
    public void contactSlotsPickColourRemoveAndBack() {
        // Thirty rows exist before anything is picked, and the adapter shows one slot per row.
        assertEquals(30, db.getAllContacts().size());
        assertEquals(30, ((RecyclerView) a.findViewById(R.id.contact_list)).getAdapter().getItemCount());
        a.findViewById(R.id.enable_contact_notification_popup_item).performClick();
        assertTrue(AppSettings.getInstance(a).isContactNotificationEnabled());
        // The stored tag 555123 has the picked number's space dropped, while the intent sent for
        // the preview keeps "555 123" as picked.
        pickContact(0, "11/Ann/555 123");
        assertTrue(stored(0).startsWith("Ann 555123 11 "));
        assertEquals("555 123", AppListTest.sent("test_contact_edge_lighting").getStringExtra("test_contact_edge_lighting"));
        // Capturing slot 1 before picking the same contact again lets the test prove that the
        // duplicate changed nothing but the toast.
        String free = stored(1);
        pickContact(1, "11/Ann/555 123");
        assertEquals(a.getString(R.string.duplicated_contact), ShadowToast.getTextOfLatestToast());
        assertEquals(free, stored(1));

        for (int c : new int[]{Color.RED, Color.GREEN, Color.BLUE}) AppSettings.getInstance(a).addRecentColor(c);
        // The three picks on slot 0 land in stored's last three fields in order: RED, GREEN, BLUE.
        AppListTest.pick(slot(0).findViewById(R.id.contact_view_holder), Color.RED);
        AppListTest.pick(slot(0).findViewById(R.id.contact_noti_bg_view), Color.GREEN);
        AppListTest.pick(slot(0).findViewById(R.id.contact_noti_text_view), Color.BLUE);
        assertEquals("Ann 555123 11 " + Color.RED + " " + Color.GREEN + " " + Color.BLUE, stored(0));

        // A long click shows the remove icon. The first back press only hides it and keeps the
        // activity open; the second, with nothing to hide, finishes the activity.
        View remove = slot(0).findViewById(R.id.img_remove_contact);
        slot(0).findViewById(R.id.contact_view_holder).performLongClick();
        assertEquals(View.VISIBLE, remove.getVisibility());
        a.onBackPressed();
        TestSupport.idle(100);
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, remove.getVisibility());
        slot(0).findViewById(R.id.contact_view_holder).performLongClick();
        // Removal resets row 0 to an empty slot rather than deleting it, since stored(0) still
        // finds the row with contactId 0.
        remove.performClick();
        assertTrue(stored(0).startsWith("  0 "));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void freeLimitOfFiveContacts() {
        // Fills slots 0 to 4 with contacts 20 to 24, using rows such as 20/C0/100.
        for (int i = 0; i < 5; i++) pickContact(i, (20 + i) + "/C" + i + "/10" + i);
        // On a free install a sixth add shows the notice toast and a PremiumDialog and starts no
        // picker. Tapping an already filled slot's image still opens the picker.
        slot(5).findViewById(R.id.img_contact_add).performClick();
        assertEquals(a.getString(R.string.free_notice_contact), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        slot(0).findViewById(R.id.imv_contact).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
        // Once setInAppPurchased(true) is set, slot 5 accepts contact 30.
        AppSettings.getInstance(a).setInAppPurchased(true);
        pickContact(5, "30/F/106");
        assertTrue(stored(5).startsWith("F 106 30 "));
    }
}
