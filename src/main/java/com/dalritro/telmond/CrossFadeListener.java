/*
 * Completes a two-step cross-fade. It is attached to a fade-out animation and waits for that
 * animation to end, then hides the outgoing view, shows the incoming one and runs a 600 ms
 * accelerating alpha fade-in on it.
 */
package com.dalritro.telmond;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public final class CrossFadeListener implements Animation.AnimationListener {

    public final View fadingOut;
    public final View fadingIn;
    public CrossFadeListener(View outView, View inView) {
        this.fadingOut = outView;
        this.fadingIn = inView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the outgoing view also gives up its layout space.
        fadingOut.setVisibility(View.GONE);
        fadingIn.setVisibility(View.VISIBLE);

        Animation fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setInterpolator(new AccelerateInterpolator());
        fadeInAnim.setDuration(600);
        AnimationSet fadeInSet = new AnimationSet(false);
        fadeInSet.addAnimation(fadeInAnim);
        fadingIn.startAnimation(fadeInSet);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
