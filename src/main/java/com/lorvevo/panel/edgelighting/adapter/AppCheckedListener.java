/*
 * Reacts to a user toggling an app row's switch by turning the app's stored active flag on or off.
 * The toggle is undone instead when the permission check fails or the feature is disabled in
 * AppSettings, and changes that did not come from a press are undone and never saved. Enabling is
 * also refused once seven apps are active, unless the user is premium. The listener reads the
 * adapter's store, dialogs and fragment, and refreshes the adapter's shared enabledCount on every
 * call.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

final class AppCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AppListAdapter2 adapter;
    final int position;
    final AppListAdapter2.AppViewHolder viewHolder;
    final AppItem appItem;

    AppCheckedListener(AppListAdapter2 adapter, int position, AppListAdapter2.AppViewHolder viewHolder, final AppItem appItem) {
        this.adapter = adapter;
        this.position = position;
        this.viewHolder = viewHolder;
        this.appItem = appItem;
    }


    @Override
    @SuppressLint("StringFormatInvalid")
    public final void onCheckedChanged(CompoundButton v, boolean isChecked) {

        // Recounted from the store on each toggle, so the cap check below sees the current saved
        // state rather than a count taken at bind time.
        adapter.enabledCount = adapter.settingsStore.getActiveApps().size();

        ResolveInfo resolveInfo = adapter.getItem(position);
        String packageName = resolveInfo.activityInfo.packageName;
        // This is the stored record for the package, not the bind-time appItem. If no record
        // exists, nothing is written below, although enabling still notifies.
        AppItem item = adapter.settingsStore.findAppByPackage(packageName);
        if (!AppUtils.hasPermission(adapter.activity, true)) {

            if (adapter.notificationFragment != null) {
                adapter.notificationFragment.showPermissionHint();
            }
            // Flip the switch back so it keeps showing the unchanged state.
            viewHolder.checkBox.setChecked(!isChecked);
        } else if (!AppSettings.getInstance(adapter.activity).isNotificationEnabled()) {
            if (adapter.notificationFragment != null) {
                adapter.notificationFragment.showEnableFunctionHint();
            }
            viewHolder.checkBox.setChecked(!isChecked);
        } else if (!v.isPressed()) {
            v.setChecked(!isChecked);
            return;
        } else {
            if (isChecked) {
                // The free version allows at most 7 enabled apps
                if (adapter.enabledCount >= 7 && !AppUtils.isPremium((Context) adapter.activity)) {
                    Toast.makeText(adapter.activity, adapter.activity.getString(R.string.free_notice), Toast.LENGTH_SHORT).show();
                    v.setChecked(false);
                    if (adapter.premiumDialog != null) {
                        adapter.premiumDialog.show();
                    }
                    return;
                }
                if (item != null) {
                    item.active = 1;
                }
                // Only enabling notifies; the package name comes from the item built when the row
                // was bound.
                AppUtils.notifyAppChanged(adapter.activity, appItem.packageName);
            } else {
                if (item != null) {
                    item.active = 0;
                }
            }
            // Both branches share this write, so enabling and disabling persist the same way.
            if (item != null) {
                adapter.settingsStore.updateApp(item);
            }
        }
    }
}
