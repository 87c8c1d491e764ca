/*
 * Returns a fixed value b while recording each call's frame and progress data in one reused
 * LottieFrameInfo.
 */
package com.airbnb.lottie.f;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public final class c<T> {
    public BaseKeyframeAnimation<?, ?> a;
    private final LottieFrameInfo<T> c = new LottieFrameInfo<>();
    protected T b = null;

    public c() {
    }

    public c(T value) {
        this.b = value;
    }

    /**
     * The shared frame info is overwritten on every call, so it only reflects the latest call.
     */
    public final T a(float startFrame, float endFrame, T startValue, T endValue, float linearProgress, float interpolatedProgress, float overallProgress) {
        this.c.set(startFrame, endFrame, startValue, endValue, linearProgress, interpolatedProgress, overallProgress);
        return this.b;
    }
}
