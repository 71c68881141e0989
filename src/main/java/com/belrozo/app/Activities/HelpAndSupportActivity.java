/*
 * Shows a help list fetched from the server and lets the user send a new query. LoadHelpTask posts
 * the user id from a background thread and, on a true flag, wraps the returned data array in an
 * FaqAdapter for the list. SubmitQueryTask posts the query text and, on success, clears the input
 * and starts LoadHelpTask again. Each task is started from onCreate or onClick only when the
 * network is available, and only SubmitQueryTask shows a progress dialog.
 */
package com.belrozo.app.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;
import com.belrozo.app.adapters.FaqAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAndSupportActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText queryInput;
    private Button submitButton;
    private ListView helpList;
    /**
     * A fresh list is made on each load, so reloading after a submit replaces the items rather
     * than appending to them.
     */
    private ArrayList<JSONObject> helpItems;
    private LinearLayout banner;
    /**
     * Set on each submit click and read by SubmitQueryTask on its background thread.
     */
    private String query = "";

    private void bindViews() {
        banner = findViewById(R.id.banner);
        helpList = findViewById(R.id.lvHelpList);
        queryInput = findViewById(R.id.edt_query);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            query = queryInput.getText().toString();
            // Only the first failing rule is shown: an empty query gets its own message, a query
            // of 14 characters is rejected, and 15 or more passes.
            if (query.isEmpty()) {
                AppUtils.showToast("Please Enter Your Query");
            } else if (query.length() < 15) {
                AppUtils.showToast("Your Query Must be Long");
            } else {
                if (AppUtils.isNetworkAvailable(this, true)) {
                    new SubmitQueryTask().execute();
                }

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.showInterstitialAd(this);
        setContentView(R.layout.activity_help_and_support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        setTitle(getString(R.string.HelpSupport));
        AppUtils.loadBannerAd(banner, this);
        // The list loads once per creation and is refreshed later only after a successful submit.
        if (AppUtils.isNetworkAvailable(this, true)) {
            new LoadHelpTask().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class LoadHelpTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The initial load shows no progress dialog, unlike SubmitQueryTask.
            super.onPreExecute();
        }

        private String requestHelpItems(Void... arg0) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Constants.userIdKey, UserPrefs.getUserId());
            String result = AppUtils.postParams(Constants.helpListPath, params);
            return result;
        }

        private void handleHelpResponse(String result) {
            super.onPostExecute(result);
            // The outer catch only logs any non-JSON exception, with no toast.
            try {
                AppUtils.dismissProgressDialog();
                try {
                    helpItems = new ArrayList<JSONObject>();
                    JSONObject jObject = new JSONObject(result);
                    // Only a flag of exactly "true" fills the list; otherwise the server message
                    // is shown in a long toast and any adapter set earlier stays in place.
                    if (jObject.getString(Constants.flagKey).equals("true")) {
                        JSONArray jArray = jObject.getJSONArray(Constants.dataKey);
                        // Each array element is kept as a raw JSONObject, in server order.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            helpItems.add(jsonObject);
                        }
                        FaqAdapter faqAdapter = new FaqAdapter(HelpAndSupportActivity.this, helpItems);
                        // A new adapter is set on each successful load instead of updating the old
                        // one.
                        helpList.setAdapter(faqAdapter);
                    } else {
                        Toast.makeText(HelpAndSupportActivity.this, jObject.getString(Constants.messageKey),
                                Toast.LENGTH_LONG).show();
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
        protected String doInBackground(Void... params) {
            return requestHelpItems(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleHelpResponse(result);
        }
    }

    private class SubmitQueryTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(HelpAndSupportActivity.this);
        }

        private String requestSubmitQuery(Void... arg0) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put(Constants.userIdKey, UserPrefs.getUserId());
            param.put(Constants.descriptionKey, query);
            String response = AppUtils.postParams(Constants.addHelpPath, param);
            return response;
        }

        private void handleSubmitResponse(String response) {
            super.onPostExecute(response);
            AppUtils.dismissProgressDialog();
            try {
                JSONObject jObject = new JSONObject(response);
                if (jObject.getString(Constants.flagKey).equals("true")) {
                    // The input is cleared only on success, so a rejected query stays in the field
                    // for editing.
                    queryInput.setText("");
                    AppUtils.showToast(jObject.getString(Constants.messageKey));
                    // Reloads the list after a successful submit; this chained load does not check
                    // the network again.
                    new LoadHelpTask().execute();
                } else {
                    AppUtils.showToast(jObject.getString(Constants.messageKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToast(getString(R.string.request_failed));
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            return requestSubmitQuery(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSubmitResponse(result);
        }
    }
}
