/*
 * Remaps animation progress so motion starts fast, slows around the midpoint, then speeds up again
 * to end at 1.
 */
package com.pelbedor.dialog;

import android.view.animation.Interpolator;

class HesitateInterpolator implements Interpolator {

    private static double POW = 0.5;

    @Override
    public float getInterpolation(float input) {
        // 前半段
        if (input < 0.5) {
            // For input 0.25 this gives 0.5 * sqrt(0.5), about 0.354.
            return (float)(0.5 * Math.pow((2 * input), POW));
        } else {
            // Mirrors the first half around (0.5, 0.5), so 0.75 maps to about 0.646 and 1 maps to
            // 1.
            return 1.0f + (float)(-0.5 * Math.pow(((1 - input) * 2), POW));
        }
    }

}
