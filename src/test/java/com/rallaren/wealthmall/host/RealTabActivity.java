package com.rallaren.wealthmall.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Robolectric fakes TabActivity; MainActivity is one, and its tabs must start their activities for
 * real. This empty shadow lets the real class run.
 */
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
