/*
 * Collects a new member's sign-up data, registers and logs the member in on a background worker,
 * and, for the IA role, uploads a chosen image and submits certification details. The register
 * type read from the launching intent switches between phone-plus-check-code and email sign-up by
 * hiding fields. Touches on the role buttons set role and show or hide the certification section.
 * Clicks on the picker buttons open picker screens through the main activity, and the choices come
 * back through the public setAddressData and setCertificateData methods. The navigation bar's
 * other button validates input, copies it into fields and starts the worker, whose handler reports
 * the outcome.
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
import android.widget.RelativeLayout;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("ClickableViewAccessibility")
public class RegisteActivity extends BaseNavigationActivity {

	private EditText edtPhone;
	private EditText edtNickName;
	private EditText edtPwd;
	private EditText edtConfirm;
	private EditText edtCheckcode;
	private EditText edtCompany;
	private EditText edtEmail;
	private EditText edtFinCertNum;
	private EditText edtFinWorkResume;
	private EditText btnFinArea;
	private Button btnUser;
	private Button btnVip;
	private Button btnIA;
	private Button btnSendCheckCode;
	private Button btnCretType;
	private Button btnQuarters;
	private Button btnFinAddress;
	private Button btnUploadIAQualification;
	private RelativeLayout layContainer;
	private RelativeLayout layCertFIN;
	// 标志用户是点击了证书类型还是选择了资格证书
	private String buttonFlag = "0";
	/**
	 * Request codes passed to the main activity's displayActivityForResult for the address picker
	 * and both certificate pickers.
	 */
	public static final int RESULT_FINADDRESSPICK = 902;
	public static final int RESULT_FINCERTPICK = 903;
	/**
	 * checkCodeId is filled by the background send and later passed with the typed checkCode to
	 * registration; it stays null if no code was sent.
	 */
	private String checkCode, checkCodeId;
	/**
	 * One of "user", "vip" or "IA", set by the role buttons and compared case-insensitively at
	 * submit time; it starts as "user" in onCreate.
	 */
	private String role;
	/**
	 * These values are copied from the views on the UI thread before the worker starts, because
	 * the worker reads fields rather than widgets.
	 */
	private String phone, nickName, pwd, registeResult, loginResult, email;
	private String certificatecCode, employeeCode, workResume;
	private String company, edtCertNum, btnEdtCretType, btnEdtQuarters,
			btnEdtFinAddress, btnEdtFinArea;
	/**
	 * Null until an image is picked; the IA branch of submit refuses to proceed while it is null.
	 */
	private String iaFileBase64;
	private boolean submitResult;
	//0 - 普通注册方式，  1 - 邮箱注册方式
	private int registerType = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerType = getIntent().getIntExtra("RegisterType", 0);
		role = "user";
		initWithRegisterType();
		setNavigationTitle("用户注册");
		enableOtherButton("提交");
		// Registers this instance with AppContext so other screens can reach it.
		AppContext.setRegisteActivity(this);
	}

	protected void setRootView() {
		setContentView(R.layout.activity_registe);
	}

	protected void loadViews() {
		super.loadViews();
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtNickName = (EditText) findViewById(R.id.edtNickName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtConfirm = (EditText) findViewById(R.id.edtConfirm);
		edtCheckcode = (EditText) findViewById(R.id.edtCheckcode);
		edtCompany = (EditText) findViewById(R.id.edtCompany);

		edtFinCertNum = (EditText) findViewById(R.id.edtFinCertNum);
		edtFinWorkResume = (EditText) findViewById(R.id.edtFinWorkResume);
		btnFinArea = (EditText) findViewById(R.id.btnFinArea);
		btnUser = (Button) findViewById(R.id.btnUser);
		btnVip = (Button) findViewById(R.id.btnVip);
		btnIA = (Button) findViewById(R.id.btnIA);
		btnSendCheckCode = (Button) findViewById(R.id.btnSendCheckCode);
		btnCretType = (Button) findViewById(R.id.btnCretType);
		btnQuarters = (Button) findViewById(R.id.btnQuarters);
		btnFinAddress = (Button) findViewById(R.id.btnFinAddress);
		btnUploadIAQualification = (Button) findViewById(R.id.btnUploadIAQualification);
		layContainer = (RelativeLayout) findViewById(R.id.layContainer);
		layCertFIN = (RelativeLayout) findViewById(R.id.layCertFIN);
		addLoadingViewToSelf();
	}

	protected void addListenerToViews() {
		super.addListenerToViews();
		// The role and check-code buttons react on touch rather than click, and the same listener
		// dispatches by view id.
		btnUser.setOnTouchListener(onTouchButton);
		btnVip.setOnTouchListener(onTouchButton);
		btnIA.setOnTouchListener(onTouchButton);
		btnSendCheckCode.setOnTouchListener(onTouchButton);
		btnCretType.setOnClickListener(OnClickUploadButtons);
		btnQuarters.setOnClickListener(OnClickUploadButtons);
		btnFinAddress.setOnClickListener(OnClickUploadButtons);
		btnUploadIAQualification.setOnClickListener(OnClickUploadButtons);
	}

	private View.OnTouchListener onTouchButton = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN acts, so one tap triggers a single send or role change.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				if (v.getId() == R.id.btnSendCheckCode) {
					sendCheckCode();
				} else {
					// ROLE
					btnUser.setBackgroundResource(R.drawable.bg_role_user_normal);
					btnVip.setBackgroundResource(R.drawable.bg_role_vip_normal);
					btnIA.setBackgroundResource(R.drawable.bg_role_ia_normal);

					switch (v.getId()) {
					case R.id.btnUser:
						role = "user";
						btnUser.setBackgroundResource(R.drawable.bg_role_user_pressed);
						layCertFIN.setVisibility(View.GONE);
						break;
					// Choosing vip leaves layCertFIN visibility as it was.
					case R.id.btnVip:
						role = "vip";
						btnVip.setBackgroundResource(R.drawable.bg_role_vip_pressed);
						break;
					case R.id.btnIA:
						role = "IA";
						btnIA.setBackgroundResource(R.drawable.bg_role_ia_pressed);
						layCertFIN.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

			// Returning false leaves the event unconsumed, so the button still gets its normal
			// touch handling.
			return false;
		}
	};

	/**
	 * Phone mode (0) shows phone and hides email; email mode also hides the check-code field and
	 * its send button.
	 */
	private void initWithRegisterType() {
		if (registerType == 0) {
			edtPhone.setVisibility(View.VISIBLE);
			edtEmail.setVisibility(View.GONE);
		}else {
			edtPhone.setVisibility(View.GONE);
			btnSendCheckCode.setVisibility(View.GONE);
			edtCheckcode.setVisibility(View.GONE);
			edtEmail.setVisibility(View.VISIBLE);
			
		}
	}
	
	private View.OnClickListener OnClickUploadButtons = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 证书类型
			case R.id.btnCretType:
				// Each picker is launched through the main activity, and is refused with a toast
				// until the main activity reports its first data caching complete.
				if (!AppContext.getMainActivity().isInitComplete()) {
					toastShortMessage("正在进行首次数据缓存，请稍候再进入");
					break;
				}
				Intent intentAP = new Intent(AppContext.getMainActivity(),
						CertificatePickerActivity.class);
				intentAP.putExtra("currentPid", "0");
				intentAP.putExtra("method", "RegisteActivity");
				AppContext.getMainActivity().displayActivityForResult(
						intentAP, RESULT_FINCERTPICK);
				
				break;
			// 证书种类 of 所在岗位
			case R.id.btnQuarters:
				if (!AppContext.getMainActivity().isInitComplete()) {
					toastShortMessage("正在进行首次数据缓存，请稍候再进入");
					break;
				}
				// The position picker is opened with certificatecCode as its pid, so it needs a
				// prior type pick.
				if (null == certificatecCode || certificatecCode.isEmpty()) {
					toastShortMessage("请您先选择资格证书种类！");
					btnQuarters.requestFocus();
					break;
				}
				Intent intentAQ = new Intent(AppContext.getMainActivity(),
						CertificatePickerActivity.class);
				intentAQ.putExtra("currentPid", certificatecCode);
				intentAQ.putExtra("method", "RegisteActivity");
	
				AppContext.getMainActivity().displayActivityForResult(
						intentAQ, RESULT_FINCERTPICK);
				break;
			case R.id.btnFinAddress:
				if (!AppContext.getMainActivity().isInitComplete()) {
					toastShortMessage("正在进行首次数据缓存，请稍候再进入");
					break;
				}
				Intent intentAddress = new Intent(AppContext.getMainActivity(), AddressPickerActivity.class);
				intentAddress.putExtra("method", "RegisteActivity");
				// 由位置上返回的数据
				AppContext.getMainActivity().displayActivityForResult(intentAddress, RESULT_FINADDRESSPICK);
	
				break;
			case R.id.btnUploadIAQualification:
				// Request code 1 ties this system image chooser to the matching branch in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 1);
				break;
	
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			// 1 - 读取图片
			if (requestCode == 1 && resultCode == RESULT_OK) {
				// 获得图片的Uri
				Uri originalUri = data.getData();
				Bitmap bm = null;
				// A content Uri is decoded through the resolver; without one the code falls back
				// to a bitmap in the "data" extra.
				if (originalUri != null) {
					// 获得Content解析者
					ContentResolver resolver = getContentResolver();
					// 根据图片的Uri,获得Bitmap图片
					bm = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
				} else {
					bm = (Bitmap) data.getParcelableExtra("data");

				}

				// Only a decoded bitmap replaces iaFileBase64 and relabels the button; a failed
				// read is swallowed by the catches below and leaves the previous choice in place.
				if (bm != null) {
					iaFileBase64 = AppUtil.getBitmapBase64String(bm);
					btnUploadIAQualification.setText("已选取身份证明文件");
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}

	private void sendCheckCode() {
		if (edtPhone.getText().toString().equals("")) {
			toastShortMessage("请输入手机号码！");
			edtPhone.requestFocus();
		} else {
			// Stays disabled until getCheckCodeComplete re-enables it, preventing repeated sends
			// while a request is in flight.
			btnSendCheckCode.setEnabled(false);
			// The phone is captured here because getCheckCode runs off the UI thread and reads the
			// field.
			phone = edtPhone.getText().toString();
			BackgroundWorker bg = new BackgroundWorker(getCheckCode,
					getCheckCodeComplete);
			bg.runWorkerAsync(this);
		}
	}

	private DoWorkHandler getCheckCode = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// The outcome is judged in getCheckCodeComplete, where a null checkCodeId is reported
			// as a failed send.
			checkCodeId = UserService.sendCheckCode(phone);

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler getCheckCodeComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			btnSendCheckCode.setEnabled(true);
			// What 1 is checked against checkCodeId; what 2 shows a generic load error.
			switch (msg.what) {
			case 1:
				if (checkCodeId == null) {
					toastShortMessage("验证码发送失败，请稍后再试!");
				} else {
					toastShortMessage("验证码已发出!");
				}
				break;
			case 2:
				toastShortMessage("加载数据时发生错误!");
				break;
			}
		}
	};

	protected void onClickNavigationBarOtherButton() {
		
		// The phone is required only in phone mode; email mode skips straight to the role checks.
		if (registerType == 0 && edtPhone.getText().toString().equals("")) {
			toastShortMessage("请输入手机号码！");
			edtPhone.requestFocus();
			return;
		}
		
		// For IA, the checks run in field order and stop at the first empty one, focusing it; the
		// picked image is checked last.
		if ("IA".equalsIgnoreCase(role)) {
			
			if (edtCompany.getText().toString().equals("")) {
				toastShortMessage("请输入您目前的工作单位");
				edtCompany.requestFocus();
				return;
			} else if (btnCretType.getText().toString().equals("")) {
				toastShortMessage("请选择资格证书种类！");
				btnCretType.requestFocus();
				return;
			} else if (btnQuarters.getText().toString().equals("")) {
				toastShortMessage("请选择所在具体岗位！");
				btnQuarters.requestFocus();
				return;
			} else if (edtFinCertNum.getText().toString().equals("")) {
				toastShortMessage("请输入资格号码！");
				edtFinCertNum.requestFocus();
				return;
			} else if (btnFinAddress.getText().toString().equals("")) {
				toastShortMessage("请选择所在省市！");
				btnFinAddress.requestFocus();
				return;
			} else if (btnFinArea.getText().toString().equals("")) {
				toastShortMessage("请输入擅长领域！");
				btnFinArea.requestFocus();
				return;
			} else if (edtFinWorkResume.getText().toString().equals("")) {
				toastShortMessage("请输入职业生涯简介！");
				edtFinWorkResume.requestFocus();
				return;
			} else if (iaFileBase64 == null) {
				toastShortMessage("请选择身份证明文件！");
				return;
			}
		}

		// Common checks for all roles; a password mismatch clears both password fields before
		// refocusing.
		if (edtNickName.getText().toString().equals("")) {
			toastShortMessage("请输入您的姓名或昵称！");
			edtNickName.requestFocus();
		} else if (edtPwd.getText().toString().equals("")) {
			toastShortMessage("请输入用户密码！");
			edtPwd.requestFocus();
		} else if (!edtConfirm.getText().toString()
				.equals(edtPwd.getText().toString())) {
			toastShortMessage("两次输入密码不一致！");
			edtPwd.setText("");
			edtConfirm.setText("");
			edtPwd.requestFocus();
		} else {
			// Every field is copied, hidden ones included, so the worker sees one snapshot even if
			// the user edits after submitting.
			phone = edtPhone.getText().toString();
			nickName = edtNickName.getText().toString();
			pwd = edtPwd.getText().toString();
			email = edtEmail.getText().toString();
			checkCode = edtCheckcode.getText().toString();
			company = edtCompany.getText().toString();
			edtCertNum = edtFinCertNum.getText().toString();
			btnEdtCretType = btnCretType.getText().toString();
			btnEdtQuarters = btnQuarters.getText().toString();
			btnEdtFinAddress = btnFinAddress.getText().toString();
			btnEdtFinArea = btnFinArea.getText().toString();
			workResume = edtFinWorkResume.getText().toString();

			displayLoading("正在提交数据..");
			BackgroundWorker bg = new BackgroundWorker(doRegiste,
					doRegisteComplete);
			bg.runWorkerAsync(this);
		}
	}

	private DoWorkHandler doRegiste = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// Chooses phone or email registration by registerType; both calls pass the typed code
			// and checkCodeId.
			if (registerType == 0) {
				registeResult = UserService.userRegistered(nickName, phone, pwd, checkCode,
						checkCodeId, role);
			}else {
				registeResult = UserService.userRegisteredByEmail(email, nickName, pwd, checkCode,
						checkCodeId, role);
			}
			
			// 注册成功
			if (registeResult.equals("success")) {
				// Logs in with the same identifier used to register, phone or email by mode, so
				// the new member ends up signed in.
				loginResult = UserService.userLogin((registerType==0) ? phone : email, pwd);

				// Only the IA role uploads its qualification; certification is sent only when the
				// upload returns a non-null id.
				String qca = "IA".equalsIgnoreCase(role) ? UserService.uploadQCA(iaFileBase64, ".jpg") : null;
				if (qca != null)
					submitResult = UserService.cerificateConsultant(company,
							nickName, workResume, qca, edtCertNum, btnEdtCretType, btnEdtQuarters,
							btnEdtFinAddress, btnEdtFinArea);
			}

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doRegisteComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case 1:
				// 注册成功
				if (registeResult.equals("success") && loginResult != null && loginResult.equals("success")) {
					if (AppContext.getMemberCenterActivity() != null)
						AppContext.getMemberCenterActivity().doLoginComplete();
					
					// Any role other than user, vip included, gets the message about reviewing
					// certification material.
					if ("user".equalsIgnoreCase(role)) {
						toastShortMessage("欢迎加入数钱!");
					}else {
						toastShortMessage("欢迎加入数钱，我们将在一天之内对上传的理财师认证资料进行审核!");
					}
					
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					bd.putSerializable("reg", true);
					intent.putExtras(bd);
					// Closes this screen with result code 104 and a "reg" flag of true in the
					// extras.
					backWithAnim(104, intent);
				} else {
					// Maps numeric registration codes to messages; for example "3" yields
					// "注册失败:该邮箱已注册，请检查后再提交!", while an unknown code leaves errorInfo empty.
					String errorInfo = "";
					if (registeResult.equals("1")) {
						errorInfo = "验证码错误";
					} else if (registeResult.equals("2")) {
						errorInfo = "非法链接";
					} else if (registeResult.equals("3")) {
						errorInfo = "该邮箱已注册";
					} else if (registeResult.equals("4")) {
						errorInfo = "该昵称已注册";
					} else if (registeResult.equals("5")) {
						errorInfo = "该手机号已注册";
					}
					
					if (!registeResult.equals("success"))
						toastShortMessage("注册失败:" + errorInfo + "，请检查后再提交!");
					// When registration succeeded but login did not, only this toast shows,
					// carrying the raw login result.
					if (loginResult != null && !loginResult.equals("success"))
						toastShortMessage("登录失败:" + loginResult);
				}

				break;
			case 2:
				toastShortMessage("提交数据时发生错误!");
				break;
			}
		}
	};

	public void setAddressData() {
		// Passes two nulls, which the overload below treats as no selection, so the button text is
		// unchanged.
		setAddressData(null, null);
	}

	public void setAddressData(String proviceName, String cityName) {
		if (proviceName != null || cityName != null) {
			// Shows the pick as "province,city".
			btnFinAddress.setText(proviceName + "," + cityName);
		}
	}

	public void setCertificateData(String certificateCode,
			String certificateName, String currentPid) {
	
		// Example: a pick from the type picker (pid "0") sets the type text, clears the position
		// and stores certificatecCode; a later pick whose pid equals that code sets the position
		// and stores employeeCode.
		if (buttonFlag.equals(currentPid)) {
			btnCretType.setText(certificateName);
			btnQuarters.setText("");
			this.certificatecCode = certificateCode;
			btnQuarters.requestFocus();
		} else {
			btnQuarters.setText(certificateName);
			this.employeeCode = certificateCode;
			edtFinCertNum.requestFocus();
		}

	}
}
