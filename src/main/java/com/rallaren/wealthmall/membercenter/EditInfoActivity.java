/*
 * Edits the current user's nickname, phone number and email, prefilled from the profile cached in
 * AppContext. Submit requires a nickname and phone number but allows an empty email. It copies the
 * inputs into fields, and a background worker sends them to UserService.updatePersonalInfo. On
 * success the worker also rewrites the cached profile. The main-thread handler then refreshes the
 * member center's nickname and closes the screen.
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
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

public class EditInfoActivity extends BaseNavigationActivity {
	private EditText edtNickName, edtPhoneNo, edtEmail;

	private String nickName, phoneNo, email;

	private boolean editResult;
	private RelativeLayout layContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setNavigationTitle("资料编辑");
		enableOtherButton("提交");
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_editinfo);

	}

	@Override
	protected void loadViews() {
		super.loadViews();

		edtNickName = (EditText) findViewById(R.id.edtNickName);
		edtPhoneNo = (EditText) findViewById(R.id.edtPhoneNo);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		layContainer = (RelativeLayout) findViewById(R.id.layContainer);

		// Each field is filled through AppUtil.getFineText with "" as the second argument.
		edtNickName.setText(AppUtil.getFineText(AppContext
				.getCurrentUserNickName(), ""));
		edtPhoneNo.setText(AppUtil.getFineText(AppContext.getCurrentUserPhoneNo(),
				""));
		edtEmail.setText(AppUtil.getFineText(AppContext.getCurrentUserEmail(), ""));

		addLoadingViewToSelf();
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();

	}

	@Override
	protected void onClickNavigationBarOtherButton() {
		// Email is not checked, so it may be submitted empty.
		if (edtNickName.getText().toString().equals("")) {
			toastShortMessage("请输入用户昵称！");
			edtNickName.requestFocus();
		} else if (edtPhoneNo.getText().toString().equals("")) {
			toastShortMessage("请输入手机号码！");
			edtPhoneNo.requestFocus();
		} else {
			nickName = edtNickName.getText().toString();
			phoneNo = edtPhoneNo.getText().toString();
			email = edtEmail.getText().toString();

			displayLoading("正在提交数据..");
			BackgroundWorker worker = new BackgroundWorker(doEdit,
					doEditComplete);
			worker.runWorkerAsync(this);
		}

	}

	private DoWorkHandler doEdit = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// The cached portrait is passed along, so the update keeps its current value.
			editResult = UserService.updatePersonalInfo(nickName, phoneNo,
					email, AppContext.getCurrentUserPortrait());

			// 保存成功后同步更新本地的用户资料
			if (editResult) {
				// The cache is updated on the worker thread before the handler runs, so
				// reloadUserNickName in the handler sees the new nickname.
				AppContext.setCurrentUserNickName(nickName);
				AppContext.setCurrentUserPhoneNo(phoneNo);
				AppContext.setCurrentUserEmail(email);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doEditComplete = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoading();

			// A what of 1 uses editResult; 2 shows a generic submit error; other values only hide
			// the loading view.
			switch (msg.what) {
			case 1:

				if (editResult) {
					AppContext.getMemberCenterActivity().reloadUserNickName();
					toastShortMessage("成功保存数据!");
					backWithAnim();
				} else {
					toastShortMessage("保存失败，请稍后再试!");
				}

				break;

			case 2:
				toastShortMessage("提交数据时发生错误!");
				break;
			}
		}
	};
}
