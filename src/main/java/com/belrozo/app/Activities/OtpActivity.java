/*
 * Finishes sign-up by checking an OTP for the mobile number passed in the "MobileNo" extra.
 * onCreate sets the static instance and onDestroy clears it, so code outside the activity can
 * reach the open screen and feed it an SMS through onSmsReceived. onSmsReceived fills the field
 * and runs the same click path as the button. The click stores the typed OTP in a field that
 * VerifyOtpTask reads on its background thread. On a true flag the task saves seven profile values
 * to UserPrefs and opens MainActivity in a fresh task; otherwise it toasts the server's message.
 */
package com.belrozo.app.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the OTP sent after sign-up, typed in or taken from the SMS that SmsBroadcastReceiver
 * hands on. On success it stores the profile and opens the main screen as a new task.
 */
public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so that a caller holding no reference to the activity can find it; it points at an
     * activity only from its onCreate to its onDestroy.
     */
    private static OtpActivity instance;
    private EditText otpInput;
    private Button verifyButton;
    /**
     * Shared across threads: onClick writes otp before calling execute, and doInBackground reads
     * both values.
     */
    private String mobileNumber = "", otp = "";

    /**
     * The live instance, or null when the screen is not open.
     */
    public static OtpActivity getInstance() {
        return instance;
    }

    /**
     * Takes the digits of the SMS as the OTP and verifies it.
     */
    public void onSmsReceived(String sms) {
        // Every non-digit character is removed, so "Your OTP is 4821." becomes "4821", but any
        // other digits are kept and joined, so "Code 12 is 4821" becomes "124821". This needs
        // onCreate to have run, since otpInput is bound there.
        otpInput.setText(sms.replaceAll("[^0-9]", ""));
        // Going through onClick reuses its empty-input and network checks instead of starting the
        // task directly.
        onClick(verifyButton);
    }

    @Override
    public void onClick(View view) {
        if (view == verifyButton) {
            otp = otpInput.getText().toString();
            if (otp.isEmpty()) {
                AppUtils.showToast("Enter OTP");
            } else if (AppUtils.isNetworkAvailable(this, true)) {
                new VerifyOtpTask().execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        instance = this;
        mobileNumber = getIntent().getStringExtra("MobileNo");
        otpInput = findViewById(R.id.edt_otp);
        verifyButton = findViewById(R.id.btnVerify);
        verifyButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tvOtpInfo)).setText("Enter the OTP sent to " + mobileNumber);
    }

    @Override
    protected void onDestroy() {
        // The static is cleared only while it still points at this activity, so a newer
        // OtpActivity created before this one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private class VerifyOtpTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(OtpActivity.this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put(Constants.mobileNoKey, mobileNumber);
            params.put(Constants.otpKey, otp);
            return AppUtils.postParams(Constants.otpVerifyPath, params);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            AppUtils.dismissProgressDialog();
            try {
                JSONObject otpObj = new JSONObject(response);
                if (otpObj.getString(Constants.flagKey).equals("true")) {
                    JSONObject dataObj = otpObj.getJSONObject(Constants.dataKey);
                    // Each getString throws JSONException when its key is missing. Values stored
                    // before the failing key stay saved, and the main screen is not opened.
                    UserPrefs.setUserId(dataObj.getString(Constants.userIdKey));
                    UserPrefs.setUserName(dataObj.getString(Constants.nameKey));
                    UserPrefs.setUserEmail(dataObj.getString(Constants.emailKey));
                    UserPrefs.setMobileNumber(dataObj.getString(Constants.mobileNoKey));
                    UserPrefs.setReferCode(dataObj.getString(Constants.referCodeKey));
                    UserPrefs.setBalance(dataObj.getString(Constants.balanceKey));
                    UserPrefs.setJoiningDate(dataObj.getString(Constants.joinDateKey));

                    Intent mainIntent = new Intent(OtpActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack of the sign-up, OTP and
                    // earlier screens, so Back from the main screen leaves the app instead of
                    // returning here.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    finish();
                } else {
                    AppUtils.showToast(otpObj.getString(Constants.messageKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
