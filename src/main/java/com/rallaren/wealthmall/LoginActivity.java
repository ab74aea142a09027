/*
 * Login screen that checks that both fields are filled, then runs the login service on a
 * background worker using uid and pwd fields. A handler re-enables the form and reacts to the
 * reply string. On "success" it refreshes whichever registered screens AppContext holds, sets the
 * push tag and returns result 103 with "login" true. Otherwise it shows the failure and clears the
 * password. The register button opens a lazily built dialog whose mobile or email choice starts
 * RegisteActivity for request code 104.
 */
package com.rallaren.wealthmall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.control.FullScreenDialog;
import com.rallaren.wealthmall.membercenter.RegisteActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

/**
 * 用户登录界面
 */
@SuppressLint("InflateParams")
public class LoginActivity extends BaseNavigationActivity {
	private EditText edtUid, edtPassword;
	private Button btnLogin, btnRegiste;
	private TextView txtVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setNavigationTitle("用户登录");

		// 带上uid
		if (AppContext.getCurrentUserLoginId() != null) {
			edtUid.setText(AppContext.getCurrentUserLoginId());
		}
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		edtUid = (EditText) findViewById(R.id.edtUid);
		edtPassword = (EditText) findViewById(R.id.edtPassword);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegiste = (Button) findViewById(R.id.btnRegiste);
		txtVersionName = (TextView) findViewById(R.id.txtVersionName);

		txtVersionName.setText("当前版本：" + AppContext.getAppVersionName());
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();

		btnLogin.setOnClickListener(OnButtonClicked);
		btnRegiste.setOnClickListener(OnButtonClicked);
	}

	/**
	 * One listener serves the form buttons and the two register-type buttons inside the dialog,
	 * told apart by view id.
	 */
	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {
		@SuppressLint("SdCardPath")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLogin:
				// 校验用户输入
				if (edtUid.getText().toString().equals("")) {
					toastShortMessage("请输入用户名！");
					edtUid.requestFocus();
					break;
				}
				if (edtPassword.getText().toString().equals("")) {
					toastShortMessage("请输入用户密码！");
					edtPassword.requestFocus();
					break;
				}

				// 获得用户输入信息
				uid = edtUid.getText().toString();
				pwd = edtPassword.getText().toString();

				// 开始执行业务，不可以点击操作控件
				enabledControls(false);

				// 异步执行用户登录
				BackgroundWorker worker = new BackgroundWorker(DoLogin,
						DoLoginCompleted);
				worker.runWorkerAsync(LoginActivity.this);
				break;
			case R.id.btnRegiste:
				// 弹出注册类型选择框
				displayRegisterType();
				break;
			case R.id.btnThroughMobile:
				// 带入注册类型参数
				Intent intentRegisteTM = new Intent(AppContext.getMainActivity(),
						RegisteActivity.class);
				Bundle bundleTM = new Bundle();
				// 0手机 1邮箱
				bundleTM.putInt("RegisterType", 0);
				intentRegisteTM.putExtras(bundleTM);
				
				// Request code 104. hide() dismisses the dialog; displayRegisterType shows the same
				// one again.
				displayActivityForResult(intentRegisteTM, 104);
				dlgRegisterType.hide();
				break;
			case R.id.btnThroughEmail:
				// 带入注册类型参数
				Intent intentRegisteTE = new Intent(AppContext.getMainActivity(),
						RegisteActivity.class);
				Bundle bundleTE = new Bundle();
				// 0手机 1邮箱
				bundleTE.putInt("RegisterType", 1);
				intentRegisteTE.putExtras(bundleTE);

				displayActivityForResult(intentRegisteTE, 104);
				dlgRegisterType.hide();
				break;
			}
		}
	};

	/**
	 * loginResult is "success" on success, other non-null text is an error to show, and null means
	 * no usable reply.
	 */
	private String uid, pwd, loginResult;
	private DoWorkHandler DoLogin = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// 调用登录接口
			loginResult = UserService.userLogin(uid, pwd);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler DoLoginCompleted = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 恢复操作
			enabledControls(true);

			// Case 2 carries the error text under "error_msg" in the message data.
			switch (msg.what) {
			case 1:
				// 更新登录状态字段
				if (loginResult != null && loginResult.equals("success")) {
					doLoginComplete();

					// 设置推送的标签
					AppUtil.setTag(AppContext.getCurrentUserId());
				} else {
					// 提示登录失败 并重置密码
					if (loginResult != null) {
						toastShortMessage("登录失败：" + loginResult);
					} else {
						toastShortMessage("登录失败，请稍后再试！");
					}
					// After a failed login only the password is cleared, so the user id can be
					// kept for a retry.
					edtPassword.setText("");
					edtPassword.requestFocus();
				}
				break;
			case 2:
				toastShortMessage("错误信息："
						+ msg.getData().getString("error_msg"));
				break;
			}
		}
	};

	/**
	 * 启用或禁用操作
	 * 
	 * @param enabled
	 */
	private void enabledControls(boolean enabled) {
		// 登录按钮文本
		btnLogin.setText(enabled ? "登录" : "正在登录…");

		// 注册不能点击
		btnRegiste.setEnabled(enabled);

		btnLogin.setEnabled(enabled);

		// 用户名与密码框
		edtUid.setEnabled(enabled);
		edtPassword.setEnabled(enabled);
	}
	
	private FullScreenDialog dlgRegisterType;
	private RelativeLayout layRegisteType;
	
	protected void displayRegisterType(){
		// Built once and reused; its buttons are wired to OnButtonClicked only at creation.
		if (dlgRegisterType == null) {
			layRegisteType = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.dlg_registertype, null);
				
			Button btnThroughMobile = (Button) layRegisteType.findViewById(R.id.btnThroughMobile);
			Button btnThroughEmail = (Button) layRegisteType.findViewById(R.id.btnThroughEmail);

			btnThroughMobile.setOnClickListener(OnButtonClicked);
			btnThroughEmail.setOnClickListener(OnButtonClicked);
			
			dlgRegisterType = new FullScreenDialog(this, layRegisteType, true);
		}
		dlgRegisterType.show();
	}

	/**
	 * After registration the caller gets the same 103 result with "login" true as after a normal
	 * login.
	 */
	@Override
	protected void afterRegiste() {
		// 返回登录状态给用户中心
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("login", true);
		intent.putExtras(bundle);
		backWithAnim(103, intent);
	}

	/**
	 * Each screen is refreshed only if AppContext currently holds it, so closed screens are
	 * skipped.
	 */
	public void doLoginComplete() {
		// 要刷新 mysetlist
		if (AppContext.getMyFinanceSetListActivity() != null) {
			AppContext.getMyFinanceSetListActivity().loadSetData();
		}

		// 刷新报告列表
		if (AppContext.getMyReportListActivity() != null) {
			AppContext.getMyReportListActivity().loadCRData();
		}
		if (AppContext.getAllCReportListActivity() != null) {
			AppContext.getAllCReportListActivity().loadCRData();
		}

		// 重新加载预测公告的数据
		if (AppContext.getMyForecastListActivity() != null) {
			AppContext.getMyForecastListActivity().loadForecastData();
		}
		// 完成登录后的操作
		if (AppContext.getMemberCenterActivity() != null) {
			AppContext.getMemberCenterActivity().doLoginComplete();
		}

		// 清除2个文本框下的焦点
		edtUid.clearFocus();
		edtPassword.clearFocus();

		// 返回登录状态给用户中心
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("login", true);
		intent.putExtras(bundle);
		backWithAnim(103, intent);
	}
}
