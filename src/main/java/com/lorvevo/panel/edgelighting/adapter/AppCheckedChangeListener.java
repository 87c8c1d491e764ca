/*
 * Decides whether a flip of a row's on/off switch is kept. It first re-reads the saved active-app
 * count. The change then has to pass the permission check and the notification setting, and it has
 * to come from a touch. If any of these fails, the switch is flipped back; for the first two, a
 * hint is also shown through the fragment when one is set. An accepted change is written to the
 * item and saved through the adapter's store.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

final class AppCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final AppListAdapter adapter;

    final AppListAdapter.AppViewHolder holder;

    final AppItem item;

    AppCheckedChangeListener(AppListAdapter adapter, AppListAdapter.AppViewHolder holder, AppItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Re-read on every flip, so the cap below counts what is saved in the store rather than
        // what the rows show.
        adapter.activeCount = adapter.settingsStore.getActiveApps().size();
        if (!AppUtils.hasPermission(adapter.activity, true)) {
            if (adapter.fragment != null) {
                adapter.fragment.showPermissionHint();
            }
            holder.checkBox.setChecked(!isChecked);
        } else
        if (!AppSettings.getInstance(adapter.activity).isNotificationEnabled()) {
            if (adapter.fragment != null) {
                adapter.fragment.showEnableFunctionHint();
            }
            holder.checkBox.setChecked(!isChecked);
        } else
        if (!button.isPressed()) {
            // Changes not made by the user's touch are undone
            button.setChecked(!isChecked);
        } else {
            if (isChecked) {
                // Non-premium users are limited to seven active apps
                if (adapter.activeCount >= 7 && !AppUtils.isPremium((Context) adapter.activity)) {
                    Toast.makeText(adapter.activity, adapter.activity.getString(R.string.free_notice), Toast.LENGTH_SHORT).show();
                    // For example, with seven apps saved as active, switching on an eighth lands
                    // here: the switch returns to off and nothing is saved. With six saved, the
                    // seventh goes through.
                    button.setChecked(false);
                    if (adapter.premiumDialog != null) {
                        adapter.premiumDialog.show();
                    }
                    return;
                }
                item.active = 1;
                // Only switching on sends this notice; switching off just saves the 0 below.
                AppUtils.notifyAppChanged(adapter.activity, item.packageName);
            } else {
                item.active = 0;
            }
            // Runs for both accepted on and accepted off; the cap's early return is the only
            // touch-driven path that skips it.
            adapter.settingsStore.updateApp(item);
        }
    }
}
