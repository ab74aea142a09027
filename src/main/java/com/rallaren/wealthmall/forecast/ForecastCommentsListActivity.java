/*
 * Lists the replies to one forecast comment, identified by the "FCId" intent extra, and lets a
 * logged-in user post a new reply. Loading runs IAService.getRoomChatRecord on a BackgroundWorker,
 * and doLoadCommentsDataComplete then shows the rows. Posting goes through onClickButton, then the
 * doComment worker, then doCommentComplete. On success it clears the input, asks the forecast
 * comments screen registered in AppContext to reload, and reloads this list. The send button label
 * and whether the input is enabled follow the login state; both are set in loadViews and again in
 * afterUserLogin.
 */
package com.rallaren.wealthmall.forecast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.FinanceSetCommentsAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.IAService;

import org.json.JSONArray;

public class ForecastCommentsListActivity extends BaseNavigationActivity {

    private String forecastCommentId;

    private ListView lstComments;
    private Button btnSend;
    private EditText edtComments;

    /**
     * Copied from the input on the UI thread before the worker starts, so the worker never reads
     * the EditText.
     */
    private String comments;
    /**
     * Set by the worker and read by doCommentComplete only when it receives what 1.
     */
    private boolean commentResult;
    private FinanceSetCommentsAdapter commentsAdapter;

    private JSONArray arrayComments;

    //region Init
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        forecastCommentId = this.getIntent().getStringExtra("FCId");

        setNavigationTitle("评论列表");

        loadData();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setRootView() {
        this.setContentView(R.layout.activity_forecastcommentslist);
    }

    @Override
    protected void loadViews() {
        super.loadViews();

        lstComments = (ListView) this.findViewById(R.id.lstComments);
        edtComments = (EditText) this.findViewById(R.id.edtComments);
        btnSend = (Button) this.findViewById(R.id.btnSend);

        // The button stays clickable when logged out; only its label changes, and a tap then leads
        // to login.
        btnSend.setText((AppContext.getCurrentUserId() == null ? "请先登录" : "发表评论"));
        edtComments.setEnabled(AppContext.getCurrentUserId() != null);
    }

    @Override
    protected void addListenerToViews() {
        super.addListenerToViews();

        btnSend.setOnClickListener(onClickButton);
    }

    @Override
    protected void onClickNavigationBarOtherButton() {

    }

    @Override
    protected void afterUserLogin() {
        // Repeats the loadViews setup so that a login made from this screen enables posting
        // without reopening it.
        btnSend.setText((AppContext.getCurrentUserId() == null ? "请先登录" : "发表评论"));
        edtComments.setEnabled(AppContext.getCurrentUserId() != null);
    }
    //endregion

    //region Listener
    private View.OnClickListener onClickButton = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSend:
                    if (AppContext.getCurrentUserId() == null) {
                        toastShortMessage("请登录后进行评论");
                        // The break ends this tap, so after logging in the user must tap send
                        // again.
                        AppContext.getMainActivity().showUserLoginFromAG(ForecastCommentsListActivity.this);
                        break;
                    }
                    // Only an exactly empty string is rejected; whitespace-only text is still
                    // posted.
                    if (edtComments.getText().toString().equals("")) {
                        toastShortMessage("请输入评论内容！");
                        break;
                    }
                    comments = edtComments.getText().toString();
                    // Disabled so a second tap cannot start another post while one is running; the
                    // completion handler re-enables both controls.
                    enabledControls(false);
                    BackgroundWorker bw = new BackgroundWorker(doComment, doCommentComplete);
                    bw.runWorkerAsync(ForecastCommentsListActivity.this);
                    break;
            }
        }
    };

    private void enabledControls(boolean enabled) {
        btnSend.setEnabled(enabled);
        edtComments.setEnabled(enabled);
    }

    private DoWorkHandler doComment = new DoWorkHandler() {
        @Override
        public void onDoing() {
            commentResult = IAService.askQuestion(forecastCommentId, comments, "ycdp");
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler doCommentComplete = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Re-enabled for every message code, so a failed post leaves the input available to
            // retry.
            enabledControls(true);

            switch (msg.what) {
                case 1:
                    if (commentResult) {
                        edtComments.setText("");
                        edtComments.clearFocus();

                        //刷新前一页的评论并刷新列表
                        if (AppContext.getForecastCommentsActivity() != null) {
                            AppContext.getForecastCommentsActivity().loadData();
                        }

                        loadData();
                    } else {
                        toastShortMessage("发表评论失败,请稍后再试！");
                    }
                    break;
            }
        }
    };
    //endregion

    //region LoadData
    private DoWorkHandler doLoadComments = new DoWorkHandler() {
        @Override
        public void onDoing() {
            arrayComments = IAService.getRoomChatRecord(forecastCommentId, 1);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler doLoadCommentsDataComplete = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    displayDataWithAdapter();
                    break;
            }
        }
    };

    /**
     * Null or empty data shows the no-data row and keeps any existing adapter.
     */
    private void displayDataWithAdapter() {
        if (arrayComments == null || arrayComments.length() == 0) {
            displayListNoData(lstComments);
            return;
        }

        if (commentsAdapter == null) {
            commentsAdapter = new FinanceSetCommentsAdapter(this, arrayComments, "gustImg");
            lstComments.setAdapter(commentsAdapter);
        } else {
            // On every later refresh the adapter is attached to the list again before its data is
            // replaced.
            lstComments.setAdapter(commentsAdapter);
            commentsAdapter.resetData(arrayComments);
        }
    }

    /**
     * Shows an array supplied by the caller without a network call, using the same empty-data
     * rule.
     */
    public void showData(JSONArray array) {
        arrayComments = array;
        displayDataWithAdapter();
    }

    /**
     * The loading placeholder is shown on every load, including the refresh after a successful
     * post.
     */
    private void loadData() {
        displayListLoading(lstComments);
        BackgroundWorker bw = new BackgroundWorker(doLoadComments, doLoadCommentsDataComplete);
        bw.runWorkerAsync(this);
    }
    //endregion
}
