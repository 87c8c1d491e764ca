package com.lorvevo.panel.edgelighting.adapter;

import android.content.pm.ResolveInfo;

import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.utils.AppUtils;

/**
 * Applies a text color chosen in the picker to one row and stores it.
 */
final class TextColorListener implements ColorPickerDialog.OnColorSelectedListener {
    final AppListAdapter2 adapter;
    final int position;
    final AppListAdapter2.AppViewHolder viewHolder;

    TextColorListener(AppListAdapter2 adapter, int position, AppListAdapter2.AppViewHolder viewHolder) {
        this.adapter = adapter;
        this.position = position;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onColorSelected(int newTextColor) {
        ResolveInfo info = adapter.getItem(position);
        String packageName = info.activityInfo.packageName;
        // Expects a stored row for the package; a null result here throws NullPointerException.
        AppItem item = adapter.settingsStore.findAppByPackage(packageName);

        viewHolder.textColorViewBackground.setColor(newTextColor);
        item.edgeTextColor = newTextColor;
        adapter.settingsStore.updateApp(item);
        AppUtils.notifyAppChanged(adapter.activity, item.packageName);
        // The chosen text color joins the recent colors offered by the next picker.
        AppSettings.getInstance(adapter.activity).addRecentColor(newTextColor);
    }
}
