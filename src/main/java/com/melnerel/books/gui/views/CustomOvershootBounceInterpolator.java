/*
 * An Interpolator that yields a damped cosine oscillation settling at 1: 1 −
 * (amplitude·e)^(−time/damping)·cos(frequency·time). With the defaults it returns 0 at time 0. At
 * time 0.05 the power is e^−1 ≈ 0.368 and cos(1) ≈ 0.540, giving about 0.80. By time 1 the factor
 * is e^−20, so the value is essentially 1.
 */
package com.melnerel.books.gui.views;

import android.view.animation.Interpolator;

public class CustomOvershootBounceInterpolator implements Interpolator {
    private final double damping;
    private final double frequency;
    private final double amplitude;

    public CustomOvershootBounceInterpolator() {
        damping = 0.05;
        frequency = 20;
        amplitude = 1;
    }

    public CustomOvershootBounceInterpolator(double damping, double frequency, double amplitude) {
        this.damping = damping;
        this.frequency = frequency;
        this.amplitude = amplitude;
    }

    @Override
    public float getInterpolation(float time) {
        // Amplitude multiplies the base of the power, not the result. An amplitude above 1 makes
        // the oscillation decay faster rather than swing higher.
        return (float) (1.0 - Math.pow(amplitude * Math.E, -time / damping) * Math.cos(frequency * time));
    }
}
