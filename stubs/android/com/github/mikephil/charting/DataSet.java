// Stand-in for the old chart library's data set: a list of entries (the type the app gives is not kept).
package com.github.mikephil.charting;

import java.util.ArrayList;

public class DataSet {
	private final ArrayList<Entry> yVals;

	public DataSet(ArrayList<Entry> yVals, int type) {
		this.yVals = yVals != null ? yVals : new ArrayList<Entry>();
	}

	// One data set per array; value i gets x index i, null values are skipped.
	public static ArrayList<DataSet> makeDataSets(ArrayList<Double[]> values) {
		ArrayList<DataSet> sets = new ArrayList<DataSet>();
		for (int t = 0; t < values.size(); t++) {
			ArrayList<Entry> entries = new ArrayList<Entry>();
			Double[] vals = values.get(t);
			for (int i = 0; vals != null && i < vals.length; i++) {
				if (vals[i] != null)
					entries.add(new Entry(vals[i].floatValue(), i));
			}
			sets.add(new DataSet(entries, t));
		}
		return sets;
	}

	public ArrayList<Entry> getYVals() {
		return yVals;
	}
}
