package com.airbnb.lottie.f;

public final class c<T> {
    public com.airbnb.lottie.a.b.a_2<?, ?> a;
    private final b_2<T> c = new b_2();
    protected T b = null;

    public c() {
    }

    public c(T value) {
        this.b = value;
    }

    /**
     * Copies the arguments into the one reused c instance, overwritten on every call, and returns
     * b whatever they are.
     */
    public final T a(float startFrame, float endFrame, T startValue, T endValue, float linearProgress, float interpolatedProgress, float overallProgress) {
        b_2 info = this.c;
        info.a = startFrame;
        info.b = endFrame;
        info.c = startValue;
        info.d = endValue;
        info.e = linearProgress;
        info.f = interpolatedProgress;
        info.g = overallProgress;
        return this.b;
    }
}
