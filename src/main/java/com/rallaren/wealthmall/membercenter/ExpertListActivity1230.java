/*
 * Shows a grid of experts, fetched once on creation with UserService.getIAUserByType("IA", "1",
 * "50"). Tapping an entry opens IAInfoActivity for that expert. The background work stores its
 * result in arrayExprets, and the completion handler renders it through displayDataWithAdapter.
 */
package com.rallaren.wealthmall.membercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.ExpertAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.forecast.IAInfoActivity;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertListActivity1230 extends BaseNavigationActivity {
	private GridView gridview;
	private JSONArray arrayExprets;
	private ExpertAdapter expertAdapter;
	private boolean isLoadingNow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadData puts a loading view on gridview, so loadViews must already have found the grid
		// when this runs.
		this.loadData();

	}

	@Override
	protected void setRootView() {
		this.setContentView(R.layout.activity_iauserlist);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		this.gridview = (GridView) this.findViewById(R.id.iaUserList);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		this.gridview.setOnItemClickListener(new SetItemClickListener());

	}

	public void loadData() {
		// The flag is raised just before it is checked, so the loading view is shown on every
		// call. The completion handler lowers the flag again.
		this.isLoadingNow = true;

		if (isLoadingNow) {
			this.displayListLoading(this.gridview);
		}

		new BackgroundWorker(doLoadData, doLoadDataComplete).runWorkerAsync(this);
	}

	private DoWorkHandler doLoadData = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// Fixed query of type "IA", page "1", 50 rows. The result reaches the UI thread only
			// through this field.
			arrayExprets = UserService.getIAUserByType("IA", "1", "50");
		}
	};

	private Handler doLoadDataComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isLoadingNow = false;
				displayDataWithAdapter();
				break;
			}
		}
	};

	/**
	 * Empty or null data shows the no-data view, and the first data creates the adapter. Later
	 * data reattaches expertAdapter if the grid holds a different adapter, then refreshes it in
	 * place (false as the second argument).
	 */
	private void displayDataWithAdapter() {
		if (arrayExprets == null || arrayExprets.length() == 0) {
			displayListNoData(gridview);
		} else if (expertAdapter == null) {
			gridview.setAdapter(expertAdapter = new ExpertAdapter(this, arrayExprets));
		} else {
			if (gridview.getAdapter() != expertAdapter) {
				gridview.setAdapter(expertAdapter);
			}
			expertAdapter.resetData(arrayExprets, false);

		}
	}

	private class SetItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Reads the row object from the grid's adapter, so it matches whatever data is
				// currently shown.
				JSONObject objCurrent = (JSONObject) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("ForecasterId",objCurrent.getString("id"));
				bundle.putString("ForecasterName", objCurrent.getString("nickname"));
				Intent intent = new Intent(ExpertListActivity1230.this, IAInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (JSONException ex) {
			}
		}

	}

}
