/*
 * Handles taps on either colour swatch of a row. It first applies the same permission and
 * notification-setting checks as the row's switch, and shows a hint through the fragment when one
 * fails. Otherwise it loads the recent colours and opens a new colour picker. The picker starts at
 * the item's current text or edge colour and reports to the matching listener. Both the picker and
 * the colours are kept on the adapter.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.view.View;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

final class ItemClickListener implements View.OnClickListener {

    final AppListAdapter adapter;

    final ColorPickerDialog.OnColorSelectedListener viewColorListener;

    final AppItem item;

    final ColorPickerDialog.OnColorSelectedListener textColorListener;

    ItemClickListener(AppListAdapter adapter, ColorPickerDialog.OnColorSelectedListener viewColorListener, AppItem item, ColorPickerDialog.OnColorSelectedListener textColorListener) {
        this.adapter = adapter;
        this.viewColorListener = viewColorListener;
        this.item = item;
        this.textColorListener = textColorListener;
    }

    @Override
    public final void onClick(View view) {
        if (!AppUtils.hasPermission(adapter.activity, true)) {
            if (adapter.fragment != null) {
                adapter.fragment.showPermissionHint();
            }
        } else
        if (!AppSettings.getInstance(adapter.activity).isNotificationEnabled()) {
            if (adapter.fragment != null) {
                adapter.fragment.showEnableFunctionHint();
            }
        } else {
            // Re-read on every tap, so colours picked in earlier dialogs show up in this one.
            adapter.pickerColors = AppSettings.getInstance(adapter.activity).getRecentColors();
            switch (view.getId()) {
            // The tapped view's id chooses both the starting colour and the listener; the text
            // swatch pairs item.textColor with textColorListener.
            case R.id.app_color_text_view:
                adapter.colorPicker = new ColorPickerDialog(adapter.activity, textColorListener, item.textColor, adapter.pickerColors);
                adapter.colorPicker.show();
                break;

            case R.id.app_color_view:
                adapter.colorPicker = new ColorPickerDialog(adapter.activity, viewColorListener, item.edgeColor, adapter.pickerColors);
                adapter.colorPicker.show();
                break;

            // Taps on any other view open nothing.
            default:
                break;
            }
        }
    }
}
