/*
 * Loads leaderboard entries for the stored user id and lists them, using one background request
 * that onCreate starts only when the network check passes. The task shows a progress dialog, posts
 * the user id, and back on the UI thread closes the dialog and parses the reply. A "true" flag
 * makes each element of the data array a row of LeaderboardAdapter, while any other flag shows the
 * server's message as a toast. Parse errors are printed and leave the list as it was.
 */
package com.belrozo.app.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;
import com.belrozo.app.adapters.LeaderboardAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardActivity extends AppCompatActivity {

    private ListView leaderBoardList;
    /**
     * Replaced with a new empty list on each reply before the array is read.
     */
    private ArrayList<JSONObject> entries;

    private void initViews() {
        leaderBoardList = findViewById(R.id.lvLeadreBoard);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        // Enables the up arrow that onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        setTitle("LeaderBoard");

        // Without network the task never runs, so no dialog is opened and the list stays empty.
        if (AppUtils.isNetworkAvailable(LeaderBoardActivity.this, true)) {
            new LoadLeaderBoardTask().execute();
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // Up finishes the screen and returns true; any other item is passed to the default
        // handler.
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

    private class LoadLeaderBoardTask extends AsyncTask<Void, Void, String> {

        protected String loadLeaderBoard(Void... arg0) {
            HashMap<String, String> values = new HashMap<>();
            values.put(Constants.userIdKey, UserPrefs.getUserId());
            // Called on the background thread; the raw reply string goes straight to
            // onPostExecute.
            return AppUtils.postParams(Constants.leaderBoardPath, values);
        }

        protected void showLeaderBoard(String response) {
            super.onPostExecute(response);
            try {
                // Dismissed ahead of parsing, so a parse failure does not leave the dialog open.
                AppUtils.dismissProgressDialog();
                try {
                    entries = new ArrayList<JSONObject>();
                    JSONObject leaderBoardObj = new JSONObject(response);
                    // E.g. a data array of five objects gives five rows in the same order; an
                    // empty array binds an empty adapter.
                    if (leaderBoardObj.getString(Constants.flagKey).equals("true")) {
                        JSONArray leaderBoardArray = leaderBoardObj.getJSONArray(Constants.dataKey);
                        for (int i = 0; i < leaderBoardArray.length(); i++) {
                            entries.add(leaderBoardArray.getJSONObject(i));
                        }
                        LeaderboardAdapter adapter = new LeaderboardAdapter(LeaderBoardActivity.this,entries);
                        leaderBoardList.setAdapter(adapter);
                    }else {
                        Toast.makeText(LeaderBoardActivity.this,leaderBoardObj.getString(Constants.messageKey),Toast.LENGTH_LONG).show();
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
            return loadLeaderBoard(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts; showLeaderBoard hides it.
            AppUtils.showProgressDialog(LeaderBoardActivity.this);
        }

        @Override
        protected void onPostExecute(String s) {
            // On the UI thread, so the adapter can be set inside showLeaderBoard.
            showLeaderBoard(s);
        }
    }
}
