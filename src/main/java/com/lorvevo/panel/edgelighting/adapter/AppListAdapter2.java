/*
 * RecyclerView adapter showing one row per resolved app. Each bind builds a fresh AppItem with the
 * package, the label, a random opaque edge colour and black text, then fills the row. It starts an
 * asynchronous icon load whose target saves that item when the icon arrives. It also attaches
 * per-row listeners for the switch and the two colour swatches. Those listeners work through the
 * adapter's package-visible fields (activity, settingsStore, dialogs, notificationFragment), and
 * they write back enabledCount, customColors and colorDialog.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.RoundedCorner.NotificationFragment;
import com.lorvevo.panel.edgelighting.dialog.PremiumDialog;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppListAdapter2 extends RecyclerView.Adapter {

    /**
     * Replaced by the constructor argument; getItemCount treats a null list as empty.
     */
    private List<ResolveInfo> apps = new ArrayList<>();
    Activity activity;
    AppDatabaseHelper settingsStore;
    PremiumDialog premiumDialog;
    NotificationFragment notificationFragment;
    ColorPickerDialog colorDialog;
    /**
     * The number of active apps, refreshed by AppCheckedListener just before its free-version cap
     * check.
     */
    int enabledCount;
    private View.OnClickListener colorClickListener;
    private Target iconTarget;
    /**
     * Recent colours, reloaded from AppSettings on each swatch click and handed to the colour
     * picker.
     */
    int[] customColors;
    private Picasso picasso;
    String tag = AppListAdapter2.class.getName();


    public AppListAdapter2(Activity activity, List<ResolveInfo> apps,
                           NotificationFragment notificationFragment) {
        this.apps = apps;
        this.activity = activity;
        // The added handler serves the "pname:" icon URIs built in onBindViewHolder.
        this.picasso = new Picasso.Builder(this.activity).addRequestHandler(new AppIconRequestHandler(this.activity)).build();
        this.notificationFragment = notificationFragment;
        this.settingsStore = new AppDatabaseHelper(this.activity);
        this.premiumDialog = new PremiumDialog(this.activity);
    }

    @Override
    public final int getItemViewType(int position) {
        // Each position becomes its own view type, and RecyclerView reuses a holder only for the
        // same view type, so a row's holder is never recycled into another position.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_row, parent, false);

        return new AppViewHolder(rowView);

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        AppViewHolder holder = (AppViewHolder) viewHolder;


        final ResolveInfo resolveInfo = getItem(position);

        if (resolveInfo != null) {
            String packageName = resolveInfo.activityInfo.packageName;
            PackageManager manager = activity.getPackageManager();
            String label = resolveInfo.loadLabel(manager).toString();

            Random random = new Random();
            // Alpha is fixed at 255 and each channel is drawn from 0 to 255, so every bind yields
            // a new opaque colour, even for the same row.
            int randomColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
            final AppItem item = new AppItem();
            item.packageName = packageName;
            // The list's own package is always shown as active, and its switch cannot be toggled.
            if (activity.getPackageName().equalsIgnoreCase(packageName)) {
                item.active = 1;
                holder.checkBox.setEnabled(false);
            } else {
                item.active = 0;
            }
            item.name = label;
            item.edgeColor = randomColor;
            item.textColor = Color.BLACK;

            holder.imageView.setImageBitmap(null);
            // The new target carries this holder and item, so the loaded icon is saved with this
            // bind's item. Picasso holds targets weakly; the row's tag keeps its own target alive.
            iconTarget = new AppIconTarget(this, holder, item);
            holder.imageView.setTag(iconTarget);

            // Load the app icon through the "pname" request handler, resized to 100x100 and centred inside
            Uri uri = Uri.parse("pname:" + resolveInfo.activityInfo.packageName);
            picasso.load(uri).resize(100, 100).centerInside().into(iconTarget);

            holder.nameTextView.setText(item.name);
            holder.colorViewBackground.setColor(item.edgeColor);
            holder.textColorViewBackground.setColor(item.textColor);
            // This is set before the listener is replaced on the next line, so any listener left
            // from an earlier bind of this holder receives this change as a non-pressed one.
            holder.checkBox.setChecked(item.active == 1);
            holder.checkBox.setOnCheckedChangeListener(new AppCheckedListener(this, position, holder, item));

            ViewColorListener2 viewColorListener = new ViewColorListener2(this, position, holder);
            TextColorListener2 textColorListener = new TextColorListener2(this, position, holder);
            // A single instance serves both swatches; it picks the edge or text listener by the
            // clicked view's id.
            colorClickListener = new ColorSwatchClickListener(this, viewColorListener, item, textColorListener);

            holder.colorView.setOnClickListener(colorClickListener);
            holder.textColorView.setOnClickListener(colorClickListener);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero rows.
        return (apps != null) ? apps.size() : 0;
    }

    public final ResolveInfo getItem(int position) {
        // No bounds check: a position outside 0 to size-1 throws from List.get.
        return apps.get(position);
    }

    /**
     * The swatch backgrounds are cast to GradientDrawable, so the row layout must give both swatch
     * views that background type, or construction throws ClassCastException.
     */
    static final class AppViewHolder extends RecyclerView.ViewHolder {
        SwitchCompat checkBox;
        ImageView imageView;
        private TextView nameTextView;
        private View colorView;
        private View textColorView;
        GradientDrawable colorViewBackground;
        GradientDrawable textColorViewBackground;

        public AppViewHolder(View rootView) {
            super(rootView);
            nameTextView = (TextView) rootView.findViewById(R.id.txt_app_name);
            checkBox = (SwitchCompat) rootView.findViewById(R.id.checkbox_app);
            imageView = (ImageView) rootView.findViewById(R.id.img_app_icon);
            colorView = rootView.findViewById(R.id.app_color_view);
            colorViewBackground = (GradientDrawable) colorView.getBackground();
            textColorView = rootView.findViewById(R.id.app_color_text_view);
            textColorViewBackground = (GradientDrawable) textColorView.getBackground();
        }
    }
}
