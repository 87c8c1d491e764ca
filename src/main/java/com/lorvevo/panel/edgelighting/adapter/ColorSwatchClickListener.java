/*
 * Shared click handler for a row's edge-colour and text-colour swatches. Like the switch listener,
 * it shows a hint instead of acting when the permission check fails or the feature is disabled.
 * Otherwise it loads recent colours into the adapter and opens a ColorPickerDialog seeded with the
 * item's current colour. The picked colour goes to the listener matching the clicked swatch, and
 * the dialog is kept in the adapter's colorDialog field.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.view.View;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

final class ColorSwatchClickListener implements View.OnClickListener {
    final AppListAdapter2 adapter;
    final ColorPickerDialog.OnColorSelectedListener viewColorListener;
    final AppItem appItem;
    final ColorPickerDialog.OnColorSelectedListener textColorListener;

    ColorSwatchClickListener(AppListAdapter2 adapter, ColorPickerDialog.OnColorSelectedListener viewColorListener,
                             AppItem appItem, ColorPickerDialog.OnColorSelectedListener textColorListener) {
        this.adapter = adapter;
        this.viewColorListener = viewColorListener;
        this.appItem = appItem;
        this.textColorListener = textColorListener;
    }

    @Override
    public final void onClick(View v) {
        if (!AppUtils.hasPermission(adapter.activity, true)) {
            if (adapter.notificationFragment != null) {
                adapter.notificationFragment.showPermissionHint();
            }
        } else if (!AppSettings.getInstance(adapter.activity).isNotificationEnabled()) {
            if (adapter.notificationFragment != null) {
                adapter.notificationFragment.showEnableFunctionHint();
            }
        } else {
            // Reread on every click, so the picker always offers the latest recent-colour list.
            adapter.customColors = AppSettings.getInstance(adapter.activity).getRecentColors();

            // The clicked view's id selects which colour is edited; any other id opens no dialog,
            // though customColors has already been refreshed.
            switch (v.getId()) {
                case R.id.app_color_view:
                    // Seeded from the bind-time item, so the picker starts at the colour assigned
                    // when the row was last bound.
                    adapter.colorDialog = new ColorPickerDialog(adapter.activity, viewColorListener, appItem.edgeColor, adapter.customColors);
                    adapter.colorDialog.show();
                    break;

                case R.id.app_color_text_view:
                    adapter.colorDialog = new ColorPickerDialog(adapter.activity, textColorListener, appItem.textColor, adapter.customColors);
                    adapter.colorDialog.show();
                    break;
            }
        }

    }
}
