/*
 * Runs a background service that draws up to three overlay windows: a full-screen edge-lighting
 * view, a small banner that slides down from the top, and a full-screen rounded-corner frame.
 * onCreate prepares the inflated banner layout, the fade animations, an interstitial ad and, on
 * Android O and later, the foreground notification. onStartCommand rereads the feature switches
 * from AppSettings on each intent that has an action, then dispatches on that action to add,
 * update or remove windows. Each window has an "added" flag that is set only after a successful
 * addView and cleared only after a successful removeView, so repeated add or remove calls do
 * nothing. A banner runs as a chain of animations, and animationRunning blocks new banners until
 * that chain has finished.
 */
package com.lorvevo.panel.edgelighting.Service;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.LoadingActivity;
import com.lorvevo.panel.edgelighting.Activity.LockScreenActivity;
import com.lorvevo.panel.edgelighting.EdgeLightingEffect.EdgeLightingView;
import com.lorvevo.panel.edgelighting.RoundedCorner.RoundedCornerLayout;
import com.lorvevo.panel.edgelighting.animation.ResizeWidthAnimation;
import com.lorvevo.panel.edgelighting.animation.ShrinkWidthAnimation;
import com.lorvevo.panel.edgelighting.animation.UiUtils;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.model.EffectInfo;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.storage.ContactDatabaseHelper;
import com.lorvevo.panel.edgelighting.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

public class GalaxyLightingService extends Service {
    /**
     * Read from isContactNotificationEnabled; only the incoming-call and test-contact actions
     * check it, and it decides whether those paths show the caller banner.
     */
    private boolean callEffectEnabled;
    final String logTag = getClass().getSimpleName();
    /**
     * The *Enabled flags are copied from AppSettings each time an intent with an action arrives.
     * The *Added flags track whether the matching view is currently attached to the WindowManager,
     * and the add and remove helpers use them as guards.
     */
    private boolean roundCornerEnabled, edgeLightingEnabled, notificationEnabled,
            edgeWithoutNotificationEnabled, roundCornerAdded, navigationOnLeft,
            edgeLightingAdded, notificationAdded;
    /**
     * gravity TOP|LEFT is shared by the edge and corner windows, so their x offset is measured
     * from the left screen edge. notificationWidth and notificationTextWidth are recomputed for
     * each banner from notificationBgSize plus a measured text width.
     */
    private int roundCornerRadius, roundCornerColor, roundCornerOpacity, roundScreenColor,
            roundScreenAlpha, notificationWidth, notificationBgSize, notificationTextWidth, gravity = Gravity.TOP | Gravity.LEFT;
    private ContactDatabaseHelper contactDatabase;
    private RelativeLayout notificationRoot;
    private ImageView contactIcon;
    private View notificationView;
    private EdgeLightingView edgeLightingView;
    /**
     * State for the current incoming call; it is reset each time a ringing call arrives so a
     * previous caller's name or picture is never reused.
     */
    private String incomingNumber, callerName;
    private Bitmap callerIcon;
    private Long contactId;
    private Context appContext;
    /**
     * The 150 default is replaced in onCreate by the notification_move dimension. It is the
     * distance, in pixels, that the banner slides down within its window.
     */
    private int screenHeight, screenWidth, slideDistance = 150;
    private int[] screenSize;
    private WindowManager windowManager;
    /**
     * Kept so that onConfigurationChanged and updateRoundCorner can resize windows in place; each
     * is set back to null when its window is removed.
     */
    private WindowManager.LayoutParams edgeLayoutParams, roundCornerLayoutParams, notificationLayoutParams;
    private RoundedCornerLayout roundCornerLayout;
    private LayoutInflater layoutInflater;
    private TextView contactTitle, contactTitle2, contactTitle3;
    private AlphaAnimation fadeOutAnimation, fadeInAnimation;
    private ResizeWidthAnimation expandAnimation;
    private ShrinkWidthAnimation collapseAnimation;
    /**
     * Rebuilt on every animateNotification call, so these fields always hold the animators of the
     * most recent banner.
     */
    private AnimatorSet hideAnimatorSet, showAnimatorSet;
    private ObjectAnimator translationYOutAnimator, zoomInXAnimator, zoomInYAnimator, translationYInAnimator, zoomOutX, zoomOutY;
    private GradientDrawable notificationBackground, borderDrawable;
    private NotificationManager notificationManager;
    private NotificationChannel musicChannel, lightingChannel;

    private Notification musicNotification, lightingNotification;

    /**
     * The service's foreground notification (999) and the music-effect notification (888) use
     * different ids and channels, so each can be removed without touching the other.
     */
    private final int serviceNotificationId = 999;
    private final String channelId = "galaxy_edge_lighting";

    private final int musicNotificationId = 888;
    private final String musicChannelId = "galaxy_edge_lighting_music";
    /**
     * An interstitial is shown only when the ad counter is a multiple of this value, for example
     * on the 16th and 32nd counted call.
     */
    private int adInterval = 16;
    private AppDatabaseHelper appInfoLoader;
    /**
     * True from the start of the banner's show animation until its hide animation ends. While it
     * is true, new banners are skipped but edge effects still play. action_fix_notification and
     * action_enable_edge_notification force it back to false.
     */
    private boolean animationRunning = false;
    /**
     * A single 0-to-1 animator created in onCreate and handed to every EdgeLightingView that
     * addEdgeLightingView builds, so all edge views share it.
     */
    private ValueAnimator edgeAnimator;
    /**
     * Passed to every new EdgeLightingView. When an edge animation ends, it starts the fade-out
     * and removes the edge window.
     */
    private AnimatorListenerAdapter edgeAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (fadeOutAnimation != null && edgeLightingView != null) {
                edgeLightingView.startAnimation(fadeOutAnimation);
            }
            removeEdgeLightingView();
            super.onAnimationEnd(animation);
        }
    };
    InterstitialAd interstitialAd;
    AdRequest adRequest;

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onCreate() {
        // The application context is used for overlay views, settings, databases and ads, so these
        // do not depend on a particular component.
        appContext = this.getApplicationContext();
        // The banner window is also sized from this dimension (twice its height in
        // addNotificationView), which leaves room for the slide.
        slideDistance = appContext.getResources().getDimensionPixelSize(R.dimen.notification_move);
        edgeAnimator = ValueAnimator.ofFloat(0f, 1f);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        contactDatabase = new ContactDatabaseHelper(appContext);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent. notificationRoot becomes the content of the banner window,
        // and notificationView inside it is the part that moves and resizes.
        notificationRoot = (RelativeLayout) layoutInflater.inflate(R.layout.layout_notification, null);

        notificationView = notificationRoot.findViewById(R.id.notification_layout);
        // The cast only works if the layout's background is a shape drawable; otherwise it throws
        // a ClassCastException here. Banner colors are later set on this drawable.
        notificationBackground = (GradientDrawable) notificationView.getBackground();
        contactTitle = (TextView) notificationRoot.findViewById(R.id.txt_notificationTitle);
        // Selecting the TextView allows a marquee ellipsize on it to scroll, so long titles can
        // move across the banner.
        contactTitle.setSelected(true);
        contactTitle2 = (TextView) notificationRoot.findViewById(R.id.txt_notification2);
        contactIcon = (ImageView) notificationRoot.findViewById(R.id.image_notification);
        contactTitle3 = (TextView) notificationRoot.findViewById(R.id.title_notification);
        // Stays hidden until animateNotification makes it visible at the start of a banner.
        notificationView.setVisibility(View.GONE);

        // Width of the fixed part of the banner (icon area). The text width is added to this to
        // get the full banner width.
        notificationBgSize = getResources().getDimensionPixelSize(R.dimen.notification_bg_size);

        // Checks whether GalaxyNotificationService is running in this same process by scanning the
        // running-service list.
        try {
            ComponentName componentName = new ComponentName(this, GalaxyNotificationService.class);
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every entry. On recent Android versions this call returns
            // only the caller's own services.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);

            if (runningServiceInfos != null) {
                boolean serviceIsRunning = false;
                int pid = 0;

                for (ActivityManager.RunningServiceInfo service : runningServiceInfos) {
                    if (service.service.equals(componentName)) {
                        pid = service.pid;

                        StringBuilder strinfo = new StringBuilder("ensureCollectorRunning service");
                        strinfo.append(" - pid: ");
                        strinfo.append(pid);
                        strinfo.append(", currentPID: ");
                        strinfo.append(Process.myPid());
                        strinfo.append(", clientPackage: ");
                        strinfo.append(service.clientPackage);
                        strinfo.append(", clientCount: ");
                        strinfo.append(service.clientCount);
                        strinfo.append(", clientLabel: ");

                        if (service.clientLabel == 0) {
                            strinfo.append("0");
                        } else {
                            strinfo.append("(");
                            strinfo.append(getResources().getString(service.clientLabel));
                            strinfo.append(")");
                        }

                        // A match only counts if its pid equals this process; a match in another
                        // process leaves the flag false and the loop keeps scanning.
                        serviceIsRunning = pid == Process.myPid();

                        if (serviceIsRunning)
                            break;
                    }
                }

                // Not running in this process: disable and re-enable the listener component
                if (!serviceIsRunning) {
                    ComponentName localComponentName = new ComponentName(this, GalaxyNotificationService.class);
                    PackageManager packageManager = getPackageManager();

                    if (packageManager != null) {
                        // DONT_KILL_APP keeps this process alive while the component is switched
                        // off and back on.
                        packageManager.setComponentEnabledSetting(localComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        packageManager.setComponentEnabledSetting(localComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.e(logTag, "ensureCollectorRunning " + e.toString());
        } catch (NoClassDefFoundError e) {
            Log.e(logTag, "NoClassDefFoundError " + e.toString());
        }

        // Fades in from 0.1 to full alpha over 300 ms after a 50 ms delay. setFillAfter keeps the
        // final alpha once the animation ends.
        fadeInAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setStartOffset(50);
        fadeInAnimation.setFillAfter(true);

        // The reverse fade stops at 0.1 rather than 0, with the same timing and fill rule.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.1f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setStartOffset(50);
        fadeOutAnimation.setFillAfter(true);

        adRequest = AppUtils.createAdRequest();

        // The interstitial is loaded once here. Its listener's a() callback reloads it with the
        // same request, so a fresh ad can be ready for the next call.
        interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void a() {
                // Reuses the AdRequest built above instead of creating a new one.
                interstitialAd.loadAd(adRequest);
                super.a();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(logTag, "onAdFailedToLoad");
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                Log.e(logTag, "onAdLoaded Service");
                super.c();
            }
        });

        // Also used later by showMusicNotification and removeMusicChannel.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only on O and later does the service go into the foreground here, using a
        // minimum-importance channel. On older versions it runs in the foreground only once
        // showMusicNotification has called startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent resultIntent = new Intent(this, LoadingActivity.class);
            // Tapping opens LoadingActivity. The music notification builds the same request code
            // and intent, so both notifications share one PendingIntent.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            lightingChannel =
                    new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(lightingChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher);
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            builder.setOngoing(true);
            builder.setContentIntent(resultPendingIntent);
            lightingNotification = builder.build();
            // Uses id 999, the same id stopLightingService's stopForeground(true) removes.
            startForeground(serviceNotificationId, lightingNotification);
        }

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is controlled only through started
        // intents.
        return null;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Screen size and navigation-bar side are refreshed on every start so that new windows
        // match the current orientation.
        screenSize = AppUtils.getScreenSize(appContext);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];

        // A new AppDatabaseHelper is created for every command.
        appInfoLoader = new AppDatabaseHelper(appContext);
        navigationOnLeft = AppUtils.isNavigationBarOnLeft(appContext);
        // After a sticky restart the system can deliver a null intent; then nothing is read or
        // drawn and START_STICKY is still returned.
        if (intent != null) {
            if (intent.getAction() != null) {
                // Settings are read only for intents that have an action, and they are read before
                // dispatch, so every branch below sees current values.
                roundCornerEnabled = AppSettings.getInstance(appContext).isRoundCornerEnabled();
                edgeLightingEnabled = AppSettings.getInstance(appContext).isEdgeLightingEnabled();
                notificationEnabled = AppSettings.getInstance(appContext).isNotificationEnabled();
                callEffectEnabled = AppSettings.getInstance(appContext).isContactNotificationEnabled();
                edgeWithoutNotificationEnabled = AppSettings.getInstance(appContext).isEdgeWithoutNotificationEnabled();
                roundCornerColor = AppSettings.getInstance(appContext).getColorRound();
                roundCornerRadius = AppSettings.getInstance(appContext).getRadiusRound();
                roundCornerOpacity = AppSettings.getInstance(appContext).getOpacityRound();
                roundScreenColor = AppSettings.getInstance(appContext).getColorScreenRound();
                roundScreenAlpha = AppSettings.getInstance(appContext).getOpacityScreenRound();

                // Actions are matched case-insensitively and in order; only the first matching
                // branch runs.
                if ("action_fix_notification".equalsIgnoreCase(intent.getAction())) {
                    // Clears a banner lock that could remain stuck if a hide animation never
                    // ended, then returns without reaching any other branch.
                    animationRunning = false;
                    return START_STICKY;
                } else if ("action_new_notification".equalsIgnoreCase(intent.getAction())) {
                    // The banner and edge effect for a notification run only when
                    // AppUtils.hasPermission(appContext, true) returns true.
                    if (AppUtils.hasPermission(appContext, true)) {
                        boolean isLockScreen = intent.getBooleanExtra("is_lock_screen", false);
                        if (isLockScreen) {
                            Intent newIntent = new Intent(this, LockScreenActivity.class);
                            // A new task is required when starting an activity from a service
                            // context; CLEAR_TOP reuses an existing LockScreenActivity.
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(newIntent);
                        }

                        Bundle notificationData = intent.getExtras();
                        String notificationPackage = notificationData.getString("key_notification_package");
                        AppItem newApp = appInfoLoader.findAppByPackage(notificationPackage);
                        // Notifications posted by this app's own package never trigger the edge
                        // effect.
                        if (edgeLightingEnabled && !notificationPackage.equalsIgnoreCase(this.getPackageName())) {
                            addEdgeLightingView();

                            if (edgeLightingView != null) {
                                edgeLightingView.setIsCommingContact(true);
                            }

                            // The app's edge color is handed to AppSettings before playEdgeEffect
                            // starts the view.
                            AppSettings.getInstance(appContext).setContactEdgeColor(newApp.edgeColor);
                            playEdgeEffect();
                        }

                        // The banner is skipped when edge-only mode is on or another banner is
                        // still animating.
                        if (!edgeWithoutNotificationEnabled && !animationRunning) {
                            String notificationTitle = notificationData.getString("key_notification_title");
                            String notificationMessage = notificationData.getString("key_notification_detail");

                            // Example: title "Ann" and message "Hi" give "  Ann : Hi    "; the
                            // padding spaces are part of the measured width.
                            String notificationContent = "  " + notificationTitle + " : " + notificationMessage + "    ";
                            // When hiding content, the title and message are both replaced by the
                            // fixed string, not just the message.
                            if (notificationData.getBoolean("key_notification_hide_content")) {
                                notificationContent = "  " + getString(R.string.hide_content_on_lock_screen_notification) + "    ";
                            }

                            contactTitle3.setVisibility(View.GONE);
                            contactIcon.setVisibility(View.VISIBLE);
                            contactIcon.setImageBitmap(newApp.icon);
                            notificationBackground.setColor(newApp.edgeColor);
                            contactTitle.setTextColor(newApp.textColor);
                            contactTitle2.setText(notificationContent);
                            // addNotificationView measures the text set on contactTitle2 just
                            // above, so the text must be set before this call.
                            addNotificationView();
                            // getLaunchIntentForPackage can return null; the click listener then
                            // does nothing.
                            setNotificationClickIntent(getPackageManager().getLaunchIntentForPackage(newApp.packageName));
                            animateNotification(notificationContent);
                        }
                    }
                } else if ("action_in_comming_call".equalsIgnoreCase(intent.getAction())) {
                    // The boolean extra named like the action is true when a call starts ringing;
                    // false ends the call effect.
                    if (intent.getBooleanExtra("action_in_comming_call", false)) {
                        incomingNumber = intent.getStringExtra("incoming_number");
                        callerName = "";
                        callerIcon = null;
                        contactId = 0L;
                        // This stays a blank EffectInfo when READ_CONTACTS is not granted or the
                        // lookup throws. Later checks test contactId != 0.
                        EffectInfo lightingContact = new EffectInfo();

                        // The edge window is added before the contact lookup so its caller flags
                        // can be set afterwards.
                        addEdgeLightingView();

                        if (TedPermission.isGranted(appContext, new String[]{Manifest.permission.READ_CONTACTS})) {
                            // The number is URI-encoded because it becomes a path segment of the
                            // PhoneLookup filter URI.
                            String encodedNumber = Uri.encode(incomingNumber);
                            try {
                                Cursor phoneCursor = this.getContentResolver().query(
                                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber),
                                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                                        null, null, null);
                                // Only the first matching phone row is used; its _ID is used as
                                // the key for the local table.
                                if (phoneCursor != null && phoneCursor.moveToNext()) {
                                    contactId = phoneCursor.getLong(phoneCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

                                    SQLiteDatabase readableDatabase = contactDatabase.getReadableDatabase();
                                    EffectInfo storedContact = new EffectInfo();
                                    // Rows are keyed by contactid. Column mapping: bgcolor→color.
                                    Cursor contactCursor = readableDatabase.query("lightingcontact",
                                            new String[]{"id", "name", "number", "bgcolor", "textcolor", "edgecolor", "icon", "contactid"},
                                            "contactid=?", new String[]{String.valueOf(contactId)}, null, null, null, null);
                                    if (contactCursor != null && contactCursor.moveToFirst()) {
                                        storedContact.index = contactCursor.getInt(contactCursor.getColumnIndex("id"));
                                        storedContact.title = contactCursor.getString(contactCursor.getColumnIndex("name"));
                                        storedContact.setTag(contactCursor.getString(contactCursor.getColumnIndex("number")));
                                        storedContact.color = contactCursor.getInt(contactCursor.getColumnIndex("bgcolor"));
                                        storedContact.textColor = contactCursor.getInt(contactCursor.getColumnIndex("textcolor"));
                                        storedContact.edgeColor = contactCursor.getInt(contactCursor.getColumnIndex("edgecolor"));
                                        storedContact.thumbnail = AppUtils.bytesToBitmap(contactCursor.getBlob(contactCursor.getColumnIndex("icon")));
                                        storedContact.contactId = contactCursor.getLong(contactCursor.getColumnIndex("contactid"));
                                    } else {
                                        // No stored row for this contact makes the result null,
                                        // and later code falls back to default colors.
                                        storedContact = null;
                                    }
                                    if (contactCursor != null) contactCursor.close();
                                    // From here lightingContact may be null, the filled row, or,
                                    // if this block was not reached, the blank object.
                                    lightingContact = storedContact;
                                }

                                phoneCursor.close();
                            } catch (IllegalArgumentException e) {
                                Log.e(logTag, "IllegalArgumentException " + e.toString());
                            } catch (NullPointerException e) {
                                Log.e(logTag, "NullPointerException " + e.toString());
                            }
                        }

                        // Both a null result and a blank EffectInfo whose contactId is 0 are
                        // treated as an unknown caller.
                        if (lightingContact != null && lightingContact.contactId != 0) {
                            if (edgeLightingView != null) {
                                edgeLightingView.setIsCommingContact(true);
                            }
                            callerName = lightingContact.title;
                            callerIcon = lightingContact.thumbnail;

                            AppSettings.getInstance(appContext).setContactEdgeColor(lightingContact.edgeColor);
                        }

                        // setIsComming(true) is set for every ringing call; setIsCommingContact is
                        // set only for known contacts.
                        if (edgeLightingView != null) {
                            edgeLightingView.setIsComming(true);
                        }

                        playEdgeEffect();

                        // Call banners also need callEffectEnabled and an API level of KITKAT or
                        // later.
                        if (!animationRunning && callEffectEnabled) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // Example: known caller "Ann" calling 5551234 gives "  Ann :
                                // 5551234   "; an unknown caller gets the incoming_call string in
                                // place of the name.
                                String contactMessage = "  ";
                                if (!TextUtils.isEmpty(callerName)) {
                                    contactMessage += callerName;
                                } else {
                                    contactMessage += appContext.getString(R.string.incoming_call);
                                }

                                contactMessage += " : " + incomingNumber + "   ";

                                // Picks a photo, an initial letter or a default image before the
                                // colors are set.
                                showCallerAvatar(callerIcon, callerName);

                                if (lightingContact != null && lightingContact.contactId != 0) {
                                    contactTitle.setTextColor(lightingContact.textColor);
                                    notificationBackground.setColor(lightingContact.color);
                                } else {
                                    // Unknown callers always get black text on a green banner.
                                    contactTitle.setTextColor(Color.BLACK);
                                    notificationBackground.setColor(Color.GREEN);
                                }
                                contactTitle2.setText(contactMessage);
                                addNotificationView();
                                animateNotification(contactMessage);
                                // Called after animateNotification, so tapping this banner opens
                                // the call log instead of an app.
                                openCallLog();
                            }
                        }
                    } else {
                        // When the call ends, the incoming flag is cleared on the view before the
                        // edge window is removed.
                        if (edgeLightingView != null) {
                            edgeLightingView.setIsComming(false);
                        }
                        removeEdgeLightingView();
                    }
                } else if ("action_baterry_low".equalsIgnoreCase(intent.getAction())) {
                    // The edge effect plays for low battery even when the banner is disabled; only
                    // the banner checks notificationEnabled and the permission.
                    playEdgeEffect();
                    if (!animationRunning && notificationEnabled) {
                        if (AppUtils.hasPermission(appContext, true)) {
                            String batteryLowText = " " + getResources().getString(R.string.battery_low) + "   ";

                            contactTitle3.setVisibility(View.GONE);
                            contactIcon.setVisibility(View.VISIBLE);
                            contactIcon.setImageResource(R.drawable.ic_phone);

                            // The low-battery banner uses fixed colors: white text on red, with
                            // the ic_phone icon.
                            contactTitle.setTextColor(Color.WHITE);
                            notificationBackground.setColor(Color.RED);
                            contactTitle2.setText(batteryLowText);
                            addNotificationView();
                            animateNotification(batteryLowText);
                        }
                    }
                } else if ("test_notification".equalsIgnoreCase(intent.getAction())) {
                    // Test actions count toward the interstitial interval; see maybeShowAd.
                    maybeShowAd(adInterval);

                    String notificationPkg = intent.getStringExtra("key_notification_package");
                    AppItem newApp = appInfoLoader.findAppByPackage(notificationPkg);

                    // An unknown package falls back to this app's own entry. Because of that, the
                    // edge check below is false, so only the banner runs.
                    if (newApp == null) {
                        newApp = appInfoLoader.findAppByPackage(this.getPackageName());
                    }


                    // Unlike the real notification path, this test path also requires
                    // notificationEnabled for the edge effect.
                    if (edgeLightingEnabled && !newApp.packageName.equalsIgnoreCase(this.getPackageName()) && notificationEnabled) {
                        addEdgeLightingView();
                        if (edgeLightingView != null) {
                            edgeLightingView.setIsCommingContact(true);
                        }
                        AppSettings.getInstance(appContext).setContactEdgeColor(newApp.edgeColor);
                        playEdgeEffect();
                    }

                    if (!animationRunning && notificationEnabled && !edgeWithoutNotificationEnabled) {
                        // The test banner always shows the fixed hello string rather than
                        // notification text.
                        String helloString = " " + getString(R.string.hello) + "   ";

                        contactTitle3.setVisibility(View.GONE);
                        contactIcon.setVisibility(View.VISIBLE);
                        contactIcon.setImageBitmap(newApp.icon);
                        notificationBackground.setColor(newApp.edgeColor);
                        contactTitle.setTextColor(newApp.textColor);
                        contactTitle2.setText(helloString);
                        contactTitle3.setVisibility(View.GONE);
                        addNotificationView();
                        setNotificationClickIntent(getPackageManager().getLaunchIntentForPackage(newApp.packageName));
                        animateNotification(helloString);
                    }
                } else if ("test_contact_edge_lighting".equalsIgnoreCase(intent.getAction())) {
                    // Test contact lookup: the phone extra, with spaces removed, must equal the
                    // stored number column exactly.
                    maybeShowAd(adInterval);

                    String contactPhone = intent.getStringExtra("test_contact_edge_lighting");
                    if (!TextUtils.isEmpty(contactPhone)) {
                        // Example: "555 123 4567" becomes "5551234567" before the query.
                        contactPhone = contactPhone.replace(" ", "");
                    }
                    SQLiteDatabase readableDatabase = contactDatabase.getReadableDatabase();
                    EffectInfo lightingContact = new EffectInfo();
                    // The same column-to-field mapping as the incoming-call lookup, but keyed by
                    // number instead of contact id.
                    Cursor contactCursor = readableDatabase.query("lightingcontact",
                            new String[]{"id", "name", "number", "bgcolor", "textcolor", "edgecolor", "icon", "contactid"},
                            "number=?", new String[]{String.valueOf(contactPhone)}, null, null, null, null);
                    if (contactCursor != null && contactCursor.moveToFirst()) {
                        lightingContact.index = contactCursor.getInt(contactCursor.getColumnIndex("id"));
                        lightingContact.title = contactCursor.getString(contactCursor.getColumnIndex("name"));
                        lightingContact.setTag(contactCursor.getString(contactCursor.getColumnIndex("number")));
                        lightingContact.color = contactCursor.getInt(contactCursor.getColumnIndex("bgcolor"));
                        lightingContact.textColor = contactCursor.getInt(contactCursor.getColumnIndex("textcolor"));
                        lightingContact.edgeColor = contactCursor.getInt(contactCursor.getColumnIndex("edgecolor"));
                        lightingContact.thumbnail = AppUtils.bytesToBitmap(contactCursor.getBlob(contactCursor.getColumnIndex("icon")));
                        lightingContact.contactId = contactCursor.getLong(contactCursor.getColumnIndex("contactid"));
                    } else {
                        lightingContact = null;
                    }
                    if (contactCursor != null) contactCursor.close();

                    addEdgeLightingView();
                    if (edgeLightingView != null) {
                        edgeLightingView.setIsCommingContact(true);
                    }
                    // When no row matches, the edge effect still plays with whatever color was set
                    // before, and no banner is shown.
                    if (lightingContact != null) {
                        AppSettings.getInstance(appContext).setContactEdgeColor(lightingContact.edgeColor);
                    }
                    playEdgeEffect();


                    if (!animationRunning) {
                        if (lightingContact != null) {
                            String notificationText = "  ";
                            if (TextUtils.isEmpty(lightingContact.title)) {
                                notificationText += appContext.getString(R.string.incoming_call);
                            } else {
                                notificationText += lightingContact.title;
                            }

                            notificationText += " : " + lightingContact.tag + "   ";

                            showCallerAvatar(lightingContact.thumbnail, lightingContact.title);
                            contactTitle.setTextColor(lightingContact.textColor);
                            notificationBackground.setColor(lightingContact.color);

                            contactTitle2.setText(notificationText);
                            // The banner text and colors are prepared either way, but the window
                            // only appears when the call effect is enabled.
                            if (callEffectEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                addNotificationView();
                                animateNotification(notificationText);
                                openCallLog();
                            }

                        }
                    }

                } else if ("action_stop_music_effect".equalsIgnoreCase(intent.getAction())) {
                    // The Stop action in the music notification leads here; it removes the edge
                    // window and the music notification.
                    removeEdgeLightingView();
                    removeMusicChannel();
                } else if ("action_test_change_edge_color".equalsIgnoreCase(intent.getAction())) {
                    maybeShowAd(adInterval);

                    playEdgeEffect();
                } else if ("action_test_change_type_edge".equalsIgnoreCase(intent.getAction())) {
                    // The edge window is removed first and re-added after 100 ms, so a new
                    // EdgeLightingView is built for the new type. The Handler is bound to the main
                    // looper because onStartCommand runs there.
                    removeEdgeLightingView();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playEdgeEffect();
                        }
                    }, 100);
                } else if ("action_test_mix_edge_color".equalsIgnoreCase(intent.getAction())) {
                    // The extra switches the preview on or off.
                    if (intent.getBooleanExtra("key_edge_mix_color", false)) {
                        playEdgeEffect();
                    } else {
                        removeEdgeLightingView();
                    }
                } else if ("action_enable_round".equalsIgnoreCase(intent.getAction())) {
                    // Turning the corner on also paints the screen tint. Turning it off removes
                    // the corner and stops the whole service, even if other effects are enabled.
                    if (intent.getBooleanExtra("action_enable_round", false)) {
                        addRoundCorner();
                        roundCornerLayout.setBackgroundColor(roundScreenColor);
                        // After setBackgroundColor the background is a color drawable; setAlpha
                        // takes 0 to 255.
                        roundCornerLayout.getBackground().setAlpha(roundScreenAlpha);
                    } else {
                        removeRoundCorner();
                        stopLightingService();
                    }
                } else if ("action_enable_edge_lighting".equalsIgnoreCase(intent.getAction())) {
                    if (intent.getBooleanExtra("action_enable_edge_lighting", false)) {
                        playEdgeEffect();
                    } else {
                        removeEdgeLightingView();
                        // The service is kept alive while the corner is enabled, because the
                        // corner window lives in it.
                        if (!roundCornerEnabled) {
                            stopLightingService();
                        }
                    }
                } else if ("action_enable_edge_notification".equalsIgnoreCase(intent.getAction())) {
                    // Clearing the lock first lets this preview banner appear immediately, even
                    // during another banner.
                    animationRunning = false;
                    if (intent.getBooleanExtra("action_enable_edge_notification", false)) {
                        String helloString = " " + getString(R.string.hello) + "   ";

                        contactTitle3.setVisibility(View.GONE);
                        contactIcon.setVisibility(View.VISIBLE);

                        // The launcher icon is decoded and passed through toIconBitmap so it
                        // matches the other banner icons.
                        Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        contactIcon.setImageBitmap(AppUtils.toIconBitmap(bitmapIcon));


                        notificationBackground.setColor(Color.RED);
                        contactTitle.setTextColor(Color.WHITE);
                        contactTitle2.setText(helloString);
                        addNotificationView();
                        animateNotification(helloString);
                    } else {
                        // Only the banner window is removed here; edge and corner windows stay.
                        removeNotificationView();
                        if (!roundCornerEnabled) {
                            stopLightingService();
                        }
                    }
                } else if ("action_change_round_radius".equalsIgnoreCase(intent.getAction())) {
                    maybeShowAd(adInterval);

                    // The corner window is added only when enabled. Without it the layout is null
                    // and the new value waits in the settings. updateRoundCorner is a no-op unless
                    // the window was actually added.
                    if (roundCornerEnabled) {
                        addRoundCorner();
                    }
                    if (roundCornerLayout != null) {
                        roundCornerLayout.setCornerRadius(roundCornerRadius);
                    }

                    updateRoundCorner();
                } else if ("action_change_round_color".equalsIgnoreCase(intent.getAction())) {
                    // The same add-then-apply-then-update pattern as the radius action, here for
                    // corner color.
                    maybeShowAd(adInterval);

                    if (roundCornerEnabled) {
                        addRoundCorner();
                    }
                    if (roundCornerLayout != null) {
                        roundCornerLayout.setColor(roundCornerColor);
                    }

                    updateRoundCorner();
                } else if ("action_change_round_opacity".equalsIgnoreCase(intent.getAction())) {
                    // Same pattern for corner opacity.
                    maybeShowAd(adInterval);

                    if (roundCornerEnabled) {
                        addRoundCorner();
                    }
                    if (roundCornerLayout != null) {
                        roundCornerLayout.setOpacity(roundCornerOpacity);
                    }

                    updateRoundCorner();
                } else if ("action_change_screen_round".equalsIgnoreCase(intent.getAction())) {
                    // Same pattern for the screen tint, which is color plus alpha on the layout's
                    // background.
                    maybeShowAd(adInterval);

                    if (roundCornerEnabled) {
                        addRoundCorner();
                    }
                    if (roundCornerLayout != null) {
                        roundCornerLayout.setBackgroundColor(roundScreenColor);
                        roundCornerLayout.getBackground().setAlpha(roundScreenAlpha);
                    }

                    updateRoundCorner();
                } else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                    // After boot only the corner window is restored; edge and banner appear again
                    // on their next triggering action.
                    if (roundCornerEnabled) {
                        addRoundCorner();
                        roundCornerLayout.setBackgroundColor(roundScreenColor);
                        roundCornerLayout.getBackground().setAlpha(roundScreenAlpha);
                    }
                } else if ("action_pause_play_audio".equalsIgnoreCase(intent.getAction())) {
                    if (AppUtils.hasPermission(appContext, true)) {
                        // A missing extra defaults to 0, which equals STATE_NONE, so it stops the
                        // music effect.
                        int pausePlayAction = intent.getIntExtra("action_pause_play_audio", 0);

                        // None, stopped and paused stop the music effect. Other states start it.
                        if (pausePlayAction == PlaybackState.STATE_PAUSED || pausePlayAction == PlaybackState.STATE_STOPPED || pausePlayAction == PlaybackState.STATE_NONE) {
                            // The stop only happens when an edge view exists; otherwise paused or
                            // stopped states do nothing.
                            if (fadeOutAnimation != null && edgeLightingView != null) {
                                edgeLightingView.startAnimation(fadeOutAnimation);
                                removeEdgeLightingView();
                                removeMusicChannel();
                            }
                        } else {
                            // Playback states other than none, stopped or paused run the real
                            // music mode (test=false) and post the music notification.
                            playMusicEffect(false);
                            showMusicNotification();
                        }
                    }
                } else if ("action_enable_music_effect".equalsIgnoreCase(intent.getAction())) {
                    if (intent.getBooleanExtra("action_enable_music_effect", false)) {
                        // The notification is posted before the effect starts; below O this also
                        // puts the service into the foreground.
                        showMusicNotification();
                        playMusicEffect(true);
                    } else {
                        removeEdgeLightingView();
                        if (!roundCornerEnabled) {
                            stopLightingService();
                        }
                    }
                } else if ("action_test_music_effect".equalsIgnoreCase(intent.getAction())) {
                    maybeShowAd(adInterval);

                    playMusicEffect(true);
                } else if ("action_test_mix_music_color".equalsIgnoreCase(intent.getAction())) {
                    if (intent.getBooleanExtra("key_music_mix_color", false)) {
                        playMusicEffect(true);
                    } else {
                        removeEdgeLightingView();
                    }
                } else if ("action_test_change_type_music".equalsIgnoreCase(intent.getAction())) {
                    // The same remove, wait 100 ms, re-add sequence as the edge-type preview, but
                    // for the music effect.
                    removeEdgeLightingView();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playMusicEffect(true);
                        }
                    }, 100);
                }
            }
        }

        // Every path that reaches here returns START_STICKY, so the system restarts the service
        // after it is killed.
        return START_STICKY;
    }

    private void maybeShowAd(int adInterval) {
        // The counter is incremented on every call, including for premium users who never see an
        // ad.
        AppSettings.getInstance(appContext).incrementAdCount();
        if (!AppUtils.isPremium(this)) {
            if (interstitialAd != null) {
                if (interstitialAd.a.a()) {
                    int adCount = AppSettings.getInstance(appContext).getAdCount();
                    // Example: with an interval of 16, counts 16, 32 and 48 show the ad if
                    // interstitialAd.a.a() returned true; any other count shows nothing. The
                    // parameter hides the field of the same name, and every caller passes that
                    // field.
                    if ((adCount % (adInterval)) == 0) {
                        interstitialAd.show();
                    }
                }
            }
        }
    }

    private void removeMusicChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager != null) {
            // On O and later the music channel is deleted; the foreground notification id 999 on
            // its own channel is left in place.
            notificationManager.deleteNotificationChannel(musicChannelId);
        } else {
            // Below O the music notification is the foreground one (see showMusicNotification), so
            // stopping foreground with true removes it.
            stopForeground(true);
        }
    }

    private void showCallerAvatar(Bitmap callerIcon, String callerName) {
        // Order of preference: contact photo, then the first letter of the name in contactTitle3,
        // then the default contact image. Example: no photo and name "Ann" shows "A".
        if (callerIcon != null) {
            contactTitle3.setVisibility(View.GONE);
            contactIcon.setVisibility(View.VISIBLE);
            contactIcon.setImageBitmap(AppUtils.toIconBitmap(callerIcon));
        } else if (!TextUtils.isEmpty(callerName)) {
            String firstCharacter = String.valueOf(callerName.charAt(0));
            if (!TextUtils.isEmpty(firstCharacter)) {
                contactIcon.setVisibility(View.GONE);
                contactTitle3.setVisibility(View.VISIBLE);
                contactTitle3.setText(firstCharacter);
            } else {
                contactTitle3.setVisibility(View.GONE);
                contactIcon.setVisibility(View.VISIBLE);
                contactIcon.setImageResource(R.drawable.contact_default);
            }
        } else {
            contactTitle3.setVisibility(View.GONE);
            contactIcon.setVisibility(View.VISIBLE);
            contactIcon.setImageResource(R.drawable.contact_default);
        }
    }

    private void playMusicEffect(boolean test) {
        // Reuses the current edge view if it is already attached, since addEdgeLightingView does
        // nothing then.
        addEdgeLightingView();

        // test=true turns on test mode with music mode off; test=false turns on real music mode
        // with test mode off.
        edgeLightingView.setPlayMusic(!test);
        edgeLightingView.setTestMusic(test);
        // The fade-in animation and setAlpha(1) both run before start, so the view becomes fully
        // visible as the effect begins.
        edgeLightingView.startAnimation(fadeInAnimation);
        edgeLightingView.setAlpha(1);
        edgeLightingView.start();
    }

    private void playEdgeEffect() {
        addEdgeLightingView();
        // Both music flags are cleared, so a view reused after a music effect switches back to
        // plain edge lighting.
        edgeLightingView.setPlayMusic(false);
        edgeLightingView.setTestMusic(false);
        edgeLightingView.startAnimation(fadeInAnimation);
        edgeLightingView.setAlpha(1);
        edgeLightingView.start();


    }

    private void openCallLog() {
        Intent callLogIntent = new Intent();
        callLogIntent.setAction(Intent.ACTION_VIEW);
        // An ACTION_VIEW with the call-log content type opens whatever activity handles call-log
        // viewing.
        callLogIntent.setType(CallLog.Calls.CONTENT_TYPE);

        setNotificationClickIntent(callLogIntent);
    }

    private void setNotificationClickIntent(final Intent intent) {
        // Each call replaces the previous click listener, so the last intent set before the banner
        // is tapped wins.
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Packages without a launch activity give no intent
                if (intent == null) {
                    return;
                }
                // setFlags replaces any flags the intent already had. NEW_TASK is needed because
                // the start uses the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                appContext.startActivity(intent);
            }
        });
    }

    private WindowManager.LayoutParams createRoundCornerParams() {
        // A full-screen window that cannot be touched or focused, so input passes through to the
        // apps underneath.
        roundCornerLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                , PixelFormat.TRANSLUCENT);
        roundCornerLayoutParams.gravity = gravity;

        if (navigationOnLeft) {
            // With the navigation bar on the left, the window is shifted left by the bar size; for
            // example a 126 px bar gives x = -126.
            roundCornerLayoutParams.x = -AppUtils.getNavigationBarSize(appContext);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Apps targeting O and later must use TYPE_APPLICATION_OVERLAY, so the older system
            // overlay type is replaced here.
            roundCornerLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // MATCH_PARENT is overwritten with the screen size from AppUtils, so the window covers the
        // whole measured screen.
        roundCornerLayoutParams.width = screenWidth;
        roundCornerLayoutParams.height = screenHeight;

        return roundCornerLayoutParams;
    }

    private void addRoundCorner() {
        // Does nothing while the corner is attached; later radius or color changes go through the
        // layout's setters and updateRoundCorner instead.
        if (!roundCornerAdded && windowManager != null) {
            roundCornerLayoutParams = createRoundCornerParams();
            // Built with the radius, color and opacity last read from settings.
            roundCornerLayout = new RoundedCornerLayout(appContext, roundCornerRadius, roundCornerColor, roundCornerOpacity);
            roundCornerLayout.bringToFront();
            try {
                windowManager.addView(roundCornerLayout, roundCornerLayoutParams);
                roundCornerAdded = true;
            } catch (Exception e) {
                // If addView fails the flag stays false, but roundCornerLayout still holds the
                // unattached layout, so setters can run on it while updateRoundCorner skips.
                roundCornerAdded = false;
                Log.e(logTag, "addRoundCorner fail " + e.toString());
            }
        }
    }

    private void removeRoundCorner() {
        if (roundCornerAdded && roundCornerLayout != null && windowManager != null) {
            try {
                // References are dropped only after removal succeeds; on failure the flag stays
                // true so a later call can retry.
                windowManager.removeView(roundCornerLayout);
                roundCornerAdded = false;
                roundCornerLayoutParams = null;
                roundCornerLayout = null;
            } catch (Exception e) {
                roundCornerAdded = true;
                Log.e(logTag, "removeCorner fail " + e.toString());
            }
        }
    }

    private void addNotificationView() {
        if (contactTitle2 != null) {
            // measure(0, 0) passes UNSPECIFIED specs, giving the single-line width of the full
            // text.
            contactTitle2.measure(0, 0);
        }

        // Example: bg size 120 and text width 1000 on a 1080 px screen give 1120, which is capped
        // to 980.
        notificationWidth = notificationBgSize + contactTitle2.getMeasuredWidth();
        if (notificationWidth >= screenWidth) {
            notificationWidth = screenWidth - 100;
        }

        // The width is applied only when the window is first added; if the banner window is
        // already attached, its size is not changed here.
        if (!notificationAdded && notificationRoot != null && windowManager != null) {
            // Height is twice notification_move, leaving room for the pill to slide down by
            // slideDistance inside its own window.
            notificationLayoutParams = new WindowManager.LayoutParams(notificationWidth, getResources().getDimensionPixelOffset(R.dimen.notification_move) * 2, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            notificationLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            try {
                windowManager.addView(notificationRoot, notificationLayoutParams);
                notificationAdded = true;
            } catch (Exception e) {
                notificationAdded = false;
                Log.e(logTag, "addNotification fail " + e.toString());
            }
        }
    }

    private void removeNotificationView() {
        if (notificationAdded && notificationRoot != null && windowManager != null) {
            try {
                // Called when a banner's hide animation ends, and when its toggle is switched off.
                windowManager.removeView(notificationRoot);

                notificationLayoutParams = null;

                notificationAdded = false;
            } catch (Exception e) {
                notificationAdded = true;
                Log.e(logTag, "removeNotification fail " + e.toString());
            }
        }
    }

    private void addEdgeLightingView() {
        // Each add builds a new EdgeLightingView that shares edgeAnimationListener and
        // edgeAnimator.
        if (!edgeLightingAdded && layoutInflater != null && windowManager != null) {
            edgeLayoutParams = createEdgeLayoutParams();
            // The view field is assigned before addView, so it is non-null even when adding the
            // window fails.
            edgeLightingView = new EdgeLightingView(appContext, edgeAnimationListener, edgeAnimator);

            try {
                windowManager.addView(edgeLightingView, edgeLayoutParams);
                edgeLightingAdded = true;
            } catch (Exception e) {
                edgeLightingAdded = false;
                Log.e(logTag, "addEdgeLighting fail " + e.toString());
            }
        }
    }

    private void removeEdgeLightingView() {
        if (edgeLightingAdded && edgeLightingView != null && windowManager != null) {
            try {
                windowManager.removeView(edgeLightingView);
                edgeLightingAdded = false;
                // After removal the reference is dropped, so the next addEdgeLightingView creates
                // a fresh view with current settings.
                edgeLightingView.setVisibility(View.GONE);
                edgeLightingView = null;
                edgeLayoutParams = null;

            } catch (Exception e) {
                edgeLightingAdded = true;
                Log.e(logTag, "removeEdgeLighting fail " + e.toString());
            }
        }
    }

    private void updateRoundCorner() {
        if (roundCornerAdded && roundCornerLayout != null && windowManager != null) {
            // invalidate redraws the corner with the values just set by the calling action.
            roundCornerLayout.invalidate();
            if (roundCornerLayoutParams == null) {
                roundCornerLayoutParams = createRoundCornerParams();
            } else {
                roundCornerLayoutParams.width = screenWidth;
                roundCornerLayoutParams.height = screenHeight;

                if (navigationOnLeft) {
                    roundCornerLayoutParams.x = -AppUtils.getNavigationBarSize(appContext);
                } else {
                    // x is reset to 0 when the navigation bar is not on the left, because
                    // createRoundCornerParams only sets x in the left case.
                    roundCornerLayoutParams.x = 0;
                }
            }
            // Applied in place, without removing and re-adding the window.
            windowManager.updateViewLayout(roundCornerLayout, roundCornerLayoutParams);
        }
    }

    private WindowManager.LayoutParams createEdgeLayoutParams() {
        borderDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_border);
        edgeLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                , PixelFormat.TRANSLUCENT);
        // The same gravity as the corner window, so the same x offset rule applies.
        edgeLayoutParams.gravity = gravity;

        if (navigationOnLeft) {
            edgeLayoutParams.x = -AppUtils.getNavigationBarSize(appContext);
        }

        // Below O, on the lock screen and when a specific other package is installed, the edge
        // window uses TYPE_SYSTEM_ERROR.
        if (AppUtils.isPackageInstalled("com.jamworks.floatify", this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && UiUtils.isLockScreen(appContext)) {
            edgeLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // This check runs last, so on O and later the overlay type always wins over the previous
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            edgeLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        edgeLayoutParams.width = screenWidth;
        edgeLayoutParams.height = screenHeight;

        return edgeLayoutParams;
    }

    private void showMusicNotification() {
        String notificationTitle = getString(R.string.music_effect);
        String notificationText = getString(R.string.stop_music_effect);
        String stopMusicEffect = getString(R.string.stop);
        Intent resultIntent = new Intent(this, LoadingActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The Stop action starts this service with action_stop_music_effect, which removes the
        // edge window and the music notification.
        Intent stopMusicIntent = new Intent(appContext, GalaxyLightingService.class);
        stopMusicIntent.setAction("action_stop_music_effect");

        PendingIntent servicePendingIntent = PendingIntent.getService(appContext, 0, stopMusicIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id is given to the builder before the channel exists; on O and later the
        // channel is created below before notify runs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, musicChannelId).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationTitle).setContentText(notificationText);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setOngoing(true);
        builder.addAction(0, stopMusicEffect, servicePendingIntent);
        builder.setContentIntent(resultPendingIntent);
        musicNotification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            musicChannel = new NotificationChannel(musicChannelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(musicChannel);
            // On O and later the music notification is posted normally; the service is already in
            // the foreground from onCreate.
            notificationManager.notify(musicNotificationId, musicNotification);
        } else {
            // Below O the notification is made ongoing and not clearable, and startForeground puts
            // the service into the foreground under id 888.
            musicNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            startForeground(musicNotificationId, musicNotification);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation or other configuration changes can move the navigation bar and swap width and
        // height, so both are read again.
        navigationOnLeft = AppUtils.isNavigationBarOnLeft(appContext);

        screenSize = AppUtils.getScreenSize(appContext);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];

        if (roundCornerAdded) {
            updateRoundCorner();
        }

        // The edge window is resized in place; the banner window keeps its old size.
        if (edgeLightingAdded && edgeLightingView != null && windowManager != null) {
            if (edgeLayoutParams == null) {
                edgeLayoutParams = createEdgeLayoutParams();
            } else {
                edgeLayoutParams.width = screenWidth;
                edgeLayoutParams.height = screenHeight;

                if (navigationOnLeft) {
                    edgeLayoutParams.x = -AppUtils.getNavigationBarSize(appContext);
                } else {
                    edgeLayoutParams.x = 0;
                }
            }
            windowManager.updateViewLayout(edgeLightingView, edgeLayoutParams);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // All three windows are removed before the service stops, so no overlay is left behind.
        removeEdgeLightingView();
        removeNotificationView();
        removeRoundCorner();

        stopLightingService();
        super.onDestroy();
    }

    private void stopLightingService() {
        // stopForeground(true) also removes the foreground notification.
        stopForeground(true);
        stopSelf();
    }

    private void animateNotification(final String message) {
        // Full banner sequence: show (400 ms), expand (600 ms), hold (4000 ms), collapse (300 ms),
        // hide (300 ms), about 5.6 s in total. Only the end of the hide step clears
        // animationRunning.
        hideAnimatorSet = new AnimatorSet();
        // The hide step moves from slideDistance back to 0 while scaling to zero, the reverse of
        // the show step.
        translationYOutAnimator = ObjectAnimator.ofFloat(notificationView, "translationY", slideDistance, 0);
        zoomOutX = ObjectAnimator
                .ofFloat(notificationView, "scaleX", 1f, 0f);
        zoomOutY = ObjectAnimator
                .ofFloat(notificationView, "scaleY", 1f, 0f);

        hideAnimatorSet.setDuration(300);
        hideAnimatorSet.playTogether(translationYOutAnimator, zoomOutX, zoomOutY);
        hideAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Releases the banner lock and removes the banner window.
                animationRunning = false;
                removeNotificationView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        showAnimatorSet = new AnimatorSet();
        translationYInAnimator =
                ObjectAnimator.ofFloat(notificationView, "translationY", 0f, slideDistance);
        zoomInXAnimator = ObjectAnimator
                .ofFloat(notificationView, "scaleX", 0f, 1f);
        zoomInYAnimator = ObjectAnimator
                .ofFloat(notificationView, "scaleY", 0f, 1f);
        notificationView.setVisibility(View.VISIBLE);

        showAnimatorSet.playTogether(translationYInAnimator, zoomInXAnimator, zoomInYAnimator);
        showAnimatorSet.setDuration(400);
        showAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The lock is taken when the show animation starts, not when animateNotification
                // is called.
                animationRunning = true;
                contactTitle.setVisibility(View.GONE);

                contactTitle.setText("");
                // contactTitle2 only holds text for sizing the window in addNotificationView; it
                // is cleared here, and the message is displayed in contactTitle.
                contactTitle2.setText("");

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                contactTitle.setText(message);

                contactTitle.measure(0, 0);
                // The message is measured again in contactTitle. The cap here uses > rather than
                // the >= in addNotificationView, so a width exactly equal to the screen is kept.
                notificationTextWidth = notificationBgSize + contactTitle.getMeasuredWidth();
                if (notificationTextWidth > screenWidth) {
                    notificationTextWidth = screenWidth - 100;
                }

                // Animates the banner width between notificationBgSize and notificationTextWidth;
                // contactTitle becomes visible when it starts.
                expandAnimation = new ResizeWidthAnimation(notificationView, notificationTextWidth, notificationBgSize);
                expandAnimation.setDuration(600);
                expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        contactTitle.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Built when the expand step ends, with the same two widths, to shrink the
                        // banner back.
                        collapseAnimation = new ShrinkWidthAnimation(notificationView, notificationTextWidth, notificationBgSize);
                        collapseAnimation.setDuration(300);
                        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                contactTitle.setText("");
                                contactTitle2.setText("");
                                // Reads the hideAnimatorSet field when the collapse ends, so the
                                // hide used is the one from the most recent animateNotification
                                // call.
                                hideAnimatorSet.start();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        Handler handler = new Handler();
                        // The Handler belongs to the main looper because animation callbacks run
                        // there; the collapse starts 4 s after the expand ends.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notificationView.startAnimation(collapseAnimation);
                            }
                        }, 4000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                notificationView.startAnimation(expandAnimation);


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Starting the show set starts the whole chain; each later step is triggered from the
        // previous step's end callback.
        showAnimatorSet.start();
    }

}
