/*
 * Shows a fixed list of four news types and hands the chosen one back to the news-editing screen.
 * loadCertificate starts a BackgroundWorker whose DoWorkHandler fills arrayCertificate through
 * intiData and records any failure in errorMsg. The completion Handler then reads both fields: on
 * success it binds a CertificateAdapter to lstCertificate and flips the ViewFlipper forward,
 * otherwise it shows the error as a toast. Tapping a row passes the row's code and name to the
 * edit activity registered in AppContext and closes the screen with result 902. The gesture
 * callbacks report a rightward fling but trigger no action.
 */
package com.rallaren.wealthmall.membercenter;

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
import com.rallaren.wealthmall.adapter.CertificateAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.entities.Area;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;

import java.util.ArrayList;
import java.util.List;

public class NewsTypePickerActivity extends BaseNavigationActivity implements GestureDetector.OnGestureListener{

	private String defaultTitle = "请选择资讯类型";
	private ViewFlipper viewFlipper;
	private ListView lstCertificate;
	private GestureDetector detector;

	private String currentPidName = null;
	private CertificateAdapter certificateAdapter;
	private List<Object> arrayCertificate = new ArrayList<Object>();
	private String errorMsg;
//  添加的类型
    private String newsTypes[][] = new String[][] {
    		{ "T01", "大盘"},
    		{ "T02", "心得"},
    		{ "T03", "行业"},
    		{ "T04", "个股"},
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationTitle( defaultTitle );
		// The activity is both the detector's owner and its OnGestureListener, so the callbacks
		// below receive its gestures.
		detector = new GestureDetector(this);
		// Runs after super.onCreate because loadCertificate uses lstCertificate and viewFlipper
		// and expects both to be set already.
		this.loadCertificate();
	}
	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_certificatepicker);		
	}
	@Override
	protected void loadViews(){
		super.loadViews();
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		lstCertificate = (ListView)findViewById(R.id.lstCertificate);		
	}
	
	@Override
	protected void addListenerToViews(){
		super.addListenerToViews();
		this.lstCertificate.setOnItemClickListener(new NewsTypeClickListener());
	}
	@Override
	protected void onClickNavigationBarOtherButton() {
		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void loadCertificate(){
		// Cleared on every load so that an earlier failure does not send a later successful load
		// down the error branch of the completion handler.
		errorMsg = null;
		// The loading placeholder appears only on the first load, while no adapter has been bound
		// yet.
		if( this.certificateAdapter == null){
			this.displayListLoading(lstCertificate);
		}
		BackgroundWorker backgroundWorker = new BackgroundWorker( doLoadCertificateData, doLoadCertificateComplete );
		backgroundWorker.runWorkerAsync(this);	
	}
	
	private DoWorkHandler doLoadCertificateData = new DoWorkHandler(){
		@Override
		public void onDoing() {
			try{
				intiData();
			}
			catch(Exception ex){
				errorMsg = ex.getMessage();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler doLoadCertificateComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null errorMsg means intiData finished. Only message code 1 is acted on after that.
			if( errorMsg == null){
				switch(msg.what){
				case 1:
					if( arrayCertificate != null ){
						certificateAdapter = new CertificateAdapter(NewsTypePickerActivity.this, arrayCertificate );
						lstCertificate.setAdapter(certificateAdapter);
						// The animations are set before showNext, so the advance to the next child
						// slides in from the right and out to the left.
						viewFlipper.setInAnimation(AnimationUtils.loadAnimation(NewsTypePickerActivity.this, R.anim.anim_in_from_right));
						viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(NewsTypePickerActivity.this ,R.anim.anim_out_to_left));
						viewFlipper.showNext();
					}
					break;
				}
			}
			else{
				toastShortMessage("错误信息：" + errorMsg );
			}
		}
	};
	private class NewsTypeClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows whose tag reads "loading" are ignored, so a tap on the placeholder does
			// nothing.
			if((view.getTag() != null && view.getTag().toString().equals("loading") ))
				return;
				// The position indexes arrayCertificate directly. For example, position 2 gives
				// the Area with id "T03" and name "行业".
				Area selected = (Area) arrayCertificate.get(position);
				currentPidName = selected.getName();				
				Bundle bundle = new Bundle();
				bundle.putString("SelectedCertificateCode", selected.getId());
				bundle.putString("SelectedCertificateName", selected.getName());
				Intent intent=new Intent();
				intent.putExtras(bundle);
				// The edit activity receives the code and name directly, with an empty third
				// argument. The Intent also carries both values as extras.
				if( AppContext.getEditIANewsActivity() != null){
					AppContext.getEditIANewsActivity().setCertificateData(bundle.getString("SelectedCertificateCode"), bundle.getString("SelectedCertificateName"), "");
				}
				backWithAnim(902,intent);			
		}
	}
	/**
	 * Builds one Area per row of newsTypes, in order: column 0 is the id, column 1 the display name.
	 * It appends without clearing, so each call adds four more items.
	 */
	private void intiData(){
		Area area1 = new Area();
		Area area2 = new Area();
		Area area3 = new Area();
		Area area4 = new Area();

		area1.setId(newsTypes[0][0]);
		area1.setName(newsTypes[0][1]);
		area2.setId(newsTypes[1][0]);
		area2.setName(newsTypes[1][1]);
		area3.setId(newsTypes[2][0]);
		area3.setName(newsTypes[2][1]);
		area4.setId(newsTypes[3][0]);
		area4.setName(newsTypes[3][1]);
		arrayCertificate.add(area1);
		arrayCertificate.add(area2);
		arrayCertificate.add(area3);
		arrayCertificate.add(area4);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Every touch goes to the gesture detector first, then to normal dispatch. The method returns
	 * false whatever either of them reports.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e){
		return detector.onTouchEvent(e);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A negative difference means the finger moved right. For example, x going from 100 to 250
		// gives -150, which is below -120, so the fling is reported as handled.
		if (e1.getX() - e2.getX() < -120) {
			return true;
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {	
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
