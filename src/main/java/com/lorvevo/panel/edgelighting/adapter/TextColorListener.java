package com.lorvevo.panel.edgelighting.adapter;

import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

/**
 * Saves the text-swatch colour into item.edgeWidth, updates the row and records it as a recent
 * colour.
 */
final class TextColorListener implements ColorPickerDialog.OnColorSelectedListener {

    final AppListAdapter adapter;

    final AppListAdapter.AppViewHolder holder;

    final AppItem item;

    TextColorListener(AppListAdapter adapter, AppListAdapter.AppViewHolder holder, AppItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onColorSelected(int color) {
        holder.textColorBackground.setColor(color);
        item.edgeWidth = color;
        adapter.settingsStore.updateApp(item);
        AppUtils.onAppEnabled(adapter.activity, item.packageName);
        AppSettings.getInstance(adapter.activity).addRecentColor(color);
    }
}
