/*
 * Drives GalaxyNotificationService by calling its listener callbacks directly and checks the
 * intent it starts for GalaxyLightingService. lighting then hands that intent to a freshly created
 * service so the overlays can be checked. setUp resets TestSupport, pauses the Choreographer,
 * grants both permissions, enables edge lighting and notifications, and stores CHAT as a lit app.
 * sbn builds a StatusBarNotification with title Ann and text hi, and post returns the next started
 * service intent, or null when the notification was dropped. The tests cover filtering, the
 * lock-screen and wake-lock path, playback driving the music effect, and the permission gate.
 */
package com.lorvevo.panel.edgelighting.Service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.LockScreenActivity;
import com.lorvevo.panel.edgelighting.EdgeLightingEffect.EdgeLightingView;
import com.lorvevo.panel.edgelighting.TestSupport;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;
import com.lorvevo.panel.edgelighting.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPowerManager;


@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    private static final String CHAT = "com.example.chat";
    private Context c;
    private Application app;
    private GalaxyNotificationService l;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ShadowChoreographer.setPaused(true);
        TestSupport.grant(true, true);
        c = TestSupport.context();
        app = (Application) c;
        set("key_enable_edge_lighting", true);
        set("key_enable_notification", true);
        save(CHAT, 1);
        l = Robolectric.buildService(GalaxyNotificationService.class).create().get();
    }

    private void set(String key, boolean on) {
        AppSettings.getInstance(c).editor.putBoolean(key, on).apply();
    }

    private void save(String pkg, int active) {
        // The package doubles as the app name; active 1 lights the app and 0 stores it unlit.
        new AppDatabaseHelper(c).saveApp(new AppItem(0, pkg, pkg, null, Color.BLUE, Color.YELLOW, active));
    }

    private StatusBarNotification sbn(String pkg, int flags) {
        Notification n = new Notification();
        n.flags = flags;
        n.extras.putString(Notification.EXTRA_TITLE, "Ann");
        n.extras.putCharSequence(Notification.EXTRA_TEXT, "hi");
        // Uses id 1, no tag, post time 0 and the current user.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    private Intent post(String pkg, int flags) {
        l.onNotificationPosted(sbn(pkg, flags));
        // Returns null when the listener started no service, which the filter test reads as the
        // notification being dropped.
        return shadowOf(app).getNextStartedService();
    }

    private GalaxyLightingService lighting(Intent i) {
        // Creates a new service instance for each call and hands it i synchronously. The returned
        // service lets a test send it more intents.
        GalaxyLightingService s = Robolectric.buildService(GalaxyLightingService.class).create().get();
        s.onStartCommand(i, 0, 1);
        return s;
    }



    private TextView title() {
        return TestSupport.overlay(RelativeLayout.class).findViewById(R.id.txt_notificationTitle);
    }


    // A posted notification of a lit app reaches the lighting service, which adds the edge and the banner
    @Test
    public void postedNotificationLightsEdgeAndBanner() {
        Intent i = post(CHAT, 0);
        assertEquals("action_new_notification", i.getAction());
        assertEquals(CHAT, i.getStringExtra("key_notification_package"));
        // With the screen interactive, the intent has no is_lock_screen extra at all, rather than
        // false.
        assertFalse(i.hasExtra("is_lock_screen"));
        lighting(i);
        assertNotNull(TestSupport.overlay(EdgeLightingView.class));
        View banner = TestSupport.overlay(RelativeLayout.class).findViewById(R.id.notification_layout);
        assertEquals(Color.BLUE, ((GradientDrawable) banner.getBackground()).getColor().getDefaultColor());
        TestSupport.idleFrames(600);
        // Title and text are joined as "Ann : hi", with two leading and four trailing spaces.
        assertEquals("  Ann : hi    ", title().getText().toString());

        // a styled title and no text from another app: nothing of Ann's notification is sent along
        save("com.example.mail", 1);
        StatusBarNotification mail = sbn("com.example.mail", 0);
        // The mail title is a SpannableString and its text is removed. The next intent must
        // therefore carry plain "Bob" and an empty detail, not Ann's "hi".
        mail.getNotification().extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Bob"));
        mail.getNotification().extras.remove(Notification.EXTRA_TEXT);
        l.onNotificationPosted(mail);
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals("Bob", next.getStringExtra("key_notification_title"));
        assertEquals("", next.getStringExtra("key_notification_detail"));
    }

    // Disabled notifications, unknown or unlit apps, messenger flags 354 and the app's own notifications are dropped
    @Test
    public void notificationFilters() {
        save("com.example.off", 0);
        save("com.facebook.orca", 1);
        save(c.getPackageName(), 1);
        // An unknown package and an unlit one start nothing.
        assertNull(post("com.example.unknown", 0));
        assertNull(post("com.example.off", 0));
        // For com.facebook.orca, flags 354 are dropped while flags 16 pass.
        assertNull(post("com.facebook.orca", 354));
        assertNotNull(post("com.facebook.orca", 16));
        // The app's own notification passes once after setShowNotiMusic(true); the very next one
        // is dropped again.
        assertNull(post(c.getPackageName(), 0));
        AppSettings.getInstance(c).setShowNotiMusic(true);
        assertNotNull(post(c.getPackageName(), 0));
        assertNull(post(c.getPackageName(), 0));
        set("key_enable_notification", false);
        // With notifications disabled, even CHAT is dropped.
        assertNull(post(CHAT, 0));
    }

    // Screen off wakes the device; on the lock screen content may be hidden; heads-up off cancels the original
    @Test
    public void wakeLockAndHeadsUp() {
        PowerManager pm = c.getSystemService(PowerManager.class);
        // With the screen non-interactive, the intent carries is_lock_screen and a wake lock
        // tagged EdgeLightingCPULock is acquired and held.
        shadowOf(pm).setIsInteractive(false);
        Intent i = post(CHAT, 0);
        assertTrue(i.getBooleanExtra("is_lock_screen", false));
        assertFalse(i.hasExtra("key_notification_hide_content"));
        assertEquals("EdgeLightingCPULock", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        shadowOf(pm).setIsInteractive(true);
        // This setup has the keyguard restricted, content hidden, heads-up disabled and sound on.
        // The original notification is then cancelled, leaving no active notifications, and the
        // intent asks for hidden content.
        shadowOf(c.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        set("key_notification_hide_content", true);
        set("disable_heads_up", true);
        set("enable_sound", true);
        StatusBarNotification n = sbn(CHAT, 0);
        ((ShadowNotificationListenerService) Shadow.extract(l)).addActiveNotification(n);
        l.onNotificationPosted(n);
        assertEquals(0, l.getActiveNotifications().length);
        i = shadowOf(app).getNextStartedService();
        assertTrue(i.getBooleanExtra("key_notification_hide_content", false));

        lighting(i);
        // A hidden-content intent starts LockScreenActivity and shows the generic title instead of
        // Ann's.
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        TestSupport.idleFrames(600);
        assertEquals("  You have a new notification    ", title().getText().toString());
    }

    // Playback state from the media session drives the music lighting; a removal while playing stops it
    @Test
    public void playbackStateDrivesMusicLighting() {
        set("key_enable_music_effect", true);
        MediaSession session = new MediaSession(c, "player");
        MediaController mc = session.getController();
        // The controller is added to MediaSessionManager and the listener is bound before the
        // playback change, the order this test uses to get a play intent.
        shadowOf(c.getSystemService(MediaSessionManager.class)).addController(mc);
        l.onBind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        shadowOf(mc).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        // Idling lets the posted playback callback run before the started service is read.
        TestSupport.idle(0);
        Intent play = shadowOf(app).getNextStartedService();
        // The intent carries the playback state itself, STATE_PLAYING, under
        // action_pause_play_audio.
        assertEquals(PlaybackState.STATE_PLAYING, play.getIntExtra("action_pause_play_audio", 0));
        GalaxyLightingService s = lighting(play);
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        assertNotNull(TestSupport.overlay(EdgeLightingView.class));
        assertNotNull(shadowOf(nm).getNotification(888));

        // Removing an unrelated notification starts nothing. Only a notification holding the
        // session token in EXTRA_MEDIA_SESSION produces a STATE_STOPPED intent.
        l.onNotificationRemoved(sbn(CHAT, 0));
        assertNull(shadowOf(app).getNextStartedService());
        StatusBarNotification player = sbn(c.getPackageName(), 0);
        player.getNotification().extras.putParcelable(Notification.EXTRA_MEDIA_SESSION, session.getSessionToken());
        l.onNotificationRemoved(player);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(PlaybackState.STATE_STOPPED, stop.getIntExtra("action_pause_play_audio", 0));
        // Feeding the stop intent to the same service removes the edge and the music channel.
        s.onStartCommand(stop, 0, 1);
        assertNull(TestSupport.overlay(EdgeLightingView.class));
        assertNull(nm.getNotificationChannel("galaxy_edge_lighting_music"));
    }

    // hasPermission gate: without overlay permission or listener access nothing is drawn; without overlay the receiver stays quiet
    @Test
    public void permissionGate() {
        // The intent is captured while both permissions are granted. It is then replayed with
        // overlay off and again with listener access off, and neither run adds an overlay.
        Intent i = post(CHAT, 0);
        TestSupport.grant(false, true);
        GalaxyLightingService s = lighting(i);
        TestSupport.grant(true, false);
        s.onStartCommand(i, 0, 1);
        assertTrue(TestSupport.overlays().isEmpty());
        TestSupport.grant(false, true);
        // Even with READ_PHONE_STATE granted, no overlay permission means the battery and phone
        // broadcasts start no service and register no phone listener.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new GalaxyNotificationReceiver().onReceive(c, new Intent(Intent.ACTION_BATTERY_LOW));
        new GalaxyNotificationReceiver().onReceive(c, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(c.getSystemService(TelephonyManager.class)).getListener());
    }
}
