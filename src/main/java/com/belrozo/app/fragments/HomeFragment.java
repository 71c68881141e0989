/*
 * Shows the home screen: a daily earning line and a grid of offer objects built from a JSON home
 * response. On creation it reads or requests a push registration id. Then, if nothing is cached,
 * it posts to the home endpoint behind a progress dialog (RefreshHomeTask). If a response is
 * cached, it renders that at once and refreshes it silently in the background (LoadHomeTask). Both
 * tasks send the user id and the current pushToken, store a true response back into UserPrefs, and
 * rebuild offers and the grid adapter; only the dialog task also updates the balance menu item.
 * Tapping the earning text opens DailyCashOfferActivity.
 */
package com.belrozo.app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belrozo.app.Activities.DailyCashOfferActivity;
import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;
import com.belrozo.app.adapters.AppListAdapter;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HomeFragment extends Fragment {

  private TextView dailyCashText;
  private GridView offersGrid;
  /**
   * Rebuilt as a new list on each render, so repeated loads never append duplicate offers.
   */
  private ArrayList<JSONObject> offers;
  private GoogleCloudMessaging gcm;
  /**
   * Sent with every home request; it is empty until read from UserPrefs or registered, and since
   * registration runs asynchronously, a request started first may send the empty value.
   */
  private String pushToken = "";

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_work, container, false);

    initViews(view);
    setupPushToken();
    // Without a cached response load from the server, otherwise show the cache first
    if (UserPrefs.getHomeResponse().equals("")) {
      // Without a network no request starts and the grid stays empty.
      if (AppUtils.isNetworkAvailable(getActivity(),true))
        new RefreshHomeTask().execute();
    } else {
      showCachedHome();
    }

    dailyCashText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(getActivity(), DailyCashOfferActivity.class);

        startActivity(intent);
      }
    });

    return view;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * A registration request runs only when no id was stored, so after one successful registration
   * the stored id is reused.
   */
  public void setupPushToken() {
    if (checkPlayServices()) {
      gcm = GoogleCloudMessaging.getInstance(getActivity());
      pushToken = UserPrefs.getGcmId();
      if (pushToken.isEmpty()) {
        fetchPushToken();
      }
    }
  }

  /**
   * Returns true only for SUCCESS; every other code returns false, and a user-recoverable one also
   * shows the Play services error dialog. On false, pushToken stays empty.
   */
  private boolean checkPlayServices() {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
    if (resultCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 9000).show();
      } else {
        return false;
      }
      return false;
    }
    return true;
  }

  private void fetchPushToken() {
    new AsyncTask() {
      @Override protected Object doInBackground(Object... params) {
        try {
          if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(getActivity());
          }

          // register blocks, hence the background task. The id is persisted only when non-empty
          // and not the text null; on IOException nothing is stored, so the next setupPushToken
          // call tries again.
          pushToken = gcm.register(AppUtils.projectNumber);
          if (!pushToken.isEmpty() && !pushToken.equals("null"))
            UserPrefs.setGcmId(pushToken);
        } catch (IOException ex) {
          String msg = "Error :" + ex.getMessage();
        }

        return null;
      }

      @Override protected void onPostExecute(Object o) {
      }
    }.execute(null, null, null);
  }

  private void initViews(View view) {
    offersGrid = view.findViewById(R.id.gvHome);
    dailyCashText = view.findViewById(R.id.tvDailyCash);
  }

  /**
   * Renders the cache like the tasks do, except the earning text is set only when the cached flag
   * is true. A JSONException, such as a missing data key, is logged and also skips the background
   * refresh.
   */
  private void showCachedHome() {
    try {
      JSONObject responseObj = new JSONObject(UserPrefs.getHomeResponse());
      offers = new ArrayList<>();
      if (responseObj.getString(Constants.flagKey).equals("true")) {
        dailyCashText.setText(
            "Daily Self Earning " + responseObj.getString(Constants.dailyEarningKey) + " Rs.");

        JSONArray dataArray = responseObj.getJSONArray(Constants.dataKey);
        for (int i = 0; i < dataArray.length(); i++) {
          offers.add(dataArray.getJSONObject(i));
        }
        AppListAdapter adapter = new AppListAdapter(getActivity(), offers);
        offersGrid.setAdapter(adapter);
      } else {
        AppUtils.showToast(responseObj.getString(Constants.messageKey));
      }
      // The cache shows offline too; only the refresh needs the network
      if (AppUtils.isNetworkAvailable(getActivity(),true))
        new LoadHomeTask().execute();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Used when no cached response exists; the progress dialog covers the first load.
   */
  private class RefreshHomeTask extends AsyncTask<Void, Void, String> {

    @Override protected void onPreExecute() {
      AppUtils.showProgressDialog(getActivity());
      super.onPreExecute();
    }

    protected String fetchHome(Void... params) {
      String responseString = "";
      JSONStringer jsonStringer = null;
      try {
        jsonStringer = new JSONStringer().object();
        jsonStringer.key(Constants.userIdKey).value(UserPrefs.getUserId());
        jsonStringer.key(Constants.gcmIdKey).value(pushToken);
        responseString = AppUtils.postJson(Constants.dreamHomePath, jsonStringer);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return responseString;
    }

    /**
     * The earning text is set before the flag check, so even a false response updates it, and a
     * missing earning key jumps to the JSONException handler before anything else changes. Only a
     * true response is cached, which is what showCachedHome renders on the next start.
     */
    protected void handleHomeResponse(String s) {
      super.onPostExecute(s);
      try {
        AppUtils.dismissProgressDialog();
        JSONObject responseObj = null;

        try {
          offers = new ArrayList<>();
          responseObj = new JSONObject(s);
          Log.e("HomeResponse----", UserPrefs.getHomeResponse());
          dailyCashText.setText(
              "Daily Self Earning " + responseObj.getString(Constants.dailyEarningKey) + " Rs.");

          if (responseObj.getString(Constants.flagKey).equals("true")) {
            if (responseObj.has(Constants.sharePackageKey))
              UserPrefs.setSharePackageName(responseObj.getString(Constants.sharePackageKey));
            UserPrefs.setHomeResponse(s);
            JSONArray dataArray = responseObj.getJSONArray(Constants.dataKey);
            for (int i = 0; i < dataArray.length(); i++) {
              offers.add(dataArray.getJSONObject(i));
            }
            AppListAdapter adapter = new AppListAdapter(getActivity(), offers);
            offersGrid.setAdapter(adapter);

            // Update the balance shown in the action bar menu
            if (MainActivity.optionsMenu != null) {
              if (MainActivity.balanceMenuItem == null)
                MainActivity.balanceMenuItem = MainActivity.optionsMenu.findItem(R.id.balance);
              UserPrefs.setBalance(responseObj.getString(Constants.balanceKey));
              MainActivity.balanceMenuItem.setTitle("\u20B9 " + UserPrefs.getBalance());
            }
          } else {
            AppUtils.showToast(responseObj.getString(Constants.messageKey));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * If building the body fails, fetchHome returns an empty string, which then fails to parse and
     * is only logged.
     */
    @Override protected String doInBackground(Void... params) {
      return fetchHome(params);
    }

    @Override protected void onPostExecute(String s) {
      handleHomeResponse(s);
    }
  }

  /**
   * Same request and handling as RefreshHomeTask, without the progress dialog or balance update,
   * so the cached grid stays on screen and is replaced only by a true response.
   */
  private class LoadHomeTask extends AsyncTask<Void, Void, String> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    protected String fetchHome(Void... params) {
      String responseString = "";
      JSONStringer jsonStringer = null;
      try {
        jsonStringer = new JSONStringer().object();
        jsonStringer.key(Constants.userIdKey).value(UserPrefs.getUserId());
        jsonStringer.key(Constants.gcmIdKey).value(pushToken);
        responseString = AppUtils.postJson(Constants.dreamHomePath, jsonStringer);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return responseString;
    }

    protected void handleHomeResponse(String s) {
      super.onPostExecute(s);
      try {
        JSONObject responseObj = null;
        try {
          offers = new ArrayList<>();
          responseObj = new JSONObject(s);
          Log.e("HomeResponse----", UserPrefs.getHomeResponse());
          dailyCashText.setText(
              "Daily Self Earning " + responseObj.getString(Constants.dailyEarningKey) + " Rs.");

          if (responseObj.getString(Constants.flagKey).equals("true")) {
            if (responseObj.has(Constants.sharePackageKey))
              UserPrefs.setSharePackageName(responseObj.getString(Constants.sharePackageKey));
            // Overwriting the cache means the next start shows this response first.
            UserPrefs.setHomeResponse(s);
            JSONArray dataArray = responseObj.getJSONArray(Constants.dataKey);
            for (int i = 0; i < dataArray.length(); i++) {
              offers.add(dataArray.getJSONObject(i));
            }
            AppListAdapter adapter = new AppListAdapter(getActivity(), offers);
            offersGrid.setAdapter(adapter);
          } else {
            AppUtils.showToast(responseObj.getString(Constants.messageKey));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override protected String doInBackground(Void... params) {
      return fetchHome(params);
    }

    @Override protected void onPostExecute(String s) {
      handleHomeResponse(s);
    }
  }
}
