/*
 * Builds a detached overlay view that the caller must add to its own layout through root: a
 * translucent rounded box holding a white indeterminate spinner at the top, and a rounded label
 * below it. fadeIn and fadeOut then switch root's visibility with alpha animations. fadeOut leaves
 * root INVISIBLE, so fadeIn sets it VISIBLE first.
 */
package app.links;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritro.telmond.R;

/**
 * This class builds a loading overlay with a spinner and a text label
 */
public final class LoadingOverlay {
    public final RelativeLayout root;

    public LoadingOverlay(Activity activity, String loadingText) {
        // root
        this.root = new RelativeLayout(activity);
        // Sizes here are raw pixels, not dp: a 390 px tall strip holds the 270 px loader box at
        // its top and the 100 px label at its bottom, leaving 20 px between them.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 390);
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.root.setLayoutParams(rootParams);

        // create overlay circle loader box
        RelativeLayout loaderLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams loaderLayoutParams = new RelativeLayout.LayoutParams(270, 270);
        loaderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        loaderLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loaderLayout.setLayoutParams(loaderLayoutParams);
        loaderLayout.setBackgroundResource(R.drawable.round_loader);
        // The cast needs round_loader to be a shape drawable; setColor then tints it translucent
        // black.
        GradientDrawable drawable = (GradientDrawable) loaderLayout.getBackground();
        drawable.setColor(Color.parseColor("#33000000"));
        this.root.addView(loaderLayout);

        // create loader
        RelativeLayout.LayoutParams loaderParams = new RelativeLayout.LayoutParams(230, 230);
        loaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The inverse-style spinner is recoloured white with SRC_IN so it shows on the dark box;
        // at 230 px inside the 270 px box it leaves 20 px on each side.
        ProgressBar loader = new ProgressBar(activity, null, android.R.attr.progressBarStyleInverse);
        loader.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        loader.setLayoutParams(loaderParams);
        loaderLayout.addView(loader);

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 100);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView loadingTextView = new TextView(activity);
        loadingTextView.setText(loadingText);
        loadingTextView.setBackgroundResource(R.drawable.round_loader2);

        // As with the box, round_loader2 must inflate to a GradientDrawable for this cast to
        // succeed.
        GradientDrawable drawable2 = (GradientDrawable) loadingTextView.getBackground();
        drawable2.setColor(Color.parseColor("#33000000"));
        // Horizontal padding of 30 px keeps the text off the rounded ends; vertical padding is 0
        // because the 100 px height and centre gravity place the text.
        loadingTextView.setPadding(30, 0,30, 0);
        loadingTextView.setGravity(Gravity.CENTER);
        loadingTextView.setLayoutParams(textViewParams);
        loadingTextView.setTextColor(Color.WHITE);
        this.root.addView(loadingTextView);
    }

    /**
     * Fades the loading overlay out and then hides it; with false the fade takes no time
     */
    public void fadeOut(Boolean withAnimation) {

        // The fade duration in milliseconds; 500 ms by default, 0 when no animation is
        // wanted.
        int duration = 500;

        // Only withAnimation decides here, since duration is always 500 at this point: false gives
        // 0 ms, so the overlay is hidden as soon as the zero-length animation ends.
        if (!withAnimation && duration == 500) {
            duration = 0;
        }

        // Alpha runs from 0.8, the same level fadeIn ends at, down to 0.
        Animation fadeOut = new AlphaAnimation(0.8f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(0);
        fadeOut.setDuration(duration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);
        this.root.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE hides the overlay but keeps its 390 px of layout space.
                root.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * This method shows the loading overlay fading in by an Animation
     */
    public void fadeIn() {
        this.root.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0f, 0.8f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        this.root.startAnimation(animation);
    }
}
