/*
 * Shadow that makes getParent() return the parent the framework's Activity holds itself.
 */
package com.rallaren.wealthmall.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric answers Activity.getParent() from a field of its own that nothing sets, so a page that
 * an ActivityGroup embeds never sees its group. This shadow answers the parent that the real attach gave.
 */
@Implements(Activity.class)
public class RealActivityParent extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		// Reads the framework's private mParent, which the real attach fills with the embedding
		// group; it stays null for a top-level activity.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
