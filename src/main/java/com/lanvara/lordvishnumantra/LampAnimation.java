/*
 * Moves the view by rewriting the transformation matrix as a pure translation on every frame, with
 * no rotation or scaling.
 */
package com.lanvara.lordvishnumantra;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Waves the lamp as in an aarti: one full turn along a circle of the given radius, in pixels,
 * around the view's own place per cycle.
 */
public class LampAnimation extends Animation {
    private final float radius;

    public LampAnimation(View lamp, float radius) {
        this.radius = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At time 0 the offset is (0, -radius), straight above; at 0.25 it is (radius, 0), to the
        // right, so the turn runs clockwise on screen.
        double angle = 2 * Math.PI * interpolatedTime;
        t.getMatrix().setTranslate((float) (radius * Math.sin(angle)), (float) (-radius * Math.cos(angle)));
    }
}
