package com.rallaren.wealthmall.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes ViewAnimator's child switching without its wrap-around, so the first page a
 * group adds at index 0 is hidden and none is shown. The app's groups show their pages in a
 * ViewFlipper; this empty shadow lets the real class run.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
