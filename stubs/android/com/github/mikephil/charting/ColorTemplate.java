// Stand-in for the old chart library's colour template: one list of resolved colours per data set.
package com.github.mikephil.charting;

import android.content.Context;

import java.util.ArrayList;

public class ColorTemplate {
	private final ArrayList<int[]> dataSetColors = new ArrayList<int[]>();

	// colorResIds are colour resource ids; they are resolved here through the context.
	@SuppressWarnings("deprecation")
	public void addDataSetColors(int[] colorResIds, Context context) {
		int[] colors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++)
			colors[i] = context.getResources().getColor(colorResIds[i]);
		dataSetColors.add(colors);
	}

	// The resolved colours for data set index, or null if none were added for it.
	public int[] getDataSetColors(int index) {
		return index >= 0 && index < dataSetColors.size() ? dataSetColors.get(index) : null;
	}
}
