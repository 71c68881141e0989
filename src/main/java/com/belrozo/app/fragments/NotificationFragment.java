/*
 * Lists news notifications from the server in a ListView and keeps the last successful reply in
 * UserPrefs. onCreateView either runs NotificationRefreshTask in mode "0" with a progress dialog
 * when nothing is cached, or calls loadNotifications, which shows the cached list and may start
 * NotificationFetchTask. A swipe starts NotificationRefreshTask in mode "1". Each task posts to
 * the news list path on a worker thread and on the UI thread rebuilds the list from the reply's
 * data array. It swaps in a new NotificationAdapter only when the flag is "true".
 */
package com.belrozo.app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;
import com.belrozo.app.adapters.NotificationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment{
    private ListView notificationList;
    /**
     * Rebuilt as a fresh list by every load path, so no entries are appended twice across loads.
     */
    private ArrayList<JSONObject> notifications;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Background refresh started by loadNotifications after the cached list is shown; it neither
     * shows a dialog nor touches the swipe indicator.
     */
    private class NotificationFetchTask extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchNotifications(Void... voids) {
            HashMap<String,String> params=new HashMap<String, String>();
            // The request body holds one pair with empty key and value; unlike the balance
            // request, it carries no user id.
            params.put("","");
            String response=AppUtils.postParams(Constants.newsListPath,params);
            return response;
        }

        protected void handleResult(String result){
            super.onPostExecute(result);
            try {
                try {
                    // A new list is made before parsing, but the adapter is only replaced when the
                    // flag is "true", so a failed reply leaves the previous adapter on screen.
                    notifications = new ArrayList<JSONObject>();
                    JSONObject aJsonObject = new JSONObject(result);
                    // Cached only on success, as the refresh task does, so a failed reply keeps
                    // the stored list.
                    if (aJsonObject.getString(Constants.flagKey).equals("true")) {
                        UserPrefs.setNotificationResponse(result);
                        JSONArray aJsonArray = aJsonObject.getJSONArray(Constants.dataKey);
                        // Example: a data array of three objects gives a three-row adapter, in the
                        // order the server sent them.
                        for(int i=0;i<aJsonArray.length();i++){
                            notifications.add(aJsonArray.getJSONObject(i));
                        }
                        NotificationAdapter aNotificationAdapter=new NotificationAdapter(getActivity(),notifications);
                        notificationList.setAdapter(aNotificationAdapter);

                    } else {
                        Toast.makeText(getActivity(),aJsonObject.getString(Constants.messageKey),Toast.LENGTH_LONG).show();
                    }
                }
                catch(JSONException ex){
                    ex.printStackTrace();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return  fetchNotifications(voids);
        }

        @Override
        protected void onPostExecute(String aString) {
            handleResult(aString);
        }
    }
    /**
     * Foreground refresh used for the first load (mode "0") and for swipes (mode "1").
     */
    private class NotificationRefreshTask extends AsyncTask<Void,Void,String>{
        // "0" shows a progress dialog, any other mode relies on the swipe indicator
        String mode="";
        public NotificationRefreshTask(String aMode){
            mode=aMode;
        }
        @Override
        protected void onPreExecute() {
            if(mode.equals("0")) {
                AppUtils.showProgressDialog(getActivity());
            }
            super.onPreExecute();
        }

        protected String fetchNotifications(Void... voids) {
            HashMap<String,String> params=new HashMap<String, String>();
            params.put("","");
            String response=AppUtils.postParams(Constants.newsListPath,params);
            return response;
        }

        protected void handleResult(String result){
            super.onPostExecute(result);
            if(mode.equals("0")){
                AppUtils.dismissProgressDialog();
            }
            try {
               // Checked first so that a mode "0" run, which no swipe started, leaves the
               // indicator as it is.
               if(refreshLayout.isRefreshing()){
                   refreshLayout.setRefreshing(false);
               }
               try {
                   notifications = new ArrayList<JSONObject>();
                   JSONObject aJsonObject = new JSONObject(result);

                   if (aJsonObject.getString(Constants.flagKey).equals("true")) {
                       // Saving the raw reply lets the next onCreateView take the cached branch
                       // and show it through loadNotifications.
                       UserPrefs.setNotificationResponse(result);
                       JSONArray aJsonArray = aJsonObject.getJSONArray(Constants.dataKey);
                       for (int i = 0; i < aJsonArray.length(); i++) {
                           notifications.add(aJsonArray.getJSONObject(i));
                       }
                       NotificationAdapter aNotificationAdapter = new NotificationAdapter(getActivity(), notifications);
                       notificationList.setAdapter(aNotificationAdapter);

                   } else {
                       Toast.makeText(getActivity(), aJsonObject.getString(Constants.messageKey), Toast.LENGTH_LONG).show();
                   }
               }
               catch(JSONException ex){
                   ex.printStackTrace();
               }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return  fetchNotifications(voids);
        }

        @Override
        protected void onPostExecute(String aString) {
            handleResult(aString);
        }
    }

    /**
     * Shows the cached list then starts a background fetch when the network is up; a cache that
     * fails to parse skips that fetch.
     */
    private void loadNotifications() {
        // Reset before parsing, so a cache that fails to parse leaves an empty list and no adapter
        // set.
        notifications = new ArrayList<JSONObject>();
        try {
            JSONObject aJsonObject = new JSONObject(UserPrefs.getNotificationResponse());
            if (aJsonObject.getString(Constants.flagKey).equals("true")) {
                JSONArray aJsonArray = aJsonObject.getJSONArray(Constants.dataKey);
                for (int i = 0; i < aJsonArray.length(); i++) {
                    notifications.add(aJsonArray.getJSONObject(i));
                }
                NotificationAdapter aNotificationAdapter = new NotificationAdapter(getActivity(), notifications);
                notificationList.setAdapter(aNotificationAdapter);

            } else {
                 // The cache normally holds only replies whose flag was "true", so this branch is
                 // reached only if a different reply was stored.
                 Toast.makeText(getActivity(), aJsonObject.getString(Constants.messageKey), Toast.LENGTH_LONG).show();
            }
            if (AppUtils.isNetworkAvailable(getActivity(), true)) {
                new NotificationFetchTask().execute();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before any load path, since every path writes its adapter into notificationList
     * found here.
     */
    private void bindViews(View aView){
        notifications=new ArrayList<JSONObject>();
        notificationList=aView.findViewById(R.id.lvNotification);
        refreshLayout=aView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network no task starts, so the indicator is cleared here instead.
                if(AppUtils.isNetworkAvailable(getActivity(),true)) {
                    new NotificationRefreshTask("1").execute();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View notificationView =inflater.inflate(R.layout.fragment_notification, container, false);
        bindViews(notificationView);
        // An empty cache means no reply has been stored yet. The first load then needs the
        // network, and without it the list stays empty.
        if(UserPrefs.getNotificationResponse().equals("")) {
            if (AppUtils.isNetworkAvailable(getActivity(), true)) {
                new NotificationRefreshTask("0").execute();
            }
        }
        else{
            // The cached list shows with or without network.
            loadNotifications();
        }
        return notificationView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
