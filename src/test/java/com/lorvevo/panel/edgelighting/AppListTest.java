/*
 * Drives the app list tab of a real SettingActivity under Robolectric, against the app's database
 * and settings. setUp resets both and seeds two recent colours and an installed Mail app. Helpers
 * open the screen, wait for rows whose icons Picasso loads, find a row by its label, toggle its
 * switch like a touch, pick colours through the picker dialog and read the service intents the
 * list sends. Each behaviour is checked twice: on the first-launch list built from installed apps
 * and on a list read back from the database.
 */
package com.lorvevo.panel.edgelighting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.SettingActivity;
import com.lorvevo.panel.edgelighting.dialog.PremiumDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;
import com.lorvevo.panel.edgelighting.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    static final String MAIL = "com.example.mail";
    AppDatabaseHelper db;
    AppSettings settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = new AppDatabaseHelper(TestSupport.context());
        settings = AppSettings.getInstance(TestSupport.context());
        // Both colours become swatches in the picker, so pick() can find Color.RED and Color.BLUE
        // by their tags.
        settings.addRecentColor(Color.BLUE);
        settings.addRecentColor(Color.RED);
        PackageReceiverTest.install(MAIL, "Mail", true);
    }

    void enable(boolean permission, boolean notifications) {
        TestSupport.grant(permission, permission);
        // This preference is the notifications gate; with it off, checkGates expects
        // enable_function_toast.
        settings.editor.putBoolean("key_enable_notification", notifications).apply();
    }

    static Activity open() {
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Lets work that the activity posted during setup run.
        TestSupport.idle(100);
        return a;
    }

    /** Waits (real time, for Picasso) until the icon of pkg arrived and its row was saved. */
    AppItem waitForRow(String pkg) throws InterruptedException {
        // Gives up after 400 rounds, about four seconds of sleeping alone, and then returns null;
        // the sleep gives Picasso's own threads real time that idling the main looper does not.
        for (int i = 0; i < 400 && db.findAppByPackage(pkg) == null; i++) {
            TestSupport.idle(50);
            Thread.sleep(10);
        }
        return db.findAppByPackage(pkg);
    }

    static View row(Activity a, String label) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows currently laid out in the list are searched.
            if (label.equals(((TextView) row.findViewById(R.id.txt_app_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + label);
    }

    static SwitchCompat press(Activity a, String label) {
        SwitchCompat sw = row(a, label).findViewById(R.id.checkbox_app);
        // Holding the switch pressed around setChecked makes the change look like a touch to code
        // that checks isPressed().
        sw.setPressed(true);
        sw.setChecked(!sw.isChecked());
        sw.setPressed(false);
        return sw;
    }

    /** Opens the picker from a swatch, taps the recent colour given and presses Done. */
    static void pick(View swatch, int color) {
        swatch.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup recent = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.color_picker_content_view)).getChildAt(0);
        for (int i = 0; i < recent.getChildCount(); i++) {
            // Swatches carry their colour as an Integer tag; unfilled ones have a null tag and
            // never match.
            if (Integer.valueOf(color).equals(recent.getChildAt(i).getTag())) recent.getChildAt(i).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
    }

    static Intent sent(String action) {
        Intent sent;
        // Skips started services with other actions; when the queue runs dry getNextStartedService
        // returns null and the test fails with an exception.
        do sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!action.equals(sent.getAction()));
        return sent;
    }

    static void assertPreview(String pkg) {
        assertEquals(pkg, sent("test_notification").getStringExtra("key_notification_package"));
    }

    /** Switch, edge colour and text colour of the Mail row are saved and previewed. */
    void checkSwitchAndColours(Activity a) {
        press(a, "Mail");
        // Turning the switch on saves active as 1 and asks the service for a preview.
        assertEquals(1, db.findAppByPackage(MAIL).active);
        assertPreview(MAIL);
        pick(row(a, "Mail").findViewById(R.id.app_color_view), Color.RED);
        assertEquals(Color.RED, db.findAppByPackage(MAIL).edgeColor);
        assertPreview(MAIL);
        pick(row(a, "Mail").findViewById(R.id.app_color_text_view), Color.BLUE);
        assertEquals(Color.BLUE, db.findAppByPackage(MAIL).textColor);
        assertPreview(MAIL);
    }

    @Test
    public void firstLaunchListsLauncherAppsAndSavesThemWithIcons() throws Exception {
        enable(true, true);
        Activity a = open();
        // each row's icon view holds its own icon target, which Picasso only holds weakly
        RecyclerView list = a.findViewById(R.id.recycler_view);
        Set<Object> targets = new HashSet<>();
        // Collecting each row's icon tag into a set proves that none is null and that no two rows
        // share one.
        for (int i = 0; i < list.getChildCount(); i++) targets.add(list.getChildAt(i).findViewById(R.id.img_app_icon).getTag());
        assertFalse(targets.contains(null));
        assertEquals(list.getChildCount(), targets.size());
        AppItem mail = waitForRow(MAIL);
        assertEquals("Mail", mail.name);
        // A newly listed app starts inactive with black text.
        assertEquals(0, mail.active);
        assertEquals(Color.BLACK, mail.textColor);
        assertNotNull(mail.icon);
        // The app's own row is saved active and its switch is disabled.
        assertEquals(1, waitForRow(a.getPackageName()).active);
        assertFalse(row(a, a.getString(R.string.app_name)).findViewById(R.id.checkbox_app).isEnabled());
        // The first-launch flag is cleared once the first list is built.
        assertFalse(settings.isFirstLaunch());
        checkSwitchAndColours(a);
    }

    @Test
    public void storedListSavesSwitchAndColours() {
        enable(true, true);
        // With a row already stored, the list shows only that row, although the first-launch list
        // also includes the app itself.
        db.saveApp(new AppItem(0, "Mail", MAIL, null, Color.GREEN, Color.BLACK, 0));
        Activity a = open();
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        checkSwitchAndColours(a);
        press(a, "Mail");
        // A second press turns Mail off again.
        assertEquals(0, db.findAppByPackage(MAIL).active);
    }

    /** An 8th app is refused with the premium dialog unless purchased; in both lists. */
    void checkLimit(Activity a, String label, String pkg) {
        SwitchCompat sw = press(a, label);
        // The refused switch springs back, a toast explains why, the premium dialog opens and the
        // database keeps active at 0.
        assertFalse(sw.isChecked());
        assertEquals(a.getString(R.string.free_notice), ShadowToast.getTextOfLatestToast());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof PremiumDialog && shown.isShowing());
        assertEquals(0, db.findAppByPackage(pkg).active);
        shown.dismiss();
        // After a purchase the same press goes through; the flag is cleared again afterwards so
        // later checks start free.
        settings.setInAppPurchased(true);
        press(a, label);
        assertEquals(1, db.findAppByPackage(pkg).active);
        settings.setInAppPurchased(false);
    }

    @Test
    public void freeLimitOfSevenAppsInBothLists() throws Exception {
        enable(true, true);
        Activity first = open();
        waitForRow(MAIL);
        waitForRow(first.getPackageName());
        // Six more active rows plus the app's own always-active row make seven, so Mail would be
        // the eighth.
        for (int i = 1; i <= 6; i++) db.saveApp(new AppItem(0, "A" + i, "a" + i, null, 0, 0, 1));
        checkLimit(first, "Mail", MAIL);
        // Mail stayed on after the purchased press, so the stored Zed row is also over the limit
        // when the reopened screen lists from the database.
        db.saveApp(new AppItem(0, "Zed", "zed", null, 0, 0, 0));
        checkLimit(open(), "Zed", "zed");
    }

    /** No permission: hint and switch reverted; notifications off: hint and reverted; in both lists. */
    void checkGates(Activity a) {
        // Without overlay permission the switch reverts with the permission hint, whatever the
        // notifications setting.
        enable(false, false);
        assertFalse(press(a, "Mail").isChecked());
        assertEquals(a.getString(R.string.enable_permission_toast), ShadowToast.getTextOfLatestToast());
        // With permission but notifications off, the hint changes to enable_function_toast.
        enable(true, false);
        assertFalse(press(a, "Mail").isChecked());
        assertEquals(a.getString(R.string.enable_function_toast), ShadowToast.getTextOfLatestToast());
        // While notifications are off, a colour tap on a row opens no dialog.
        row(a, "Mail").findViewById(R.id.app_color_view).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void listSwitchesNeedPermissionAndNotifications() {
        // Checks the list built on first launch, then a stored Mail row on a new screen.
        checkGates(open());
        db.saveApp(new AppItem(0, "Mail", MAIL, null, 0, 0, 0));
        checkGates(open());
        // Neither refused press was saved.
        assertEquals(0, db.findAppByPackage(MAIL).active);
    }
}
