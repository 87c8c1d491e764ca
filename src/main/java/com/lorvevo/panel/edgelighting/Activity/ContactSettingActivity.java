/*
 * Shows the contact lighting slots stored by ContactDatabaseHelper and lets the user assign a
 * phone contact to a slot. ContactLoadTask reads the rows off the main thread, seeds 30
 * random-coloured slots if none exist, then builds contactAdapter and reveals the list when the
 * loading animation ends. A switch stores whether contact notifications are enabled. Picking a
 * slot opens the system phone picker, and onActivityResult writes the chosen contact into the
 * adapter's selected slot and persists it. contactAdapter is null until the load task finishes,
 * and the switch row stays hidden until then.
 */
package com.lorvevo.panel.edgelighting.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.adapter.ContactAdapter;
import com.lorvevo.panel.edgelighting.model.EffectInfo;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.storage.ContactDatabaseHelper;
import com.lorvevo.panel.edgelighting.util.AppUtils;
import com.gun0912.tedpermission.TedPermissionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContactSettingActivity
        extends AppCompatActivity
        implements ContactAdapter.ContactListener {

    private String TAG = ContactSettingActivity.class.getName();
    /**
     * Read from on the background thread by the load task and written to from the main thread when
     * slots are seeded.
     */
    private ContactDatabaseHelper contactDb;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
     */
    private List<EffectInfo> dbContacts;
    RecyclerView contactView;
    LottieAnimationView loadingView;
    ContactAdapter contactAdapter;
    private boolean enabled;
    private SwitchCompat enableSwitch;
    View enableItem;

    /**
     * The same list instance is handed to the adapter, so refilling it and calling
     * notifyDataSetChanged updates the rows.
     */
    private List<EffectInfo> contacts = new ArrayList<>();

    /**
     * Set only by the row click, so the switch listener also saves changes made through setChecked
     * in code; it is never reset in this class.
     */
    private boolean userToggled = false;
    /**
     * Mirrors the adapter's edit state through onEditModeChanged and decides what the back button
     * does.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setContentView(R.layout.activity_contact_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lighting_contact);
        contactDb = new ContactDatabaseHelper(this);

        contactView = findViewById(R.id.contact_list);
        contactView.setNestedScrollingEnabled(false);
        contactView.setLayoutManager(new LinearLayoutManager(this));
        contactView.setItemAnimator(new DefaultItemAnimator());
        contactView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));

        loadingView = findViewById(R.id.loading_view_app);

        // The switch is set here, before its listener is attached below, so this initial state is
        // neither refreshed nor saved.
        enabled = AppSettings.getInstance(this).isContactNotificationEnabled();
        enableSwitch = findViewById(R.id.switch_enable_contact_notification_popup);
        enableSwitch.setChecked(enabled);

        enableItem = findViewById(R.id.enable_contact_notification_popup_item);
        enableItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userToggled = true;
                // Clicking the whole row flips the switch to the opposite of the last saved state.
                enableSwitch.setChecked(!enabled);
            }
        });
        enableSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Runs on every change after onCreate, including changes that are not
                        // saved.
                        AppUtils.refreshState(getApplicationContext());
                        // isPressed covers a direct tap on the switch, and userToggled covers the
                        // row click; other changes are not saved.
                        if (compoundButton.isPressed() || userToggled) {
                            enabled = b;
                            AppSettings settings = AppSettings.getInstance(getApplicationContext());
                            settings.editor.putBoolean("key_enable_contact_notification", b);
                            settings.editor.apply();
                            // Rebinds the rows so they reflect the new enabled state.
                            contactAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // Started last, after the views exist, because onPreExecute hides them and onPostExecute
        // needs contactView.
        ContactLoadTask contactLoadTask = new ContactLoadTask();
        contactLoadTask.execute();
    }


    @Override
    public void onBackPressed() {
        // While editing, the first back press only tells the adapter to leave edit mode. editMode
        // itself is cleared only when the adapter calls onEditModeChanged.
        if (editMode) {
            contactAdapter.exitEditMode = true;
            contactAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it gets the same edit-mode handling and exit
        // transition.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onContactSelected(int id) {
        try {
            // Picking from phone data rows means the returned URI has the contact_id, display_name
            // and data1 columns read in onActivityResult.
            Intent pickContacts = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            pickContacts.putExtra("stt", id);
            // Request code 999 must match the check in onActivityResult.
            startActivityForResult(pickContacts, 999);
        } catch (ActivityNotFoundException e) {
            // With no picker app installed the selection is only logged.
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Acts only on a successful 999 result, once the adapter exists and isGranted accepts the
     * READ_CONTACTS permission name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            if (resultCode == RESULT_OK)
                if (contactAdapter != null) {
                    ContactAdapter adapter = contactAdapter;
                    if (TedPermissionBase.isGranted(adapter.activity, new String[]{"android.permission.READ_CONTACTS"})) {
                        Uri uri = data.getData();
                        try {
                            // If the selected position is out of range, it falls back to index 29,
                            // which is the last slot when the list holds the 30 seeded entries.
                            adapter.selectedContact = adapter.getItem(adapter.selectedPosition);
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            adapter.selectedContact = adapter.getItem(29);
                        }
                        adapter.contactName = "";
                        adapter.contactNumber = "";
                        // Reset first so that a failed or empty query leaves contactId at 0, which
                        // stops the save below.
                        adapter.contactId = 0L;
                        try {
                            Cursor cursor = adapter.activity.getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                // contact_id is read with getColumnIndexOrThrow, while name and
                                // number use getColumnIndex.
                                adapter.contactId = cursor.getLong(cursor.getColumnIndexOrThrow("contact_id"));
                                adapter.contactName = cursor.getString(cursor.getColumnIndex("display_name"));
                                adapter.contactNumber = cursor.getString(cursor.getColumnIndex("data1"));
                                // A contact already assigned to another slot is rejected. The
                                // cursor is closed here because the later close is skipped by the
                                // return.
                                if (adapter.containsContact(adapter.contactId)) {
                                    cursor.close();
                                    Toast.makeText(adapter.activity, adapter.activity.getString(R.string.duplicated_contact), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The slot is changed only after the duplicate check passes.
                                adapter.selectedContact.title = adapter.contactName;
                                adapter.selectedContact.contactId = adapter.contactId;
                                adapter.selectedContact.setTag(adapter.contactNumber);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (IllegalStateException ex) {
                            // An IllegalStateException from the cursor is only logged, and
                            // contactId may stay 0.
                            Log.e(adapter.tag, "IllegalStateException " + ex.toString());
                        }
                        // Nothing is saved or registered when no row was read.
                        if (adapter.contactId == 0L) return;
                        // Loads the contact's photo and stores it as the slot icon, saves the slot
                        // through updateContact, syncs the number, then redraws.
                        adapter.photo = adapter.loadContactPhoto(adapter.contactId);
                        adapter.selectedContact.thumbnail = AppUtils.toIconBitmap(adapter.photo);
                        adapter.database.updateContact(adapter.selectedContact);
                        AppUtils.syncContact(adapter.activity, adapter.contactNumber);
                        adapter.notifyDataSetChanged();
                    }
                }
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs off the main thread, and the pre and post hooks run on
     * it.
     */
    final class ContactLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {

            dbContacts = contactDb.getAllContacts();

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                // A repeat count of 1 plays the loading animation twice before its end listener
                // fires.
                loadingView.setRepeatCount(1);
            }
            if (enableItem != null)
                enableItem.setVisibility(View.GONE);
            if (contactView != null)
                contactView.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {

            if (contacts != null) {
                // Refills the existing list instead of replacing it, so the adapter keeps the same
                // instance.
                contacts.clear();
                contacts.addAll(dbContacts);
            }

            // Seed 30 empty contact slots with random edge colors when nothing is stored yet
            if (contacts != null && contacts.size() == 0) {
                // counter runs from 1 to 30, which gives the seeded slots indexes 1 to 30.
                int counter = 1;
                int edgeColor, alpha;

                Random rand = new Random();

                while (counter <= 30) {

                    alpha = 255;
                    // An opaque random colour. For example, argb(255, 10, 20, 30) = 0xFF0A141E.
                    edgeColor = Color.argb(alpha, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));

                    EffectInfo effect = new EffectInfo();
                    effect.index = counter;
                    effect.textColor = Color.BLACK;
                    // Every seeded slot gets the same background colour and black text; only the
                    // edge colour is random.
                    effect.color = Color.parseColor("#4db6ac");
                    effect.title = null;
                    effect.setTag(null);
                    effect.edgeColor = edgeColor;
                    // A writable database is opened and closed for each slot, so seeding does 30
                    // open, insert and close cycles on the main thread.
                    SQLiteDatabase db = contactDb.getWritableDatabase();

                    ContentValues values = new ContentValues();
                    values.put("name", effect.title);
                    values.put("number", effect.tag);
                    values.put("bgcolor", effect.color);
                    values.put("textcolor", effect.textColor);
                    values.put("edgecolor", effect.edgeColor);
                    values.put("icon", AppUtils.bitmapToBytes(effect.thumbnail));
                    values.put("contactid", effect.contactId);

                    // Seeded rows have a null name and number. The in-memory index comes from
                    // counter, not from the row id that insert returns.
                    db.insert("lightingcontact", null, values);
                    db.close();
                    ContactSettingActivity.this.contacts.add(effect);
                    counter++;
                }
            }

            // The only place contactAdapter is created; the switch listener and onActivityResult
            // rely on it being set.
            contactAdapter = new ContactAdapter(ContactSettingActivity.this, contacts);
            contactView.setAdapter(contactAdapter);

            // The list and the switch row appear only when the loading animation finishes.
            loadingView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingView.setVisibility(View.GONE);
                    contactView.setVisibility(View.VISIBLE);
                    enableItem.setVisibility(View.VISIBLE);

                    contactAdapter.notifyDataSetChanged();
                    super.onAnimationEnd(animation);
                }
            });
        }
    }
}
