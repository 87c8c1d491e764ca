/*
 * Holds an are video controller and a VideoLifecycleCallbacks value under one lock, so the setter
 * a(are) and the getter a() see consistent values across threads. When a controller is set while
 * callbacks are already stored, the callbacks are wrapped in asa and handed to the new controller.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.are;
import com.google.android.gms.internal.ads.asa;
import com.google.android.gms.internal.ads.dr;
import com.google.android.gms.internal.ads.nf;

import javax.annotation.concurrent.GuardedBy;

@dr
public final class VideoController {
    @GuardedBy("mLock")
    private VideoLifecycleCallbacks c;
    @GuardedBy("mLock")
    private are b;
    private final Object mLock = new Object();

    public static final class VideoLifecycleCallbacks {
    }

    public final void a(are controller) {
        synchronized (this.mLock) {
            this.b = controller;
            // Callbacks stored earlier are sent again to the new controller; entering mLock a
            // second time is allowed because Java monitors are reentrant.
            if (this.c != null) {
                VideoLifecycleCallbacks videoLifecycleCallbacks = this.c;
                Preconditions.checkNotNull(videoLifecycleCallbacks, "VideoLifecycleCallbacks may not be null.");
                synchronized (this.mLock) {
                    this.c = videoLifecycleCallbacks;
                    if (this.b != null) {
                        try {
                            this.b.a(new asa(videoLifecycleCallbacks));
                        } catch (RemoteException e) {
                            // The failure is logged, and b stays set to the new controller.
                            nf.a("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                        }
                    }
                }
            }
        }
    }

    public final are a() {
        are controller;
        synchronized (this.mLock) {
            controller = this.b;
        }
        return controller;
    }
}
