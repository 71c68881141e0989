/*
 * Shows a user's total, personal, referral and withdrawal balances and keeps them in step with the
 * server. onCreateView either runs BalanceRefreshTask in mode "0" when nothing is cached, or calls
 * loadBalance, which shows the cached reply and then starts BalanceFetchTask. A swipe starts
 * BalanceRefreshTask in mode "1". Both tasks post the stored user id on a worker thread and handle
 * the reply on the UI thread. A reply whose flag is "true" is cached in UserPrefs, its balance is
 * stored, and the balance is written into the title of MainActivity's static balance menu item.
 */
package com.belrozo.app.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFragment extends Fragment{
    /**
     * Found in bindViews and written by loadBalance and both tasks, so bindViews has to run before
     * any of them.
     */
    private SwipeRefreshLayout swipeRefresh;
    private TextView totalEarningView;
    private TextView personalView;
    private TextView referralView;
    private TextView withdrawalView;

    /**
     * Fills the four views from the cached reply text, with no network call before that. The cache
     * is shown only when its flag field is "true"; otherwise the views keep their layout text.
     */
    private void loadBalance() {
        try {

            JSONObject aJsonObject = new JSONObject(UserPrefs.getBalanceResponse());
            if (aJsonObject.getString(Constants.flagKey).equals("true")) {
                JSONObject balanceObject = aJsonObject.getJSONObject(Constants.balanceKey);
                totalEarningView.setText(balanceObject.getString(Constants.balanceKey));
                personalView.setText(balanceObject.getString(Constants.personalKey));
                referralView.setText(balanceObject.getString(Constants.referKey));
                withdrawalView.setText(balanceObject.getString(Constants.withdrawalKey));
                UserPrefs.setBalance(balanceObject.getString(Constants.balanceKey));
                // optionsMenu is static on MainActivity and may not exist yet when this fragment
                // is shown. The balance item is looked up once and kept in
                // MainActivity.balanceMenuItem for later updates.
                if(MainActivity.optionsMenu!=null) {
                    if(MainActivity.balanceMenuItem==null){
                        MainActivity.balanceMenuItem = MainActivity.optionsMenu.findItem(R.id.balance);
                    }
                    // Example: a stored balance of "250" gives the menu title "₹ 250".
                    MainActivity.balanceMenuItem.setTitle("₹ " + UserPrefs.getBalance());
                }
            }
        }
        catch(JSONException ex){
            ex.printStackTrace();
        }
        // Also reached when the cached text fails to parse, so a bad cache is still refreshed.
        new BalanceFetchTask().execute();
    }

    /**
     * Quiet refresh that runs after cached data is shown. It shows no progress dialog and leaves
     * the swipe indicator alone.
     */
    private class BalanceFetchTask extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Called from doInBackground, so the POST of the user id to the balance path runs off the
         * UI thread.
         */
        protected String fetchBalance(Void... voids) {
            HashMap<String,String> params=new HashMap<String, String>();
            params.put(Constants.userIdKey,UserPrefs.getUserId());
            String response= AppUtils.postParams(Constants.myBalancePath,params);
            return response;
        }

        @SuppressLint("SetTextI18n")
        protected void handleResult(String result){
            super.onPostExecute(result);
            try{
                JSONObject aJsonObject=new JSONObject(result);
                // On success the raw reply replaces the cache, so the next onCreateView shows it
                // through loadBalance. Otherwise the server's message field is shown as a toast.
                if(aJsonObject.getString(Constants.flagKey).equals("true")){
                    UserPrefs.setBalanceResponse(result);
                    JSONObject balanceObject=aJsonObject.getJSONObject(Constants.balanceKey);
                    totalEarningView.setText(balanceObject.getString(Constants.balanceKey));
                    personalView.setText(balanceObject.getString(Constants.personalKey));
                    referralView.setText(balanceObject.getString(Constants.referKey));
                    withdrawalView.setText(balanceObject.getString(Constants.withdrawalKey));
                    UserPrefs.setBalance(balanceObject.getString(Constants.balanceKey));
                    if(MainActivity.optionsMenu!=null) {
                        if(MainActivity.balanceMenuItem==null){
                            MainActivity.balanceMenuItem = MainActivity.optionsMenu.findItem(R.id.balance);
                        }
                        MainActivity.balanceMenuItem.setTitle("₹ " + UserPrefs.getBalance());
                    }
                }
                else{
                    AppUtils.showToast(aJsonObject.getString(Constants.messageKey));
                }
            }
            catch(JSONException ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return  fetchBalance(voids);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String aString) {
            handleResult(aString);
        }
    }

    /**
     * Foreground refresh used for the first load (mode "0") and for swipes (mode "1").
     */
    private class BalanceRefreshTask extends AsyncTask<Void,Void,String> {
        // "0" shows a progress dialog, any other mode relies on the swipe indicator
        String mode="";
        public BalanceRefreshTask(String aMode){
            mode=aMode;
        }
        @Override
        protected void onPreExecute() {
            if(mode.equals("0"))
            AppUtils.showProgressDialog(getActivity());
            super.onPreExecute();
        }

        protected String fetchBalance(Void... voids) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Constants.userIdKey, UserPrefs.getUserId());
            String response = AppUtils.postParams(Constants.myBalancePath, params);
            return response;
        }

        @SuppressLint("SetTextI18n")
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if(mode.equals("0")){
                AppUtils.dismissProgressDialog();
            }
            // Cleared in either mode, so a first load with no swipe also passes through here.
            swipeRefresh.setRefreshing(false);
            AppUtils.dismissProgressDialog();
            try {
                JSONObject aJsonObject = new JSONObject(result);
                if (aJsonObject.getString(Constants.flagKey).equals("true")) {
                    // Stored only on success, so a failed reply keeps the cached balance.
                    UserPrefs.setBalanceResponse(result);
                    JSONObject balanceObject = aJsonObject.getJSONObject(Constants.balanceKey);
                    totalEarningView.setText(balanceObject.getString(Constants.balanceKey));
                    personalView.setText(balanceObject.getString(Constants.personalKey));
                    referralView.setText(balanceObject.getString(Constants.referKey));
                    withdrawalView.setText(balanceObject.getString(Constants.withdrawalKey));
                    UserPrefs.setBalance(balanceObject.getString(Constants.balanceKey));
                    // Unlike the other two update paths, this one writes the title without first
                    // checking optionsMenu or looking the item up.
                    MainActivity.balanceMenuItem.setTitle("₹ " + UserPrefs.getBalance());
                } else {
                    AppUtils.showToast(aJsonObject.getString(Constants.messageKey));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchBalance(voids);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String aString) {
            handleResult(aString);
        }
    }


    private void bindViews(View aView){
        swipeRefresh=aView.findViewById(R.id.main_swipe);
        // Only a successful network check starts BalanceRefreshTask, which clears the indicator
        // when it finishes.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe with no network starts no task, so the refresh indicator is cleared
                // here.
                if(AppUtils.isNetworkAvailable(getActivity(),true)) {
                    new BalanceRefreshTask("1").execute();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        totalEarningView=aView.findViewById(R.id.tvTotalEarning);
        personalView=aView.findViewById(R.id.tvPersonal);
        referralView=aView.findViewById(R.id.tvReferral);
        withdrawalView=aView.findViewById(R.id.tvWithdrawal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View balanceView =inflater.inflate(R.layout.fragment_balance, container, false);
        bindViews(balanceView);
        // An empty cache means no balance reply has been stored yet. The first load then needs the
        // network, and without it the views keep their layout text. A non-empty cache goes to
        // loadBalance, which shows it and refreshes in the background.
        if(UserPrefs.getBalanceResponse().equals("")) {
            if (AppUtils.isNetworkAvailable(getActivity(), true)) {
                new BalanceRefreshTask("0").execute();
            }
        }
        else{
            loadBalance();
        }

        return balanceView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
