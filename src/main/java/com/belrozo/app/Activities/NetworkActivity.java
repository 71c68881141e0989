/*
 * Shows the user's referral levels. onCreate shows an interstitial, loads the layout and banner
 * ad, and starts LoadNetworkTask when AppUtils reports a network. The task shows a progress
 * dialog, then posts the stored user id to the joining-list path off the main thread. Back on the
 * main thread it parses the reply and either fills the list with one GroupAdapter row per object
 * in the data array or toasts the server's message.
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
import com.belrozo.app.adapters.GroupAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's referral network, one row per level with its count.
 */
public class NetworkActivity extends AppCompatActivity {

    private ListView networkList;
    private LinearLayout banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.showInterstitialAd(this);
        setContentView(R.layout.activity_network);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Network");
        banner = findViewById(R.id.banner);
        networkList = findViewById(R.id.lvNetwork);
        AppUtils.loadBannerAd(banner, this);
        // Only onCreate starts a load, so without a network the list stays empty until the screen
        // is opened again.
        if (AppUtils.isNetworkAvailable(this, true)) {
            new LoadNetworkTask().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate just finishes this screen instead of navigating to a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadNetworkTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(NetworkActivity.this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put(Constants.userIdKey, UserPrefs.getUserId());
            return AppUtils.postParams(Constants.joiningListPath, params);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed before parsing, so it closes on the success branch, on the
            // message branch, and when parsing throws.
            AppUtils.dismissProgressDialog();
            try {
                ArrayList<JSONObject> levels = new ArrayList<>();
                JSONObject networkObj = new JSONObject(response);
                // Any flag text other than "true" takes the message branch. A missing flag, data
                // or message key throws JSONException, which is only printed and leaves the list
                // as it was.
                if (networkObj.getString(Constants.flagKey).equals("true")) {
                    JSONArray levelArray = networkObj.getJSONArray(Constants.dataKey);
                    for (int i = 0; i < levelArray.length(); i++) {
                        levels.add(levelArray.getJSONObject(i));
                    }
                    networkList.setAdapter(new GroupAdapter(NetworkActivity.this, levels));
                } else {
                    AppUtils.showToast(networkObj.getString(Constants.messageKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
