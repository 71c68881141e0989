/*
 * Shows the user's withdrawal history as a list. onCreate shows an interstitial if one is ready,
 * inflates the layout, loads a banner, and starts LoadHistoryTask only when a mobile or Wi-Fi
 * network is connected or connecting. The task shows the shared progress dialog and posts the
 * stored user id to the redeem list path on a worker thread through AppUtils.postParams. Back on
 * the UI thread it closes the dialog and turns each element of the response's data array into a
 * row of WalletHistoryAdapter. With no network, an alert is shown and the list stays empty.
 */
package com.belrozo.app.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;
import com.belrozo.app.adapters.WalletHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalHistoryActivity extends AppCompatActivity {
    ListView historyList;
    /**
     * Rows handed to the adapter. parseHistory replaces this with a new list before each parse, so
     * rows never pile up across loads.
     */
    private ArrayList < JSONObject > history;
    private LinearLayout bannerLayout;

    /**
     * Initializing views
     */

    private void initViews() {
        // Must run after setContentView, because findViewById only searches the inflated layout;
        // onCreate keeps that order.
        bannerLayout = findViewById(R.id.banner);
        history = new ArrayList < > ();
        historyList = findViewById(R.id.lv_wallethistory);
    }

    /**
     * Getting history
     */
    private class LoadHistoryTask extends AsyncTask {

        /**
         * Sending user id to server to get withdrawal history
         *
         * @param params void
         * @return response
         */
        protected String fetchHistory(Void...params) {
            // Runs on the worker thread from doInBackground. The body sent is the user id plus the
            // version code that postParams adds. An unset id goes out as an empty string, and any
            // failure comes back as an empty response.
            HashMap < String, String > map = new HashMap < > ();
            map.put(Constants.userIdKey, UserPrefs.getUserId());
            return AppUtils.postParams(Constants.redeemListPath, map);
        }

        /**
         * Parsing response from server and added to list
         * @param response string
         */

        protected void parseHistory(String response) {
            super.onPostExecute(response);
            try {
                // Dismissed first so the dialog closes on every path, including the JSON failure
                // handled below.
                AppUtils.dismissProgressDialog();
                JSONObject obj = null;
                try {
                    history = new ArrayList < > ();
                    // An empty or non-JSON response throws here. The catch below shows a failure
                    // toast and the old adapter stays.
                    obj = new JSONObject(response);
                    // Only the string "true" counts as success; any other flag shows the server's
                    // message instead. A missing flag, data or message key throws JSONException
                    // and ends in the failure toast.
                    if (obj.getString(Constants.flagKey).equals("true")) {
                        JSONArray data = obj.getJSONArray(Constants.dataKey);
                        for (int i = 0; i < data.length(); i++) {
                            history.add(data.getJSONObject(i));
                        }
                        // A new adapter is set on each success, and an empty data array gives an
                        // empty list.
                        WalletHistoryAdapter adapter = new WalletHistoryAdapter(WithdrawalHistoryActivity.this, history);
                        historyList.setAdapter(adapter);
                    } else {
                        AppUtils.showToast(obj.getString(Constants.messageKey));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(getString(R.string.request_failed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because onCreate passes a Void[] to execute.
            return fetchHistory((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Called on the UI thread with the string fetchHistory returned, so parseHistory may
            // change views.
            parseHistory((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the worker starts and closed in parseHistory.
            AppUtils.showProgressDialog(WithdrawalHistoryActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set. An ad appears only if one loaded earlier is ready, as
        // showInterstitialAd decides.
        AppUtils.showInterstitialAd(WithdrawalHistoryActivity.this);
        setContentView(R.layout.activity_withdrawal_history);

        setTitle(getString(R.string.WithdrawalHistory));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        AppUtils.loadBannerAd(bannerLayout,WithdrawalHistoryActivity.this);
        //Check Network Status
        if (AppUtils.isNetworkAvailable(this, true)) {
            new LoadHistoryTask().execute(new Void[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Returning true marks the Up press as handled, and finish closes this screen.
                status = true;
                finish();
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }
}
