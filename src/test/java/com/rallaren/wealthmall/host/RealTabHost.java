/*
 * Registers empty shadows for TabHost and its nested TabSpec, so Robolectric runs the real code of
 * both.
 */
package com.rallaren.wealthmall.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes TabHost and its TabSpec, so a tab's intent never starts its activity. The app's
 * MainActivity hosts its screens as intent tabs; these empty shadows let the real classes run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
