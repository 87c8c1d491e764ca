/*
 * Shows a list of contact slots in a RecyclerView and lets the user assign a contact to a slot,
 * choose its three notification colours, or clear it. onBindViewHolder picks what the slot shows
 * (photo, initial letter or add button) and then wires one click listener that branches on the
 * tapped view's id. A slot tap must pass a free-tier count query and a READ_CONTACTS check before
 * it reaches the hosting Activity through ContactListener. Colour picks and removals change the
 * bound EffectInfo in place and write it back through ContactDatabaseHelper.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.argonaut.edgelighting.R;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.gun0912.tedpermission.TedPermissionBase;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.dialog.PremiumDialog;
import com.lorvevo.panel.edgelighting.model.EffectInfo;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.storage.ContactDatabaseHelper;
import com.lorvevo.panel.edgelighting.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds each EffectInfo as one contact slot. Here title holds the name and tag the text shown in
 * the phone view. edgeColor, textColor and color hold the body, text and background colours.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    /**
     * Log tag for this adapter's error messages; it is unrelated to EffectInfo.tag.
     */
    public String tag = ContactAdapter.class.getName();
    private List<EffectInfo> contacts = new ArrayList<>();
    private View.OnClickListener clickListener;
    public Long contactId = 0L;
    /**
     * Set from outside. When it is true, each later bind hides that row's remove button if the
     * button is visible.
     */
    public boolean exitEditMode;
    /**
     * Position last passed to onContactSelected.
     */
    public int selectedPosition;
    public String contactName;

    public String contactNumber;
    PremiumDialog noticeDialog;
    /**
     * Both callbacks are empty, so after the permission dialog the user has to tap the slot again
     * for the selection to go ahead.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public final void onPermissionGranted() {
        }

        @Override
        public final void onPermissionDenied() {
        }
    };
    public EffectInfo selectedContact;
    ColorPickerDialog bodyColorPicker;
    public Activity activity;
    ColorPickerDialog bgColorPicker;
    ColorPickerDialog textColorPicker;
    public Bitmap photo;
    AlphaAnimation fadeIn;
    AlphaAnimation fadeOut;
    /**
     * Recent colours, reloaded from AppSettings on each click so that a picker opened later
     * includes colours chosen in earlier pickers.
     */
    int[] colors;
    public ContactDatabaseHelper database;
    /**
     * Number of stored rows with a non-empty number, recounted on every slot tap.
     */
    int activeCount;
    ContactListener listener;

    public ContactAdapter(Activity activity, List<EffectInfo> list) {
        contacts = list;
        this.activity = activity;
        // Built once here and shown when a free user reaches the contact limit.
        noticeDialog = new PremiumDialog(activity);
        // Throws ClassCastException unless the Activity implements ContactListener.
        listener = (ContactListener) activity;
        database = new ContactDatabaseHelper(activity);
    }

    /**
     * Matches by contactId only. A null argument throws on unboxing. Removing a contact resets its
     * contactId to 0, so containsContact(0L) is true whenever a cleared slot exists.
     */
    public boolean containsContact(Long contactId) {
        for (
                EffectInfo effectInfo : contacts
                ) {
            if (contactId.longValue() == effectInfo.contactId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item, parent,
                        false);
        fadeIn = new AlphaAnimation(0, 1); // Animation tu trong suot(0) -> khong trong suot(1)
        // Both fades run 500 ms. They are recreated for every new holder but stored in shared
        // fields, so all rows use the most recent pair.
        fadeIn.setDuration(500);
        fadeOut = new AlphaAnimation(1, 0); // Animation tu khong trong suot (1) -> trong suot (0)
        fadeOut.setDuration(500);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        // getItem returns null for an out-of-range position, and the row is then left as it was.
        final EffectInfo contact = getItem(position);
        if (contact == null) return;

        // exitEditMode is read only here, so a flag set by the caller takes effect on the next
        // bind. Each row still showing its remove button hides it and reports
        // onEditModeChanged(false), so this can fire once per such row.
        if (exitEditMode && holder.removeButton.getVisibility() == View.VISIBLE) {
            holder.removeButton.setVisibility(View.GONE);
            holder.removeButton.startAnimation(fadeOut);
            listener.onEditModeChanged(false);
        }

        // The colour row fades only when its visibility actually changes, so rebinding with an
        // unchanged setting does not replay the animation.
        if (AppSettings.getInstance(activity).isContactNotificationEnabled()) {
            if (holder.colorLayout.getVisibility() == View.GONE) {
                holder.colorLayout.setVisibility(View.VISIBLE);
                holder.colorLayout.startAnimation(fadeIn);
            }
        } else {
            if (holder.colorLayout.getVisibility() == View.VISIBLE) {
                holder.colorLayout.setVisibility(View.GONE);
                holder.colorLayout.startAnimation(fadeOut);
            }
        }

        holder.nameView.setText(contact.title);
        holder.phoneView.setText(contact.tag);
        holder.bodyBackground.setColor(contact.edgeColor);
        holder.textBackground.setColor(contact.textColor);
        holder.bgBackground.setColor(contact.color);

        // Avatar choice: a thumbnail wins. Otherwise a number without a name shows the default
        // image, and an empty slot or a name without a number shows the add button. A name with a
        // number shows its first letter; for example title "Bo" and tag "123" with no thumbnail
        // display "B".
        if (contact.thumbnail != null) {
            holder.photoButton.setVisibility(View.VISIBLE);
            holder.photoButton.setImageBitmap(contact.thumbnail);
            holder.firstNameView.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(contact.title) || TextUtils.isEmpty(contact.tag)) {
                if (TextUtils.isEmpty(contact.title) && !TextUtils.isEmpty(contact.tag)) {
                    holder.firstNameView.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.GONE);
                    holder.photoButton.setVisibility(View.VISIBLE);
                    holder.photoButton.setImageResource(R.drawable.contact_default);
                } else {
                    holder.photoButton.setVisibility(View.GONE);
                    holder.firstNameView.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.photoButton.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);

                // title is non-empty on this branch, so charAt(0) cannot throw.
                final String firstName = String.valueOf(contact.title.charAt(0));

                if (!TextUtils.isEmpty(firstName)) {
                    holder.firstNameView.setVisibility(View.VISIBLE);
                    holder.firstNameView.setText(firstName);
                } else {
                    holder.firstNameView.setVisibility(View.GONE);
                    holder.photoButton.setImageResource(R.drawable.contact_default);
                }
            }
        }

        // The three colour listeners follow the same steps: repaint the swatch, store the colour
        // on the bound EffectInfo, add it to the recent colours, persist the row, then sync by the
        // slot's number (tag). Each captures this holder and contact, so a pick lands on the slot
        // that opened the picker.
        final ColorPickerDialog.OnColorSelectedListener bodyListener = new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                holder.bodyBackground.setColor(color); // doi mau cho body noti
                contact.edgeColor = color;
                AppSettings.getInstance(activity).addRecentColor(color);
                database.updateContact(contact);
                AppUtils.syncContact(activity, contact.tag);
            }
        };

        // Same steps for the notification background, stored in EffectInfo.color.
        final ColorPickerDialog.OnColorSelectedListener bgListener = new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                holder.bgBackground.setColor(color);
                contact.color = color;
                AppSettings.getInstance(activity).addRecentColor(color);
                database.updateContact(contact);
                AppUtils.syncContact(activity, contact.tag);
            }
        };

        // Same steps for the text colour, stored in EffectInfo.textColor.
        final ColorPickerDialog.OnColorSelectedListener textListener = new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                holder.textBackground.setColor(color);
                contact.textColor = color;
                AppSettings.getInstance(activity).addRecentColor(color);
                database.updateContact(contact);
                AppUtils.syncContact(activity, contact.tag);
            }
        };

        // Rebuilt on every bind and kept in a field that holds only the latest one. Each row's
        // views keep their own instance, tied to that row's position and contact.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colors = AppSettings.getInstance(activity).getRecentColors();

                switch (v.getId()) {

                    case R.id.imv_contact:
                    case R.id.contact_first_name:
                    case R.id.img_contact_add:
                        // Free version limits how many contacts can be assigned
                        Cursor cursor = database.getWritableDatabase()
                                .query("lightingcontact", new String[]{"number"}, "number != \"\"", null, null, null, null);
                        // Counts the lightingcontact rows whose number is non-empty by stepping
                        // through the cursor; an empty result leaves count at 0.
                        int count = 0;
                        if (cursor.moveToFirst()) {
                            do {
                                count++;
                            } while (cursor.moveToNext());
                        }
                        activeCount = count;

                        // Free users are blocked only when at least five numbers are stored and
                        // this slot has no number, so an assigned slot can still be re-picked. For
                        // example, with 5 stored numbers, tapping an empty slot shows the toast
                        // and the premium dialog, while tapping a filled slot continues.
                        if (!AppUtils.isPremium((Context) activity) && activeCount > 4 && TextUtils.isEmpty(contact.tag)) {
                            Toast.makeText(activity, activity.getString(R.string.free_notice_contact), Toast.LENGTH_SHORT)
                                    .show();
                            if (noticeDialog != null) noticeDialog.show();
                            return;
                        }

                        // Without READ_CONTACTS the request is started and the tap ends here;
                        // nothing resumes it after the permission is granted.
                        if (!TedPermissionBase.isGranted(activity, new String[]{Manifest.permission.READ_CONTACTS})) {
                            TedPermission.Builder builder = (TedPermission.Builder) TedPermission.with(activity)
                                    .setDeniedMessage(R.string.enable_contact_permission_toast);
                            builder.listener = permissionListener;
                            builder.permissions = new String[]{Manifest.permission.READ_CONTACTS};
                            builder.check();
                            return;
                        }
                        // The Activity performs the actual selection; the adapter only records the
                        // position.
                        if (listener != null) {
                            listener.onContactSelected(position);
                            selectedPosition = position;
                        }
                        break;
                    case R.id.contact_view_holder:
                        Log.e(tag, "contact_view_holder");
                        bodyColorPicker = new ColorPickerDialog(activity, bodyListener, contact.edgeColor, colors);
                        bodyColorPicker.show();
                        // The buttons are tinted after show() and left alone if either one is
                        // missing.
                        if (bodyColorPicker.getButton(DialogInterface.BUTTON_NEGATIVE) != null && bodyColorPicker.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                            bodyColorPicker.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK); // Set mau cho nut cancel
                            bodyColorPicker.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK); // Set mau cho nut OK
                        }
                        break;

                    case R.id.contact_noti_bg_view:
                        bgColorPicker = new ColorPickerDialog(activity, bgListener, contact.color, colors);
                        bgColorPicker.show();
                        if (bgColorPicker.getButton(DialogInterface.BUTTON_NEGATIVE) != null && bgColorPicker.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                            bgColorPicker.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK); // Set mau cho nut cancel
                            bgColorPicker.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK); // Set mau cho nut OK
                        }
                        break;

                    case R.id.contact_noti_text_view:
                        textColorPicker = new ColorPickerDialog(activity, textListener, contact.textColor, colors);
                        textColorPicker.show();
                        if (textColorPicker.getButton(DialogInterface.BUTTON_NEGATIVE) != null && textColorPicker.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                            textColorPicker.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK); // Set mau cho nut cancel
                            textColorPicker.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK); // Set mau cho nut OK
                        }
                        break;

                    case R.id.img_remove_contact:
                        listener.onEditModeChanged(false);
                        // Clearing empties the thumbnail, tag, title and contactId, so on rebind
                        // the slot falls into the add-button case. The cleared row is then written
                        // back.
                        contact.thumbnail = null;
                        contact.setTag("");
                        contact.title = "";
                        contact.contactId = 0L;
                        database.updateContact(contact); // Update database
                        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
                        sqLiteDatabase.close();

                        // Hides the remove button with a fade before notifyItemChanged redraws the
                        // slot as empty.
                        if (holder.removeButton.getVisibility() == View.VISIBLE) {
                            holder.removeButton.setVisibility(View.GONE);
                            holder.removeButton.startAnimation(fadeOut);
                        }
                        notifyItemChanged(position);
                        break;
                }
            }
        };

        // All seven views share one listener, and the switch on getId decides the action.
        holder.photoButton.setOnClickListener(clickListener);
        holder.addButton.setOnClickListener(clickListener);
        holder.firstNameView.setOnClickListener(clickListener);
        holder.holderView.setOnClickListener(clickListener);
        holder.notiBgView.setOnClickListener(clickListener);
        holder.notiTextView.setOnClickListener(clickListener);
        holder.removeButton.setOnClickListener(clickListener);

        // A long press enters edit mode only for slots with a number. Returning true consumes the
        // press, so it is not also handled as a click that opens the body colour picker.
        holder.holderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(contact.tag)) {
                    listener.onEditModeChanged(true); // change edit mode
                    // fadeIn starts even when the button is already visible.
                    holder.removeButton.startAnimation(fadeIn);
                    if (holder.removeButton.getVisibility() == View.GONE) {
                        holder.removeButton.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 items.
        int count = 0;

        if (contacts != null)
            count = contacts.size();

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position, and one slot's view state never carries into another.
        return position;
    }

    /**
     * Returns null for a negative or too-large position.
     */
    public EffectInfo getItem(int position) {

        EffectInfo result = null;

        if (position < contacts.size() && contacts != null && position >= 0)
            result = contacts.get(position);

        return result;
    }

    /**
     * Queries the photo blob from the Photo subdirectory of the contact URI built by appending the
     * given id to Contacts.CONTENT_URI. It returns null when there is no cursor or no row, when
     * the blob is null, when decoding fails, or when any exception is thrown. The cursor is closed
     * in every case.
     */
    public Bitmap loadContactPhoto(Long photoId) {

        Bitmap result = null;

        final Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, photoId);
        final Uri photoContentUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        Cursor cursor = activity.getContentResolver().query(photoContentUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    byte[] data = cursor.getBlob(0);

                    if (data != null) {
                        result = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    }
                }
            }
        } catch (Exception e) {

            Log.e(tag, "Can not get contact photo: " + e.toString());
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Looks up each view once per holder. The three swatch backgrounds are cast to
     * GradientDrawable, so the layout must give those views shape drawables, and setColor on them
     * recolours the views directly.
     */
    static final class ContactViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView phoneView;
        private ImageButton photoButton;
        private View notiBgView;
        private View notiTextView;
        private View holderView;
        private TextView firstNameView;
        private View colorLayout;

        Button removeButton;
        private ImageButton addButton;
        GradientDrawable bodyBackground;
        GradientDrawable textBackground;
        GradientDrawable bgBackground;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.txt_contact_name);
            this.phoneView = (TextView) itemView.findViewById(R.id.txt_contact_phone);
            this.photoButton = (ImageButton) itemView.findViewById(R.id.imv_contact);
            this.removeButton = (Button) itemView.findViewById(R.id.img_remove_contact);
            this.holderView = itemView.findViewById(R.id.contact_view_holder);
            this.notiTextView = itemView.findViewById(R.id.contact_noti_text_view);
            this.notiBgView = itemView.findViewById(R.id.contact_noti_bg_view);
            this.bodyBackground = (GradientDrawable) holderView.getBackground();
            this.textBackground = (GradientDrawable) notiTextView.getBackground();
            this.bgBackground = (GradientDrawable) notiBgView.getBackground();
            this.addButton = (ImageButton) itemView.findViewById(R.id.img_contact_add);
            this.firstNameView = (TextView) itemView.findViewById(R.id.contact_first_name);
            this.colorLayout = itemView.findViewById(R.id.color_layout);
        }
    }

    /**
     * Implemented by the hosting Activity. onContactSelected receives the tapped slot's position,
     * and onEditModeChanged reports whether the remove buttons are being shown.
     */
    public interface ContactListener {
        void onContactSelected(int position);

        void onEditModeChanged(boolean mode);
    }
}
