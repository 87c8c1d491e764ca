/*
 * Animates a view's width linearly between two values by writing each frame's width into the
 * view's layout params and requesting a new layout pass; the view must already have layout params.
 */
package com.lorvevo.panel.edgelighting.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeWidthAnimation extends Animation {
    private int startWidth;
    private int endWidth;
    private String tag = ResizeWidthAnimation.class.getName();
    private View view;

    /**
     * The target width comes first and the start width second, the reverse of the field order.
     */
    public ResizeWidthAnimation(View view, int toWidth, int fromWidth) {
        this.view = view;
        this.startWidth = fromWidth;
        this.endWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float mFrom = startWidth;
        float mTo = endWidth;
        // E.g. from 100 to 300 at time 0.5 gives 200; the cast truncates toward zero.
        int width = (int) (mFrom + (mTo - mFrom) * interpolatedTime);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that this animation changes the view's bounds.
        return true;
    }
}
