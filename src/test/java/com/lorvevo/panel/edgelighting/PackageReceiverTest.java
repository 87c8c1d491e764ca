/*
 * Feeds package broadcasts straight to GalaxyNotificationReceiver.onReceive and checks the rows
 * AppDatabaseHelper holds afterwards. install registers a package with Robolectric's
 * ShadowPackageManager, optionally with a launcher activity, and send builds the intent with a
 * package: data URI. The tests show that an added launchable app is stored once with defaults and
 * that a non-launchable one is skipped. They also show that re-adding keeps the existing row and
 * that removal deletes any row except the app's own.
 */
package com.lorvevo.panel.edgelighting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;

import com.lorvevo.panel.edgelighting.Service.GalaxyNotificationReceiver;
import com.lorvevo.panel.edgelighting.model.AppItem;
import com.lorvevo.panel.edgelighting.storage.AppDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {
    AppDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = new AppDatabaseHelper(TestSupport.context());
    }

    /** Installs a package; a launchable one gets a MAIN/LAUNCHER activity. */
    static void install(String pkg, String label, boolean launchable) {
        ShadowPackageManager pm = shadowOf(TestSupport.context().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label set here is the value the first test expects back as the stored name.
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        if (launchable) {
            // The activity is named pkg + ".Main", and its filter needs both ACTION_MAIN and
            // CATEGORY_LAUNCHER to count as launchable.
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    static void send(String action, String pkg) {
        // Builds a fresh receiver for each call and invokes onReceive directly, so its work is
        // done when send returns.
        new GalaxyNotificationReceiver().onReceive(TestSupport.context(), new Intent(action, Uri.parse("package:" + pkg)));
    }

    @Test
    public void packageAddedStoresOnlyNewLaunchableApps() {
        install("com.example.mail", "Mail", true);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.mail");
        AppItem mail = db.findAppByPackage("com.example.mail");
        assertEquals("Mail", mail.name);
        // A new row starts inactive, with black text and a fully opaque edge colour (alpha 255).
        assertEquals(0, mail.active);
        assertEquals(Color.BLACK, mail.textColor);
        assertEquals(255, Color.alpha(mail.edgeColor));
        assertNotNull(mail.icon);
        install("com.example.lib", "Lib", false);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.lib");
        assertNull(db.findAppByPackage("com.example.lib"));
        // Marking the row active and then sending ACTION_PACKAGE_ADDED again checks that the
        // broadcast neither duplicates the row nor resets active to 0.
        mail.active = 1;
        db.updateApp(mail);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.mail");
        assertEquals(1, db.getAllApps().size());
        assertEquals(1, db.findAppByPackage("com.example.mail").active);
    }

    @Test
    public void packageRemovedDeletesRowButNotOwnApp() {
        String own = TestSupport.context().getPackageName();
        // Both rows are saved directly, so the test checks removal without relying on the add
        // path.
        db.saveApp(new AppItem(0, "Own", own, null, 1, 2, 1));
        db.saveApp(new AppItem(0, "Mail", "com.example.mail", null, 1, 2, 1));
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail");
        // Removing the app's own package must leave its row in place.
        send(Intent.ACTION_PACKAGE_REMOVED, own);
        assertNull(db.findAppByPackage("com.example.mail"));
        assertNotNull(db.findAppByPackage(own));
    }
}
