/*
 * A plain TextView subclass that adds only the constructor used when inflating from layout XML.
 */
package com.rallaren.wealthmall.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用于长段说明文字的TextView
 */
public class XRTextView extends TextView {
	public XRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
