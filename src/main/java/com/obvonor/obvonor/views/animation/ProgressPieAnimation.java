/*
 * Animation that interpolates between two progress values and writes each step into the
 * ProgressPie.
 */
package com.obvonor.obvonor.views.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvonor.obvonor.views.ProgressPie;

/**
 * Moves a ProgressPie from one progress value to another over the animation's duration.
 */
public class ProgressPieAnimation extends Animation {

    private final ProgressPie _progressPie;
    private final int _from;
    private final int _to;

    public ProgressPieAnimation(ProgressPie progressPie, int from, int to) {
        _progressPie = progressPie;
        _from = from;
        _to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear blend cast to int: from 0 to 80 at time 0.5 gives 40, and 0.99 gives 79, so the
        // end value is reached only when interpolatedTime is 1.
        _progressPie.setProgress((int) (_from + (_to - _from) * interpolatedTime));
    }
}
