/*
 * Collects a financial adviser's certification request and sends it to the user web service. Two
 * role buttons choose which form scroll view is shown and set isFinNow, which gates submitting.
 * Upload buttons open the system image picker, and onActivityResult stores the picked image as a
 * Base64 string. The certificate, post and address buttons open picker activities through the main
 * activity, which report back through the public setCertificateData and setAddressData methods.
 * Submitting validates the fields in order, copies them into string fields, then runs doSubmit in
 * the background and handles its outcome in doSubmitComplete on the UI thread.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import java.io.FileNotFoundException;
import java.io.IOException;

public class IARequestActivity extends BaseNavigationActivity {

	/**
	 * Snapshots of the form taken just before the background submit, so the worker reads plain
	 * strings rather than touching views off the UI thread.
	 */
	private String company,name,workResume,edtCertNum,
	btnEdtCretType,btnEdtQuarters,btnEdtFinAddress,btnEdtFinArea;
	private EditText edtCompany,edtName,edtWorkResume,edtFinName,edtFinCertNum,btnFinArea;
	private Button btnUploadId,btnUploadIAQualification,btnUploadIAQualification1,btnCretType,btnQuarters,btnFinAddress,btnCertIA,btnCertFIN;
	/**
	 * isIdPickNow decides which field a picked image fills. isFinNow is set by the role buttons,
	 * and submitting only happens while it is true, with the adviser form shown.
	 */
	private boolean submitResult,isIdPickNow=false,isFinNow=true;
	private String iaFileBase64,idFileBase64;
	private ScrollView certRoleScroll,certFINScroll;
	
	/**
	 * Request codes passed to the main activity's displayActivityForResult; both certificate
	 * pickers share RESULT_FINCERTPICK and are told apart in setCertificateData by currentPid.
	 */
	public static final int RESULT_FINADDRESSPICK = 902;
	public static final int RESULT_FINCERTPICK = 903;
	/**
	 * buttonFlag holds the parent id "0" that the certificate type picker is opened with.
	 * certificatecCode keeps the chosen type and is the parent id for the post picker.
	 */
	private String certificatecCode,employeeCode,buttonFlag="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationTitle("理财师认证入口");
		enableOtherButton("提交");
		// Registers this instance in AppContext so other screens can reach it.
		AppContext.setMembercenterIARequestActivity(this);
	}
	
	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_iarequest);
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		edtCompany = (EditText) findViewById(R.id.edtCompany);
		edtName = (EditText) findViewById(R.id.edtName);
		edtWorkResume = (EditText) findViewById(R.id.edtFinWorkResume);
		btnUploadId = (Button) findViewById(R.id.btnUploadId);
		btnUploadIAQualification = (Button) findViewById(R.id.btnUploadIAQualification);
		edtFinName = (EditText) findViewById(R.id.edtFinName);
		edtFinCertNum = (EditText) findViewById(R.id.edtFinCertNum);
		btnCretType = (Button) findViewById(R.id.btnCretType);
		btnQuarters = (Button) findViewById(R.id.btnQuarters);
		btnFinAddress = (Button) findViewById(R.id.btnFinAddress);
		btnFinArea = (EditText) findViewById(R.id.btnFinArea);
		btnUploadIAQualification1 = (Button) findViewById(R.id.btnUploadIAQualification1);
		
		btnCertIA = (Button) findViewById(R.id.btnCertIA);
		btnCertFIN = (Button) findViewById(R.id.btnCertFIN);
		
		certRoleScroll = (ScrollView) findViewById(R.id.certRoleScroll);
		certFINScroll = (ScrollView) findViewById(R.id.certFINScroll);
		
		addLoadingViewToSelf();
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		
		btnUploadIAQualification.setOnClickListener(OnClickUploadButtons);
		btnUploadId.setOnClickListener(OnClickUploadButtons);
		btnUploadIAQualification1.setOnClickListener(OnClickUploadButtons);
		btnCretType.setOnClickListener(OnClickUploadButtons);
		btnQuarters.setOnClickListener(OnClickUploadButtons);
		btnFinAddress.setOnClickListener(OnClickUploadButtons);
		
		btnCertIA.setOnTouchListener(onClickChangeRoleButtons);
		btnCertFIN.setOnTouchListener(onClickChangeRoleButtons);
	}
	
	/**
	 * Runs on ACTION_DOWN: both role buttons are reset to their normal backgrounds and both scroll
	 * views hidden, then only the touched role is highlighted and shown. Returning false lets
	 * normal click handling go on.
	 */
	@SuppressLint("ClickableViewAccessibility") 
	private View.OnTouchListener onClickChangeRoleButtons = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				btnCertIA.setBackgroundResource(R.drawable.bg_role_ia_normal);
				btnCertFIN.setBackgroundResource(R.drawable.bg_role_user_normal);
				certRoleScroll.setVisibility(View.GONE);
				certFINScroll.setVisibility(View.GONE);
				switch (v.getId()) {
				case R.id.btnCertIA:
					btnCertIA.setBackgroundResource(R.drawable.bg_role_ia_pressed);
					certRoleScroll.setVisibility(View.VISIBLE);
					isFinNow = false;
					break;
				case R.id.btnCertFIN:
					btnCertFIN.setBackgroundResource(R.drawable.bg_role_user_pressed);
					certFINScroll.setVisibility(View.VISIBLE);
					isFinNow = true;
					break;
				}
			}
			return false;
		}
	};
	
	private View.OnClickListener OnClickUploadButtons = new View.OnClickListener(){
		public void onClick(View v) {
			// Every image upload uses request code 1, so isIdPickNow must be set before the picker
			// starts; it is the only thing that tells onActivityResult which field to fill.
			switch(v.getId()){
				case R.id.btnUploadId:
				case R.id.btnUploadIAQualification:
					isIdPickNow = (v.getId() == R.id.btnUploadId);
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
					intent.addCategory(Intent.CATEGORY_OPENABLE);  
					intent.setType("image/*");  
					intent.putExtra("return-data", true); 
					startActivityForResult(intent, 1);   
					break;
				// Sets isIdPickNow false, so its image goes to iaFileBase64 and relabels
				// btnUploadIAQualification, the same as the qualification button.
				case R.id.btnUploadIAQualification1:
					isIdPickNow = false;
					Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);  
					intent1.addCategory(Intent.CATEGORY_OPENABLE);  
					intent1.setType("image/*");  
					intent1.putExtra("return-data", true); 
					startActivityForResult(intent1, 1);   
				break;
				case R.id.btnCretType:
					// The pickers all need the main activity's first data load to be finished;
					// until then each shows a wait message instead.
					if(!AppContext.getMainActivity().isInitComplete()){
						toastShortMessage("正在进行首次数据缓存，请稍候再进入");
					}else{
						Intent intentAP = new Intent(AppContext.getMainActivity(),CertificatePickerActivity.class);
						intentAP.putExtra("currentPid","0");
						intentAP.putExtra("method", "IARequestActivity");
						AppContext.getMainActivity().displayActivityForResult(intentAP,RESULT_FINCERTPICK);
					}
				break;
				case R.id.btnQuarters:
					if(!AppContext.getMainActivity().isInitComplete()){
						toastShortMessage("正在进行首次数据缓存，请稍候再进入");
					}else if(certificatecCode==null || certificatecCode.isEmpty()){
						toastShortMessage("请您先选择资格证书种类！");
						btnQuarters.requestFocus();
					}else{
						Intent intentAQ = new Intent(AppContext.getMainActivity(),CertificatePickerActivity.class);
						intentAQ.putExtra("currentPid",certificatecCode);
						intentAQ.putExtra("method", "IARequestActivity");
						AppContext.getMainActivity().displayActivityForResult(intentAQ,RESULT_FINCERTPICK);
					}
				break;
				case R.id.btnFinAddress:
					if(!AppContext.getMainActivity().isInitComplete()){
						toastShortMessage("正在进行首次数据缓存，请稍候再进入");
					}else{
						Intent intentIP = new Intent(AppContext.getMainActivity(),AddressPickerActivity.class);
						intentIP.putExtra("method", "IARequestActivity");
						AppContext.getMainActivity().displayActivityForResult(intentIP,RESULT_FINADDRESSPICK);
					}
					break;
			}
		}
	};
	
	/**
	 * A picked image arrives either as a content Uri, read through MediaStore, or as a bitmap in
	 * the "data" extra. A read error is caught and dropped, and a null bitmap is skipped, so
	 * either way the earlier Base64 value and button text stay as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try { 
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					Uri originalUri = data.getData();
					Bitmap bitmap;
					if (originalUri != null) {
						ContentResolver resolver = getContentResolver();
						bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					} else {
						bitmap = (Bitmap) data.getParcelableExtra("data");
					}
		            if(bitmap != null){
		            	if(isIdPickNow){
		            		idFileBase64 = AppUtil.getBitmapBase64String(bitmap);
		            		btnUploadId.setText("已选取身份证明文件");
		            	}else{
		            		iaFileBase64 = AppUtil.getBitmapBase64String(bitmap);
		            		btnUploadIAQualification.setText("已选取身份证明文件");
		            	}
		            }
				}
			}
		} catch (FileNotFoundException ignored) { 
		} catch (IOException ignored) { 
		}
	}
	
	@Override
	protected void onClickNavigationBarOtherButton() {
		// Nothing happens unless the adviser form is active. Checks stop at the first empty field,
		// show its message and focus it; the picker buttons count as empty until a pick writes
		// text into them. Only iaFileBase64 must be set; idFileBase64 is not checked.
		if(isFinNow){
			if(edtFinName.getText().toString().equals("")){
				toastShortMessage("请输入真实姓名！");
				edtFinName.requestFocus();
			}else if(edtCompany.getText().toString().equals("")){
				toastShortMessage("请输入您目前的工作单位");
				edtCompany.requestFocus();
			}else if(btnCretType.getText().toString().equals("")){
				toastShortMessage("请选择资格证书种类！");
				btnCretType.requestFocus();
			}else if(btnQuarters.getText().toString().equals("")){
				toastShortMessage("请选择所在具体岗位！");
				btnQuarters.requestFocus();
			}else if(edtFinCertNum.getText().toString().equals("")){
				toastShortMessage("请输入资格号码！");
				edtFinCertNum.requestFocus();
			}else if(btnFinAddress.getText().toString().equals("")){
				toastShortMessage("请选择所在省市！");
				btnFinAddress.requestFocus();
			}else if(btnFinArea.getText().toString().equals("")){
				toastShortMessage("请输入擅长领域！");
				btnFinArea.requestFocus();
			}else if(edtWorkResume.getText().toString().equals("")){
				toastShortMessage("请输入职业生涯简介！");
				edtWorkResume.requestFocus();
			}else if(iaFileBase64==null){
				toastShortMessage("请选择身份证明文件！");
			}else{
				company = edtCompany.getText().toString();
				name = edtFinName.getText().toString();
				edtCertNum = edtFinCertNum.getText().toString();
				btnEdtCretType = btnCretType.getText().toString();
				btnEdtQuarters = btnQuarters.getText().toString();
				btnEdtFinAddress = btnFinAddress.getText().toString();
				btnEdtFinArea = btnFinArea.getText().toString();
				workResume = edtWorkResume.getText().toString();
				// Inputs are disabled and the loading view shown before the worker starts, so the
				// form is not edited or submitted again while the request runs.
				enabledControls(false);
				displayLoading("正在提交数据..");
				BackgroundWorker bgWorker = new BackgroundWorker(doSubmit, doSubmitComplete);
				bgWorker.runWorkerAsync(this);
			}
		}
	}
	
	/**
	 * Runs off the UI thread. The image is uploaded first, and its returned string is passed to
	 * the certification call as a reference. If the upload returns null, submitResult keeps its
	 * previous value, which is false unless an earlier run set it.
	 */
	private DoWorkHandler doSubmit = new DoWorkHandler() {
		
		@Override
		public void onDoing() {
			String result = UserService.uploadQCA(iaFileBase64,".jpg");
			if(result!=null)
				submitResult = UserService.cerificateConsultant(company, name, workResume, result, edtCertNum,btnEdtCretType,btnEdtQuarters,btnEdtFinAddress,btnEdtFinArea);
		}
	};
	
	@SuppressLint("HandlerLeak") private Handler doSubmitComplete = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			
			// Message code 1 means the worker finished and submitResult decides the outcome; code
			// 2 shows an error. Both failure paths re-enable the inputs so the user can retry.
			switch(msg.what){
			case 1:
				if(submitResult){
					// On success the user's status is set to "wait", the member center updates its
					// name and login state, and this screen closes.
					AppContext.setCurrentUserCertstatus("wait");
					AppContext.getMemberCenterActivity().reloadUserNickName();
					toastShortMessage("您的资料已提交，我们将尽快对您的资料进行核实!");
					AppContext.getMemberCenterActivity().doLoginComplete();
					backWithAnim();
				}else{
					toastShortMessage("资料提交失败，请稍后再试!");
					enabledControls(true);
				}
				break;
			case 2:
				toastShortMessage("提交数据时发生错误!");
				enabledControls(true);
				break;
			}
		}
	};
	
	/**
	 * Only covers the company, name, resume and two upload inputs; the picker and role buttons
	 * stay active while a submit runs.
	 */
	private void enabledControls(boolean b){
		edtCompany.setEnabled(b);
		edtName.setEnabled(b);
		edtWorkResume.setEnabled(b);
		btnUploadIAQualification.setEnabled(b);
		btnUploadId.setEnabled(b);
	}
	
	public void setAddressData(){
		setAddressData(null,null);
	}
	
	/**
	 * Writes the text when either part is non-null, as "province,city"; a null part is written by
	 * Java string concatenation as the text "null".
	 */
	public void setAddressData(String proviceName,String cityName){
		if(proviceName!=null || cityName!=null)
			btnFinAddress.setText(proviceName+","+cityName);
	}
	
	public void setCertificateData(String certificatecCode, String certificatecName,String currentPid){
		// A pick whose parent id equals buttonFlag ("0") came from the type picker. It sets the
		// type, clears the post because it belonged to the old type, and moves focus on. Any other
		// parent id, such as a certificatecCode of "12" passed by the post picker, fills the post
		// and stores its code in employeeCode.
		if(buttonFlag.equals(currentPid)){
			btnCretType.setText(certificatecName);
			btnQuarters.setText("");
			this.certificatecCode = certificatecCode;
			btnQuarters.requestFocus();
		}else{
			btnQuarters.setText(certificatecName);
			this.employeeCode = certificatecCode;
			edtFinCertNum.requestFocus();
		}
	}
	
}
