/*
 * Shows and edits the edge notification settings screen. onCreate copies each stored setting from
 * AppSettings into a boolean field. onCreateView inflates the layout, sets every switch from those
 * fields before any check listener exists, and then wires one shared click listener and one shared
 * check listener. A row click sets ignoreCheckChange and toggles its switch; the check listener
 * handles only pressed or flagged changes, writes the value through AppSettings.editor and reverts
 * any other change. The app list comes from AppDatabaseHelper, or from launcher activities on a
 * first launch with an empty table, and the two refresh methods resync the permission switches
 * with the system state.
 */
package com.lorvevo.panel.edgelighting.RoundedCorner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.SettingActivity;
import com.lorvevo.panel.edgelighting.EdgeLightingEffect.MusicEffectActivity;
import com.lorvevo.panel.edgelighting.Service.GalaxyLightingService;
import com.lorvevo.panel.edgelighting.Service.GalaxyNotificationService;
import com.lorvevo.panel.edgelighting.adapter.AppListAdapter;
import com.lorvevo.panel.edgelighting.adapter.AppListAdapter2;
import com.lorvevo.panel.edgelighting.animation.UiUtils;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

import java.util.Collections;
import java.util.List;

public class NotificationFragment extends Fragment {
    SwitchCompat overlayPermissionSwitch;
    SwitchCompat wakeUpSwitch;
    SwitchCompat soundSwitch;
    private AppListAdapter2 appListAdapter;
    private View dividerView;
    public Context context;
    /**
     * Cached copies of stored settings, loaded in onCreate and updated together with AppSettings
     * by the check listener; the click handler toggles each switch to the negation of its cached
     * value.
     */
    boolean wakeUpEnabled;
    boolean soundEnabled;
    /**
     * Also drives the visibility of wakeUpDivider and soundItem: VISIBLE when true and GONE when
     * false, both on creation and on each head-up switch change.
     */
    boolean headUpDisabled;
    private RecyclerView recyclerView;
    /**
     * Rows from AppDatabaseHelper.getAllApps(); they are shown through appNotificationAdapter,
     * sorted by AppItem.NameComparator, unless the first-launch branch is taken.
     */
    private List<AppItem> notificationItems;
    private AppListAdapter appNotificationAdapter;
    private String tag = NotificationFragment.class.getName();
    private AppDatabaseHelper databaseHelper;
    SwitchCompat headUpSwitch;
    SwitchCompat edgeWithoutPopupSwitch;
    SwitchCompat hideContentSwitch;
    /**
     * One listener shared by all eight switches, dispatching on the switch id; the refresh methods
     * detach and reattach it.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private RelativeLayout enableNotificationItem;
    private RelativeLayout notificationPermissionItem;
    private RelativeLayout drawPermissionItem;
    private View wakeUpItem;
    View soundItem;
    private View hideContentItem;
    SwitchCompat notificationPermissionSwitch;
    /**
     * One-shot pass for the check listener: set true before a programmatic setChecked that should
     * be handled like a user press. The listener clears it on entry, and onResume clears it too.
     */
    boolean ignoreCheckChange;
    /**
     * Cached master setting; the edge-without-popup case checks the stored value through
     * AppSettings instead of this field.
     */
    boolean notificationEnabled;
    /**
     * All six settings are read here once, so the switches start from the values stored when the
     * fragment was created; onCreateView, which runs after onCreate in the fragment lifecycle,
     * relies on these fields.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        databaseHelper = new AppDatabaseHelper(context);
        wakeUpEnabled = AppSettings.getInstance(context).isWakeUpEnabled();
        notificationEnabled = AppSettings.getInstance(context).isNotificationEnabled();
        soundEnabled = AppSettings.getInstance(context).isSoundEnabled();
        headUpDisabled = AppSettings.getInstance(context).isHeadsUpDisabled();
        edgeWithoutNotificationEnabled = AppSettings.getInstance(context).isEdgeWithoutNotificationEnabled();
        hideContentEnabled = AppSettings.getInstance(context).isNotificationHideContent();
    }

    /**
     * Builds the screen in a fixed order: find views, set visibilities, attach click listeners,
     * set initial switch states, attach check listeners, then load the app list. The initial
     * setChecked calls run before any OnCheckedChangeListener is attached, so they store nothing
     * and open no settings screen.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                com.argonaut.edgelighting.R.layout.fragment_notification, container, false);

        recyclerView = (RecyclerView) view.findViewById(com.argonaut.edgelighting.R.id.recycler_view);
        // The RecyclerView takes no part in nested scrolling; the layout also holds a
        // NestedScrollView, looked up at the end.
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        this.dividerView = view.findViewById(com.argonaut.edgelighting.R.id.divider_view);
        this.dividerView.setVisibility(View.VISIBLE);

        wakeUpDivider = view.findViewById(com.argonaut.edgelighting.R.id.wake_up_divider);

        overlayPermissionSwitch = (SwitchCompat) view.findViewById(com.argonaut.edgelighting.R.id.switch_overlay_per);
        notificationPermissionSwitch = (SwitchCompat) view.findViewById(com.argonaut.edgelighting.R.id.switch_notification_per);
        enableNotificationSwitch = (SwitchCompat) view.findViewById(com.argonaut.edgelighting.R.id.switch_enable_notification);
        wakeUpSwitch = (SwitchCompat) view.findViewById(com.argonaut.edgelighting.R.id.switch_enable_wakeup);
        soundSwitch = (SwitchCompat) view.findViewById(com.argonaut.edgelighting.R.id.switch_enable_sound);
        musicEffectButton = (Button) view.findViewById(com.argonaut.edgelighting.R.id.btn_enable_music_effect);
        headUpSwitch = (SwitchCompat) view.findViewById(com.argonaut.edgelighting.R.id.switch_disable_head_up);
        edgeWithoutPopupSwitch = (SwitchCompat) view.findViewById(com.argonaut.edgelighting.R.id.edge_without_notification_popup);
        hideContentSwitch = (SwitchCompat) view.findViewById(com.argonaut.edgelighting.R.id.switch_hide_content);
        permissionLayout = (LinearLayout) view.findViewById(com.argonaut.edgelighting.R.id.permission_layout);
        // The whole permission block is hidden once AppUtils.hasPermission(context, true) holds;
        // the refresh methods act only while it is VISIBLE.
        permissionLayout.setVisibility(AppUtils.hasPermission(context, true) ? View.GONE : View.VISIBLE);
        // The overlay permission switch appears from API 23 (M) and the notification listener
        // switch from API 19 (KitKat).
        overlayPermissionSwitch.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
        notificationPermissionSwitch.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.VISIBLE : View.GONE);

        wakeUpItem = view.findViewById(com.argonaut.edgelighting.R.id.enable_wakup_item);
        musicItem = view.findViewById(com.argonaut.edgelighting.R.id.enable_music_item);
        enableNotificationItem = (RelativeLayout) view.findViewById(com.argonaut.edgelighting.R.id.enable_notification_item);
        headUpItem = view.findViewById(com.argonaut.edgelighting.R.id.head_up_item);
        soundItem = view.findViewById(com.argonaut.edgelighting.R.id.enable_sound_item);
        edgeWithoutPopupItem = (RelativeLayout) view.findViewById(com.argonaut.edgelighting.R.id.edge_without_notification_popup_layout);
        this.hideContentItem = view.findViewById(com.argonaut.edgelighting.R.id.hide_content_item);

        // Both views follow headUpDisabled; the head-up case of the check listener repeats this on
        // every change.
        this.wakeUpDivider.setVisibility(headUpDisabled ? View.VISIBLE : View.GONE);
        this.soundItem.setVisibility(headUpDisabled ? View.VISIBLE : View.GONE);

        notificationPermissionItem = (RelativeLayout) view.findViewById(com.argonaut.edgelighting.R.id.enable_notification_permission);
        // Below KitKat this row is INVISIBLE and keeps its space, while the draw row below is GONE
        // below M.
        notificationPermissionItem.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.VISIBLE : View.INVISIBLE);
        drawPermissionItem = (RelativeLayout) view.findViewById(com.argonaut.edgelighting.R.id.enable_draw_permission);
        drawPermissionItem.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
        // Each row click toggles the matching switch, either to the negation of its cached field
        // or, for the two permission rows, to the opposite of the live permission state, so that
        // the check listener does the actual work.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag lets the listener accept the setChecked below as if the user pressed
                // the switch. In the music case nothing is toggled, so the flag stays set until
                // the next switch change or onResume().
                NotificationFragment.this.ignoreCheckChange = true;
                switch (view.getId()) {
                    case com.argonaut.edgelighting.R.id.enable_draw_permission:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // When the switch matches the grant, this flips it, and the listener
                            // then opens the overlay settings screen. Example: permission granted,
                            // canDrawOverlays is true, the switch is set false, and
                            // openOverlaySettings runs.
                            NotificationFragment.this.overlayPermissionSwitch.setChecked(!Settings.canDrawOverlays(NotificationFragment.this.context));
                        }
                        break;
                    case com.argonaut.edgelighting.R.id.enable_notification_permission:
                        NotificationFragment.this.notificationPermissionSwitch.setChecked(
                                !GalaxyNotificationService.isNotificationListenerEnabled(NotificationFragment.this.context));
                        break;
                    case com.argonaut.edgelighting.R.id.enable_notification_item:
                        NotificationFragment.this.enableNotificationSwitch.setChecked(!NotificationFragment.this.notificationEnabled);
                        break;
                    case com.argonaut.edgelighting.R.id.enable_wakup_item:
                        NotificationFragment.this.wakeUpSwitch.setChecked(!NotificationFragment.this.wakeUpEnabled);
                        break;
                    case com.argonaut.edgelighting.R.id.btn_enable_music_effect:
                    case com.argonaut.edgelighting.R.id.enable_music_item:
                        if (!AppUtils.hasPermission(NotificationFragment.this.context, true)) {
                            NotificationFragment.this.showPermissionHint();
                            break;
                        }
                        // The ad runs only when isAdded() holds and getActivity() is non-null; it is cast to
                        // SettingActivity.
                        if (NotificationFragment.this.isAdded() && NotificationFragment.this.getActivity() != null) {
                            ((SettingActivity) NotificationFragment.this.getActivity()).showAd();
                        }
                        break;
                    case com.argonaut.edgelighting.R.id.enable_sound_item:
                        NotificationFragment.this.soundSwitch.setChecked(!NotificationFragment.this.soundEnabled);
                        break;
                    case com.argonaut.edgelighting.R.id.head_up_item:
                        NotificationFragment.this.headUpSwitch.setChecked(!NotificationFragment.this.headUpDisabled);
                        break;
                    case com.argonaut.edgelighting.R.id.edge_without_notification_popup_layout:
                        NotificationFragment.this.edgeWithoutPopupSwitch.setChecked(!NotificationFragment.this.edgeWithoutNotificationEnabled);
                        break;
                    case com.argonaut.edgelighting.R.id.hide_content_item:
                        NotificationFragment.this.hideContentSwitch.setChecked(!NotificationFragment.this.hideContentEnabled);
                        break;
                    default:
                        break;
                }
            }
        };

        this.soundItem.setOnClickListener(this.itemClickListener);
        this.wakeUpItem.setOnClickListener(this.itemClickListener);
        this.musicEffectButton.setOnClickListener(this.itemClickListener);
        this.musicItem.setOnClickListener(this.itemClickListener);
        this.enableNotificationItem.setOnClickListener(this.itemClickListener);
        this.notificationPermissionItem.setOnClickListener(this.itemClickListener);
        this.drawPermissionItem.setOnClickListener(this.itemClickListener);
        this.headUpItem.setOnClickListener(this.itemClickListener);
        this.edgeWithoutPopupItem.setOnClickListener(this.itemClickListener);
        this.hideContentItem.setOnClickListener(this.itemClickListener);

        // Cleared before the initial setChecked calls; no check listener is attached yet, so those
        // calls neither need nor use it.
        this.ignoreCheckChange = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.overlayPermissionSwitch.setChecked(Settings.canDrawOverlays(this.context));
        }
        this.wakeUpSwitch.setChecked(this.wakeUpEnabled);
        this.headUpSwitch.setChecked(this.headUpDisabled);
        this.soundSwitch.setChecked(this.soundEnabled);
        // The permission switches start from the live system state, not from stored settings.
        this.notificationPermissionSwitch.setChecked(GalaxyNotificationService.isNotificationListenerEnabled(this.context));
        this.enableNotificationSwitch.setChecked(this.notificationEnabled);
        this.edgeWithoutPopupSwitch.setChecked(this.edgeWithoutNotificationEnabled);
        this.hideContentSwitch.setChecked(this.hideContentEnabled);
        this.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.O)
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is reset before dispatch, so one flagged setChecked lets exactly one
                // change through. A change that is neither pressed nor flagged skips the switch
                // and reaches the revert at the end.
                if (compoundButton.isPressed() || NotificationFragment.this.ignoreCheckChange) {
                    NotificationFragment.this.ignoreCheckChange = false;
                    switch (compoundButton.getId()) {
                        case R.id.edge_without_notification_popup:
                            // A change while the stored master setting is off is refused with a
                            // hint and a flip back. The exception is the cascade from
                            // switch_enable_notification, which sets suppressEdgeSwitchChange.
                            if (!AppSettings.getInstance(NotificationFragment.this.context).isNotificationEnabled() && !NotificationFragment.this.suppressEdgeSwitchChange) {
                                NotificationFragment.this.showEnableFunctionHint();
                                // As with the revert at the end, this setChecked hits the switch
                                // that is still notifying, so it does not re-enter this listener.
                                NotificationFragment.this.edgeWithoutPopupSwitch.setChecked(!isChecked);
                                return;
                            }
                            NotificationFragment.this.edgeWithoutNotificationEnabled = isChecked;
                            AppSettings edgeWithoutPopupSettings = AppSettings.getInstance(NotificationFragment.this.context);
                            edgeWithoutPopupSettings.editor.putBoolean("key_enable_edge_without_notification", isChecked);
                            edgeWithoutPopupSettings.editor.apply();
                            // The cascade flag is used once and cleared here.
                            NotificationFragment.this.suppressEdgeSwitchChange = false;
                            return;
                        case R.id.switch_disable_head_up:
                            NotificationFragment.this.headUpDisabled = isChecked;
                            AppSettings headUpSettings = AppSettings.getInstance(NotificationFragment.this.context);
                            headUpSettings.editor.putBoolean("disable_heads_up", isChecked);
                            headUpSettings.editor.apply();
                            // The sound row and its divider show only while heads-up is disabled,
                            // as in onCreateView.
                            NotificationFragment.this.wakeUpDivider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            NotificationFragment.this.soundItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            return;
                        case R.id.switch_enable_notification:
                            // Enabling notifications needs the permissions. Without them, the hint
                            // is shown and the switch is flipped back. Disabling always goes through.
                            if (isChecked && !AppUtils.hasPermission(NotificationFragment.this.context, true)) {
                                NotificationFragment.this.showPermissionHint();
                                NotificationFragment.this.enableNotificationSwitch.setChecked(!isChecked);
                                return;
                            }
                            NotificationFragment.this.notificationEnabled = isChecked;
                            AppSettings notificationSettings = AppSettings.getInstance(NotificationFragment.this.context);
                            notificationSettings.editor.putBoolean("key_enable_notification", isChecked);
                            notificationSettings.editor.apply();
                            // GalaxyLightingService gets the new value through an intent whose
                            // action and boolean extra share the name
                            // action_enable_edge_notification.
                            Intent intent = new Intent(NotificationFragment.this.getActivity(), GalaxyLightingService.class);
                            intent.setAction("action_enable_edge_notification");
                            intent.putExtra("action_enable_edge_notification", isChecked);
                            AppUtils.sendServiceIntent(NotificationFragment.this.context, intent);
                            // Turning notifications off also turns edge-without-popup off. Trace:
                            // ignoreCheckChange was already reset above, so it is set again
                            // together with suppressEdgeSwitchChange. setChecked(false) on the
                            // other switch then calls this listener, which passes the gate. The
                            // stored master value is already false, but suppress skips the
                            // refusal, so false is stored and suppress is cleared.
                            if (!isChecked && NotificationFragment.this.edgeWithoutPopupSwitch.isChecked()) {
                                NotificationFragment.this.ignoreCheckChange = true;
                                NotificationFragment.this.suppressEdgeSwitchChange = true;
                                NotificationFragment.this.edgeWithoutPopupSwitch.setChecked(false);
                                return;
                            }
                            return;
                        case R.id.switch_enable_sound:
                            NotificationFragment.this.soundEnabled = isChecked;
                            AppSettings soundSettings = AppSettings.getInstance(NotificationFragment.this.context);
                            soundSettings.editor.putBoolean("enable_sound", isChecked);
                            soundSettings.editor.apply();
                            return;
                        case R.id.switch_enable_wakeup:
                            NotificationFragment.this.wakeUpEnabled = isChecked;
                            AppSettings wakeUpSettings = AppSettings.getInstance(NotificationFragment.this.context);
                            wakeUpSettings.editor.putBoolean("wake_up", isChecked);
                            wakeUpSettings.editor.apply();
                            return;
                        case R.id.switch_hide_content:
                            NotificationFragment.this.hideContentEnabled = isChecked;
                            AppSettings hideContentSettings = AppSettings.getInstance(NotificationFragment.this.context);
                            hideContentSettings.editor.putBoolean("key_notification_hide_content", isChecked);
                            hideContentSettings.editor.apply();
                            return;
                        // The permission switches store nothing; an accepted change only opens the
                        // system settings screen, and the refresh methods read the real state
                        // back.
                        case R.id.switch_notification_per:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                AppUtils.openNotificationSettings(NotificationFragment.this.getActivity());
                                return;
                            }
                            return;
                        case R.id.switch_overlay_per:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                AppUtils.openOverlaySettings(NotificationFragment.this.getActivity());
                                return;
                            }
                            return;
                        default:
                            return;

                    }

                }
                // Revert changes that came neither from the user nor from a click handler
                compoundButton.setChecked(!isChecked);
            }
        };

        // Attached only after the initial states are set, so those states did not pass through the
        // listener.
        this.overlayPermissionSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.notificationPermissionSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.enableNotificationSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.wakeUpSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.headUpSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.edgeWithoutPopupSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.soundSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.hideContentSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        // Launcher apps are offered instead of stored rows only when the table is empty and the
        // first-launch setting is still true.
        this.notificationItems = this.databaseHelper.getAllApps();
        if (AppSettings.getInstance(this.context).isFirstLaunch() && this.notificationItems.size() == 0) {
            // Every activity with MAIN and LAUNCHER is listed, sorted by the label PackageManager
            // resolves, as the source for AppListAdapter2.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = this.context.getPackageManager();
            List<ResolveInfo> launchable = pm.queryIntentActivities(mainIntent, 0);
            Collections.sort(launchable, new ResolveInfo.DisplayNameComparator(pm));

            this.appListAdapter = new AppListAdapter2(this.getActivity(), launchable, this);
            // The adapter is attached only while getActivity() is non-null. The first-launch flag below is
            // still cleared either way, so the full launcher list is offered only once.
            if (this.getActivity() != null) {
                recyclerView.setAdapter(this.appListAdapter);
                recyclerView.invalidate();
                this.appListAdapter.notifyDataSetChanged();
            }

            AppSettings settings = AppSettings.getInstance(this.context);
            settings.editor.putBoolean("is_first_lauch", false);
            settings.editor.apply();
        } else {
            Collections.sort(this.notificationItems, new AppItem.NameComparator());
            this.appNotificationAdapter = new AppListAdapter(this.getActivity(), this.notificationItems, this);
            if (this.getActivity() != null) {
                recyclerView.setAdapter(appNotificationAdapter);
                recyclerView.invalidate();
                this.appNotificationAdapter.notifyDataSetChanged();
            }
            // Only this branch closes the helper's database after reading.
            this.databaseHelper.getWritableDatabase().close();
        }

        // The scroll view and its margin params are kept in public fields; this class does not
        // change them after storing them.
        this.scrollView = (NestedScrollView) view.findViewById(com.argonaut.edgelighting.R.id.fragment_notification_scroll);
        this.scrollLayoutParams = (ViewGroup.MarginLayoutParams) this.scrollView.getLayoutParams();
        return view;
    }

    /**
     * Builds an intent for MusicEffectActivity with NEW_TASK and CLEAR_TOP, using toActivity as
     * the intent's context, and starts it through the fragment.
     */
    public final void openMusicEffect(Activity toActivity) {
        // The activity starts only when isAdded() holds.
        if (this.isAdded()) {
            Intent intent = new Intent(toActivity, MusicEffectActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationFragment.this.startActivity(intent);
        }
    }

    /**
     * Shakes the master notification row and shows a short toast. The edge-without-popup case
     * calls it when that switch changes while notifications are off.
     */
    public final void showEnableFunctionHint() {
        UiUtils.shakeView(this.context, this.enableNotificationItem);
        Toast.makeText(this.context,
                com.argonaut.edgelighting.R.string.enable_function_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shakes both permission rows and shows a toast through UiUtils. It is called on a music click
     * and on enabling notifications without the permissions.
     */
    public final void showPermissionHint() {
        UiUtils.shakeView(this.context, this.notificationPermissionItem);
        UiUtils.shakeView(this.context, this.drawPermissionItem);
        UiUtils.showToast(context,
                getResources().getString(com.argonaut.edgelighting.R.string.enable_permission_toast));
    }

    /**
     * Drops a leftover flag, such as one left by a music click, so that a later programmatic
     * setChecked is reverted instead of handled.
     */
    @Override
    public final void onResume() {
        this.ignoreCheckChange = false;
        super.onResume();
    }

    /**
     * The listener is detached so these setChecked calls do not reach it. Otherwise the change
     * would be reverted if the flag is false, or the overlay settings screen would open again if
     * it is true. Nothing happens below M, or when the permission block is hidden or not yet
     * built.
     */
    public final void refreshOverlayPermissionSwitch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.permissionLayout != null && this.permissionLayout.getVisibility() == View.VISIBLE) {
            this.overlayPermissionSwitch.setOnCheckedChangeListener(null);
            if (Settings.canDrawOverlays(this.context)) {
                this.overlayPermissionSwitch.setChecked(true);
            } else {
                this.overlayPermissionSwitch.setChecked(false);
            }
            this.overlayPermissionSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        }
    }

    /**
     * Same pattern as the overlay refresh, with the listener state read from
     * GalaxyNotificationService; it has no API check because the call needs none here.
     */
    public final void refreshNotificationPermissionSwitch() {
        if (this.permissionLayout != null && this.permissionLayout.getVisibility() == View.VISIBLE) {
            this.notificationPermissionSwitch.setOnCheckedChangeListener(null);
            if (GalaxyNotificationService.isNotificationListenerEnabled(this.context)) {
                this.notificationPermissionSwitch.setChecked(true);
            } else {
                this.notificationPermissionSwitch.setChecked(false);
            }
            this.notificationPermissionSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        }
    }

    SwitchCompat enableNotificationSwitch;
    private Button musicEffectButton;
    private View musicItem;
    private View headUpItem;
    /**
     * Shown only while heads-up is disabled, together with soundItem.
     */
    View wakeUpDivider;
    private RelativeLayout edgeWithoutPopupItem;
    private View.OnClickListener itemClickListener;
    boolean edgeWithoutNotificationEnabled;
    /**
     * Its visibility, fixed in onCreateView, gates both refresh methods.
     */
    public LinearLayout permissionLayout;
    boolean hideContentEnabled;
    /**
     * Set only by the notification-off cascade, so that the edge switch may turn off while the
     * master setting is already off; it is cleared when the edge case stores its value.
     */
    boolean suppressEdgeSwitchChange;
    public NestedScrollView scrollView;
    public ViewGroup.MarginLayoutParams scrollLayoutParams;
}
