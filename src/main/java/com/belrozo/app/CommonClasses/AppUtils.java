/*
 * Static helpers shared by the screens: posting JSON to the server, alerts, toasts, a progress
 * dialog, a connectivity check, and AdMob banner and interstitial ads. postParams and postJson
 * block the calling thread and return the raw response, or an empty string on any failure; callers
 * such as the withdrawal history task run them on a worker thread and parse the result. Shared
 * static state ties calls together. progressDialog is shown by showProgressDialog and closed by
 * dismissProgressDialog. interstitialAd and adLoadFailed pass between loadInterstitialAd and
 * showInterstitialAd.
 */
package com.belrozo.app.CommonClasses;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrozo.app.R;
import com.belrozo.app.network.ApiClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONStringer;

public class AppUtils {
    /**
     * Replaced by each loadInterstitialAd call and read by showInterstitialAd. It stays null until
     * the first load.
     */
    public static InterstitialAd interstitialAd;
    public static String projectNumber = "YOUR_GCM_PROJECT_NUMBER";

    public static String removedTagsData = "";
    public static String cachedTextA = "";
    public static String cachedTextB="";
    public static boolean adShown = false;
    public static String cachedTextD = "";
    public static Boolean adLoadFailed = false;
    public static Boolean pendingFlag = false;
    public static Boolean startupPopupPending = true;
    public static Activity currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Shows the stored notice, when there is one; while there is none yet, startupPopupPending
     * stays true, so that the dashboard's answer shows the notice.
     */
    public static void showStartupPopup(Activity activity) {
        if (UserPrefs.getNotice().isEmpty()) {
            startupPopupPending = true;
        } else {
            showAlert(activity, activity.getString(R.string.app_name), UserPrefs.getNotice());
        }
    }

    public static String formatTimestamp(String inputTimestamp, String format) {
        // Uses the device's default locale and time zone. The input must be epoch milliseconds
        // written as decimal digits; anything else throws NumberFormatException to the caller.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(inputTimestamp));
        return dateFormat.format(cal.getTime());
    }

    /**
     * Posting Data on server
     *
     * @param path   Url
     * @param params Parameters
     * @return response
     */
    public static String postParams(String path, HashMap < String, String > params) {
        // Stays empty if anything below throws, so callers get an empty string instead of an
        // exception and must treat it as failure.
        String responseString = "";

        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

                // Replaces the calling thread's StrictMode policy with one that permits
                // everything, so the network call below is not rejected on that thread. The
                // relaxed policy remains set on that thread afterwards.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

                StrictMode.setThreadPolicy(policy);

            }
            // Sent as 0 when the package lookup fails.
            int versionCode = 0;
            PackageManager manager = AppController.getAppContext().getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(AppController.getAppContext().getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {

                String url = Constants.baseUrl + path;
                JSONStringer jsonStringer = new JSONStringer().object();
                // HashMap iteration gives no fixed field order. An entry is skipped only when both
                // its key and its value are empty. An empty value under a real key, such as an
                // unset user id, is still sent.
                for (String key: params.keySet()) {
                    if (!(key.isEmpty() && params.get(key).isEmpty())) {
                        jsonStringer.key(key).value(params.get(key));
                    }
                }
                // Every request built here carries the app's version code as a string.
                jsonStringer.key(Constants.versionCodeKey).value(String.valueOf(versionCode));
                jsonStringer.endObject();

                new ApiClient();
                responseString = ApiClient.getInstance().post(url, jsonStringer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

    public static String postJson(String path, JSONStringer jsonStringer) {
        String responseString = "";

        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

            }
            try {

                String url = Constants.baseUrl + path;
                Log.e("jsonStringer",":-"+jsonStringer);
                // Closes the object the caller opened, so the caller must pass a stringer holding
                // one open object and must not close it first.
                jsonStringer.endObject();

                new ApiClient();
                responseString = ApiClient.getInstance().post(url, jsonStringer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }


    /**
     * Show alert dialog
     *
     * @param activity Activity
     */
    public static void showAlert(Activity activity, String title, String msg) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog closes only through the OK button, whose listener does
        // nothing beyond letting it close.
        alertBuilder.setMessage(msg).setCancelable(false).setTitle(title).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
        // getButton is called after show because the dialog's buttons exist only once it is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FE485A"));
    }

    // Progress dialog shown during server calls
    public static Dialog progressDialog;

    public static void dismissProgressDialog() {
        try {

            // If no dialog was ever created, this throws NullPointerException. Both catches only
            // print, so dismissing never fails for the caller.
            if ( progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        } catch ( IllegalArgumentException e ) {
            e.printStackTrace();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public static void showProgressDialog(Context c){
        // Closes any dialog still showing before the field is replaced, so only one dialog from
        // these calls stays visible.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new Dialog(c);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.custom_progressbar);
        // Not cancelable, so it stays until dismissProgressDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * @param adViewContainer Linear Layout
     * @param activity        Activity
     */
    public static void loadBannerAd(final LinearLayout adViewContainer, final Context activity) {
        try {
            // Clears earlier ads so that repeated calls on the same container do not stack views.
            adViewContainer.removeAllViews();
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(UserPrefs.getBannerAd());
            if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                adView.loadAd(adRequest);
            }

            // Only the stored text "null" hides the container. An unset id, stored as an empty
            // string, leaves it visible.
            if (UserPrefs.getBannerAd().equals("null")) {
                adViewContainer.setVisibility(View.GONE);
            } else {
                adViewContainer.setVisibility(View.VISIBLE);
            }

            adViewContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Showing Toast
     *
     * @param message Message
     */

    public static void showToast(String message) {
        // Uses the application context, so it works without an activity reference, as in the
        // history task's parse step.
        Toast.makeText(AppController.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }


    public static boolean isNetworkAvailable(Activity mActivity, boolean showAlert) {
        boolean status = false;
        // A null activity returns false without any alert.
        if (mActivity != null) {
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Only the mobile and Wi-Fi network types are checked. The result is true when
                // either one is connected or connecting. For example, Wi-Fi available but
                // disconnected plus mobile connecting gives true.
                NetworkInfo cellInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean cellAvailable = false;
                if (cellInfo != null) {
                    cellAvailable = cellInfo.isAvailable();
                }
                boolean wifiAvailable = false;
                if (wifiInfo != null) {
                    wifiAvailable = wifiInfo.isAvailable();
                }
                boolean cell = false;
                boolean wifi = false;
                if (wifiAvailable || cellAvailable) {
                    if (cellInfo != null) {
                        cell = cellInfo.isConnectedOrConnecting();
                    } else {
                        cell = false;
                    }
                    if (wifiInfo != null) {
                        wifi = wifiInfo.isConnectedOrConnecting();
                    }
                } else {
                    cell = false;
                    wifi = false;
                }
                if (cell || wifi) {
                    status = true;
                } else {
                    status = false;
                }
            }
            // The alert appears only when the check fails and showAlert is true. A missing
            // ConnectivityManager also counts as no network.
            if (!status) {
                if (showAlert && (mActivity instanceof Activity)) {
                    showAlert(mActivity, mActivity.getString(R.string.app_name),
                            mActivity.getString(R.string.internet_not_connected));
                }
            }
        }
        return status;
    }
    public static void loadInterstitialAd(Context activity){
        try {
            // A new ad object replaces the shared one on every call, even when no ad unit id is
            // stored.
            interstitialAd = new InterstitialAd(activity);
            // An empty stored id leaves the object unloaded, so showInterstitialAd finds nothing
            // to show.
            if(!UserPrefs.getFullScreenAd().isEmpty()){
                interstitialAd.setAdUnitId(UserPrefs.getFullScreenAd());
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Marks the failure so that the next showInterstitialAd call builds and
                        // requests a new ad before trying to show one.
                        AppUtils.adLoadFailed = true;
                        super.onAdFailedToLoad(i);
                    }
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showInterstitialAd(Context activity) {
        try {
            // Retry step: after a failed load, a fresh ad is requested. Ad loading is
            // asynchronous, so the show step in this same call normally finds that ad not loaded
            // yet.
            if (adLoadFailed) {
                adLoadFailed = false;
                loadInterstitialAd(activity);

            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        try {
            // Shows only an ad that has finished loading, then at once requests the next one, so
            // each shown ad is replaced for the following call. A null field before any load
            // throws here and is only printed.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                loadInterstitialAd(activity);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

}
