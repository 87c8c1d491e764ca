/*
 * Colour-picker callbacks that save a chosen text colour. Both repaint the swatch, store the
 * colour in AppItem.textColor, save the item, send the app-changed notice and add the colour to
 * the recent list, in that order. The first edits the AppItem bound to an AppListAdapter row. The
 * second, for AppListAdapter2, turns its saved position into a package name and fetches the item
 * from the store at the moment a colour is chosen.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.content.pm.ResolveInfo;

import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

/**
 * Saves the text-swatch colour into item.textColor, updates the row and records it as a recent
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
        item.textColor = color;
        adapter.settingsStore.updateApp(item);
        AppUtils.notifyAppChanged(adapter.activity, item.packageName);
        AppSettings.getInstance(adapter.activity).addRecentColor(color);
    }
}

final class TextColorListener2 implements ColorPickerDialog.OnColorSelectedListener {
    final AppListAdapter2 adapter;
    /**
     * Fixed when the listener is made and read only when a colour is picked, so the lookup uses
     * that position.
     */
    final int position;
    final AppListAdapter2.AppViewHolder viewHolder;

    TextColorListener2(AppListAdapter2 adapter, int position, AppListAdapter2.AppViewHolder viewHolder) {
        this.adapter = adapter;
        this.position = position;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onColorSelected(int newTextColor) {
        ResolveInfo info = adapter.getItem(position);
        String packageName = info.activityInfo.packageName;
        // Fetched fresh from the store, so the save below starts from the stored values.
        AppItem item = adapter.settingsStore.findAppByPackage(packageName);

        viewHolder.textColorViewBackground.setColor(newTextColor);
        item.textColor = newTextColor;
        adapter.settingsStore.updateApp(item);
        AppUtils.notifyAppChanged(adapter.activity, item.packageName);
        // Recorded last, after the item is saved, the same as in the other colour listeners.
        AppSettings.getInstance(adapter.activity).addRecentColor(newTextColor);
    }
}
