// Stand-in for the old chart library's line chart: keeps its settings and draws each data set as a
// polyline in the template's colour; no axes, legends, markers or touch handling.
package com.github.mikephil.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LineChart extends View {
	private static final int FALLBACK_COLOR = Color.rgb(30, 136, 229);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ChartData data;
	private ColorTemplate colorTemplate;
	private float lineWidth = 1f;
	private boolean hasYRange;
	private float yMin, yMax;
	private String unit = "";
	/**
	 * These flags are stored, but onDraw reads none of them, so value labels, circles and filled
	 * areas never appear; the real chart draws them when they are enabled.
	 */
	private boolean drawYValues, drawUnitsInChart, drawYValueOnTouch, roundedYLegend, touchEnabled,
			highlightEnabled, dragEnabled, chartLineEnabled = true, drawCircles, drawFilled, drawMarkerView;
	private int yLegendCount, lastXLegendOffsetYMinus;
	private View markerView;
	/**
	 * Stored but never called, unlike the real chart, which calls it when a touch selects a value.
	 */
	private OnChartValueSelectedListener listener;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ChartData data) { this.data = data; }
	public void setColorTemplate(ColorTemplate colorTemplate) { this.colorTemplate = colorTemplate; }
	public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
	public void setYRange(float min, float max) { yMin = min; yMax = max; hasYRange = true; }
	public void setUnit(String unit) { this.unit = unit; }
	public void setDrawYValues(boolean enabled) { drawYValues = enabled; }
	public void setDrawUnitsInChart(boolean enabled) { drawUnitsInChart = enabled; }
	public void setDrawYValueOnTouch(boolean enabled) { drawYValueOnTouch = enabled; }
	public void setYLegendCount(int count) { yLegendCount = count; }
	public void setRoundedYLegend(boolean enabled) { roundedYLegend = enabled; }
	public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
	public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
	public void setLastXLegendOffsetYMinus(int offset) { lastXLegendOffsetYMinus = offset; }
	public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
	public void setChartLineEnabled(boolean enabled) { chartLineEnabled = enabled; }
	public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
	public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
	public void setDrawMarkerView(boolean enabled) { drawMarkerView = enabled; }
	public void setMarkerView(View view) { markerView = view; }
	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.getDataSets().isEmpty())
			return;
		ArrayList<DataSet> sets = data.getDataSets();
		int xCount = data.getXVals().size();
		float lo = yMin, hi = yMax;
		if (!hasYRange) {
			lo = Float.MAX_VALUE;
			hi = -Float.MAX_VALUE;
			for (DataSet set : sets)
				for (Entry e : set.getYVals()) {
					lo = Math.min(lo, e.getVal());
					hi = Math.max(hi, e.getVal());
				}
			if (lo > hi)
				return;
		}
		if (hi <= lo) {
			lo -= 1;
			hi += 1;
		}
		for (DataSet set : sets)
			for (Entry e : set.getYVals())
				xCount = Math.max(xCount, e.getXIndex() + 1);
		float inset = lineWidth / 2;
		float left = getPaddingLeft() + inset, top = getPaddingTop() + inset;
		float w = getWidth() - getPaddingRight() - inset - left;
		float h = getHeight() - getPaddingBottom() - inset - top;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (int s = 0; s < sets.size(); s++) {
			int[] colors = colorTemplate != null ? colorTemplate.getDataSetColors(s) : null;
			paint.setColor(colors != null && colors.length > 0 ? colors[0] : FALLBACK_COLOR);
			Path path = new Path();
			boolean first = true;
			for (Entry e : sets.get(s).getYVals()) {
				float x = left + (xCount > 1 ? w * e.getXIndex() / (xCount - 1) : w / 2);
				float y = top + h * (hi - e.getVal()) / (hi - lo);
				if (first)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
				first = false;
			}
			canvas.drawPath(path, paint);
		}
	}
}
