/*
 * Collects name, email, mobile number, password and an optional referral code, checks them in a
 * fixed order, and posts them with the stored GCM id through RegisterTask. onClick copies the
 * inputs into fields that the task's background step reads, so the values sent are those present
 * at the click. On a true flag the task opens OtpActivity with the number in the "MobileNo" extra,
 * and this screen stays on the back stack beneath it. Any other flag shows the server's message as
 * a toast.
 */
package com.belrozo.app.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen. On success the server sends an OTP to the mobile number and OtpActivity opens
 * to verify it.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText nameInput, emailInput, mobileInput, passwordInput, referCodeInput;
    private Button registerButton;
    /**
     * Written on the main thread in onClick and read in RegisterTask.doInBackground; they hold
     * empty strings until the first click.
     */
    private String name = "", email = "", mobileNumber = "", password = "", referCode = "";

    /**
     * Must run after setContentView, since every lookup searches the inflated layout and would
     * otherwise return null.
     */
    private void bindViews() {
        nameInput = findViewById(R.id.edt_name);
        emailInput = findViewById(R.id.edt_email);
        mobileInput = findViewById(R.id.edt_mobile_no);
        passwordInput = findViewById(R.id.edt_Password);
        referCodeInput = findViewById(R.id.edt_refer_code);
        registerButton = findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == registerButton) {
            name = nameInput.getText().toString();
            email = emailInput.getText().toString();
            mobileNumber = mobileInput.getText().toString();
            password = passwordInput.getText().toString();
            // The referral code is optional.
            referCode = referCodeInput.getText().toString();
            // Only the first failing check is reported, in the order name, email, mobile,
            // password. Email is only checked for being empty. The mobile number only needs at
            // least ten characters, so "98765" fails while "98765432101" passes. The password
            // needs at least six.
            if (name.isEmpty()) {
                AppUtils.showToast("Enter Name");
            } else if (email.isEmpty()) {
                AppUtils.showToast("Enter Email");
            } else if (mobileNumber.isEmpty()) {
                AppUtils.showToast("Enter Mobile Number");
            } else if (mobileNumber.length() < 10) {
                AppUtils.showToast("Invalid Mobile Number");
            } else if (password.isEmpty()) {
                AppUtils.showToast("Enter Password");
            } else if (password.length() < 6) {
                AppUtils.showToast("Invalid Password");
            } else if (AppUtils.isNetworkAvailable(this, true)) {
                // When AppUtils reports no network, nothing is sent and the entered values simply
                // stay in the fields.
                new RegisterTask().execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class RegisterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(RegisterActivity.this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put(Constants.nameKey, name);
            params.put(Constants.emailKey, email);
            params.put(Constants.mobileNoKey, mobileNumber);
            params.put(Constants.passwordKey, password);
            params.put(Constants.referCodeKey, referCode);
            params.put(Constants.gcmIdKey, UserPrefs.getGcmId());
            return AppUtils.postParams(Constants.registerPath, params);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            AppUtils.dismissProgressDialog();
            try {
                JSONObject registerObj = new JSONObject(response);
                if (registerObj.getString(Constants.flagKey).equals("true")) {
                    Intent otpIntent = new Intent(RegisterActivity.this, OtpActivity.class);
                    // This extra name must match the one OtpActivity reads in onCreate, or that
                    // screen gets a null number to verify against.
                    otpIntent.putExtra("MobileNo", mobileNumber);
                    startActivity(otpIntent);
                } else {
                    AppUtils.showToast(registerObj.getString(Constants.messageKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
