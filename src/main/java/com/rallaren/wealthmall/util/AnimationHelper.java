/*
 * Static helpers that each build a framework view animation, set its duration, start offset,
 * interpolator and fill behaviour, attach the listener if one is given, and start it on the view
 * at once. The Context is used only to load interpolator resources. Starting a new animation
 * replaces any animation already running on that view.
 */
package com.rallaren.wealthmall.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
	public static void startRotateAnimation(Context ctx, View view,
			float fromDegrees, float toDegrees, float pivotX, float pivotY,
			long duration, Animation.AnimationListener listner) {
		// This constructor treats pivotX and pivotY as absolute pixel coordinates in the view. The
		// linear interpolator turns it at a constant speed, and fillAfter keeps the final angle.
		RotateAnimation animRotate = new RotateAnimation(fromDegrees,
				toDegrees, pivotX, pivotY);
		animRotate.setInterpolator(ctx, android.R.anim.linear_interpolator);
		animRotate.setDuration(duration);
		animRotate.setFillAfter(true);
		if (listner != null) {
			animRotate.setAnimationListener(listner);
		}
		view.startAnimation(animRotate);

	}

	public static void startScaleAnimation(Context ctx, View view,
			float fromXScale, float toXScale, float fromYScale,
			float toYScale, float pivotXScale, float pivotYScale,
			float fromAlpha, float toAlpha,
			long startOffset, long duration, boolean fillAfter,
			Animation.AnimationListener listner) {
		// The pivots are fractions of the view's own size, so 0.5f and 0.5f scale about its
		// centre.
		ScaleAnimation animScale = new ScaleAnimation(fromXScale, toXScale,
				fromYScale, toYScale, Animation.RELATIVE_TO_SELF, pivotXScale,
				Animation.RELATIVE_TO_SELF, pivotYScale);
		animScale.setDuration(duration);
		animScale.setStartOffset(startOffset);
		animScale.setInterpolator(ctx, android.R.anim.accelerate_interpolator);

		AlphaAnimation alphaAnimation = null;
		alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		// The alpha part gets the same offset and duration as the scale part, so the fade and the
		// scale run in step.
		alphaAnimation.setStartOffset(startOffset);
		alphaAnimation.setDuration(duration);

		// Passing true makes the child animations share the set's interpolator. Fill is set only
		// on the set, so fillAfter alone decides whether the final scale and alpha remain.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animScale);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillAfter(fillAfter);

		if (listner != null) {
			animationSet.setAnimationListener(listner);
		}
		view.startAnimation(animationSet);
	}

	public static void startAlphaAnimation(Context ctx, View view,
			float fromAlpha, float toAlpha,
			long startOffset, long duration, Animation.AnimationListener listner) {
		// Same as the overload below, using the accelerate interpolator.
		startAlphaAnimation(ctx, view, fromAlpha, toAlpha, startOffset, duration,
				android.R.anim.accelerate_interpolator, listner);
	}

	public static void startAlphaAnimation(Context ctx, View view,
			float fromAlpha, float toAlpha,
			long startOffset, long duration, int interpolator, Animation.AnimationListener listner) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(duration);
		anim.setStartOffset(startOffset);
		anim.setFillAfter(true);
		// interpolator is a resource id such as android.R.anim.linear_interpolator, and it is
		// loaded through ctx.
		anim.setInterpolator(ctx, interpolator);
		if(listner!=null){
			anim.setAnimationListener(listner);
		}
		view.startAnimation(anim);
	}

	public static void startTranslateAnimation(Context ctx, View view,
			float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long startOffset,
			long duration, Animation.AnimationListener listner) {
		// The deltas are absolute pixels from the view's current position. fillAfter keeps it
		// drawn at the end point, but the view's layout position does not move.
		TranslateAnimation animTrans = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		animTrans.setDuration(duration);
		animTrans.setInterpolator(ctx,
				android.R.anim.accelerate_decelerate_interpolator);
		animTrans.setFillAfter(true);
		animTrans.setStartOffset(startOffset);

		if(listner != null){
			animTrans.setAnimationListener(listner);
		}
		view.startAnimation(animTrans);
	}
}
