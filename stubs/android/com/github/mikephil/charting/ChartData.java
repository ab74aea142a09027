// Stand-in for the old chart library's chart data: the x labels and the data sets.
package com.github.mikephil.charting;

import java.util.ArrayList;

public class ChartData {
	private final ArrayList<String> xVals;
	private final ArrayList<DataSet> dataSets;

	public ChartData(ArrayList<String> xVals, ArrayList<DataSet> dataSets) {
		this.xVals = xVals != null ? xVals : new ArrayList<String>();
		this.dataSets = dataSets != null ? dataSets : new ArrayList<DataSet>();
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}

	public ArrayList<DataSet> getDataSets() {
		return dataSets;
	}
}
