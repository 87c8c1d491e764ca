/*
 * Picasso target for one row's icon: once a bitmap arrives, it shows the bitmap converted by
 * AppUtils.toIconBitmap, stores the unconverted bitmap on the row's AppItem, and saves that item
 * to the adapter's store. A failed load is only logged, and nothing is shown while loading.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

final class AppIconTarget implements Target {
    final AppListAdapter2 adapter;
    final AppListAdapter2.AppViewHolder viewHolder;
    final AppItem item;

    AppIconTarget(AppListAdapter2 adapter, AppListAdapter2.AppViewHolder viewHolder, final AppItem item) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap != null) {
            viewHolder.imageView.setImageBitmap(null);
            viewHolder.imageView.setImageBitmap(AppUtils.toIconBitmap(bitmap));
            // The raw bitmap is kept on the item, not the converted one shown in the view.
            item.setIcon(bitmap);
            // This saves the whole bind-time item, including the random edge colour chosen in
            // onBindViewHolder.
            adapter.settingsStore.saveApp(item);
        }
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        Log.e(adapter.tag, "onBitmapFailed ");
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
