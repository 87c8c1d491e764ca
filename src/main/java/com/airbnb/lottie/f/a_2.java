/*
 * Holds one keyframe: a start and end value, an optional interpolator, and the frame range they
 * span, turned lazily into a 0–1 progress range of the owning composition. a() and b() compute the
 * bounds once and cache them in i and j, and a(float) uses both to test whether a progress value
 * falls inside.
 */
package com.airbnb.lottie.f;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class a_2<T> {
    private float i;
    private float j;
    public PointF g;
    public PointF h;
    private final LottieComposition a;
    public final T b;
    public final T c;
    public final Interpolator d;
    public final float e;
    public Float f_3;

    public a_2(LottieComposition composition, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.i = Float.MIN_VALUE;
        this.j = Float.MIN_VALUE;
        this.g = null;
        this.h = null;
        this.a = composition;
        this.b = startValue;
        this.c = endValue;
        this.d = interpolator;
        this.e = startFrame;
        this.f_3 = endFrame;
    }

    /**
     * Constant-value keyframe: with no composition, a() returns 0 and b() returns 1, so it covers
     * progress from 0 up to but not including 1.
     */
    public a_2(T value) {
        this.i = Float.MIN_VALUE;
        this.j = Float.MIN_VALUE;
        this.g = null;
        this.h = null;
        this.a = null;
        this.b = value;
        this.c = value;
        this.d = null;
        this.e = Float.MIN_VALUE;
        this.f_3 = Float.MAX_VALUE;
    }

    public final float a() {
        if (this.a == null) {
            return 0.0F;
        } else {
            // Float.MIN_VALUE marks a value that has not been computed yet
            if (this.i == Float.MIN_VALUE) {
                // Example: composition start frame 0, duration 60 frames and start frame 30 give
                // 30 / 60 = 0.5.
                this.i = (this.e - this.a.getStartFrame()) / this.a.getDurationFrames();
            }

            return this.i;
        }
    }

    public final float b() {
        if (this.a == null) {
            return 1.0F;
        } else {
            if (this.j == Float.MIN_VALUE) {
                // A null end frame stretches the keyframe to the end of the composition, progress
                // 1.
                if (this.f_3 == null) {
                    this.j = 1.0F;
                } else {
                    // Continuing the example, end frame 45 gives 0.5 + 15 / 60 = 0.75, so a(float)
                    // accepts 0.5 ≤ p < 0.75.
                    this.j = this.a() + (this.f_3 - this.e) / this.a.getDurationFrames();
                }
            }

            return this.j;
        }
    }

    public final boolean c() {
        return this.d == null;
    }

    public final boolean a(float progress) {
        return progress >= this.a() && progress < this.b();
    }

    public String toString() {
        return "Keyframe{startValue=" + this.b + ", endValue=" + this.c + ", startFrame=" + this.e + ", endFrame=" + this.f_3 + ", interpolator=" + this.d + '}';
    }
}
