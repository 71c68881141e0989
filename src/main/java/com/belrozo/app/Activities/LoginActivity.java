/*
 * Signs a user in with mobile number and password, and sends the device ids and push token
 * gathered on each resume along with them. onResume first reuses a stored push token or starts a
 * background registration for one. It then reads up to two device ids when the phone-state
 * permission is granted. A login tap checks the inputs and starts LoginTask, which posts all five
 * values. On a "true" flag the profile and ad fields of the reply are stored in UserPrefs, and the
 * main screen replaces the whole task; otherwise the server message or a generic failure toast is
 * shown.
 */
package com.belrozo.app.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mobileInput,passwordInput;
    private Button loginButton;
    private TextView forgotPasswordText,signUpText;
    /**
     * Copied from the inputs on each login tap and read by LoginTask on its background thread.
     */
    private String mobileNumber = "",password = "";
    /**
     * Left null until readDeviceIds runs with the permission granted, then records whether an id
     * read threw.
     */
    private Boolean deviceIdOk;
    /**
     * imei2 is only filled on a phone that reports two slots; a null in either is sent as an empty
     * string.
     */
    private String imei = "",imei2 = "";
    private GoogleCloudMessaging gcm;
    /**
     * Filled from UserPrefs or by the background registration; a login started before registration
     * ends sends whatever value is held at that moment, which starts empty.
     */
    private String pushToken = "";
    private boolean phoneStateRequested = false;

    private void initViews() {
        mobileInput = findViewById(R.id.edt_mobile_no);
        passwordInput = findViewById(R.id.edt_Password);
        loginButton = findViewById(R.id.btnLogin);
        forgotPasswordText = findViewById(R.id.tvForgotPassword);
        signUpText = findViewById(R.id.tvSignup);

        signUpText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    /**
     * Fills imei and imei2 only when READ_PHONE_STATE is already granted. Otherwise the permission
     * is requested, once per screen, and both ids stay empty for this pass. The next onResume tries
     * again.
     */
    private void readDeviceIds() {
        boolean permissionsGranted = checkPhoneStatePermission();
        if (permissionsGranted) {
            try {
                // The first read uses the no-argument getDeviceId; a failure such as a
                // SecurityException sets deviceIdOk to false and leaves imei as it was.
                final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                deviceIdOk = true;
            } catch (Exception e) {
                e.printStackTrace();
                deviceIdOk = false;
            }
            try {
                // imei2 starts empty and is set only in the two-slot branch, so on a single-slot
                // phone this second read runs on every pass and replaces imei with the slot 0 id.
                if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(imei2)) {
                    try {
                        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        Log.e("Mobile", "Single or Dula Sim " + tm.getPhoneCount());
                        try {
                            // E.g. a phone count of 2 fills both ids from slots 0 and 1; a count
                            // of 1 refills only imei.
                            if (tm.getPhoneCount() == 2) {
                                imei = tm.getDeviceId(0);
                                imei2 = tm.getDeviceId(1);
                            } else {
                                imei = tm.getDeviceId(0);
                            }
                            Log.e("Mobile imei", "Single 1 " + imei);
                            Log.e("Mobile imei", "Single 2 " + imei);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (NoClassDefFoundError e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                deviceIdOk = false;
                e.printStackTrace();
            }
        }
    }
    /*
     *  requests the phone state permission at runtime on Android OS Marshmallow & above versions
     * */
    private boolean checkPhoneStatePermission() {
        boolean permissionsGranted = true;
        // Below API 23 the permission is granted at install time, so true is returned without any
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Asked only once: the dialog resumes this screen, so asking on every resume
                // would ask again after each denial.
                if (!phoneStateRequested) {
                    phoneStateRequested = true;
                    ActivityCompat.requestPermissions(LoginActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                }
                // False even right after asking, because the result arrives later; the ids are
                // then read on the next onResume.
                permissionsGranted = false;
            }
        }
        return permissionsGranted;
    }
    /**
     * Google Play services availability
     *  */
    private boolean checkPlayServices() {
        boolean serviceAccepted = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(LoginActivity.this);
        // A failing code with a user-recoverable cause shows the Play services dialog; every
        // failing code returns false, so no push token is set up.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, LoginActivity.this,
                        9000).show();
            }
            serviceAccepted = false;
        }
        return serviceAccepted;
    }

    private void fetchPushToken() {
        // Runs the blocking register call off the UI thread; the token is only stored and nothing
        // is shown to the user.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String msg;
                try {
                    // Runs on a background thread. gcm may already be set by
                    // setupPushToken, so it is created only when missing.
                    if (gcm == null)
                        gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
                    // An IOException skips the save and leaves pushToken as it was.
                    pushToken = gcm.register(AppUtils.projectNumber);
                    // A literal "null" string is treated like an empty token and is not saved.
                    if (!pushToken.isEmpty() && !pushToken.equals("null"))
                        UserPrefs.setGcmId(pushToken);
                } catch (IOException e) {
                    msg = "Error :" + e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
            }
        }.execute(null, null, null);
    }

    public void setupPushToken() {
        if (checkPlayServices())    // check Google Play Services availability
        {
            gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
            // A stored token is reused; registration runs only when the stored value is empty.
            pushToken = UserPrefs.getGcmId();
            if (pushToken.isEmpty())
                fetchPushToken();
        }
    }
    @Override
    public void onClick(View view) {
        // Views are told apart by identity, so this one listener serves all three clickable views.
        if (view == signUpText) {
            Intent signUpIntent = new Intent(LoginActivity.this,RegisterActivity.class);
            signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(signUpIntent);
        } else if (view == forgotPasswordText) {
            Intent forgotIntent = new Intent(LoginActivity.this,ForgotPasswordActivity.class);
            startActivity(forgotIntent);
        } else if (view == loginButton) {
            mobileNumber = mobileInput.getText().toString();
            password = passwordInput.getText().toString();
            // Checks run in order and stop at the first failure; e.g. "98765" gets "Invalid Mobile
            // Number" before the password is checked at all.
            if(mobileNumber.isEmpty()) {
                AppUtils.showToast("Enter Mobile Number");
            } else if (mobileNumber.length() < 10) {
                AppUtils.showToast("Invalid Mobile Number");
            } else if(password.isEmpty()) {
                AppUtils.showToast("Enter Password");
            } else if (password.length() < 6) {
                AppUtils.showToast("Invalid Password");
            } else if (AppUtils.isNetworkAvailable(LoginActivity.this, true)) {
                new LoginTask().execute();
            }
        }
    }

    private class LoginTask extends AsyncTask<Void, Void, String> {

        protected String loginRequest(Void... arg0) {
            HashMap<String, String> values = new HashMap();
            values.put(Constants.mobileNoKey, mobileNumber);
            values.put(Constants.passwordKey, password);
            // getDeviceId can return null, so null ids become empty strings and every key is still
            // posted.
            values.put(Constants.imeiKey, imei == null ? "" : imei);
            values.put(Constants.imei2Key, imei2 == null ? "" : imei2);
            values.put(Constants.gcmIdKey, pushToken);
            return AppUtils.postParams(Constants.authenticationPath, values);
        }

        protected void handleLoginResponse(String response) {
            super.onPostExecute(response);
            // Closed before parsing, so the dialog goes away on success and on failure alike.
            AppUtils.dismissProgressDialog();
            try {
                JSONObject loginObj = new JSONObject(response);
                if (loginObj.getString(Constants.flagKey).equals("true")) {
                    // Profile fields come from the nested data object, but the ad ids are read
                    // from the top level. A missing key throws JSONException, which shows a failure
                    // toast, with no navigation.
                    UserPrefs.setUserId(loginObj.getJSONObject(Constants.dataKey).getString(Constants.userIdKey));
                    UserPrefs.setUserName(loginObj.getJSONObject(Constants.dataKey).getString(Constants.nameKey));
                    UserPrefs.setUserEmail(loginObj.getJSONObject(Constants.dataKey).getString(Constants.emailKey));
                    UserPrefs.setMobileNumber(loginObj.getJSONObject(Constants.dataKey).getString(Constants.mobileNoKey));
                    UserPrefs.setReferCode(loginObj.getJSONObject(Constants.dataKey).getString(Constants.referCodeKey));
                    UserPrefs.setBalance(loginObj.getJSONObject(Constants.dataKey).getString(Constants.balanceKey));
                    UserPrefs.setJoiningDate(loginObj.getJSONObject(Constants.dataKey).getString(Constants.joinDateKey));

                    UserPrefs.setBannerAd(loginObj.getString(Constants.bannerKey));
                    UserPrefs.setFullScreenAd(loginObj.getString(Constants.fullKey));
                    UserPrefs.setRewardedAd(loginObj.getString(Constants.rewardedKey));

                    // NEW_TASK with CLEAR_TASK removes this screen and every other screen in the
                    // task, so back from the main screen cannot return here.
                    Intent mainIntent = new Intent(LoginActivity.this,MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    finish();
                } else {
                    AppUtils.showToast(loginObj.getString(Constants.messageKey));
                }
            }catch (JSONException e) {
                // Covers malformed replies and missing keys in either branch, including a missing
                // message key.
                e.printStackTrace();
                AppUtils.showToast(getString(R.string.request_failed));
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return loginRequest(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(LoginActivity.this);
        }

        @Override
        protected void onPostExecute(String s) {
            handleLoginResponse(s);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setCurrentActivity(LoginActivity.this);
        setContentView(R.layout.activity_login);

        initViews();
    }

    @Override
    protected void onResume() {
        // Token setup runs before the id read, and both run on every resume, including the one
        // after the permission dialog closes.
        setupPushToken();
        readDeviceIds();
        super.onResume();
    }
}
