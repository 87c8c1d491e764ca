/*
 * Static UI helpers: a centered long toast, a shake animation loaded from the shake resource, and
 * screen-on and lock-screen checks through system services.
 */
package com.lorvevo.panel.edgelighting.animation;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.argonaut.edgelighting.R;

public final class UiUtils {
    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // getView can return null, as it does for text toasts on newer Android, so centering is
        // skipped and the toast still shows.
        TextView textView = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        if (textView != null) {
            textView.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    public static void shakeView(Context context, View v) {
        // Loads a fresh Animation from the resource on each call and starts it on v at once.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
        v.startAnimation(animation);
    }


    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    public static boolean isLockScreen(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, i.e. while the lock screen is up.
        return km.inKeyguardRestrictedInputMode();
    }
}
