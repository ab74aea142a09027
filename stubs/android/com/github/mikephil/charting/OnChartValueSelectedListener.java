// Stand-in for the old chart library's selection listener; the stand-in chart never calls it.
package com.github.mikephil.charting;

public interface OnChartValueSelectedListener {
	void onValuesSelected(Entry[] entries, Highlight[] highlights);

	void onNothingSelected();
}
