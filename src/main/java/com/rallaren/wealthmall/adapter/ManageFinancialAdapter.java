/*
 * Lists the stocks chosen for a finance set and removes a stock on the server when its delete
 * button is tapped. Each row shows the stock's name and code, a delete button and a status marker.
 * The click handler stores the row's code in currentStockCode, disables the managing screen's
 * controls and starts a BackgroundWorker. doRemoveStock then calls PortfolioService with that code
 * and records the outcome in removeSuccess, and doRemoveStockComplete re-enables the controls and
 * either reloads the list or shows a toast. Both steps read the same two fields, so a second
 * removal started before the first completes would overwrite them.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ManageFinancialAdapter extends BaseAdapter {
    private Context currentContext = null;
    private JSONArray data = null;
    private String currentStockCode = null;
    private boolean removeSuccess = false;

    private View.OnClickListener OnClickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDelete:
                    // The tag holds the stock code that getView stored on this button for its row.
                    currentStockCode = v.getTag().toString();
                    AppContext.getFinanceSetManageActivity().enabledControls(false);
                    // doRemoveStock supplies the work and doRemoveStockComplete receives the
                    // completion message; the managing activity is passed to runWorkerAsync.
                    BackgroundWorker worker = new BackgroundWorker(doRemoveStock, doRemoveStockComplete);
                    worker.runWorkerAsync(AppContext.getFinanceSetManageActivity());
                    break;
            }
        }
    };

    public ManageFinancialAdapter(Context context, JSONArray arraySelectedFinancials) {
        this.currentContext = context;
        this.data = arraySelectedFinancials;
    }

    public void resetData(JSONArray arraySelectedFinancials) {
        this.data = arraySelectedFinancials;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.data.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // A position past the end makes JSONArray.get throw, so null is returned instead.
            return this.data.get(position);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null)
                convertView = ((LayoutInflater) this.currentContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_fpstock2, null);

            // Each element must be a JSONObject with name and code strings. A missing key throws
            // JSONException, the empty catch below swallows it, and the row is returned partly
            // filled.
            JSONObject objFinancial = (JSONObject) this.data.get(position);

            TextView txtFinancialName = (TextView) convertView.findViewById(R.id.txtFinancialName);
            Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
            TextView txtIsOut = (TextView) convertView.findViewById(R.id.txtIsOut);

            // A status of "0" shows txtIsOut; any other or missing status hides it.
            if (objFinancial.has("status")
                    && objFinancial.getString("status") != null
                    && objFinancial.getString("status").equals("0"))
                txtIsOut.setVisibility(View.VISIBLE);
            else
                txtIsOut.setVisibility(View.GONE);

            // The code goes on the button so the one shared click listener can tell which row was
            // tapped; the row view carries it too.
            btnDelete.setTag(objFinancial.getString("code"));
            btnDelete.setOnClickListener(this.OnClickButton);

            txtFinancialName.setText(objFinancial.getString("name") + " (" + objFinancial.getString("code") + ")");
            convertView.setTag(objFinancial.getString("code"));
        } catch (JSONException e) {
        }
        return convertView;
    }

    private DoWorkHandler doRemoveStock = new DoWorkHandler() {
        @Override
        public void onDoing() {
            // Runs inside the worker. It reads currentStockCode as set by the last click and
            // leaves the result in removeSuccess for the completion handler.
            removeSuccess = PortfolioService.removeStock(AppContext.getFinanceSetManageActivity().getCurrentFinanceSetId(), currentStockCode);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler doRemoveStockComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Controls are re-enabled before the what check, so they come back even for a message
            // other than 1.
            AppContext.getFinanceSetManageActivity().enabledControls(true);

            switch (msg.what) {
                case 1:
                    // On success the activity reloads its financials; on failure a short
                    // network-error toast appears.
                    if (removeSuccess)
                        AppContext.getFinanceSetManageActivity().loadFinancials();
                    else
                        AppContext.getFinanceSetManageActivity().toastShortMessage("网络异常，请稍后重试！");

                    break;
            }
        }
    };
}
