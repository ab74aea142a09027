/*
 * Lets the user pick an industry in two steps from the local data_industries table, then returns
 * the chosen second-level id and name to the caller. A ViewFlipper holds the top list on page 0
 * and the child list on page 1. currentPid decides which list the background query fills and which
 * adapter the completion handler updates: "0" loads the top level, and any other value loads that
 * parent's children and flips to page 1. Tapping a top row sets currentPid and reloads. The back
 * key or a rightward fling resets currentPid to "0" and flips back.
 */
package com.rallaren.wealthmall.forecast;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.IndustryAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.entities.Industry;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.util.SQLHelper;

import java.util.List;

public class IndustriesPickerActivity extends BaseNavigationActivity implements GestureDetector.OnGestureListener  {

	private ViewFlipper viewFlipper; // 界面切换组件
	private ListView lstIndustries; // 行业分类一级列表
	private ListView lstIndustriesChild; // 行业分类二级列表
	
	/**
	 * Rows of the top list; item positions in lstIndustries index into it.
	 */
	private List<Object> arrayIndustries; // 一级数据
	private List<Object> arrayIndustriesChild; // 二极数据
	private IndustryAdapter industryAdapter; // 一级适配器
	private IndustryAdapter industryChildAdapter; // 二级适配器
	
	private GestureDetector detector; 	// 手势检测对象，用于实现向右滑动返回上层
	/**
	 * Cleared at the start of each load; non-null means the last query threw, and the handler then
	 * only shows a toast.
	 */
	private String errorMsg; 			// 执行sql时的错误提示
	private String defaultTitle = "请选择行业分类"; // 标题栏默认内容
	/**
	 * "0" after a return to the top list. Any other value is the chosen parent's id, whose child
	 * list is loading or showing; which list shows is the flipper's.
	 */
	private String currentPid = "0"; 	// 当前子项的父级ID,默认为0
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationTitle(defaultTitle);
		
		// 获取手势检测对象
		detector = new GestureDetector(this);
		
		// 加载一级行业分类（id为0，表示无父级）
		loadIndustries();
	}
	
	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_industriespicker);
	}
	
	@Override
	protected void loadViews() {
		super.loadViews();
		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		lstIndustries = (ListView)findViewById(R.id.lstIndustries);
		lstIndustriesChild = (ListView)findViewById(R.id.lstIndustriesChild);
	}
	
	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		lstIndustries.setOnItemClickListener(new IndustryClickListener());
		lstIndustriesChild.setOnItemClickListener(new IndustryClickListener());
	}
	
	@Override
	protected void onClickNavigationBarOtherButton() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the child page, back returns to the top list instead of leaving the activity.
			if(viewFlipper.getDisplayedChild() != 0) {
				backToList();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 加载行业分类列表数据
	 */
	private void loadIndustries() {
		errorMsg = null;
		// 第一次加载时显示等待条
		if(industryAdapter==null) {
			// The top list gets a loading row only until its adapter exists, but the child list
			// gets one on every load, so it never shows the old parent's children while new ones
			// load.
			displayListLoading(lstIndustries);
		}
		displayListLoading(lstIndustriesChild);
		BackgroundWorker worker = new BackgroundWorker(doLoadIndustriesData,doLoadIndustriesComplete);
		worker.runWorkerAsync(this);
	}
	
	private DoWorkHandler doLoadIndustriesData = new DoWorkHandler() {
		public void onDoing() {
			try {
				String where = "";
				if(currentPid!=null) {
					where = "Pid = '" + currentPid + "'";
				}
				// The query depends only on the Pid condition and orders rows by id; the result
				// goes to arrayIndustries or arrayIndustriesChild depending on currentPid.
				if(currentPid.equals("0")) {
					arrayIndustries = SQLHelper.query(IndustriesPickerActivity.this, Industry.class,"data_industries", null, where, null, "id", 0, 0);
				} else {
					arrayIndustriesChild = SQLHelper.query(IndustriesPickerActivity.this, Industry.class,"data_industries", null, where, null, "id", 0, 0);
				}
			} catch (Exception e) {
				errorMsg = e.getMessage();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadIndustriesComplete = new Handler() {
		public void handleMessage(Message msg) {
			if (errorMsg != null) {
				toastShortMessage("错误信息：" + errorMsg);				
			} else if (arrayIndustries != null) {
				switch (msg.what) {
					case 1:
						// 判断是加载一级数据还是二级数据
						if(currentPid.equals("0")) {
							if(industryAdapter==null) {
								industryAdapter = new IndustryAdapter(IndustriesPickerActivity.this, arrayIndustries);
								lstIndustries.setAdapter(industryAdapter);
							} else {
								industryAdapter.resetData(arrayIndustries);
								lstIndustries.setAdapter(industryAdapter);
							}
						} else {
							if(industryChildAdapter==null) {
								industryChildAdapter = new IndustryAdapter(IndustriesPickerActivity.this, arrayIndustriesChild);
								lstIndustriesChild.setAdapter(industryChildAdapter);
							} else {
								industryChildAdapter.resetData(arrayIndustriesChild);
								lstIndustriesChild.setAdapter(industryChildAdapter);
							}
							viewFlipper.setInAnimation(AnimationUtils.loadAnimation(IndustriesPickerActivity.this, R.anim.anim_in_from_right));
							viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(IndustriesPickerActivity.this, R.anim.anim_out_to_left));
							// The flipper moves to the child list only after its rows have
							// arrived, and only once for loads started one after the other.
							if (viewFlipper.getDisplayedChild() == 0)
								viewFlipper.showNext();	// 切换下显示的内容
						}
						break;
				}
			}
		}
	};
	
	/**
	 * 列表点击监听器
	 */
	private class IndustryClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Ignores taps on the placeholder row that displayListLoading adds, which is tagged
			// "loading".
			if(view.getTag()==null||!view.getTag().toString().equals("loading")) { // 判断是不是等待项
				
				if(parent == lstIndustries) { // 判断是否是一级列表的点击事件
					Industry industry = (Industry)arrayIndustries.get(position);
					// The tapped row's id becomes the parent for the next query, and its name
					// becomes the title until backToList restores the default.
					currentPid = industry.getId();
					setNavigationTitle(industry.getName());
					loadIndustries();
				} else {
					Industry industry = (Industry)arrayIndustriesChild.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("SelectedIndustryCode", industry.getId()); 
					bundle.putString("SelectedIndustryName", industry.getName());	
					intent.putExtras(bundle);	            	
					// Returns the chosen child industry to the caller under SelectedIndustryCode
					// and SelectedIndustryName.
					backWithAnim(ForecastQueryActivity.RESULT_FINISHINDUSTRYPICK, intent);
				}
				
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so a fling over a
		// ListView still reaches onFling. The method returns false whatever the children do with
		// the touch.
		detector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// A negative difference means the finger moved right. For example, starting at x=100 and
		// ending at x=300 gives -200, which is below -120, so the view goes back. This applies
		// only while a parent is selected.
		if (e1.getX() - e2.getX() < -120 && !currentPid.equals("0")) {
			backToList();
			return true;
		}
		return false;
	}

	private void backToList() {
		// The guard makes a second call on the top page do nothing. Resetting currentPid to "0"
		// makes the next load target the top list again.
		if(viewFlipper.getDisplayedChild() != 0) {
			currentPid = "0";
			setNavigationTitle(defaultTitle);
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(IndustriesPickerActivity.this, R.anim.anim_in_from_left));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(IndustriesPickerActivity.this, R.anim.anim_out_to_right));
			viewFlipper.showPrevious();
		}
	}
	
	
	
}
