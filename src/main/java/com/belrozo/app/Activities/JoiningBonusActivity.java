/*
 * Shows the signed-in user's joining-bonus entries as a list, fetched by one background request
 * that onCreate starts only when the network check passes. The task opens a progress dialog, posts
 * the stored user id, and then parses the reply on the UI thread. A "true" flag turns each object
 * of the data array into a row of JoiningBonusAdapter. Any other flag shows the server's message
 * as a toast. Tapping the how-to text opens a separate screen.
 */
package com.belrozo.app.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;
import com.belrozo.app.adapters.JoiningBonusAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoiningBonusActivity extends AppCompatActivity {

    private ListView bonusListView;
    /**
     * Holds the parsed entries given to the adapter; it is null until the first reply has been
     * parsed.
     */
    private ArrayList<JSONObject> bonusList;
    private TextView howToGetBonusText;

    private void initViews() {
        howToGetBonusText = findViewById(R.id.tvHowtogetBonus);
        bonusListView = findViewById(R.id.lvJoinigBonus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joining_bonus);

        // The up arrow is handled in onOptionsItemSelected, which finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        setTitle("Joining Bonus");
        // With no network the task is not started, so the list stays empty and no dialog appears.
        if (AppUtils.isNetworkAvailable(JoiningBonusActivity.this, true)) {
            new LoadBonusTask().execute();
        }
        howToGetBonusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent howtoIntent = new Intent(JoiningBonusActivity.this,HowtogetBonus.class);
                startActivity(howtoIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // The home (up) item finishes the screen and consumes the event; other items go to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    private class LoadBonusTask extends AsyncTask<Void, Void, String> {

        protected String loadBonus(Void... arg0) {
            HashMap<String, String> values = new HashMap();
            values.put(Constants.userIdKey, UserPrefs.getUserId());
            // Runs on the background thread; the returned raw reply is passed unchanged to
            // onPostExecute.
            return AppUtils.postParams(Constants.joiningBonusListPath, values);
        }

        protected void showBonus(String response) {
            super.onPostExecute(response);
            try {
                // Closed before parsing, so the dialog goes away even when parsing fails below.
                AppUtils.dismissProgressDialog();
                try {
                    // Rebuilt on each reply, so entries from an earlier load are not mixed into
                    // the new list.
                    bonusList = new ArrayList<JSONObject>();
                    // A missing flag, data or message key throws JSONException, which is only
                    // printed; the view keeps whatever it showed before.
                    JSONObject joiningBonusObj = new JSONObject(response);
                    if (joiningBonusObj.getString(Constants.flagKey).equals("true")) {
                        JSONArray bonusArray = joiningBonusObj.getJSONArray(Constants.dataKey);
                        // An array of three objects gives three rows in array order; an empty
                        // array binds an empty adapter.
                        for (int i = 0; i < bonusArray.length(); i++) {
                            bonusList.add(bonusArray.getJSONObject(i));
                        }
                        JoiningBonusAdapter adapter = new JoiningBonusAdapter(JoiningBonusActivity.this,bonusList);
                        bonusListView.setAdapter(adapter);
                    }else {
                        Toast.makeText(JoiningBonusActivity.this,joiningBonusObj.getString(Constants.messageKey),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the UI thread, so no views are touched here.
            return loadBonus(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the UI thread before doInBackground starts; showBonus closes it.
            AppUtils.showProgressDialog(JoiningBonusActivity.this);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, which is why showBonus can set the list adapter.
            showBonus(s);
        }
    }
}
