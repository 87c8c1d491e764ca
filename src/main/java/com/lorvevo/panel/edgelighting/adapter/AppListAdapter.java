/*
 * Shows a list of AppItem rows, each with a name, an icon, an on/off switch and two colour
 * swatches, one for the edge colour and one for the text colour. Each bind attaches new listener
 * objects that hold the adapter, the row's holder and its item. These listeners read and write the
 * adapter's package-visible fields directly instead of going through methods. Their changes are
 * saved through settingsStore, which is created when a row view is created and so always exists
 * before any listener is attached.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that displays a list of apps and allows the user to choose the apps they want to monitor
 * and the colors used for each of them.
 *
 */
public class AppListAdapter extends RecyclerView.Adapter {
	private String tag = AppListAdapter.class.getName();

	/**
	 * Keeps reference to the application items.
	 */
	private List<AppItem> items = new ArrayList<>();
	Activity activity;
	AppDatabaseHelper settingsStore;
	NotificationFragment fragment;
	private View.OnClickListener clickListener;

	ColorPickerDialog colorPicker;
	/**
	 * Recent colours, loaded by ItemClickListener on each swatch tap and passed to the colour
	 * picker.
	 */
	int[] pickerColors;
	/**
	 * Built once in the constructor and shown when a non-premium user goes past the cap on active
	 * apps.
	 */
	PremiumDialog premiumDialog;
	/**
	 * Set by AppCheckedChangeListener from the store on each flip; nothing else keeps it current.
	 */
	int activeCount;

	static final class AppViewHolder extends RecyclerView.ViewHolder {
		private TextView appName;
		SwitchCompat checkBox;
		private ImageView icon;
		private View colorView, textColorView;
		/**
		 * The swatch backgrounds are cast to GradientDrawable, so the row layout must give both
		 * swatches that kind of background; setColor recolours a swatch in place.
		 */
		GradientDrawable colorViewBackground, textColorBackground;

		public AppViewHolder(View view) {
			super(view);

			appName = (TextView) view.findViewById(R.id.txt_app_name);
			checkBox = (SwitchCompat) view.findViewById(R.id.checkbox_app);
			icon = (ImageView) view.findViewById(R.id.img_app_icon);
			colorView = view.findViewById(R.id.app_color_view);
			colorViewBackground = (GradientDrawable)colorView.getBackground();
			textColorView = view.findViewById(R.id.app_color_text_view);
			textColorBackground = (GradientDrawable)textColorView.getBackground();
		}
	}

	public AppListAdapter(Activity activity, List<AppItem> items, NotificationFragment fragment) {
		this.items = items;
		this.activity = activity;
		this.fragment = fragment;
		premiumDialog = new PremiumDialog(this.activity);
	}

	@Override
	public final int getItemViewType(int position) {
		// Each position gets its own view type, so RecyclerView only reuses a holder for the
		// position it was first built for.
		return position;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int viewType) {
		View view = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.app_row, parentViewGroup, false);
		// Replaced on every view creation; listeners read the field only when they fire, so they
		// use the newest instance.
		settingsStore = new AppDatabaseHelper(parentViewGroup.getContext());

		return new AppViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		AppViewHolder holder = (AppViewHolder) viewHolder;
		final AppItem item = items.get(position);
		if (item != null) {
			holder.appName.setText(item.name);
			holder.icon.setImageBitmap(item.icon);
			holder.colorViewBackground.setColor(item.edgeColor);
			holder.textColorBackground.setColor(item.textColor);
			// active is 1 for a lit app and 0 for a dark one.
			holder.checkBox.setChecked(item.active == 1);

			// The row for this app's own package still shows its switch state, but the switch
			// cannot be toggled.
			if (this.activity.getPackageName().equalsIgnoreCase(item.packageName)) {
				holder.checkBox.setEnabled(false);
			}

			holder.checkBox.setOnCheckedChangeListener(new AppCheckedChangeListener(this, holder, item));
			final ColorPickerDialog.OnColorSelectedListener viewListener = new ViewColorListener(this, holder, item);
			final ColorPickerDialog.OnColorSelectedListener textListener = new TextColorListener(this, holder, item);
			// One click listener serves both swatches and tells them apart by view id; the field
			// holds only the listener of the row bound last.
			this.clickListener = new ItemClickListener(this, viewListener, item, textListener);
			holder.textColorView.setOnClickListener(this.clickListener);
			holder.colorView.setOnClickListener(this.clickListener);
		}
	}

	@Override
	public final int getItemCount() {
		// A null list is shown as an empty one.
		return items != null ? items.size() : 0;
	}

}
