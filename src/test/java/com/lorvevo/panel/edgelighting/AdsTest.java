/*
 * Robolectric tests pin the ad-library behaviour the app relies on. An InterstitialAd needs its ad
 * unit id before loading or showing, takes it only once, and keeps every listener set on it. A
 * VideoController stores its callback without calling it, and VideoOptions copies its flags when
 * it is built.
 */
package com.lorvevo.panel.edgelighting;

import static org.junit.Assert.*;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.internal.ads.aor;
import com.google.android.gms.internal.ads.are;
import com.google.android.gms.internal.ads.zznf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void interstitialNeedsOneAdUnitIdAndAttachesListeners() {
        InterstitialAd ad = new InterstitialAd(TestSupport.context());
        AdRequest request = new AdRequest.Builder().addTestDevice("dev").build();
        // Both show and loadAd throw until an ad unit id is set.
        assertThrows(IllegalStateException.class, ad::show);
        assertThrows(IllegalStateException.class, () -> ad.loadAd(request));
        AdListener early = new AdListener() {
        };
        ad.setAdListener(early);
        ad.setImmersiveMode(true);
        ad.setAdUnitId("unit");
        // The id can be set only once.
        assertThrows(IllegalStateException.class, () -> ad.setAdUnitId("other"));
        ad.loadAd(request);
        // A listener set before the load is kept, wrapped in an aor, as the first entry.
        assertSame(early, ((aor) ad.a.e.listeners.get(0)).a);
        assertTrue(ad.a.e.immersive);
        // Directly after loadAd, ad.a.a() is still false.
        assertFalse(ad.a.a());
        AdListener late = new AdListener() {
        };
        ad.setAdListener(late);
        // A second setAdListener adds a second entry rather than replacing the first.
        assertSame(late, ((aor) ad.a.e.listeners.get(1)).a);
        // Once an id is set, show does not throw, even while ad.a.a() is false.
        ad.show();
        // The built request holds one entry besides the test device dev.
        assertTrue(request.a.h.contains("dev") && request.a.h.size() == 2);
    }

    @Test
    public void videoControllerAndOptions() {
        VideoController controller = new VideoController();
        List<Object> calls = new ArrayList<>();
        // are takes one argument, so calls::add records anything passed to it.
        are video = calls::add;
        controller.a(video);
        assertSame(video, controller.a());
        // Storing the callback does not call it.
        assertTrue(calls.isEmpty());
        controller.a(null);
        assertNull(controller.a());
        zznf flags = new zznf();
        flags.a = true;
        flags.c = true;
        VideoOptions options = new VideoOptions(flags);
        // Changing flags after construction leaves options unchanged, so the flags are copied; c
        // was set and b was not.
        flags.a = false;
        assertTrue(options.a && !options.b && options.c);
    }
}
