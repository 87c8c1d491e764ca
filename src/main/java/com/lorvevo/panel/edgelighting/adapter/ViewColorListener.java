/*
 * Colour-picker callbacks for the edge colour, matching the text-colour ones. Each repaints the
 * edge swatch, writes AppItem.edgeColor, saves through the adapter's store, sends the app-changed
 * notice and records the colour as recent. ViewColorListener edits the row's own AppItem.
 * ViewColorListener2 looks up the package at its saved AppListAdapter2 position and edits the item
 * fetched from the store.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.content.pm.ResolveInfo;

import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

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
        // This is the same object held in the adapter's list, so a later rebind of the row shows
        // the new edge colour.
        item.edgeColor = color;
        adapter.settingsStore.updateApp(item);
        AppUtils.notifyAppChanged(adapter.activity, item.packageName);
        AppSettings.getInstance(adapter.activity).addRecentColor(color);
    }
}

final class ViewColorListener2 implements ColorPickerDialog.OnColorSelectedListener {
    final AppListAdapter2 adapter;
    final int position;
    final AppListAdapter2.AppViewHolder viewHolder;

    ViewColorListener2(AppListAdapter2 adapter, int position, AppListAdapter2.AppViewHolder viewHolder) {
        this.adapter = adapter;
        this.position = position;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onColorSelected(int newColor) {
        ResolveInfo resolveInfo = adapter.getItem(position);
        String packageName = resolveInfo.activityInfo.packageName;
        // Same lookup chain as TextColorListener2: position to ResolveInfo, then to package name,
        // then to the stored item.
        AppItem item = adapter.settingsStore.findAppByPackage(packageName);

        viewHolder.colorViewBackground.setColor(newColor);
        item.edgeColor = newColor;
        adapter.settingsStore.updateApp(item);
        AppUtils.notifyAppChanged(adapter.activity, item.packageName);
        // Added after the save, so the next swatch tap's picker lists this colour.
        AppSettings.getInstance(adapter.activity).addRecentColor(newColor);
    }
}
