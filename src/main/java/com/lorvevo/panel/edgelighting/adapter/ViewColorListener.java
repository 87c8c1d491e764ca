package com.lorvevo.panel.edgelighting.adapter;

import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

/**
 * Saves the edge colour picked for one app and shows it on the row. It also adds the colour to the
 * recent list so later pickers offer it.
 */
final class ViewColorListener implements ColorPickerDialog.OnColorSelectedListener {

    final AppListAdapter adapter;

    final AppListAdapter.AppViewHolder holder;

    final AppItem item;

    ViewColorListener(AppListAdapter adapter, AppListAdapter.AppViewHolder holder, AppItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onColorSelected(int color) {
        holder.colorViewBackground.setColor(color);
        item.edgeColor = color;
        adapter.settingsStore.updateApp(item);
        AppUtils.onAppEnabled(adapter.activity, item.packageName);
        AppSettings.getInstance(adapter.activity).addRecentColor(color);
    }
}
