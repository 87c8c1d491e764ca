/*
 * Robolectric tests drive SettingActivity's three pager tabs and MusicEffectActivity through
 * clicks, seek-bar touches and colour dialogs, then check the SharedPreferences values written and
 * the service intents started. Each test seeds preferences or permissions first and then calls
 * start, or builds MusicEffectActivity directly, so the screen reads that state while it is being
 * set up. Results are read from the ShadowApplication queues of started services and activities.
 * Because sent pops services one at a time, its calls must follow the order in which the screen
 * sends intents. The helpers tab, v, on and click find and press views inside a tab fragment's
 * view.
 */
package com.lorvevo.panel.edgelighting;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.argonaut.edgelighting.R;
import com.gun0912.tedpermission.PermissionRequestActivity;
import com.lorvevo.panel.edgelighting.Activity.ContactSettingActivity;
import com.lorvevo.panel.edgelighting.Activity.PrivacyPolicyActivity;
import com.lorvevo.panel.edgelighting.Activity.SettingActivity;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.EdgeLightingEffect.MusicEffectActivity;
import com.lorvevo.panel.edgelighting.Service.GalaxyNotificationService;
import com.lorvevo.panel.edgelighting.dialog.PremiumDialog;
import com.lorvevo.panel.edgelighting.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SettingActivity (job 2), its edge (3), notification (4) and round (7) tabs, MusicEffectActivity (8). */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * Shadow of the application; its queues of started services and activities are popped in order
     * by sent and opened.
     */
    private ShadowApplication app;
    private AppSettings settings;
    /**
     * The AppSettings preferences the screens write; tests seed keys here before start and read
     * the results back after each action.
     */
    private SharedPreferences prefs;
    /**
     * Kept so tests can pause, resume or recreate the activity; act must be fetched again after
     * recreate because a new instance replaces it.
     */
    private ActivityController<SettingActivity> ctl;
    private SettingActivity act;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = shadowOf(RuntimeEnvironment.getApplication());
        settings = AppSettings.getInstance(TestSupport.context());
        prefs = settings.prefs;
    }

    private void start(String... enabledKeys) {
        // commit writes synchronously, so the seeded keys are already stored when the activity
        // reads them during setup.
        for (String key : enabledKeys) prefs.edit().putBoolean(key, true).commit();
        // setup runs the activity through create, start and resume, so its tabs exist before the
        // first tab call.
        ctl = Robolectric.buildActivity(SettingActivity.class).setup();
        act = ctl.get();
        // Services started while the screen set itself up are dropped, so the next sent call sees
        // only intents caused by the test's own actions.
        app.clearStartedServices();
    }

    private Fragment tab(int i) {
        ViewPager pager = act.findViewById(R.id.view_pager);
        // Passing false switches pages without a smooth scroll, so the page is current at once.
        pager.setCurrentItem(i, false);
        // The fragment comes from the adapter's getItem, and the tests then read its view, so they
        // rely on getItem returning the instance the pager is showing.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T v(Fragment f, int id) {
        // The cast is unchecked and targets whatever type the caller assigns to; getView is null
        // until the fragment's view exists, and that gives a NullPointerException here.
        return (T) f.getView().findViewById(id);
    }

    private static boolean on(Fragment f, int id) {
        // Works only for switches and check boxes; any other view fails with ClassCastException.
        return ((CompoundButton) v(f, id)).isChecked();
    }

    private static void click(Fragment f, int... ids) {
        // Ids are clicked in the order given, so a later click sees the state left by the earlier
        // one, for example the enable row before the music button.
        for (int id : ids) v(f, id).performClick();
    }

    /** Asserts the next service intent's action and returns it. */
    private Intent sent(String action) {
        // Pops the oldest started service; on an empty queue the intent is null and getAction
        // throws, so a missing intent also fails the test.
        Intent intent = app.getNextStartedService();
        assertEquals(action, intent.getAction());
        return intent;
    }

    private String opened() {
        // Pops the next started activity; only explicit intents carry a component, so the popped
        // intent must name its target class.
        return app.getNextStartedActivity().getComponent().getClassName();
    }

    private static void toast(int res) {
        // Only the latest toast is compared, so earlier toasts in the same test go unchecked.
        assertEquals(TestSupport.context().getString(res), ShadowToast.getTextOfLatestToast());
    }

    /** A touch on the bar that moves it through the values given (none: released unmoved). */
    private static void stopBar(SeekBar bar, int... progress) {
        // The listener is taken from the shadow and called directly, so the screen sees a full
        // touch: start, any progress changes, then stop.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        for (int p : progress) bar.setProgress(p);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * The opacity bar (stored 120, shown as 40) saves 80 + its progress, each other bar saves the value it is moved
     * to, and an unmoved release of the opacity bar keeps its own value; every save sends the action.
     */
    private void bars(View root, int opacityId, String opacityKey, String action, int[] bars, String... keys) {
        SeekBar opacity = root.findViewById(opacityId);
        // Stored value 120 is shown as progress 40, which means progress equals the stored value
        // minus 80.
        assertEquals(40, opacity.getProgress());
        // Moving to 41 and back to 40 changes progress but ends where it began, so the save is 80
        // + 40 = 120.
        stopBar(opacity, 41, 40);
        assertEquals(120, prefs.getInt(opacityKey, 0));
        sent(action);
        for (int i = 0; i < bars.length; i++) {
            // Each further bar is moved straight to 7 in one touch, and its key must then hold 7
            // with no offset.
            stopBar(root.findViewById(bars[i]), 7);
            assertEquals(keys[i], 7, prefs.getInt(keys[i], 0));
            sent(action);
        }
        // A release with no movement still saves and sends: progress stays 40 and the key stays
        // 120.
        stopBar(opacity);
        assertEquals(40, opacity.getProgress());
        assertEquals(120, prefs.getInt(opacityKey, 0));
        sent(action);
    }

    private static void press(View button) {
        // The pressed state is set before the click; in these tests the radio buttons and the
        // phone switch are always driven as pressed, like a user's touch.
        button.setPressed(true);
        button.performClick();
    }

    /** Taps recent swatch i (none for -1) of the open colour dialog, then Done. */
    private static void pick(int i) {
        // Assumes the newest dialog is the colour picker; any other dialog makes the cast fail.
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ViewGroup picker = dialog.findViewById(R.id.color_picker_content_view);
        // The picker's first child holds the recent swatches, and child i is tapped; with -1
        // nothing is tapped and Done is pressed on the dialog's initial colour.
        if (i >= 0) ((ViewGroup) picker.getChildAt(0)).getChildAt(i).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // TestSupport.idle(1) runs before the caller reads the saved colour or the sent intent.
        TestSupport.idle(1);
    }

    @Test
    public void tabsResumeMenuAndPurchase() {
        // Round corners start enabled in preferences before the activity is built.
        start("key_enable_round_corner");
        int[] titles = {R.string.tab_edge_lighting, R.string.tab_notification, R.string.tab_round_corner};
        ViewGroup strip = act.findViewById(R.id.pager_tab_strip);
        for (int i = 0; i < 3; i++) {
            tab(i);
            // A pager tab strip keeps the previous, current and next titles as its three children,
            // so child 1 is the title of the selected tab.
            assertEquals(act.getString(titles[i]), ((TextView) strip.getChildAt(1)).getText().toString());
        }
        // With no permission granted, the overlay switch starts unchecked.
        assertFalse(on(tab(0), R.id.switch_overlay_per));
        TestSupport.grant(true, true);
        // The switches change only after pause and resume, so the tabs read the granted
        // permissions again on resume.
        ctl.pause().resume();
        assertTrue(on(tab(0), R.id.switch_overlay_per));
        assertTrue(on(tab(1), R.id.switch_notification_per));

        shadowOf(act).clickMenuItem(R.id.action_privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), opened());
        // After this call with the premium product id, the screen-colour button opens the colour
        // picker; in roundTab, without the call, the same button shows the premium dialog.
        act.a("edge_lighting_premium_1_5");
        click(tab(2), R.id.button_screen_color);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
    }

    @Test
    public void recreatedActivityResyncsTheRestoredTabs() {
        start();
        // The last tab is selected before recreate, so the restored pager starts away from the
        // first tab.
        tab(2);
        ctl.recreate();
        act = ctl.get();
        tab(1);
        TestSupport.grant(true, false);
        ctl.pause().resume();
        // Read in place: the pager on the middle tab holds the edge tab it had detached and reattached.
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) act.findViewById(R.id.view_pager)).getAdapter();
        // Both the edge tab and the round tab have a switch with this id, and both must show the
        // overlay permission as granted after resume.
        assertTrue(on(tabs.getItem(0), R.id.switch_overlay_per));
        assertTrue(on(tabs.getItem(2), R.id.switch_overlay_per));
        // With the middle tab current, showAd opens the music effect screen.
        act.showAd();
        assertEquals(MusicEffectActivity.class.getName(), opened());
    }

    @Test
    public void showAdOpensCurrentTabScreen() {
        TestSupport.grant(true, true);
        // Contacts permission is granted up front, so the contact-list button opens its screen
        // directly.
        app.grantPermissions(READ_CONTACTS);
        start("key_enable_edge_lighting");
        click(tab(0), R.id.btn_contact_list);
        assertEquals(ContactSettingActivity.class.getName(), opened());
        click(tab(1), R.id.btn_enable_music_effect);
        assertEquals(MusicEffectActivity.class.getName(), opened());
    }

    @Test
    public void edgeTab() {
        TestSupport.grant(true, false);
        // Opacity is seeded at 120 so that bars can expect progress 40.
        prefs.edit().putInt("key_current_edge_alpha_color", 120).commit();
        settings.addRecentColor(Color.RED);
        settings.addRecentColor(Color.BLUE);
        start();
        Fragment f = tab(0);
        // With the overlay permission granted, tapping the row turns edge lighting on and sends an
        // intent that carries true.
        click(f, R.id.enable_edge_lighting_item);
        assertTrue(on(f, R.id.switch_enable_edge));
        assertTrue(prefs.getBoolean("key_enable_edge_lighting", false));
        assertTrue(sent("action_enable_edge_lighting").getBooleanExtra("action_enable_edge_lighting", false));
        // Turning on mixed colours also shows the second colour row.
        click(f, R.id.lighting_mix_color_layout);
        assertTrue(prefs.getBoolean("key_edge_mix_color", false));
        sent("action_test_mix_edge_color");
        assertEquals(View.VISIBLE, v(f, R.id.lighting_color_layout_2).getVisibility());

        click(f, R.id.btn_edge_color);
        // The recents were added as RED then BLUE, so swatch 1 is RED; after RED is chosen it
        // moves to the front, and in the next pick swatch 1 is BLUE.
        pick(1);
        assertEquals(Color.RED, prefs.getInt("key_current_edge_color", 0));
        assertEquals(Color.RED, settings.getRecentColors()[0]);
        sent("action_test_change_edge_color");
        click(f, R.id.btn_edge_color2);
        pick(1);
        assertEquals(Color.BLUE, prefs.getInt("key_current_edge_color_2", 0));
        sent("action_test_change_edge_color");

        bars(f.getView(), R.id.seek_edge_opacity, "key_current_edge_alpha_color", "action_test_change_edge_color",
                new int[]{R.id.seek_speed, R.id.seek_duration, R.id.seek_thickness, R.id.seek_edge_round_radius},
                "key_current_edge_speed", "key_current_edge_duration", "key_current_edge_thick", "key_edge_radius_round");

        // Type 2 is stored as 2, sets the speed bar's maximum to 1000 and hides the second colour
        // row.
        press(v(f, R.id.radio_type2));
        assertEquals(2, prefs.getInt("key_current_edge_lighting_type", 0));
        assertEquals(1000, ((SeekBar) v(f, R.id.seek_speed)).getMax());
        sent("action_test_change_type_edge");
        assertEquals(View.GONE, v(f, R.id.lighting_color_layout_2).getVisibility());
    }

    @Test
    public void edgePhoneSwitchAsksThroughPermissionHelper() {
        start();
        Fragment f = tab(0);
        CompoundButton phone = v(f, R.id.switch_enable_edge_phone);
        phone.setPressed(true);
        // Checking the pressed switch without the phone permission starts the permission helper
        // activity instead of keeping the switch on.
        phone.setChecked(true);
        Intent ask = app.getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        Activity helper = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        String[] asked = shadowOf(helper).getLastRequestedPermission().requestedPermissions;
        assertEquals(READ_PHONE_STATE, asked[0]);
        int denied = PackageManager.PERMISSION_DENIED;
        // Request code 1 is answered with two denials, one for each permission the helper asked
        // for; the first of these must be READ_PHONE_STATE.
        helper.onRequestPermissionsResult(1, asked, new int[]{denied, denied});
        // After the denial the switch is unchecked again, a toast is shown and the phone hint row
        // stays visible.
        assertFalse(phone.isChecked());
        toast(R.string.enable_phone_permission_toast);
        assertEquals(View.VISIBLE, v(f, R.id.enable_edge_lighting_phone).getVisibility());

        app.clearNextStartedActivities();
        app.grantPermissions(READ_PHONE_STATE, READ_CONTACTS);
        // With both permissions already granted, checking the switch starts no helper and hides
        // the hint row.
        phone.setChecked(true);
        assertNull(app.getNextStartedActivity());
        assertEquals(View.GONE, v(f, R.id.enable_edge_lighting_phone).getVisibility());
    }

    @Test
    public void edgeHintsWithoutOverlayOrWhenOff() {
        start();
        Fragment f = tab(0);
        // Without the overlay permission, the tap leaves the switch off and does not write the key
        // at all.
        click(f, R.id.enable_edge_lighting_item);
        assertFalse(on(f, R.id.switch_enable_edge));
        assertFalse(prefs.contains("key_enable_edge_lighting"));
        toast(R.string.enable_permission_toast);
        assertNotNull(v(f, R.id.enable_draw_permission).getAnimation());

        // With the overlay granted but edge lighting off, the colour button only shows a toast and
        // animates the enable row; no dialog opens and no service starts.
        TestSupport.grant(true, false);
        click(f, R.id.btn_edge_color);
        toast(R.string.enable_function_toast);
        assertNotNull(v(f, R.id.enable_edge_lighting_item).getAnimation());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(app.getNextStartedService());
    }

    @Test
    public void switchesTurnOffWithoutPermission() {
        // All three features start enabled but no permission is granted.
        start("key_enable_edge_lighting", "key_enable_notification", "key_enable_round_corner");
        click(tab(0), R.id.enable_edge_lighting_item);
        click(tab(1), R.id.enable_notification_item);
        click(tab(2), R.id.enable_round_item);
        for (String key : new String[]{"key_enable_edge_lighting", "key_enable_notification", "key_enable_round_corner"}) {
            // The default is true, so each key must have been written as false.
            assertFalse(key, prefs.getBoolean(key, true));
        }
    }

    @Test
    public void notificationTab() {
        TestSupport.grant(true, true);
        start();
        Fragment f = tab(1);
        // With both grants the permission rows are hidden.
        assertEquals(View.GONE, v(f, R.id.permission_layout).getVisibility());
        click(f, R.id.enable_notification_item);
        assertTrue(prefs.getBoolean("key_enable_notification", false));
        assertTrue(sent("action_enable_edge_notification").getBooleanExtra("action_enable_edge_notification", false));
        int[] rows = {R.id.enable_wakup_item, R.id.head_up_item, R.id.enable_sound_item,
                R.id.edge_without_notification_popup_layout, R.id.hide_content_item};
        int[] switches = {R.id.switch_enable_wakeup, R.id.switch_disable_head_up, R.id.switch_enable_sound,
                R.id.edge_without_notification_popup, R.id.switch_hide_content};
        String[] keys = {"wake_up", "disable_heads_up", "enable_sound",
                "key_enable_edge_without_notification", "key_notification_hide_content"};
        for (int i = 0; i < rows.length; i++) {
            // Each click toggles its row, so the wake-up row (index 0) ends unchecked, which means
            // it starts checked; the other rows start unchecked and end checked.
            boolean expected = i > 0;
            click(f, rows[i]);
            assertEquals(keys[i], expected, on(f, switches[i]));
            // The default passed is the opposite of the expected value, so the check passes only
            // if the key was actually written.
            assertEquals(keys[i], expected, prefs.getBoolean(keys[i], !expected));
        }
        assertEquals(View.VISIBLE, v(f, R.id.enable_sound_item).getVisibility());
        // Turning notifications off also clears the popup-free edge option, both its switch and
        // its key.
        click(f, R.id.enable_notification_item);
        assertFalse(prefs.getBoolean("key_enable_notification", true));
        assertFalse(on(f, R.id.edge_without_notification_popup));
        assertFalse(prefs.getBoolean("key_enable_edge_without_notification", true));
    }

    @Test
    public void notificationPermissionRowsAndHints() {
        start();
        Fragment f = tab(1);
        // With no grant the permission rows are visible, and each row opens its own system
        // settings screen.
        assertEquals(View.VISIBLE, v(f, R.id.permission_layout).getVisibility());
        click(f, R.id.enable_draw_permission);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app.getNextStartedActivity().getAction());
        click(f, R.id.enable_notification_permission);
        assertEquals(GalaxyNotificationService.getNotificationSettingsIntent().getAction(),
                app.getNextStartedActivity().getAction());

        // Without permission the enable tap writes nothing, and the music button that follows
        // starts no activity.
        click(f, R.id.enable_notification_item, R.id.btn_enable_music_effect);
        assertFalse(on(f, R.id.switch_enable_notification));
        assertFalse(prefs.contains("key_enable_notification"));
        toast(R.string.enable_permission_toast);
        // With notifications off, the popup-free option stays unchecked and only shows the
        // function toast.
        click(f, R.id.edge_without_notification_popup_layout);
        assertFalse(on(f, R.id.edge_without_notification_popup));
        toast(R.string.enable_function_toast);
        assertNull(app.getNextStartedService());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void roundTab() {
        TestSupport.grant(true, false);
        start();
        Fragment f = tab(2);
        click(f, R.id.enable_round_item);
        assertTrue(on(f, R.id.switch_enable_round));
        assertTrue(prefs.getBoolean("key_enable_round_corner", false));
        assertTrue(sent("action_enable_round").getBooleanExtra("action_enable_round", false));
        int[] bars = {R.id.seek_round_radius, R.id.seek_round_opacity, R.id.seek_screen_color_opacity};
        String[] keys = {"key_radius_round", "key_opacity_round", "key_opacity_screen_round"};
        String[] actions = {"action_change_round_radius", "action_change_round_opacity", "action_change_screen_round"};
        for (int i = 0; i < bars.length; i++) {
            // Each round bar stores the moved value as is and sends its own action.
            stopBar(v(f, bars[i]), 7);
            assertEquals(keys[i], 7, prefs.getInt(keys[i], 0));
            sent(actions[i]);
        }
        // Moving the radius again resends its action.
        stopBar(v(f, R.id.seek_round_radius), 9);
        sent("action_change_round_radius");
        // An unmoved release of the opacity bar keeps 7 and still sends.
        stopBar(v(f, R.id.seek_round_opacity));
        assertEquals(7, prefs.getInt("key_opacity_round", 0));
        sent("action_change_round_opacity");
        click(f, R.id.button_round_color);
        // Done with no swatch tapped sends black as the round colour and stores the key.
        pick(-1);
        assertEquals(Color.BLACK, sent("action_change_round_color").getIntExtra("key_color_round", 0));
        assertTrue(prefs.contains("key_color_round"));

        // Without a purchase the screen-colour button shows the premium dialog and a toast, and
        // sends nothing.
        click(f, R.id.button_screen_color);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        toast(R.string.support_premium_version);
        assertNull(app.getNextStartedService());
    }

    @Test
    public void musicScreen() {
        prefs.edit().putInt("key_current_music_opacity", 120).commit();
        MusicEffectActivity m = Robolectric.buildActivity(MusicEffectActivity.class).setup().get();
        m.findViewById(R.id.enable_music_effect_item).performClick();
        assertTrue(((CompoundButton) m.findViewById(R.id.switch_enable_music_effect)).isChecked());
        assertTrue(prefs.getBoolean("key_enable_music_effect", false));
        assertTrue(sent("action_enable_music_effect").getBooleanExtra("action_enable_music_effect", false));
        // The music mix row writes key_edge_mix_color, and here it is turned off.
        m.findViewById(R.id.music_mix_color_layout).performClick();
        assertFalse(prefs.getBoolean("key_edge_mix_color", true));
        sent("action_test_mix_music_color");
        m.findViewById(R.id.btn_music_color).performClick();
        pick(-1);
        assertTrue(prefs.contains("key_current_music_color"));
        sent("action_test_music_effect");
        m.findViewById(R.id.btn_music_color2).performClick();
        pick(-1);
        assertTrue(prefs.contains("key_current_music_color_2"));
        sent("action_test_music_effect");

        bars(m.getWindow().getDecorView(), R.id.seek_music_opacity, "key_current_music_opacity", "action_test_music_effect",
                new int[]{R.id.seek_music_speed, R.id.seek_music_thickness, R.id.seek_music_round_radius},
                "key_current_music_speed", "key_current_music_thick", "key_current_music_round_radius");

        // A user without a purchase cannot keep type 1: the group falls back to type 2, 2 is
        // stored, the premium dialog opens and no service starts.
        press(m.findViewById(R.id.radio_music_type1));
        assertEquals(R.id.radio_music_type2, ((RadioGroup) m.findViewById(R.id.radio_group_style_music)).getCheckedRadioButtonId());
        assertEquals(2, prefs.getInt("key_current_music_type", 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertNull(app.getNextStartedService());
    }

    @Test
    public void musicTypeOneForPremiumUser() {
        prefs.edit().putBoolean("key_enable_music_effect", true).commit();
        // With the purchase flag set, type 1 is kept and its change action is sent.
        settings.setInAppPurchased(true);
        MusicEffectActivity m = Robolectric.buildActivity(MusicEffectActivity.class).setup().get();
        press(m.findViewById(R.id.radio_music_type1));
        assertEquals(1, prefs.getInt("key_current_music_type", 0));
        sent("action_test_change_type_music");
    }
}
