package com.rallaren.wealthmall.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Robolectric fakes ActivityGroup, so its LocalActivityManager never starts the embedded pages.
 * The app's tab groups embed their pages that way; this empty shadow lets the real class run.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealActivityParent {
}
