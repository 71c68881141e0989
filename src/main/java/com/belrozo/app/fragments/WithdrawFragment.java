/*
 * Collects a mobile number and an amount, checks them locally, and posts a redeem request through
 * WithdrawTask with the user id and a status that depends on the stored share count. A true reply
 * clears both inputs; below five shares it also opens ShareActivity with the number and amount,
 * otherwise it shows the server message.
 */
package com.belrozo.app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrozo.app.Activities.ShareActivity;
import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFragment extends Fragment implements View.OnClickListener {

  private Button requestButton;
  private EditText mobileNoInput;
  private EditText amountInput;
  /**
   * Copied from the inputs at click time, so the task and ShareActivity use the submitted values
   * even if the fields are edited while the request runs.
   */
  private String mobileNo = "";
  private String amount = "";

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_withdraw, container, false);
    initViews(view);
    return view;
  }

  private void initViews(View view) {
    requestButton = view.findViewById(R.id.btnRequest);
    mobileNoInput = view.findViewById(R.id.edt_mobile_no);
    amountInput = view.findViewById(R.id.edt_amount);
    requestButton.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    if (v == requestButton) {
      mobileNo = mobileNoInput.getText().toString();
      amount = amountInput.getText().toString();
      // Checks run in order and stop at the first failure: a nine-character number gets the
      // invalid message, while ten or more characters pass; the amount is only checked for being
      // non-empty.
      if (mobileNo.isEmpty())
        AppUtils.showToast("Enter Mobile Number");
      else if (mobileNo.length() < 10)
        AppUtils.showToast("Invalid Mobile Number");
      else if (amount.isEmpty())
        AppUtils.showToast("Please Enter Amount");
      else {
        new WithdrawTask().execute();
      }
    }
  }

  private class WithdrawTask extends AsyncTask<Void, Void, String> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
      AppUtils.showProgressDialog(getActivity());
    }

    protected String submitRequest(Void... params) {
      HashMap<String, String> map = new HashMap<>();
      map.put(Constants.userIdKey, UserPrefs.getUserId());
      // Status "1" below five shares, "2" from five shares on
      if (UserPrefs.getShareClick() < 5)
        map.put(Constants.statusKey, "1");
      // Together with the previous check this covers every count, so exactly one status is always
      // put.
      if (UserPrefs.getShareClick() == 5 || UserPrefs.getShareClick() > 5)
        map.put(Constants.statusKey, "2");
      map.put(Constants.mobileNoKey, mobileNo);
      map.put(Constants.amountKey, amount);
      return AppUtils.postParams(Constants.redeemBalancePath, map);
    }

    protected void handleResponse(String s) {
      super.onPostExecute(s);
      try {
        AppUtils.dismissProgressDialog();
        JSONObject responseObj = null;
        try {
          responseObj = new JSONObject(s);
          // The share count is read again here, so its value when the reply arrives decides the
          // branch; a false flag shows the server message and keeps the inputs.
          if (responseObj.getString(Constants.flagKey).equals("true")
              && UserPrefs.getShareClick() < 5) {
            mobileNoInput.setText("");
            amountInput.setText("");
            Intent sendIntent = new Intent(getActivity(), ShareActivity.class);
            sendIntent.putExtra("MobileNo", mobileNo);
            sendIntent.putExtra("Amount", amount);
            startActivity(sendIntent);
          } else if (responseObj.getString(Constants.flagKey).equals("true")
              && (UserPrefs.getShareClick() > 5
              || UserPrefs.getShareClick() == 5)) {
            mobileNoInput.setText("");
            amountInput.setText("");
            AppUtils.showToast(responseObj.getString(Constants.messageKey));
          } else {
            AppUtils.showToast(responseObj.getString(Constants.messageKey));
          }
        } catch (JSONException e) {
          // A reply that is not a JSON object, or lacks the flag or message key, ends here with
          // the generic failure toast.
          e.printStackTrace();
          AppUtils.showToast(getString(R.string.request_failed));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override protected String doInBackground(Void... params) {
      return submitRequest(params);
    }

    @Override protected void onPostExecute(String s) {
      handleResponse(s);
    }
  }
}
