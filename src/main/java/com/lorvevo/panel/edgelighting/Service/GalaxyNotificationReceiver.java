/*
 * Handles system broadcasts for the edge lighting feature and routes each one by its action.
 * Battery-low, boot, package-replaced and incoming-call broadcasts become action intents for
 * GalaxyLightingService, sent through AppUtils.sendServiceIntent and gated by
 * AppUtils.hasPermission. Package install and removal broadcasts keep the lightingapp table of
 * AppDatabaseHelper in step with the installed apps that have a launch intent. On Android O and
 * later, GalaxyNotificationService also registers an instance of this class at runtime to receive
 * package broadcasts.
 */
package com.lorvevo.panel.edgelighting.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;
import com.gun0912.tedpermission.TedPermissionBase;

import java.util.Random;

public class GalaxyNotificationReceiver extends BroadcastReceiver {
	private final String tag = getClass().getSimpleName();
	/**
	 * Each package broadcast assigns a fresh helper here; the other actions leave it untouched.
	 */
	private AppDatabaseHelper db;

	@Override
	public void onReceive(final Context context, Intent intent) {
		switch (intent.getAction()) {
			case Intent.ACTION_BATTERY_LOW:
				if (AppUtils.hasPermission(context, false)) {
					Intent lightingService = new Intent(context, GalaxyLightingService.class);
					lightingService.setAction("action_baterry_low");
					AppUtils.sendServiceIntent(context, lightingService);
				}
				break;
			case Intent.ACTION_BOOT_COMPLETED:
			case Intent.ACTION_MY_PACKAGE_REPLACED:
				if (AppUtils.hasPermission(context, false)) {
					Intent lightingService = new Intent(context, GalaxyLightingService.class);
					// Boot and package-replaced broadcasts both reach the service under the boot
					// action, so the service cannot tell them apart.
					lightingService.setAction(Intent.ACTION_BOOT_COMPLETED);
					AppUtils.sendServiceIntent(context, lightingService);
				}
				break;
			case "android.intent.action.PHONE_STATE":
				// Runs only when the service and edge lighting are both enabled and the isGranted check
				// on READ_PHONE_STATE passes; otherwise the broadcast is ignored.
				if (AppUtils.hasPermission(context, false) && AppSettings.getInstance(context).isEdgeLightingEnabled() && TedPermissionBase.isGranted(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
					// One intent is built per broadcast and captured by the listener below, which
					// adds the call extras before sending it.
					final Intent lightingService = new Intent(context, GalaxyLightingService.class);
					lightingService.setAction("action_in_comming_call");
					final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					telephonyManager.listen(new PhoneStateListener() {
						@Override
						public void onCallStateChanged(int state, String incomingNumber) {
							super.onCallStateChanged(state, incomingNumber);
							// Each broadcast's listener sends the call state it is first told and
							// then stops listening, so listeners do not pile up across broadcasts.
							if (state == TelephonyManager.CALL_STATE_RINGING) {
								lightingService.putExtra("incoming_number", incomingNumber);
								lightingService.putExtra("action_in_comming_call", true);
							} else {
								lightingService.putExtra("action_in_comming_call", false);
							}
							AppUtils.sendServiceIntent(context, lightingService);
							telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
						}
					}, PhoneStateListener.LISTEN_CALL_STATE);
				}
				break;
			case "android.intent.action.PACKAGE_REMOVED":
				db = new AppDatabaseHelper(context);
				// A package broadcast's data is a package: URI, so the scheme-specific part is the
				// bare package name; for example, package:com.example.app gives com.example.app.
				String pkg = intent.getData().getEncodedSchemeSpecificPart();
				final AppItem app = db.findAppByPackage(pkg);
				// The app's own package is never deleted here, and a removed package with no
				// stored row changes nothing; the row is deleted by the id returned from the
				// lookup.
				if (!pkg.equalsIgnoreCase(context.getPackageName()) && app != null) {
					SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
					sqLiteDatabase.delete("lightingapp", "id = ?", new String[]{String.valueOf(app.id)});
					sqLiteDatabase.close();
					db.getWritableDatabase().close();
				}
				break;
			case "android.intent.action.PACKAGE_ADDED":
				db = new AppDatabaseHelper(context);
				// pkg reuses the variable declared in the removal case, because all cases of a
				// switch share one scope.
				pkg = intent.getData().getEncodedSchemeSpecificPart();
				final AppItem installedApp = db.findAppByPackage(pkg);
				// A package that already has a row keeps it unchanged, so a reinstall or update
				// keeps its stored colors and active value.
				if (installedApp == null) {
					// Only launchable apps are added to the lighting list
					final Intent i = context.getPackageManager() .getLaunchIntentForPackage(pkg);
					if (i != null) {
						try {
							final ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);

							AppItem newApp = new AppItem();
							Random rnd = new Random();
							// nextInt(256) yields 0 to 255, so every channel is valid and the
							// color is fully opaque, for example argb(255, 12, 200, 7).
							newApp.edgeColor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
							newApp.textColor = Color.BLACK;
							newApp.packageName = info.packageName;
							newApp.setIcon(AppUtils.drawableToBitmap(info.loadIcon(context.getPackageManager())));
							newApp.name = info.loadLabel(context.getPackageManager()).toString();
							// New rows start at active 0. The listener service lights only rows
							// whose active is exactly 1, so new apps stay dark until that value
							// changes.
							newApp.active = 0;
							db.saveApp(newApp);
							db.getWritableDatabase().close();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				break;
		}
	}
}
