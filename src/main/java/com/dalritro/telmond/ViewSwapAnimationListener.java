/*
 * Finishes a cross-fade started elsewhere. When the fade-out it listens to ends, it hides one
 * view, shows the other and fades that view in over 600 ms.
 */
package com.dalritro.telmond;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public final class ViewSwapAnimationListener implements Animation.AnimationListener {
    public final View hiddenView;
    public final View shownView;

    public ViewSwapAnimationListener(final View hiddenView, final View shownView) {
        this.hiddenView = hiddenView;
        this.shownView = shownView;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // GONE also drops the faded view from layout. shownView is made visible before its fade-in
        // starts so that the animation can be seen.
        hiddenView.setVisibility(View.GONE);
        shownView.setVisibility(View.VISIBLE);

        // Mirrors the fade-out in crossFadeViews, reversed from transparent to opaque, with the
        // same 600 ms length and interpolator.
        final Animation fadeInAnimation = new AlphaAnimation(0.f, 1.f);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        fadeInAnimation.setDuration(600);

        final AnimationSet fadeInAnimationSet = new AnimationSet(false);
        fadeInAnimationSet.addAnimation(fadeInAnimation);

        shownView.startAnimation(fadeInAnimationSet);
    }
}
