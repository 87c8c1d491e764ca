/*
 * Wraps an arq holder that keeps listeners, the ad unit ID and the immersive flag until the first
 * loadAd, which builds the aqb manager and replays each stored setting onto it. The setters shown
 * here store their value on arq and, once the manager exists, also forward it at once, so setting
 * them before or after the first load reaches the manager either way. setAdUnitId may run only
 * once and is read only when loadAd builds the manager. show calls the manager that loadAd built.
 * RemoteExceptions are logged, not rethrown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.aoo;
import com.google.android.gms.internal.ads.aop;
import com.google.android.gms.internal.ads.aor;
import com.google.android.gms.internal.ads.aou;
import com.google.android.gms.internal.ads.aox;
import com.google.android.gms.internal.ads.aoz;
import com.google.android.gms.internal.ads.apb;
import com.google.android.gms.internal.ads.apf;
import com.google.android.gms.internal.ads.apk;
import com.google.android.gms.internal.ads.aqb;
import com.google.android.gms.internal.ads.arm;
import com.google.android.gms.internal.ads.arq;
import com.google.android.gms.internal.ads.ato;
import com.google.android.gms.internal.ads.bdf;
import com.google.android.gms.internal.ads.hk;
import com.google.android.gms.internal.ads.nf;
import com.google.android.gms.internal.ads.zzjo;

public final class InterstitialAd {
    public final arq a;

    public InterstitialAd(Context context) {
        this.a = new arq(context);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    public final void loadAd(AdRequest adRequest) {
        arq impl = this.a;
        arm request = adRequest.a;
        try {
            // Create and configure the ad manager on the first load
            if (impl.e == null) {
                if (impl.f == null) {
                    // Reached only when setAdUnitId was never called; impl.a receives the name of
                    // the calling method.
                    impl.a("loadAd");
                }
                // The l flag chooses zzjo.b() over a default zzjo as the parcel passed into apf.
                zzjo parcel = impl.l ? zzjo.b() : new zzjo();
                apb factory = apk.b();
                Context context = impl.b;
                String adUnitId = impl.f;
                bdf handler = impl.a;
                // The result of a(context, false) is cast to aqb and kept in e, so later loads
                // skip this whole block and reuse the same manager.
                impl.e = (aqb) new apf(factory, context, parcel, adUnitId, handler).a(context, false);
                // Replays each listener or setting stored before the manager existed; each null
                // check skips the ones never set.
                if (impl.c != null) {
                    impl.e.a(new aor(impl.c));
                }
                if (impl.d != null) {
                    impl.e.a(new aop(impl.d));
                }
                if (impl.g != null) {
                    impl.e.a(new aou(impl.g));
                }
                if (impl.h != null) {
                    impl.e.a(new aoz(impl.h));
                }
                if (impl.i != null) {
                    impl.e.a(new ato(impl.i));
                }
                if (impl.j != null) {
                    impl.e.a(impl.j.a);
                }
                if (impl.k != null) {
                    impl.e.a(new hk(impl.k));
                }
                // The immersive flag is always pushed, even when false, just as setImmersiveMode
                // forwards it.
                impl.e.c(impl.m);
            }
            // Only when the manager's b accepts the request converted by aox.a is request.h copied
            // onto the bdf handler's field a.
            if (impl.e.b(aox.a(impl.b, request))) {
                impl.a.a = request.h;
            }
        } catch (RemoteException e) {
            nf.b("#008 Must be called on the main UI thread.", e);
        }
    }

    public final void setAdListener(AdListener adListener) {
        arq impl = this.a;
        try {
            // Stored before forwarding, so a later first loadAd replays it even when no manager
            // exists yet.
            impl.c = adListener;
            if (impl.e != null) {
                impl.e.a(new aor(adListener));
            }
        } catch (RemoteException e) {
            nf.b("#008 Must be called on the main UI thread.", e);
        }
        // A listener that is also an aoo is kept a second time in slot d and wrapped in aop,
        // matching the d branch in loadAd.
        if (adListener instanceof aoo) {
            arq listenerImpl = this.a;
            aoo extraListener = (aoo) adListener;
            try {
                listenerImpl.d = extraListener;
                if (listenerImpl.e != null) {
                    listenerImpl.e.a(new aop(extraListener));
                }
            } catch (RemoteException e) {
                nf.b("#008 Must be called on the main UI thread.", e);
            }
        }
    }

    public final void setImmersiveMode(boolean immersiveModeEnabled) {
        arq impl = this.a;
        try {
            impl.m = immersiveModeEnabled;
            if (impl.e != null) {
                impl.e.c(immersiveModeEnabled);
            }
        } catch (RemoteException e) {
            nf.b("#008 Must be called on the main UI thread.", e);
        }
    }

    public final void setAdUnitId(String adUnitId) {
        arq impl = this.a;
        // A second call throws even with the same ID, because the manager built in loadAd keeps
        // the ID it was given.
        if (impl.f != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        impl.f = adUnitId;
    }

    public final void show() {
        arq impl = this.a;
        try {
            // impl.a receives "show" before H is called on the manager from loadAd.
            impl.a("show");
            impl.e.H();
        } catch (RemoteException e) {
            nf.b("#008 Must be called on the main UI thread.", e);
        }
    }
}
