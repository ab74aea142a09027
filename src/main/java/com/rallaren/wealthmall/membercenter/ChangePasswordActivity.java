/*
 * Changes the current user's password. The submit button checks the three fields locally, then a
 * BackgroundWorker calls UserService.changePassword off the UI thread, and doChangeComplete
 * reports the outcome. On success the new password is stored through AppContext and the screen
 * closes.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

/**
 * 
 * 修改密码
 *
 */
public class ChangePasswordActivity extends BaseNavigationActivity {

	private EditText edtOldPwd; // 输入旧密码
	private EditText edtNewPwd; // 输入新密码
	private EditText edtConfirm; // 确认密码
	private String oldPwd;
	private String newPwd;
	private boolean changeResult;
	private RelativeLayout layContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setNavigationTitle("修改密码");
		this.enableOtherButton("提交");
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_changepassword);
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		this.edtOldPwd = (EditText) this.findViewById(R.id.edtOldPwd);
		this.edtNewPwd = (EditText) this.findViewById(R.id.edtNewPwd);
		this.edtConfirm = (EditText) this.findViewById(R.id.edtConfirm);
		this.layContainer = (RelativeLayout) this.findViewById(R.id.layContainer);
		addLoadingViewToSelf();
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
	}

	@Override
	protected void onClickNavigationBarOtherButton() {
		// Checks run in order and stop at the first failure: empty old password, empty new
		// password, confirmation mismatch, then new equal to old. So old, new and confirm all set
		// to "abc" pass the mismatch check and are rejected only as unchanged.
		if (edtOldPwd.getText().toString().equals("")) {
			toastShortMessage("请输入用户密码！");
			edtOldPwd.requestFocus();
			return;
		}

		if (edtNewPwd.getText().toString().equals("")) {
			toastShortMessage("请输入新密码！");
			edtNewPwd.requestFocus();
			return;
		}

		// An empty confirmation against a filled new password also fails here. Both new fields are
		// cleared and focus returns to the new password.
		if (!edtConfirm.getText().toString().equals(edtNewPwd.getText().toString())) {
			toastShortMessage("两次输入密码不一致！");
			edtNewPwd.setText("");
			edtConfirm.setText("");
			edtNewPwd.requestFocus();
			return;
		}

		if (edtOldPwd.getText().toString().equals(edtNewPwd.getText().toString())) {
			toastShortMessage("新旧密码不能一致！！");
			edtNewPwd.setText("");
			edtConfirm.setText("");
			edtNewPwd.requestFocus();
			return;
		}

		// 提交用户修改
		oldPwd = edtOldPwd.getText().toString();
		newPwd = edtNewPwd.getText().toString();
		displayLoading("正在提交数据..");
		BackgroundWorker worker = new BackgroundWorker(doChange, doChangeComplete);
		worker.runWorkerAsync(this);
	}

	/**
	 * 修改密码
	 */
	private DoWorkHandler doChange = new DoWorkHandler() {
		public void onDoing() {
			// The boolean result is kept for the handler to read.
			changeResult = UserService.changePassword(oldPwd, newPwd);
		}
	};

	/**
	 * 密码提交之后
	 */
	@SuppressLint("HandlerLeak")
	private Handler doChangeComplete = new Handler() {
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case 1:
				// A false result is treated as a wrong old password, so only that field is
				// cleared.
				if (changeResult) {
					// Keeps the stored last password in line with the new one.
					AppContext.setLastUserPwd(newPwd);
					toastShortMessage("成功修改密码,请谨记新密码!");
					backWithAnim();
				} else {
					edtOldPwd.setText("");
					edtOldPwd.requestFocus();
					toastShortMessage("旧密码有误，请检查后再试!");
				}
				break;

			// Message 2 reports a failed submission without clearing any field.
			case 2:
				toastShortMessage("提交数据时发生错误!");
				break;
			}
		}
	};
}
