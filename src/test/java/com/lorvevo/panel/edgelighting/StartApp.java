/*
 * Drives the launch flow under Robolectric with native drawing: the splash activity is built from
 * a launcher intent and the paused main looper is stepped until the splash starts another
 * activity. The intent it started is then used to build SettingActivity, and each ViewPager page
 * is captured in turn. screen() does the shared idle, draw and write work. It needs a laid-out
 * decor view, because a bitmap of zero width or height cannot be created; that is why it runs only
 * after setup().
 */
package com.lorvevo.panel.edgelighting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.LoadingActivity;
import com.lorvevo.panel.edgelighting.Activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: opens the app as a launcher tap would, lets the splash open the settings
 * screen, and writes a PNG of each screen shown (splash, three tabs) to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // With the choreographer paused, frame callbacks run only as the looper's fake clock is
        // advanced, so the idleFor calls below decide when frames and animations happen.
        ShadowChoreographer.setPaused(true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        screen(splash, "splash");
        Intent next = null;
        // At most 1000 rounds of 50 ms fake time each, so 50 simulated seconds; the 10 ms real
        // sleep gives work on other threads real time to post back to the main looper.
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // If no activity was started within those rounds, next is still null and the test stops
        // here with a NullPointerException.
        System.out.println("Splash opened " + next.getComponent().getClassName());
        // Building from the captured intent gives the settings screen whatever extras the splash
        // put on it.
        Activity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        ViewPager pager = settings.findViewById(R.id.view_pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            // Passing false switches pages without a smooth scroll, so the page is current before
            // screen() idles and draws; tab 0 is written as "tab1".
            pager.setCurrentItem(tab, false);
            screen(settings, "tab" + (tab + 1));
        }
    }

    /**
     * Idles 100 ms of fake time so pending layout and frames run, then draws the whole decor view.
     * The path is relative to the working directory, and a repeated name overwrites the earlier
     * file.
     */
    private static void screen(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
