/*
 * Extends ListView with an elastic stretch at its ends. When the first row sits at the top and the
 * user drags down, or the last row is visible and the user drags up, the content shifts by half
 * the drag. On release the view posts itself as a Runnable and springs back in growing steps every
 * 10 ms. The touch handling and run share the drag fields, which both reset when the spring-back
 * finishes.
 */
package com.rallaren.wealthmall.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**			----------------------------------------------------------
 * 		-*-1、ListVeiw继承 Runnable接口
 * 			
 * 			2、覆盖onTouchEvent，ActionUp时,post自身到消息队列，由run方法执行回弹
 * 			
 * 			3、 滚动  ---逐步回弹 （run会重新加入消息队列反复执行）
 * 			
 * 			4、最后：scrollTo(0,0)
 * 			-----------------------------------------------------------.
 */
public class DenifyMyListView extends ListView implements Runnable
{
	/**
	 * A value of 0 means no press is recorded, so a press exactly at y = 0 is treated as none.
	 */
	private float mFirstDownY = 0.0f;
	private int mDistance = 0;
	private int mStep = 0;
	private boolean mpostive = false;

	public DenifyMyListView(Context context)
	{
		super(context);
	}

	public DenifyMyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DenifyMyListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean ret = true;
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			if (mFirstDownY != 0.0f)// 第一次ACTION_DOWN判断动作
			{
				// y 轴 位移
				mDistance = (int) (mFirstDownY - ev.getY());
				// mDistance is the press y minus the current y, so it is negative when dragging
				// down. Dragging down needs the first row flush at the top; dragging up needs the
				// last row visible.
				if ((mDistance < 0 && this.getFirstVisiblePosition() == 0
						&& this.getChildAt(0) != null
						&& this.getChildAt(0).getTop() == 0)
						|| (mDistance > 0 && this.getLastVisiblePosition() == this
								.getCount() - 1))// 如果第一项显示在最上边且向下拉，或最后一项已显示且向上拉
				{
					// Halving gives resistance, e.g. a 120 px drag down gives -120 and scrolls to
					// -60.
					mDistance /= 2;// 相对于Down移动距离的一半

					scrollTo(0, mDistance);// 滚动里面的内容
					return ret;

				}
			}
			// Cleared when no edge applies, so the next ACTION_UP passes to ListView and starts no
			// spring-back.
			mDistance = 0;
			break;
		case MotionEvent.ACTION_DOWN:
			// A new press is recorded only when no stretch is pending, so touching during a
			// spring-back keeps the animation's state.
			if (mFirstDownY == 0.0f && mDistance == 0)// 判断我们是否做了拉伸动作
			{
				mFirstDownY = ev.getY();
				return ret;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDistance != 0)
			{
				mStep = 1;
				// The direction is fixed here so run can tell when mDistance has crossed zero.
				mpostive = mDistance > 0 ? true : false;
				post(this);// 消息队列里添加当前的动作
				return ret;
			}
			mDistance = 0;
			mFirstDownY = 0.0f;

			break;
		default:
			break;
		}
		ret = super.onTouchEvent(ev);
		return ret;
	}

	@Override
	public void run()
	{
		// Each frame moves toward zero by a growing step, e.g. from -60 it goes to -59, -57, -54,
		// -50 and so on until it reaches or passes 0.
		mDistance += mDistance > 0 ? -mStep : mStep;
		scrollTo(0, mDistance); // 改变滚动的位置
		if ((mDistance >= 0 && !mpostive) || (mpostive && mDistance <= 0)) // 回弹到原位或越过原位时结束
		{
			scrollTo(0, 0); // 最后一定要通过scrollTo来重置位置
			mDistance = 0; // 使mDistance 恢复0
			mFirstDownY = 0.0f;
			return;
		}
		++mStep;
		postDelayed(this, 10);// 在消息队列里等待10毫秒执行
	}
}
