/*
 * Checks two short-named types from the Lottie package against a composition parsed synchronously
 * from minimal JSON (frame rate 30, ip 10, op 50.01, no layers), asserting the values their
 * methods return.
 */
package com.lorvevo.panel.edgelighting;

import static org.junit.Assert.*;

import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.f.a_2;
import com.airbnb.lottie.f.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LottieKeyframeTest {

    @Test
    public void keyframeProgressOverComposition() {
        LottieComposition comp = LottieCompositionFactory.fromJsonStringSync(
                "{\"v\":\"5.0.0\",\"fr\":30,\"ip\":10,\"op\":50.01,\"w\":10,\"h\":10,\"layers\":[]}", null).getValue();
        // The expected 0.5 and 1 place frames 30 and 50 on the composition's span from frame 10 to
        // 50: (30 − 10) / 40 = 0.5 and (50 − 10) / 40 = 1.
        a_2<Float> k = new a_2<>(comp, 0f, 1f, new LinearInterpolator(), 30f, 50f);
        assertEquals(0.5f, k.a(), 1e-4f);
        assertEquals(1f, k.b(), 1e-4f);
        assertTrue(k.a(k.a()));
        assertFalse(k.a(k.b()));
        assertFalse(k.a(0.49f));
        assertFalse(k.c());
        // With a null interpolator and a null last argument, b() is still expected to be exactly
        // 1.
        assertEquals(1f, new a_2<>(comp, 0f, 1f, null, 30f, null).b(), 0f);
        // The single-value constructor is expected to span 0 to 1 exactly.
        a_2<Integer> fixed = new a_2<>(5);
        assertEquals(0f, fixed.a(), 0f);
        assertEquals(1f, fixed.b(), 0f);
        assertTrue(fixed.a(0f) && fixed.c());
    }

    @Test
    public void valueCallbackReturnsItsValue() {
        // Built with "v", a returns it whatever the seven arguments are; built empty, it returns
        // null.
        assertEquals("v", new c<>("v").a(1, 2, "x", "y", 0.1f, 0.2f, 0.3f));
        assertNull(new c<String>().a(0, 0, "x", "y", 0, 0, 0));
    }
}
