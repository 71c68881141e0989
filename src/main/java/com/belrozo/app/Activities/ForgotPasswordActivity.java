/*
 * Lets a user set a new password for a mobile number. On creation it binds the form, loads ads
 * and, if READ_PHONE_STATE is granted, reads one or two device ids into fields. On submit the
 * inputs are checked in order, and if the network is up, ResetPasswordTask posts the number,
 * password and ids from a background thread. A true flag in the JSON reply opens the login screen
 * in a fresh task; any other reply shows the server's message.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mobileInput, passwordInput, confirmPasswordInput;
    private Button submitButton;
    /**
     * Copied from the inputs on each submit and then read by ResetPasswordTask on its background
     * thread.
     */
    private String mobileNumber = "", password = "", confirmPassword = "";
    private LinearLayout banner;
    /**
     * Empty until loadDeviceIds fills them; getDeviceId can also leave either one null, which
     * requestPasswordReset sends as an empty string.
     */
    private String imei = "", secondImei = "";
    /**
     * Stays null until loadDeviceIds runs with the permission already granted.
     */
    private Boolean deviceIdFound;

    private void bindViews() {
        banner = findViewById(R.id.banner);
        mobileInput = findViewById(R.id.edt_mobile_no);
        passwordInput = findViewById(R.id.edt_password);
        confirmPasswordInput = findViewById(R.id.edt_confirm_pass);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
    }

    private void loadDeviceIds() {
        // Without the permission, nothing is read in this call, so the ids stay empty unless
        // loadDeviceIds runs again after the permission is granted.
        if (checkPhoneStatePermission()) {
            try {
                // First attempt uses the call with no slot; if it fails, only deviceIdFound is set
                // to false, and the per-slot lookup below still runs.
                imei = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                deviceIdFound = true;
            } catch (Exception e) {
                e.printStackTrace();
                deviceIdFound = false;
            }


            try {
                // secondImei starts empty, so this block always runs on the first call, and also
                // when getDeviceId returned null above.
                if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(secondImei)) {

                    try {
                        TelephonyManager telephonyInfo;
                        telephonyInfo = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        Log.e("Mobile","Single or Dula Sim "+telephonyInfo.getPhoneCount());

                        try {
                            // With two slots both ids are read; otherwise only slot 0 is read, so
                            // secondImei stays empty on single-SIM devices.
                            if(telephonyInfo.getPhoneCount()==2){
                                imei = telephonyInfo.getDeviceId(0);
                                secondImei = telephonyInfo.getDeviceId(1);
                            }else{
                                imei = telephonyInfo.getDeviceId(0);
                            }
                            Log.e("Mobile imei","Single 1 "+imei);
                            Log.e("Mobile imei","Single 2 "+secondImei);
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
                deviceIdFound = false;
                e.printStackTrace();
            }

        }
    }

    private boolean checkPhoneStatePermission() {
        boolean permissionGranted = true;
        // Before Android M, permissions are granted at install, so the runtime check runs only on
        // M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationContext().checkSelfPermission(
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so this call still returns false and no id is read now;
            // request code 2 identifies the request in the result callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            permissionGranted = false;
        }
        return permissionGranted;
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            mobileNumber = mobileInput.getText().toString();
            password = passwordInput.getText().toString();
            confirmPassword = confirmPasswordInput.getText().toString();
            // Checks run in order and only the first failure is shown; for example "12345" fails
            // the length check (5 < 10) before the password is examined. Only a minimum length is
            // enforced, so a 12-digit number passes.
            if (mobileNumber.isEmpty()) {
                AppUtils.showToast("Enter Mobile Number");
            } else if (mobileNumber.length() < 10) {
                AppUtils.showToast("Invalid Mobile Number");
            } else if (password.isEmpty()) {
                AppUtils.showToast("Enter Password");
            } else if (password.length() < 6) {
                AppUtils.showToast("Minimum Password Length is 6");
            } else if (!confirmPassword.equals(password)) {
                AppUtils.showToast("Password And Confirm Password Does not match");
            } else {
                // No request starts when isNetworkAvailable reports no connection, and the entered
                // values stay in the form.
                if (AppUtils.isNetworkAvailable(this, true)) {
                    new ResetPasswordTask().execute();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.showInterstitialAd(this);
        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        AppUtils.loadBannerAd(banner, this);
        // Runs after the views are bound; if the permission prompt appears, the form is still
        // usable, and the ids stay empty.
        loadDeviceIds();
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

    private class ResetPasswordTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(ForgotPasswordActivity.this);
        }

        private String requestPasswordReset(Void... arg0) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put(Constants.mobileNoKey, mobileNumber);
            param.put(Constants.passwordKey, password);
            // A null id from getDeviceId is sent as an empty string, so both id keys are always
            // present in the request.
            param.put(Constants.imeiKey, imei == null ? "" : imei);
            param.put(Constants.imei2Key, secondImei == null ? "" : secondImei);
            String response = AppUtils.postParams(Constants.forgotPasswordPath, param);
            return response;
        }

        private void handleResponse(String response) {
            super.onPostExecute(response);
            AppUtils.dismissProgressDialog();
            try {
                // A null or non-JSON response causes a JSONException, which shows a failure toast;
                // the progress dialog has already been dismissed.
                JSONObject jObject = new JSONObject(response);
                // The flag is compared with the exact string "true", so any other value counts as
                // failure and its message is shown.
                if (jObject.getString(Constants.flagKey).equals("true")) {
                    Intent gotoLogin = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                    // NEW_TASK combined with CLEAR_TASK removes this screen and everything below
                    // it, so pressing back from login does not return to the form.
                    gotoLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(gotoLogin);
                    AppUtils.showToast(jObject.getString(Constants.messageKey));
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
            return requestPasswordReset(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }
    }
}
