/*
 * Static helpers that animate views: one builds a 200 ms decelerating fade from transparent to
 * opaque in code, and the other loads an animation resource by its ID and starts it.
 */
package com.mirolix.dskonekeysdk.controller;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

public class AnimationController {

    public static void vAnimationClick(View view) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(200);
        // Passing false means the set does not share one interpolator, so each child keeps its
        // own, here the fade's decelerate curve.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);

        view.setAnimation(animation);
        view.startAnimation(animation);
    }

    public static void vStartAnimation(Context context, View view, int intId) {
        view.startAnimation(AnimationUtils.loadAnimation(context, intId));
    }
}
