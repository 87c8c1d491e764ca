package com.lorvevo.panel.edgelighting.adapter;

import android.content.pm.ResolveInfo;

import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.utils.AppUtils;

/**
 * Applies an edge color chosen in the picker to one row and stores it.
 */
final class ViewColorListener implements ColorPickerDialog.OnColorSelectedListener {
    final AppListAdapter2 adapter;
    final int position;
    final AppListAdapter2.AppViewHolder viewHolder;

    ViewColorListener(AppListAdapter2 adapter, int position, AppListAdapter2.AppViewHolder viewHolder) {
        this.adapter = adapter;
        this.position = position;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onColorSelected(int newColor) {
        ResolveInfo resolveInfo = adapter.getItem(position);
        String packageName = resolveInfo.activityInfo.packageName;
        // Expects a stored row for the package; a null result here throws NullPointerException.
        AppItem item = adapter.settingsStore.findAppByPackage(packageName);

        viewHolder.colorViewBackground.setColor(newColor);
        item.edgeColor = newColor;
        adapter.settingsStore.updateApp(item);
        AppUtils.notifyAppChanged(adapter.activity, item.packageName);
        // The chosen color joins the recent colors offered by the next picker.
        AppSettings.getInstance(adapter.activity).addRecentColor(newColor);
    }
}
