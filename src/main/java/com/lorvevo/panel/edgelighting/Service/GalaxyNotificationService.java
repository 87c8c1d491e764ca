/*
 * Listens to posted notifications and, for packages whose stored row is active, sends an
 * action_new_notification intent with the title, text and package to GalaxyLightingService. Before
 * sending, it applies the user's settings to filter notifications, wake the screen, hide content,
 * or cancel the notification and play its sound. It also follows media playback, through a
 * RemoteController with reflection on KitKat or through active media sessions from Lollipop on,
 * and forwards state changes as action_pause_play_audio when the music effect is enabled. onBind
 * sets up that tracking and onDestroy tears it down, and playbackState is the one value shared by
 * every playback path. On Android O and later, onCreate registers a GalaxyNotificationReceiver for
 * package broadcasts, which onDestroy unregisters.
 */
package com.lorvevo.panel.edgelighting.Service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RemoteController;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lorvevo.panel.edgelighting.animation.UiUtils;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("OverrideAbstract")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class GalaxyNotificationService extends NotificationListenerService implements RemoteController.OnClientUpdateListener {
	private static final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * These three fields hold the package, title and text of the most recently posted notification
	 * and are overwritten for each one.
	 */
	private String notificationPackage;
	private String notificationTitle;
	private String notificationText;
	private AppDatabaseHelper appDatabase;
	private AppItem currentApp;
	private Context context;
	private NotificationManager notificationManager;
	private RemoteController remoteController;
	private String tag = GalaxyNotificationService.class.getName();
	/**
	 * Holds the last known media playback state, starting at 0, which is PlaybackState.STATE_NONE.
	 * The session callback, the RemoteController callback and onNotificationRemoved all read and
	 * write it, and comparing against it keeps a repeated state from being forwarded.
	 */
	private int playbackState;

	@Override
	public void onCreate() {
		context = getApplicationContext();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O, implicit package broadcasts are generally not delivered to
		// manifest-declared receivers, so the receiver is registered here for the service's
		// lifetime and unregistered in onDestroy. The package data scheme is required because
		// these broadcasts carry package: URIs, and a filter without it would not match them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			intentFilter.addDataScheme("package");
			packageReceiver = new GalaxyNotificationReceiver();
			registerReceiver(packageReceiver, intentFilter);
		}
		super.onCreate();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (sbn == null) {
			return;
		}
		notificationPackage = sbn.getPackageName();

		Bundle extras = sbn.getNotification().extras;

		// The row lookup runs before any filtering and the database is closed right after it, so
		// the row is read once for each posted notification.
		appDatabase = new AppDatabaseHelper(context);
		currentApp = appDatabase.findAppByPackage(notificationPackage);
		appDatabase.getWritableDatabase().close();
		boolean isNotificationEnabled = AppSettings.getInstance(context).isNotificationEnabled();
		// Stops when the global notification setting is off or when the posting package has no
		// stored row.
		if (!isNotificationEnabled || currentApp == null) {
			return;
		}
		// Only rows with active exactly 1 light up. Rows added by the package receiver start at 0.
		if (currentApp.active != 1) return;
		if (extras == null) {
			return;
		}
		// Messenger notifications carrying exactly these flags are ignored
		if ("com.facebook.orca".equalsIgnoreCase(notificationPackage) && sbn.getNotification().flags == (Notification.FLAG_LOCAL_ONLY | Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT)) {
			return;
		}
		// A notification posted by this app itself passes only while key_show_noti_music is true,
		// and the flag is cleared on use, so each time it is set it lets one such notification
		// through.
		if (notificationPackage.equalsIgnoreCase(context.getPackageName())) {
			boolean isShowMusic = AppSettings.getInstance(context).prefs.getBoolean("key_show_noti_music", false);
			if (isShowMusic) {
				AppSettings.getInstance(context).setShowNotiMusic(false);
			} else {
				return;
			}
		}
		// Title and text are fields, not locals. They are read as plain or styled text, and an
		// empty title or text is sent empty, never as the value from an earlier notification.
		if (!TextUtils.isEmpty(extras.getCharSequence(Notification.EXTRA_TITLE))) {
			notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE).toString();
		} else {
			notificationTitle = "";
		}
		if (!TextUtils.isEmpty(extras.getCharSequence(Notification.EXTRA_TEXT))) {
			notificationText = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		} else {
			notificationText = "";
			// With no plain text, the last entry of EXTRA_TEXT_LINES is used; for example, an
			// inbox-style notification with lines A, B and C shows C, and with no lines the text
			// stays empty.
			CharSequence[] notificationTexts = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
			if (notificationTexts != null && notificationTexts.length > 0) {
				notificationText = notificationTexts[notificationTexts.length - 1].toString();
			}
		}

		Bundle arg = new Bundle();
		arg.putString("key_notification_title", notificationTitle);
		arg.putString("key_notification_detail", notificationText);
		arg.putString("key_notification_package", notificationPackage);
		Intent notificationService = new Intent(context, GalaxyLightingService.class);
		notificationService.setAction("action_new_notification");
		notificationService.putExtras(arg);
		if (AppSettings.getInstance(context).isWakeUpEnabled()) {
			// Wake handling applies only when wake-up is enabled and the screen is off or locked;
			// content is hidden only on a locked screen with the hide-content setting on.
			if (!UiUtils.isScreenOn(context) || UiUtils.isLockScreen(context)) {
				if (UiUtils.isLockScreen(context) && AppSettings.getInstance(context).isNotificationHideContent()) {
					notificationService.putExtra("key_notification_hide_content", true);
				}
				if (!UiUtils.isScreenOn(context)) {
					// Briefly wake the screen and keep the CPU running while the lighting starts
					PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					// The screen lock times out after 1500 ms and the partial lock keeps the CPU
					// awake for 3000 ms, outlasting it; both are acquired with timeouts, so they
					// release on their own.
					int powerLevel = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK ;
					PowerManager.WakeLock powerWakeLock = powerManager.newWakeLock(powerLevel, "EdgeLightingLock");
					powerWakeLock.acquire(1500);
					powerLevel = PowerManager.PARTIAL_WAKE_LOCK ;
					PowerManager.WakeLock cpuWakeLock = powerManager.newWakeLock(powerLevel, "EdgeLightingCPULock");
					cpuWakeLock.acquire(3000);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notificationService.putExtra("is_lock_screen", true);
				}
			}
		}
		// With heads-up disabled, the posted notification is cancelled (by key from Lollipop on,
		// and by package, tag and id before that), and if sound is enabled its sound is played
		// here through a Ringtone. The lighting intent is still sent afterwards.
		if (AppSettings.getInstance(context).isHeadsUpDisabled()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cancelNotification(sbn.getKey());
			} else {
				cancelNotification(notificationPackage, sbn.getTag(), sbn.getId());
			}
			if (AppSettings.getInstance(context).isSoundEnabled()) {
				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), getSoundUri(sbn.getNotification()));
				if (r != null) {
					r.play();
				}
			}
		}
		AppUtils.sendServiceIntent(context, notificationService);

	}

	/**
	 * Returns the notification's own sound when it is set, otherwise the default notification
	 * sound URI, or null if that lookup threw. RingtoneManager.getRingtone can return null, which
	 * the caller checks.
	 */
	private static Uri getSoundUri(Notification notification) {
		Uri uri = null;
		try {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notification.sound != null ? notification.sound : uri;
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		// Removing a media notification (one that carries a media session) while playback is
		// marked as playing sets the state to stopped and forwards that change.
		if (playbackState == PlaybackState.STATE_PLAYING && sbn.getNotification().extras.containsKey(Notification.EXTRA_MEDIA_SESSION)) {
			playbackState = PlaybackState.STATE_STOPPED;
			sendPlaybackStateUpdate();
		}
	}

	/**
	 * Callers update playbackState before calling this, so the state stays tracked even when the
	 * music effect is off; in that case only the intent is skipped.
	 */
	private void sendPlaybackStateUpdate() {
		if (AppSettings.getInstance(context).isMusicEffectEnabled()) {
			Intent intent = new Intent(context, GalaxyLightingService.class);
			intent.setAction("action_pause_play_audio");
			intent.putExtra("action_pause_play_audio", playbackState);
			AppUtils.sendServiceIntent(context, intent);
		}
	}

	/**
	 * Stays null below Android O, where onCreate does not register it.
	 */
	private GalaxyNotificationReceiver packageReceiver;

	@Override
	public void onListenerConnected() {
		Log.e(tag, "onListenerConnected ");
		super.onListenerConnected();
	}

	@Override
	public void onListenerDisconnected() {
		Log.e(tag, "onListenerDisconnected ");
		// From Android N, the service asks the system to bind it again after a disconnect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ComponentName componentName = new ComponentName(context.getPackageName(), GalaxyNotificationService.class.getName());
			requestRebind(componentName);
		}
		super.onListenerDisconnected();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Media tracking is set up only for the notification listener bind and only while this
		// package is an enabled listener; every bind still returns the base binder.
		if ((SERVICE_INTERFACE.equals(intent.getAction())) && isNotificationListenerEnabled(this)) {
			// On KitKat, playback comes from a RemoteController registered with the audio service.
			// After registration, reflection on hidden members turns on playback position sync,
			// and any missing or inaccessible member throws a RuntimeException out of onBind.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				remoteController = new RemoteController(getApplicationContext(), this);
				Object service = getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				if ((service instanceof AudioManager) && ((AudioManager) service).registerRemoteController(remoteController)) {
					Class<?> remoteControlDisplayClass;
					try {
						remoteControlDisplayClass = Class.forName("android.media.IRemoteControlDisplay");
					} catch (ClassNotFoundException e) {
						throw new RuntimeException("Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
					}

                    /*
                     * Use reflection to enable playback position sync on mRcd.
                     */
					Method m;
					try {
						m = AudioManager.class.getDeclaredMethod("remoteControlDisplayWantsPlaybackPositionSync", new Class<?>[]{remoteControlDisplayClass, boolean.class});
						m.setAccessible(true);
					} catch (NoSuchMethodException e) {
						throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() doesn't exist, can't access it with reflection");
					}

					Object mRcd;
					try {
						Field mRcdField = RemoteController.class.getDeclaredField("mRcd");
						mRcdField.setAccessible(true);
						mRcd = mRcdField.get(remoteController);
					} catch (NoSuchFieldException e) {
						throw new RuntimeException("Field mRcd doesn't exist, can't access it with reflection");
					} catch (IllegalAccessException e) {
						throw new RuntimeException("Field mRcd can't be accessed - access denied");
					} catch (IllegalArgumentException e) {
						throw new RuntimeException("Field mRcd can't be accessed - invalid argument");
					}

					AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
					try {
						m.invoke(audioManager, new Object[]{remoteControlDisplayClass.cast(mRcd), true});
					} catch (IllegalAccessException e) {
						throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - access denied");
					} catch (IllegalArgumentException e) {
						throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid arguments");
					} catch (InvocationTargetException e) {
						throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid invocation target");
					}
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Object service = getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
				if ((service instanceof MediaSessionManager)) {
					MediaSessionManager manager = (MediaSessionManager) service;
					final ComponentName componentName = new ComponentName(this, GalaxyNotificationService.class);
					// From Lollipop on, playback comes from active media sessions: each change
					// replaces activeSessions and registers the shared callback on every
					// controller in the new list.
					sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
						@Override
						public void onActiveSessionsChanged(List<MediaController> controllers) {
							synchronized (this) {
								activeSessions = controllers;
								registerSessionCallbacks();
							}
						}
					};
					try {
						// Session access requires this component to be an enabled notification
						// listener; failures here and below are logged rather than thrown.
						manager.addOnActiveSessionsChangedListener(sessionsListener, componentName);
					} catch (Exception e) {
						Log.e(tag, "Exception " + e.toString());
					}
					synchronized (this) {
						try {
							// This first fetch covers sessions that were already active before the
							// listener was added.
							activeSessions = manager.getActiveSessions(componentName);
							registerSessionCallbacks();
						} catch (Exception e) {
							Log.e(tag, "Exception " + e.toString());
						}
					}
				}
			}
		}
		return super.onBind(intent);
	}

	List<MediaController> activeSessions;
	private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
	/**
	 * A single callback instance is created for the first controller and registered on all of
	 * them, so every session writes the same playbackState.
	 */
	private MediaController.Callback playbackCallback;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	final void registerSessionCallbacks() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			for (MediaController controller : activeSessions) {
				if (playbackCallback == null) {
					playbackCallback = new MediaController.Callback() {
						@Override
						public void onPlaybackStateChanged(PlaybackState playbackState) {
							// Only a change of state is handled, and only none, stopped, paused
							// and playing are forwarded; any other state is stored without being
							// sent. For example, going from playing to buffering sends nothing,
							// and then going from buffering back to playing sends playing.
							if (playbackState.getState() != GalaxyNotificationService.this.playbackState) {
								GalaxyNotificationService.this.playbackState = playbackState.getState();
								switch (GalaxyNotificationService.this.playbackState) {
									case PlaybackState.STATE_NONE:
									case PlaybackState.STATE_STOPPED:
									case PlaybackState.STATE_PAUSED:
									case PlaybackState.STATE_PLAYING:
										sendPlaybackStateUpdate();
										break;
									default:
								}
							}
							super.onPlaybackStateChanged(playbackState);
						}
					};
				}
				controller.registerCallback(playbackCallback);

			}
		}
	}

	@Override
	public void onDestroy() {
		Log.e(tag, "onDestroy ");
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			Object service = getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			if ((service instanceof AudioManager) && ((AudioManager) service).registerRemoteController(remoteController)) {
				((AudioManager) service).unregisterRemoteController(remoteController);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Object service = getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
			if ((service instanceof MediaSessionManager)) {
				// Removes the session listener, unregisters the shared callback from each tracked
				// controller and resets the list to empty.
				MediaSessionManager manager = (MediaSessionManager) service;
				if (sessionsListener != null) {
					manager.removeOnActiveSessionsChangedListener(sessionsListener);
				}
				synchronized (this) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && playbackCallback != null) {
						for (MediaController controller : activeSessions) {
							controller.unregisterCallback(playbackCallback);
						}
					}
					activeSessions = new ArrayList<>();
				}
			}
		}
		// packageReceiver is set only on Android O and later, matching the registration in
		// onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
		super.onDestroy();
	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static Intent getNotificationSettingsIntent() {
		// Opens the system screen where the user grants notification access.
		String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
		return new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
	}

	/**
	 * Matches by package name only: returns true if any enabled listener belongs to this app's
	 * package, and false for an empty set.
	 */
	public static boolean isNotificationListenerEnabled(Context context) {
		Set<String> enabledListeners = NotificationManagerCompat.getEnabledListenerPackages(context);
		for (String enabledPackage : enabledListeners) {
			if (enabledPackage.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Of the RemoteController callbacks, only the detailed playback-state update does anything.
	 */
	@Override
	public void onClientChange(boolean clearing) {

	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {

	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
		// Follows the same rule as the session callback: the raw state code is stored when it
		// changes, and it is forwarded only when it equals one of the four PlaybackState codes
		// listed.
		if (state != playbackState) {
			playbackState = state;
			switch (playbackState) {
				case PlaybackState.STATE_NONE:
				case PlaybackState.STATE_STOPPED:
				case PlaybackState.STATE_PAUSED:
				case PlaybackState.STATE_PLAYING:
					sendPlaybackStateUpdate();
					break;
				default:

			}
		}
	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {

	}

	@Override
	public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {

	}
}
