/*
 * Shrinks a view's width from startWidth toward endWidth, setting the layout param width on each
 * frame and requesting layout, and never sets a width below endWidth.
 */
package com.lorvevo.panel.edgelighting.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ShrinkWidthAnimation extends Animation {
    private int endWidth;
    private String tag = ShrinkWidthAnimation.class.getName();
    private View view;
    private int startWidth;

    /**
     * Unlike ResizeWidthAnimation, the start width comes before the end width here.
     */
    public ShrinkWidthAnimation(View view, int startWidth, int endWidth) {
        this.view = view;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        float mFrom = startWidth;
        float mTo = endWidth;
        // E.g. 300 to 100 at time 0.25 gives 300 - 200 * 0.25 = 250.
        int width = (int) (mFrom - (mFrom - mTo) * interpolatedTime);
        // The clamp keeps the width at or above endWidth; if endWidth exceeds startWidth, the
        // first frame already jumps to endWidth.
        if (width <= endWidth) {
            width = endWidth;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.requestLayout();
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
