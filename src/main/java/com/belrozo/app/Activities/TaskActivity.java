/*
 * Displays one offer described by its intent extras (name, logo URL, link, package name and id),
 * and its install button opens the link with ACTION_VIEW. onCreate only binds views and ads.
 * onResume starts LoadTaskTask each time the screen returns, for example after the user comes back
 * from the store. The task posts the user id, the offer id and, when an install was seen, the
 * package name. It then fills the list with one TaskAdapter row per object in the reply's task
 * array, or toasts the message. No progress dialog is shown during this load.
 */
package com.belrozo.app.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.InstallBroadcast;
import com.belrozo.app.R;
import com.belrozo.app.adapters.TaskAdapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One offer: its logo, name, a button that opens its link, and its tasks. The tasks reload on
 * every resume, so an install that InstallBroadcast saw meanwhile reaches the server.
 */
public class TaskActivity extends AppCompatActivity {

    private ListView taskList;
    private LinearLayout banner;
    /**
     * Read once from the intent in onCreate and used later by the button listener and by
     * LoadTaskTask on its background thread.
     */
    private String link = "", packageName = "", offerId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.showInterstitialAd(this);
        setContentView(R.layout.activity_task);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        link = getIntent().getStringExtra("link");
        packageName = getIntent().getStringExtra("package_name");
        offerId = getIntent().getStringExtra("id");
        setTitle(getIntent().getStringExtra("AppName"));
        banner = findViewById(R.id.banner);
        taskList = findViewById(R.id.lvTask);
        ((TextView) findViewById(R.id.tvAppName)).setText(getIntent().getStringExtra("AppName"));
        // Glide loads the logo asynchronously and ties the request to this activity's lifecycle,
        // so the image can appear after the screen is shown.
        Glide.with(this).load(getIntent().getStringExtra("logoUrl")).into((ImageView) findViewById(R.id.ivAppLogo));
        Button installButton = findViewById(R.id.btnInstall);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        AppUtils.loadBannerAd(banner, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, returning with no network skips the refresh and
        // leaves the previous list in place.
        if (AppUtils.isNetworkAvailable(this, true)) {
            new LoadTaskTask().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadTaskTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put(Constants.userIdKey, UserPrefs.getUserId());
            params.put(Constants.idKey, offerId);
            // The package goes along only once InstallBroadcast has seen this offer installed.
            params.put(Constants.packageNameKey, packageName.equals(InstallBroadcast.installedPackage) ? packageName : "");
            // If this offer's package is "x.y" and InstallBroadcast.installedPackage is also
            // "x.y", the request carries "x.y". If that static is null or names another package,
            // equals is false and an empty value is sent.
            return AppUtils.postParams(Constants.appWorkPath, params);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                ArrayList<JSONObject> tasks = new ArrayList<>();
                JSONObject taskObj = new JSONObject(response);
                if (taskObj.getString(Constants.flagKey).equals("true")) {
                    JSONArray taskArray = taskObj.getJSONArray(Constants.taskKey);
                    for (int i = 0; i < taskArray.length(); i++) {
                        tasks.add(taskArray.getJSONObject(i));
                    }
                    // Each load sets a new adapter, replacing the rows from the previous resume.
                    taskList.setAdapter(new TaskAdapter(TaskActivity.this, tasks));
                } else {
                    AppUtils.showToast(taskObj.getString(Constants.messageKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
