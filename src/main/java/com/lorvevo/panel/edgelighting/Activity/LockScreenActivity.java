/*
 * Full-screen clock shown over the lock screen, with the date and time fixed at creation. The
 * activity closes itself after 6 seconds. Any touch replays a scale animation on the clock and
 * unlock text, and a fling, after a 70 ms delay, asks the system to dismiss the keyguard, hides
 * the texts and counts the unlock. Every eighth counted unlock for non-premium users opens
 * SettingActivity with the "show_ads" action; otherwise the activity finishes.
 */
package com.lorvevo.panel.edgelighting.Activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LockScreenActivity extends AppCompatActivity {
    private final String TAG = LockScreenActivity.class.getName();
    private RelativeLayout lockLayout;
    protected SwipeGestureListener gestureListener;
    private TextView dateView, timeView, unlockView;
    private DateFormat timeFormat;
    private ScaleAnimation scaleAnimation;
    private KeyguardManager keyguardManager;
    private LinearLayout timeLayout;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView; sticky immersive mode hides the status and navigation bars
        // and brings them back only briefly on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        lockLayout = findViewById(R.id.lock_screen);
        gestureListener = new SwipeGestureListener(this);
        // Every touch on the root layout goes to SwipeGestureListener, which animates and feeds
        // its GestureDetector.
        lockLayout.setOnTouchListener(gestureListener);

        // Grows from 0 to full size around the view's centre in 700 ms, pulling back first and
        // overshooting at the end.
        scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(700);
        scaleAnimation.setInterpolator(new AnticipateOvershootInterpolator());

        dateView = findViewById(R.id.txt_date);
        timeView = findViewById(R.id.txt_time);
        timeLayout = findViewById(R.id.time_layout);
        unlockView = findViewById(R.id.txt_unlock);
        // Setting a listener makes the layout clickable, so touches that start on it are consumed
        // there instead of reaching lockLayout's touch listener.
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Shows over the lock screen, turns the screen on, and keeps it on while this activity is
        // up. The keyguard stays until a fling dismisses it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Closes the screen after 6000 ms even if nothing was touched; the Handler posts to the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 6000);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");

        // Full weekday name, day number and full month name, formatted in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM");
        String date = dateFormat.format(new Date());

        if (android.text.format.DateFormat.is24HourFormat(this)) timeFormat = new SimpleDateFormat("HH:mm");
        else timeFormat = new SimpleDateFormat("hh:mm");

        // Formatted once, so the shown time does not update while the screen is up.
        String time = timeFormat.format(new Date());

        dateView.setTypeface(tf);
        timeView.setTypeface(tf);
        dateView.setText(date);

        timeView.setText(time);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Acts both as the touch listener on the root layout and as the callback target of its own
     * GestureDetector.
     */
    final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        GestureDetector detector;
        Context context;

        public SwipeGestureListener(Context ctx) {
            GestureDetector gd = new GestureDetector(ctx, this);
            context = ctx;
            detector = gd;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        /**
         * The unlock work is posted 70 ms later; the method returns the base class result, which
         * is false.
         */
        public boolean onFling(MotionEvent mf, MotionEvent me, float vX, float vY) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeLayout.startAnimation(scaleAnimation);
                    unlockView.startAnimation(scaleAnimation);
                    // API 26 and above uses requestDismissKeyguard; older versions fall back to
                    // the FLAG_DISMISS_KEYGUARD window flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (keyguardManager != null) {
                            keyguardManager.requestDismissKeyguard(LockScreenActivity.this, null);
                        }
                    } else {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }

                    if (dateView != null)
                        dateView.setVisibility(View.GONE);
                    if (timeView != null)
                        timeView.setVisibility(View.GONE);
                    if (unlockView != null)
                        unlockView.setVisibility(View.GONE);

                    // Incremented before the check, so the 8th, 16th and later flings trigger it;
                    // for example, a count of 7 becomes 8 and 8 % 8 == 0.
                    AppSettings.getInstance(LockScreenActivity.this).incrementAdCount();
                    // Every eighth unlock opens the settings screen to show an ad
                    if (!AppUtils.isPremium((Context) LockScreenActivity.this) && (AppSettings.getInstance(LockScreenActivity.this).getAdCount() % 8 == 0)) {
                        Intent intent = new Intent(LockScreenActivity.this, SettingActivity.class);
                        intent.setAction("show_ads");
                        // NEW_TASK with CLEAR_TASK replaces the existing task; this branch does
                        // not call finish itself.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else
                        finish();
                }
            }, 70);

            return super.onFling(mf, me, vX, vY);
        }

        public boolean onTouch(View view, MotionEvent event) {
            // Runs on every touch event, including down, move and up, restarting the one shared
            // animation on both views.
            timeLayout.startAnimation(scaleAnimation);
            unlockView.startAnimation(scaleAnimation);
            detector.onTouchEvent(event);
            // Returning true keeps the rest of the gesture coming to this listener, so the
            // detector can recognise flings.
            return true;
        }
    }
}
