/*
 * Serves a fixed list of views as pager pages: each page is the view at its position, added to the
 * container when instantiated and removed when destroyed.
 */
package com.rallaren.wealthmall.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组View为页面的PagerAdapter
 */
public class BasePagerAdapter extends PagerAdapter {
	/**
	 * The caller's list is kept as given, so getCount follows its size.
	 */
	private List<View> views;

	public BasePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return this.views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = this.views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the view itself, so the match is by identity alone.
		return view == object;
	}
}
