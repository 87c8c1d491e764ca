/*
 * Drives GalaxyLightingService by calling onStartCommand with the action intents the settings
 * screens, receiver and listener send, and checks the overlays it adds: the EdgeLightingView edge,
 * the RelativeLayout banner and the RoundedCornerLayout. setUp resets TestSupport, pauses the
 * Choreographer and grants both permissions. It turns on edge lighting, notifications and contact
 * notifications through the AppSettings editor, stores CHAT as a lit app with Color.BLUE and
 * Color.YELLOW, and creates the service. Tests that start from the receiver run
 * GalaxyNotificationReceiver first and then replay the intent it sent. Checks on banner text come
 * after idled frames, because the paused Choreographer advances only when the test does.
 */
package com.lorvevo.panel.edgelighting.Service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.EdgeLightingEffect.EdgeLightingView;
import com.lorvevo.panel.edgelighting.RoundedCorner.RoundedCornerLayout;
import com.lorvevo.panel.edgelighting.TestSupport;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.storage.ContactDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;


@RunWith(RobolectricTestRunner.class)
public class LightingServiceTest {
    private static final String CHAT = "com.example.chat";
    private Context c;
    private Application app;
    private SharedPreferences.Editor e;
    private GalaxyLightingService s;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ShadowChoreographer.setPaused(true);
        TestSupport.grant(true, true);
        c = TestSupport.context();
        app = (Application) c;
        e = AppSettings.getInstance(c).editor;
        set("key_enable_edge_lighting", true);
        set("key_enable_notification", true);
        set("key_enable_contact_notification", true);
        // CHAT's stored row supplies the blue banner and edge colour that the package preview
        // expects.
        new AppDatabaseHelper(c).saveApp(new AppItem(0, "Chat", CHAT, null, Color.BLUE, Color.YELLOW, 1));
        s = Robolectric.buildService(GalaxyLightingService.class).create().get();
    }

    private void set(String key, boolean on) {
        e.putBoolean(key, on).apply();
    }

    private void run(Intent i) {
        // Calls onStartCommand directly, so each intent is handled on the test thread before run
        // returns.
        s.onStartCommand(i, 0, 1);
    }


    private void run(String action) {
        run(new Intent(action));
    }

    private void run(String action, boolean on) {
        // Puts the boolean under an extra named after the action itself, so
        // action_enable_edge_lighting carries action_enable_edge_lighting=true.
        run(new Intent(action).putExtra(action, on));
    }



    private View edge() {
        // The tests read a null result as meaning no such overlay is shown.
        return TestSupport.overlay(EdgeLightingView.class);
    }

    private RelativeLayout banner() {
        return (RelativeLayout) TestSupport.overlay(RelativeLayout.class);
    }

    private TextView title() {
        return banner().findViewById(R.id.txt_notificationTitle);
    }

    private int bannerColor() {
        // The cast requires the banner background to be a GradientDrawable; its colour state
        // list's default colour is taken as the banner colour.
        return ((GradientDrawable) banner().findViewById(R.id.notification_layout).getBackground()).getColor().getDefaultColor();
    }

    private Intent notification(String title) {
        // Mirrors the intent the notification listener sends: package CHAT, the given title and
        // the detail "hi".
        return new Intent("action_new_notification").putExtra("key_notification_package", CHAT)
                .putExtra("key_notification_title", title).putExtra("key_notification_detail", "hi");
    }

    // The last intent sent to the lighting service (the phone listener reuses one Intent, so copy it)
    private Intent sent() {
        Intent last = null;
        // Drains every started service intent and keeps the last one. If none was sent, last stays
        // null and the next line throws NullPointerException; the line also fails if the intent is
        // not addressed to GalaxyLightingService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) last = i;
        assertEquals(GalaxyLightingService.class.getName(), last.getComponent().getClassName());
        return new Intent(last);
    }

    private static int tinted(int color, int alpha) {
        // Lets ColorDrawable apply its own alpha arithmetic, so the expected background comes from
        // the same calculation rather than a hand-computed value.
        ColorDrawable d = new ColorDrawable(color);
        d.setAlpha(alpha);
        return d.getColor();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so an inherited field would throw
        // NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void storeContact() {
        // Inserts straight into the lightingcontact table number 12345 and contact id 7, with a
        // magenta background, cyan text and a gray edge. The contact preview and call tests expect
        // these values back.
        ContentValues v = new ContentValues();
        v.put("name", "Ann");
        v.put("number", "12345");
        v.put("bgcolor", Color.MAGENTA);
        v.put("textcolor", Color.CYAN);
        v.put("edgecolor", Color.GRAY);
        v.put("contactid", 7);
        new ContactDatabaseHelper(c).getWritableDatabase().insert("lightingcontact", null, v);
    }

    // The preview actions the settings screens send
    @Test
    public void settingPreviews() throws Exception {
        // The package preview takes CHAT's stored colours: a blue banner, with blue also saved as
        // the current edge colour.
        run(new Intent("test_notification").putExtra("key_notification_package", CHAT));
        assertNotNull(edge());
        assertEquals(Color.BLUE, bannerColor());
        assertEquals(Color.BLUE, AppSettings.getInstance(c).prefs.getInt("key_current_edge_contact_color", 0));

        // Clears the banner-in-flight flag so that the contact preview that follows is not
        // dropped.
        run("action_fix_notification");
        storeContact();
        // The preview number "123 45" is matched to the stored 12345, so the contact's magenta,
        // cyan and gray are used.
        run(new Intent("test_contact_edge_lighting").putExtra("test_contact_edge_lighting", "123 45"));
        assertEquals(Color.MAGENTA, bannerColor());
        assertEquals(Color.CYAN, title().getCurrentTextColor());
        assertEquals(Color.GRAY, AppSettings.getInstance(c).prefs.getInt("key_current_edge_contact_color", 0));

        // Turning the edge mix colour off removes the edge, and turning it on puts the edge back.
        run(mix("edge", false));
        assertNull(edge());
        run(mix("edge", true));
        View old = edge();
        assertNotNull(old);
        // Changing the edge type removes the view at once and adds a new instance only after
        // frames run, so old and new are compared by identity.
        run("action_test_change_type_edge");
        assertNull(edge());
        TestSupport.idleFrames(100);
        assertNotNull(edge());
        assertNotSame(old, edge());
        run(mix("edge", false));
        run("action_test_change_edge_color");
        assertNotNull(edge());
        // an edge preview repeats duration / cycle (5000 / 1500 by default), a music preview 5 times
        assertEquals(3, ((ValueAnimator) field(s, "edgeAnimator")).getRepeatCount());

        // The music effect follows the same sequence as the edge: remove, re-add, then a delayed
        // retype.
        run(mix("music", false));
        assertNull(edge());
        run(mix("music", true));
        assertNotNull(edge());
        run("action_test_change_type_music");
        assertNull(edge());
        TestSupport.idleFrames(100);
        assertNotNull(edge());
        run(mix("music", false));
        run("action_test_music_effect");
        assertNotNull(edge());
        assertEquals(5, ((ValueAnimator) field(s, "edgeAnimator")).getRepeatCount());
    }

    /**
     * Builds action_test_mix_edge_color or action_test_mix_music_color, with the flag under
     * key_edge_mix_color or key_music_mix_color.
     */
    private static Intent mix(String kind, boolean on) {
        return new Intent("action_test_mix_" + kind + "_color").putExtra("key_" + kind + "_mix_color", on);
    }

    // The enable switches; turning one off stops the service unless round corners need it
    @Test
    public void enableActions() {
        run("action_enable_edge_lighting", true);
        assertNotNull(edge());
        set("key_enable_round_corner", true);
        // With round corners enabled, switching edge lighting off removes the edge but keeps the
        // service running.
        run("action_enable_edge_lighting", false);
        assertNull(edge());
        assertFalse(shadowOf(s).isStoppedBySelf());

        run("action_enable_edge_notification", true);
        // The enable preview uses a fixed red banner with white text, not CHAT's colours.
        assertEquals(Color.RED, bannerColor());
        assertEquals(Color.WHITE, title().getCurrentTextColor());
        set("key_enable_round_corner", false);
        // With round corners now off, disabling notifications removes the banner and also makes
        // the service stop itself.
        run("action_enable_edge_notification", false);
        assertNull(banner());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    // Round-corner overlay added, updated, removed and restored after boot
    @Test
    public void roundCornerOverlay() throws Exception {
        set("key_enable_round_corner", true);
        e.putInt("key_color_screen_round", Color.GREEN).putInt("key_opacity_screen_round", 40).apply();
        run("action_enable_round", true);
        RoundedCornerLayout r = (RoundedCornerLayout) TestSupport.overlay(RoundedCornerLayout.class);
        // The screen colour and opacity from the prefs become the layout's ColorDrawable
        // background.
        assertEquals(tinted(Color.GREEN, 40), ((ColorDrawable) r.getBackground()).getColor());

        e.putInt("key_radius_round", 20).putInt("key_color_round", Color.RED).putInt("key_opacity_round", 90)
                .putInt("key_color_screen_round", Color.BLUE).putInt("key_opacity_screen_round", 70).apply();
        // All values are written before the four change actions run. Each action updates the same
        // layout, since only one overlay remains afterwards.
        run("action_change_round_radius");
        run("action_change_round_color");
        run("action_change_round_opacity");
        run("action_change_screen_round");
        // cornerRadius holds a float, so the int 20 from the prefs compares as 20f.
        assertEquals(20f, field(r, "cornerRadius"));
        assertEquals(Color.RED, field(r, "color"));
        assertEquals(90, field(r, "opacity"));
        assertEquals(tinted(Color.BLUE, 70), ((ColorDrawable) r.getBackground()).getColor());
        assertEquals(1, TestSupport.overlays().size());
        // Drawing on a fresh canvas checks that the layout's draw restores every save it makes,
        // leaving the count at its starting value of 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        r.draw(canvas);
        assertEquals(1, canvas.getSaveCount());

        // With no other effect showing, disabling round corners removes the overlay and stops the
        // service.
        run("action_enable_round", false);
        assertNull(TestSupport.overlay(RoundedCornerLayout.class));
        assertTrue(shadowOf(s).isStoppedBySelf());
        // while round corners are off, changes are only kept in the settings
        set("key_enable_round_corner", false);
        // These changes run with the setting off and must not re-add the overlay.
        for (String a : new String[]{"action_change_round_radius", "action_change_round_color",
                "action_change_round_opacity", "action_change_screen_round"}) run(a);
        assertNull(TestSupport.overlay(RoundedCornerLayout.class));
        set("key_enable_round_corner", true);

        // Boot completion goes through the receiver, which starts the service. A new service
        // instance then replays that intent and restores the overlay from the saved setting.
        new GalaxyNotificationReceiver().onReceive(c, new Intent(Intent.ACTION_BOOT_COMPLETED));
        s = Robolectric.buildService(GalaxyLightingService.class).create().get();
        run(sent());
        assertNotNull(TestSupport.overlay(RoundedCornerLayout.class));
    }

    // The music notification and its Stop action
    @Test
    public void musicNotification() {
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        // Enabling the music effect shows the edge and posts notification 888 on the
        // galaxy_edge_lighting_music channel, with a Stop action.
        run("action_enable_music_effect", true);
        assertNotNull(edge());
        assertNotNull(nm.getNotificationChannel("galaxy_edge_lighting_music"));
        Notification n = shadowOf(nm).getNotification(888);
        assertEquals("galaxy_edge_lighting_music", n.getChannelId());
        assertEquals("Stop", n.actions[0].title.toString());

        // Replaying the intent saved in the Stop action's PendingIntent removes the edge and
        // deletes the channel.
        run(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertNull(edge());
        assertNull(nm.getNotificationChannel("galaxy_edge_lighting_music"));

        run("action_enable_music_effect", true);
        // With no round corners, disabling the effect directly also stops the service.
        run("action_enable_music_effect", false);
        assertNull(edge());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    // A banner in flight drops the next one until action_fix_notification clears the flag
    @Test
    public void fixNotificationClearsBusyFlag() {
        set("key_enable_edge_lighting", false);
        // With edge lighting off only the banner is shown, and 600 idled frames let its title text
        // appear.
        run(notification("Ann"));
        TestSupport.idleFrames(600);
        assertTrue(title().getText().toString().contains("Ann"));
        // Bob arrives while Ann's banner is still in flight and is dropped, so Ann's title stays.
        run(notification("Bob"));
        TestSupport.idleFrames(600);
        assertTrue(title().getText().toString().contains("Ann"));
        run("action_fix_notification");
        // After action_fix_notification the same Bob notification gets through.
        run(notification("Bob"));
        TestSupport.idleFrames(600);
        assertTrue(title().getText().toString().contains("Bob"));
    }

    // The busy flag ends with the banner cycle (about 5.6 s); action_enable_edge_notification ignores it
    @Test
    public void busyFlagLastsOneBannerCycle() {
        set("key_enable_edge_lighting", false);
        run(notification("Ann"));
        // 6000 frames outlast the banner cycle, so the banner is gone and the flag is cleared
        // without action_fix_notification.
        TestSupport.idleFrames(6000);
        assertNull(banner());
        run(notification("Bob"));
        TestSupport.idleFrames(600);
        assertTrue(title().getText().toString().contains("Bob"));
        // The enable preview shows its Hello title right after Bob's banner because it skips the
        // busy flag.
        run("action_enable_edge_notification", true);
        TestSupport.idleFrames(600);
        assertTrue(title().getText().toString().contains("Hello"));
    }

    // Every preview counts towards the ad interval (the stand-in serves no ad, so only the count shows)
    @Test
    public void previewsCountForAds() {
        set("key_enable_round_corner", true);
        // Only these eight actions raise the ad count. The three actions run after them are there
        // to show that they add nothing.
        String[] counted = {"test_notification", "test_contact_edge_lighting", "action_test_change_edge_color",
                "action_test_music_effect", "action_change_round_radius", "action_change_round_color",
                "action_change_round_opacity", "action_change_screen_round"};
        // Every counted action carries CHAT's package, which only the package preview needs.
        for (String a : counted) run(new Intent(a).putExtra("key_notification_package", CHAT));
        run("action_test_change_type_edge");
        run("action_test_mix_edge_color");
        run("action_enable_edge_lighting", true);
        assertEquals(counted.length, AppSettings.getInstance(c).getAdCount());
    }

    // A ringing call lights the edge and a banner in the stored contact's colours; a tap opens the call log
    @Test
    public void incomingCall() {
        // The stored row shares contact id 7, the id the Contacts provider gives every number.
        storeContact();
        PhoneStateListener l = ring();
        // The listener is called by hand, and sent() collects the intent it started so that the
        // service can handle it.
        l.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "12345");
        run(sent());
        assertNotNull(edge());
        assertEquals(Color.MAGENTA, bannerColor());
        assertEquals(Color.CYAN, title().getCurrentTextColor());
        assertEquals(Color.GRAY, AppSettings.getInstance(c).prefs.getInt("key_current_edge_contact_color", 0));
        TestSupport.idleFrames(600);
        // The title pads "Ann : 12345" with two leading and three trailing spaces, and the
        // title_notification view shows "A".
        assertEquals("  Ann : 12345   ", title().getText().toString());
        assertEquals("A", ((TextView) banner().findViewById(R.id.title_notification)).getText().toString());
        // Tapping the banner starts a VIEW intent typed with the call log's content type.
        banner().findViewById(R.id.notification_layout).performClick();
        Intent log = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, log.getAction());
        assertEquals(CallLog.Calls.CONTENT_TYPE, log.getType());

        // The idle state produces an intent that removes the edge.
        l.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, null);
        run(sent());
        assertNull(edge());
    }

    // A caller with no stored contact row gets black text on green and the plain call title
    @Test
    public void callWithoutStoredContact() {
        // With no row in lightingcontact, the banner falls back to green with black text and the
        // title reads "Incoming call" instead of a name.
        ring().onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "555");
        run(sent());
        assertEquals(Color.GREEN, bannerColor());
        assertEquals(Color.BLACK, title().getCurrentTextColor());
        TestSupport.idleFrames(600);
        assertEquals("  Incoming call : 555   ", title().getText().toString());
    }

    // A broadcast's listener sends the state it is told and stops listening; the next change comes with its own
    // broadcast. (Robolectric tells a new listener the idle state inside listen(), before it is registered.)
    @Test
    public void phoneListenerStopsAfterItsReading() {
        // setCallState notifies the listener ring() obtained. The ringing state yields one intent
        // flagged action_in_comming_call.
        ring();
        TelephonyManager tm = c.getSystemService(TelephonyManager.class);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertTrue(sent().getBooleanExtra("action_in_comming_call", false));
        // After that reading the listener has stopped listening, so the idle state starts no
        // service.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedService());
    }

    private PhoneStateListener ring() {
        // Grants the phone and contact permissions and registers Contacts under
        // ContactsContract.AUTHORITY before the receiver handles the phone-state broadcast. It
        // returns the listener the receiver registered with TelephonyManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        new GalaxyNotificationReceiver().onReceive(c, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        return shadowOf(c.getSystemService(TelephonyManager.class)).getListener();
    }

    // The system's phone lookup: every number belongs to contact 7
    public static class Contacts extends TestSupport.QueryProvider {
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row is built against the caller's own projection, so it assumes two columns,
            // name then id; any other projection length makes addRow throw.
            MatrixCursor m = new MatrixCursor(projection);
            m.addRow(new Object[]{"Ann", 7L});
            return m;
        }
    }

    // Low battery gives the edge, plus a red banner only while notifications are enabled
    @Test
    public void batteryLow() {
        set("key_enable_notification", false);
        new GalaxyNotificationReceiver().onReceive(c, new Intent(Intent.ACTION_BATTERY_LOW));
        // The receiver turns ACTION_BATTERY_LOW into a service intent, and replaying it with
        // notifications off gives only the edge.
        Intent low = sent();
        run(low);
        assertNotNull(edge());
        assertNull(banner());
        set("key_enable_notification", true);
        // The same intent replayed with notifications on adds a red banner with white text.
        run(low);
        assertEquals(Color.RED, bannerColor());
        assertEquals(Color.WHITE, title().getCurrentTextColor());
    }
}
