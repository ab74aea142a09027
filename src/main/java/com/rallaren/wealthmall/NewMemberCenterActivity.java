/*
 * Runs the member center screen, which shows either a login form or a member panel depending on
 * whether AppContext holds a login key. A single click listener routes every button to another
 * activity, a dialog, the login or logout flow, or the portrait picker. Login and portrait upload
 * run on a BackgroundWorker. The worker writes its result into a field, and a Handler reads that
 * field on the UI thread. The portrait flow goes from camera capture (request 1) to crop (request
 * 2), then turns the cropped bitmap into a base64 string and uploads it. Logout clears the session
 * in AppContext and asks any registered list screens to reload.
 */
package com.rallaren.wealthmall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.control.FullScreenDialog;
import com.rallaren.wealthmall.financeset.CreateFinanceSetActivity;
import com.rallaren.wealthmall.financeset.FinanceSetListActivity;
import com.rallaren.wealthmall.ia.CreateScheduleActivity;
import com.rallaren.wealthmall.membercenter.AreaActivity;
import com.rallaren.wealthmall.membercenter.CardPromotionActivity;
import com.rallaren.wealthmall.membercenter.ChangePasswordActivity;
import com.rallaren.wealthmall.membercenter.EditInfoActivity;
import com.rallaren.wealthmall.membercenter.IARequestActivity;
import com.rallaren.wealthmall.membercenter.IAUserListActivity;
import com.rallaren.wealthmall.membercenter.IAUserSetCommentsActivity;
import com.rallaren.wealthmall.membercenter.RegisteActivity;
import com.rallaren.wealthmall.report.CompanyReportsActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import java.io.File;

/**
 * onCreate calls doLoginComplete right after super.onCreate, and that method touches layLogin,
 * txtName and imgPortrait. So every view field must already be found by loadViews when
 * super.onCreate returns.
 */
public class NewMemberCenterActivity extends BaseActivity {

	private EditText edtUid, edtPassword;
	private Button btnLogin, btnRegiste;
	private TextView txtVersionName;

	private ScrollView layMember;
	private ImageView imgPortrait;
	private TextView txtName;
	private TextView txtRole;

	private LinearLayout layLogin;
	private Button btnLogout;

	private RelativeLayout btnInfoEdit;

	private FullScreenDialog dlgPhotoPicker;
	private RelativeLayout layPhotoPicker;

	private FullScreenDialog dlgRegisterType;
	private RelativeLayout layRegisteType;

	private ImageView btnActivityAreaRenew;
	private AsyncImageLoader asyncImageLoader;

	private LinearLayout layIA;
	private LinearLayout btnSetting;
	private LinearLayout btnPortfolio;
	private LinearLayout btnSuvPortfilio;
	private LinearLayout btnSuvStock;
	private LinearLayout btnPortfilioMes;
	private LinearLayout btnSuvy;
	private LinearLayout btnOthers;

	private TextView txtCionNum;
	private TextView txtCashNum;
	private TextView txtFortfolioNum;

	private TextView btnSuvPortfilioNum;
	private TextView btnSuvStockNum;
	private TextView btnPortfilioMesNum;
	private TextView btnSuvyNum;
	private TextView btnOthersNum;

	/**
	 * Shared by the screen's buttons and by the buttons inside both lazily built dialogs, so it
	 * dispatches only on the clicked view's id; an id with no case does nothing.
	 */
	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {
		@Override
		@SuppressLint({ "ResourceAsColor", "SdCardPath" })
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the portrait opens the request screen and passes the current user id under
			// the "userId" key.
			case R.id.imgPortrait:// 投资顾问申请
				Intent intentPortrait = new Intent(AppContext.getMainActivity(), IARequestActivity.class);
				Bundle bundleUserInfo = new Bundle();
				bundleUserInfo.putString("userId", AppContext.getCurrentUserId());
				intentPortrait.putExtras(bundleUserInfo);
				AppContext.getMainActivity().displayActivity(intentPortrait);
				break;
			case R.id.btnMySet:// 我的组合列表
				Intent intentMyFinanceSetList = new Intent(AppContext.getMainActivity(), FinanceSetListActivity.class);
				Bundle bundleMyF = new Bundle();
				// FinanceSetListActivity reads the "ListType" extra; this button sends "Create",
				// while btnFavSet opens the same activity with "Mine2".
				bundleMyF.putString("ListType", "Create");
				intentMyFinanceSetList.putExtras(bundleMyF);
				AppContext.getMainActivity().displayActivity(intentMyFinanceSetList);
				break;
			case R.id.btnSubscribe:// 我的定阅列表
				Intent intentActivitySubscribe = new Intent(AppContext.getMemberCenterActivity(),
						IAUserListActivity.class);
				AppContext.getMainActivity().displayActivity(intentActivitySubscribe);
				break;
			/***** Login Form Begin *****/
			case R.id.btnLogin:// 登录
				// Checks the user id before the password, so with both fields empty only the user
				// id prompt shows and focus goes there; the worker starts only when both are
				// non-empty.
				if (edtUid.getText().toString().equals("")) {
					toastShortMessage("请输入用户名！");
					edtUid.requestFocus();
				} else if (edtPassword.getText().toString().equals("")) {
					toastShortMessage("请输入用户密码！");
					edtPassword.requestFocus();
				} else {
					// Copies the inputs into fields because DoLogin runs on the worker thread and
					// reads uid and pwd there, not from the EditTexts.
					uid = edtUid.getText().toString();
					pwd = edtPassword.getText().toString();
					// Disables the form before starting the worker so a second tap cannot start
					// another login while loginResult is pending; DoLoginCompleted turns it back
					// on.
					enabledControls(false);
					// The worker runs DoLogin.onDoing and then reports to DoLoginCompleted, whose
					// handler treats what 1 as finished and what 2 as an error carrying
					// "error_msg".
					BackgroundWorker worker = new BackgroundWorker(DoLogin, DoLoginCompleted);
					worker.runWorkerAsync(NewMemberCenterActivity.this);
				}
				break;
			case R.id.btnRegiste:// 注册
				displayRegisterType();
				break;
			/***** Login Form End *****/
			/***** User Info Begin *****/
			case R.id.btnChangePassword:// 修改密码
				Intent intentChangePWD = new Intent(AppContext.getMainActivity(), ChangePasswordActivity.class);
				AppContext.getMainActivity().displayActivity(intentChangePWD);
				break;
			case R.id.btnEditInfo:// 编辑个人信息
				Intent intentEditInfo = new Intent(AppContext.getMainActivity(), EditInfoActivity.class);
				AppContext.getMainActivity().displayActivity(intentEditInfo);
				break;
			case R.id.btnBuy:// 购买功能列表
				AppContext.getMainActivity().showBuyFunctions();
				break;
			case R.id.btnCardPromotion:// 现金卡充值
				Intent intentCardPromotion = new Intent(AppContext.getMemberCenterActivity(),
						CardPromotionActivity.class);
				AppContext.getMainActivity().displayActivity(intentCardPromotion);
				break;
			case R.id.btnMYSubscribe:// 我的咨询
				Intent intentActivityMYSubscribe = new Intent(AppContext.getMemberCenterActivity(),
						IAUserSetCommentsActivity.class);
				AppContext.getMainActivity().displayActivity(intentActivityMYSubscribe);
				break;
			case R.id.btnFavSet:// 订阅调研—定阅组合
				Intent intentFSList = new Intent(AppContext.getMainActivity(), FinanceSetListActivity.class);
				Bundle bundleFS = new Bundle();
				bundleFS.putString("ListType", "Mine2");
				intentFSList.putExtras(bundleFS);
				AppContext.getMainActivity().displayActivity(intentFSList);
				break;
			case R.id.btnFavReport:// 定阅调研—定阅公司
				Intent intentFavReport = new Intent(AppContext.getMainActivity(), CompanyReportsActivity.class);
				Bundle bundleFavReport = new Bundle();
				// CompanyReportsActivity receives DisplayType 2 as an int extra, unlike the string
				// ListType extras used for the finance set lists.
				bundleFavReport.putInt("DisplayType", 2);
				intentFavReport.putExtras(bundleFavReport);
				AppContext.getMainActivity().displayActivity(intentFavReport);
				break;
			case R.id.btnActivityArea:// 活动专区
				// Hides the activity area's renew badge before the area opens, so the badge stays
				// gone when the user comes back.
				btnActivityAreaRenew.setVisibility(View.GONE);
				Intent intentActivityArea = new Intent(AppContext.getMemberCenterActivity(), AreaActivity.class);
				AppContext.getMainActivity().displayActivity(intentActivityArea);
				break;
			case R.id.btnCreateFinanceSet:// 创建组合
				Intent intentCreateFinanceSet = new Intent(AppContext.getMainActivity(), CreateFinanceSetActivity.class);
				AppContext.getMainActivity().displayActivity(intentCreateFinanceSet);
				break;
			case R.id.btnRequestOnline:// 即时问答
				Intent intentCreateSchedule = new Intent(AppContext.getMainActivity(), CreateScheduleActivity.class);
				AppContext.getMainActivity().displayActivity(intentCreateSchedule);
				break;
			case R.id.btnIARequest:// 投顾申请
				Intent intentIARequest = new Intent(AppContext.getMainActivity(), IARequestActivity.class);
				AppContext.getMainActivity().displayActivity(intentIARequest);
				break;
			case R.id.btnLogout:// 注销
				// The login key must be cleared before resetLoginForm runs, because that method
				// picks the login form only when the key is null or empty. reloadUserData runs
				// after the session fields are nulled, so the refreshed screens load as logged
				// out.
				imgPortrait.setImageResource(R.drawable.nophoto);
				AppUtil.setTag(null);
				AppContext.setCurrentIsLogin(false);
				AppContext.setCurrentUserId(null);
				AppContext.setCurrentLoginKey(null);
				AppContext.setCurrentUserNickName(null);
				AppContext.setCurrentUserRole(null);
				AppContext.setCurrentUserIdentification(null);
				reloadUserData();
				resetLoginForm();
				break;
			//投资顾问角色
			case R.id.btnPortfolio://我的组合
				// Each advisor role entry from here to btnSetting opens IARequestActivity with no
				// extras.
				Intent intentPortfolio = new Intent(AppContext.getMainActivity(), IARequestActivity.class);
				AppContext.getMainActivity().displayActivity(intentPortfolio);
				break;
			case R.id.btnSuvPortfilio://订阅组合
				Intent intentSuvPortfilio = new Intent(AppContext.getMainActivity(), IARequestActivity.class);
				AppContext.getMainActivity().displayActivity(intentSuvPortfilio);
				break;
			case R.id.btnSuvStock://订阅证券
				Intent intentSuvStock = new Intent(AppContext.getMainActivity(), IARequestActivity.class);
				AppContext.getMainActivity().displayActivity(intentSuvStock);
				break;
			case R.id.btnPortfilioMes://组合消息
				Intent intentPortfilioMes = new Intent(AppContext.getMainActivity(), IARequestActivity.class);
				AppContext.getMainActivity().displayActivity(intentPortfilioMes);
				break;
			case R.id.btnSuvy://订阅调研
				Intent intentSuvy = new Intent(AppContext.getMainActivity(), IARequestActivity.class);
				AppContext.getMainActivity().displayActivity(intentSuvy);
				break;
			case R.id.btnOthers://我的咨询
				Intent intentOthers = new Intent(AppContext.getMainActivity(), IARequestActivity.class);
				AppContext.getMainActivity().displayActivity(intentOthers);
				break;
			case R.id.btnSetting://基础设置
				Intent intentSetting = new Intent(AppContext.getMainActivity(), IARequestActivity.class);
				AppContext.getMainActivity().displayActivity(intentSetting);
				break;
			/***** User Info End *****/
			/***** Photo Picker Begin *****/
			case R.id.btnFromCamera:
				// The camera writes the photo to the temp picture URI. onActivityResult then sends
				// that same URI to the crop step with request code 2.
				Intent intentC = new Intent("android.media.action.IMAGE_CAPTURE");
				intentC.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getTempPictureUri());
				startActivityForResult(intentC, 1);
				dlgPhotoPicker.hide();
				break;
			case R.id.btnFromGallery:
				// Goes straight to the crop action with request code 2, skipping request 1. It
				// asks for a 1:1 crop at 320 by 320, returned in the result's "data" extra because
				// of return-data.
				Intent intentG = new Intent();
				intentG.setAction("com.android.camera.action.CROP");
				intentG.setType("image/*");
				intentG.putExtra("crop", "true");
				intentG.putExtra("aspectX", 1);// 裁剪框比例
				intentG.putExtra("aspectY", 1);// 裁剪框比例
				intentG.putExtra("outputX", 320);// 输出图片大小
				intentG.putExtra("outputY", 320);// 输出图片大小
				intentG.putExtra("return-data", true);
				startActivityForResult(intentG, 2);
				dlgPhotoPicker.hide();
				break;
			/***** Photo Picker End *****/
			/***** Register Type Begin *****/
			case R.id.btnThroughMobile:// 移动电话注册
				Intent intentRegisteTM = new Intent(AppContext.getMainActivity(), RegisteActivity.class);
				Bundle bundleTM = new Bundle();
				// RegisterActivity receives RegisterType 0 from the mobile button and 1 from the
				// email button. Each button hides the dialog after launching, so the dialog is
				// kept for reuse.
				bundleTM.putInt("RegisterType", 0);
				intentRegisteTM.putExtras(bundleTM);
				AppContext.getMainActivity().displayActivity(intentRegisteTM);
				dlgRegisterType.hide();
				break;
			case R.id.btnThroughEmail:// 邮箱注册
				Intent intentRegisteTE = new Intent(AppContext.getMainActivity(), RegisteActivity.class);
				Bundle bundleTE = new Bundle();
				bundleTE.putInt("RegisterType", 1);
				intentRegisteTE.putExtras(bundleTE);
				AppContext.getMainActivity().displayActivity(intentRegisteTE);
				dlgRegisterType.hide();
				break;
			/***** Register Type End *****/
			}
		}
	};

	/**
	 * Set on the UI thread before the upload worker starts and read by DoUpload on the worker
	 * thread; uploadResult flows the other way, to DoUploadCompleted.
	 */
	private String postPhotoBase64String;
	private String uploadResult;
	/**
	 * Deleted in DoUploadCompleted once an upload finishes, if it is set and the file exists.
	 */
	private File portraitFile = null;

	/***************************** Thread Begin *****************************/
	private DoWorkHandler DoUpload = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// A non-null result counts as success and becomes the portrait argument of
			// updatePersonalInfo. The current nickname, phone and email are passed back unchanged
			// so only the portrait changes.
			uploadResult = UserService.uploadPortrait(postPhotoBase64String, ".jpg");
			if (uploadResult != null) {
				UserService.updatePersonalInfo(AppContext.getCurrentUserNickName(),
						AppContext.getCurrentUserPhoneNo(), AppContext.getCurrentUserEmail(), uploadResult);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler DoUploadCompleted = new Handler() {
		@Override
		// 当androidUI线程收到的消息响应后执行
		public void handleMessage(Message msg) {
			// Closes the loading view that onActivityResult opened before starting the upload.
			hideLoading();
			switch (msg.what) {
			case 1:
				// The toast depends only on whether uploadResult is null: non-null reports
				// success, null reports failure.
				toastShortMessage(uploadResult != null ? "成功上传头像!" : "头像上传失败，请稍后再试");
				if (portraitFile != null && portraitFile.exists()) {
					portraitFile.delete();
				}
				break;
			}
		}
	};

	/*****************************************************************************/
	private String uid, pwd;
	/**
	 * Three outcomes: the literal "success" means logged in, any other non-null string is shown as
	 * the failure reason, and null gets a generic retry message.
	 */
	private String loginResult;

	private DoWorkHandler DoLogin = new DoWorkHandler() {
		@Override
		public void onDoing() {
			loginResult = UserService.userLogin(uid, pwd);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler DoLoginCompleted = new Handler() {
		@Override
		// 当androidUI线程收到的消息响应后执行
		public void handleMessage(Message msg) {
			// Re-enables the form before looking at the result, so it is usable again after
			// success, a failure, or the what 2 error case.
			enabledControls(true);
			switch (msg.what) {
			case 1:// Get Data Complete
				if (loginResult != null && loginResult.equals("success")) {
					// Uses the user id held by AppContext at this point; logout undoes it with
					// setTag(null).
					AppUtil.setTag(AppContext.getCurrentUserId());
					doLoginComplete();
				} else {
					if (loginResult != null) {
						toastShortMessage("登录失败：" + loginResult);
					} else {
						toastShortMessage("登录失败，请稍后再试！");
					}
					// On failure the password is cleared and focused while the user id is kept, so
					// the user only retypes the password.
					edtPassword.setText("");
					edtPassword.requestFocus();
				}
				break;
			case 2:
				toastShortMessage("错误信息：" + msg.getData().getString("error_msg"));
				break;
			}
		}
	};
	/*************************** Thread End *****************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before doLoginComplete because initUserInfo needs the loader to show the
		// portrait.
		asyncImageLoader = new AsyncImageLoader();
		// A user id already in AppContext goes straight to the member panel without the login
		// form.
		if (AppContext.getCurrentUserId() != null) {
			doLoginComplete();
		}
		// Added after the possible doLoginComplete so displayLoading and hideLoading have a view
		// to show during an upload.
		addLoadingViewToSelf();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_membercenter_new);
	}

	@Override
	protected void loadViews() {
		layLogin = (LinearLayout) findViewById(R.id.layLogin);
		edtUid = (EditText) findViewById(R.id.edtUid);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegiste = (Button) findViewById(R.id.btnRegiste);
		txtVersionName = (TextView) findViewById(R.id.txtVersionName);

		layMember = (ScrollView) findViewById(R.id.layMember);
		imgPortrait = (ImageView) findViewById(R.id.imgPortrait);
		txtName = (TextView) findViewById(R.id.txtName);
		txtRole = (TextView) findViewById(R.id.txtRole);

		layIA = (LinearLayout) findViewById(R.id.layIA);
		btnSetting = (LinearLayout) findViewById(R.id.btnSetting);
		btnPortfolio = (LinearLayout) findViewById(R.id.btnPortfolio);
		btnSuvPortfilio = (LinearLayout) findViewById(R.id.btnSuvPortfilio);
		btnSuvStock = (LinearLayout) findViewById(R.id.btnSuvStock);
		btnPortfilioMes = (LinearLayout) findViewById(R.id.btnPortfilioMes);
		btnSuvy = (LinearLayout) findViewById(R.id.btnSuvy);
		btnOthers = (LinearLayout) findViewById(R.id.btnOthers);

		txtCionNum = (TextView) findViewById(R.id.txtCionNum);
		txtCashNum = (TextView) findViewById(R.id.txtCashNum);	
		txtFortfolioNum = (TextView) findViewById(R.id.txtFortfolioNum);

		btnSuvPortfilioNum = (TextView) findViewById(R.id.btnSuvPortfilioNum);
		btnSuvStockNum = (TextView) findViewById(R.id.btnSuvStockNum);
		btnPortfilioMesNum = (TextView) findViewById(R.id.btnPortfilioMesNum);
		btnSuvyNum = (TextView) findViewById(R.id.btnSuvyNum);
		btnOthersNum = (TextView) findViewById(R.id.btnOthersNum);

		btnInfoEdit = (RelativeLayout) findViewById(R.id.btnInfoEdit);
		btnLogout = (Button) findViewById(R.id.btnLogout);

		btnActivityAreaRenew = (ImageView) findViewById(R.id.btnActivityAreaRenew);

		// Both panels start hidden; resetLoginForm then shows exactly one of them based on the
		// login key.
		layLogin.setVisibility(View.GONE);
		layMember.setVisibility(View.GONE);
		imgPortrait.setImageResource(R.drawable.nophoto);

		resetLoginForm();
		txtVersionName.setText("当前版本：" + AppContext.getAppVersionName());
	}

	@Override
	protected void addListenerToViews() {
		// Only these views get the listener here; the dialog buttons are wired when their dialogs
		// are first built.
		btnLogin.setOnClickListener(OnButtonClicked);
		btnRegiste.setOnClickListener(OnButtonClicked);
		btnLogout.setOnClickListener(OnButtonClicked);
		imgPortrait.setOnClickListener(OnButtonClicked);
		btnSetting.setOnClickListener(OnButtonClicked);
		btnPortfolio.setOnClickListener(OnButtonClicked);
		btnSuvPortfilio.setOnClickListener(OnButtonClicked);
		btnSuvStock.setOnClickListener(OnButtonClicked);
		btnPortfilioMes.setOnClickListener(OnButtonClicked);
		btnSuvy.setOnClickListener(OnButtonClicked);
		btnOthers.setOnClickListener(OnButtonClicked);
	}

	/**
	 * Reads the nickname from AppContext on each call, so it shows whatever value is stored at
	 * that moment.
	 */
	public void reloadUserNickName() {
		txtName.setText(AppContext.getCurrentUserNickName());
	}

	@SuppressLint("DefaultLocale")
	private void initUserInfo() {
		reloadUserNickName();
		// The role is lowercased so matching ignores case, which needs a non-null role; logout
		// nulls it, so this runs only while logged in. For example, "VIP" becomes "vip" and gets
		// the VIP label, "USER" and "pthy" both get the normal user label, and "admin" gets the
		// undefined role label.
		String cuRole = AppContext.getCurrentUserRole().toLowerCase();
		if (cuRole.equals("pthy") || cuRole.equals("user")) {
			txtRole.setText("普通用户");
		} else if (cuRole.equals("vip")) {
			txtRole.setText("VIP会员");
		} else if (cuRole.equals("ia")) {
			txtRole.setText("投资顾问");
		} else {
			txtRole.setText("未定义角色");		}

		// A null or empty portrait path leaves the image as it is, which after loadViews or logout
		// is the nophoto placeholder.
		String userPortrait = AppContext.getCurrentUserPortrait();
		if (userPortrait != null && !userPortrait.equals("")) {
			// The stored path is relative and is joined to the site base with one slash, so base
			// "<base>" and path "img/1.jpg" give "<base>/img/1.jpg". The view's tag keeps the
			// relative path.
			userPortrait = AppContext.getWebSiteBaseAddress() + "/" + userPortrait;
			imgPortrait.setTag(AppContext.getCurrentUserPortrait());
			// A cache hit is shown at once. On a miss the placeholder is shown first and the
			// loader fills in the image later. A null drawable is ignored, so the placeholder
			// stays.
			Drawable cachedImage = asyncImageLoader.getCache(userPortrait);
			if (cachedImage != null) {
				imgPortrait.setImageDrawable(cachedImage);
			} else {
				imgPortrait.setImageResource(R.drawable.nophoto);
				asyncImageLoader.loadDrawable(userPortrait, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							imgPortrait.setImageDrawable(imageDrawable);
						}
					}
				}, R.drawable.nophoto);
			}
		}
	}

	private void resetLoginForm() {
		// A null or empty login key shows the login form; any other value shows the member panel.
		if (AppContext.getCurrentLoginKey() == null || AppContext.getCurrentLoginKey().equals("")) {
			layLogin.setVisibility(View.VISIBLE);
			layMember.setVisibility(View.GONE);
		} else {
			layLogin.setVisibility(View.GONE);
			layMember.setVisibility(View.VISIBLE);
		}
		// The user id field is always refilled with the stored login id and the password always
		// cleared, whichever panel is shown.
		edtUid.setText(AppContext.getCurrentUserLoginId());
		edtPassword.setText("");
	}

	@SuppressLint("ResourceAsColor")
	private void enabledControls(boolean enabled) {
		// One flag drives both the label and the enabled state, so the button reads as "logging
		// in" exactly while the form is disabled.
		btnLogin.setText(enabled ? "登录" : "正在登录…");
		btnRegiste.setEnabled(enabled);
		btnLogin.setEnabled(enabled);
		edtUid.setEnabled(enabled);
		edtPassword.setEnabled(enabled);
	}

	@SuppressLint("InflateParams")
	protected void displayPhotoPicker() {
		// Inflated and wired only on the first call and then reused, so later calls just show the
		// same dialog. It is built on the main activity rather than on this one.
		if (dlgPhotoPicker == null) {
			layPhotoPicker = (RelativeLayout) AppContext.getMainActivity().getLayoutInflater()
					.inflate(R.layout.dlg_photopicker, null);
			Button btnFromCamera = (Button) layPhotoPicker.findViewById(R.id.btnFromCamera);
			Button btnFromGallery = (Button) layPhotoPicker.findViewById(R.id.btnFromGallery);

			btnFromCamera.setOnClickListener(OnButtonClicked);
			btnFromGallery.setOnClickListener(OnButtonClicked);

			dlgPhotoPicker = new FullScreenDialog(AppContext.getMainActivity(), layPhotoPicker, true);
		}
		dlgPhotoPicker.show();
	}

	@SuppressLint("InflateParams")
	protected void displayRegisterType() {
		// Built the same way as the photo picker: inflated once, its two buttons wired to the
		// shared listener, then reused.
		if (dlgRegisterType == null) {
			layRegisteType = (RelativeLayout) AppContext.getMainActivity().getLayoutInflater()
					.inflate(R.layout.dlg_registertype, null);
			Button btnThroughMobile = (Button) layRegisteType.findViewById(R.id.btnThroughMobile);
			Button btnThroughEmail = (Button) layRegisteType.findViewById(R.id.btnThroughEmail);

			btnThroughMobile.setOnClickListener(OnButtonClicked);
			btnThroughEmail.setOnClickListener(OnButtonClicked);

			dlgRegisterType = new FullScreenDialog(AppContext.getMainActivity(), layRegisteType, true);
		}
		dlgRegisterType.show();
	}

	@Override
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera result: on RESULT_OK the captured temp file is sent to the same
		// 320 by 320 square crop used by the gallery path. Any other result code is ignored.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.setAction("com.android.camera.action.CROP");
				intent.setDataAndType(AppUtil.getTempPictureUri(), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 裁剪框比例
				intent.putExtra("aspectY", 1);// 裁剪框比例
				intent.putExtra("outputX", 320);// 输出图片大小
				intent.putExtra("outputY", 320);// 输出图片大小
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 2);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// The cropped bitmap comes from the "data" extra because both crop requests set
				// return-data. It is shown at once, before the upload finishes.
				Bitmap postPhoto = data.getParcelableExtra("data");
				imgPortrait.setImageBitmap(postPhoto);
				displayLoading("正在上传头像");
				// The base64 string is computed before the worker starts because DoUpload reads it
				// on the worker thread.
				postPhotoBase64String = AppUtil.getBitmapBase64String(postPhoto);
				// 上传图片以刷新压缩后的头像地址
				BackgroundWorker worker = new BackgroundWorker(DoUpload, DoUploadCompleted);
				worker.runWorkerAsync(NewMemberCenterActivity.this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each list screen is refreshed only if AppContext currently holds it; a null entry is
	 * skipped.
	 */
	private void reloadUserData() {
		if (AppContext.getMyFinanceSetListActivity() != null)
			AppContext.getMyFinanceSetListActivity().loadSetData();
		if (AppContext.getMyReportListActivity() != null)
			AppContext.getMyReportListActivity().loadCRData();
		if (AppContext.getAllCReportListActivity() != null)
			AppContext.getAllCReportListActivity().loadCRData();
		if (AppContext.getMyForecastListActivity() != null)
			AppContext.getMyForecastListActivity().loadForecastData();
	}

	/**
	 * Called from onCreate for a stored session and from DoLoginCompleted after a successful
	 * login. The order is: refresh the list screens, switch to the member panel, fill in name,
	 * role and portrait, then drop focus from the login fields.
	 */
	public void doLoginComplete() {
		reloadUserData();
		resetLoginForm();
		initUserInfo();
		edtUid.clearFocus();
		edtPassword.clearFocus();

		// Lowercases the role again with the same non-null requirement as initUserInfo; only
		// "pthy" and "user" go on to the certification status check.
		String cuRole = AppContext.getCurrentUserRole().toLowerCase();
		String certStatus = AppContext.getCurrentUserCertstatus();
		if (cuRole.equals("pthy") || cuRole.equals("user")) {
			if (certStatus != null && !certStatus.isEmpty()) {
				if (!"SUBMIT".equalsIgnoreCase(certStatus) && !"WAIT".equalsIgnoreCase(certStatus)) {
					"FAIL".equalsIgnoreCase(certStatus);
				}
			}
		}
	}
}
