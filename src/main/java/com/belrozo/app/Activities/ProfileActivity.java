/*
 * Displays the name, email, mobile number, referral code, joining date and balance that UserPrefs
 * holds, as filled by OtpActivity. Nothing is fetched, so the screen shows whatever was last
 * stored, with the balance text prefixed by the rupee sign (for example "30" shows as "₹ 30").
 */
package com.belrozo.app.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;

/**
 * Shows the profile stored at login or sign-up.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Profile");
        ((TextView) findViewById(R.id.tvName)).setText(UserPrefs.getUserName());
        ((TextView) findViewById(R.id.tvEmail)).setText(UserPrefs.getUserEmail());
        ((TextView) findViewById(R.id.tvMobileNo)).setText(UserPrefs.getMobileNumber());
        ((TextView) findViewById(R.id.tvReferCode)).setText(UserPrefs.getReferCode());
        ((TextView) findViewById(R.id.tvJoinDate)).setText(UserPrefs.getJoiningDate());
        ((TextView) findViewById(R.id.tvBalance)).setText("\u20B9 " + UserPrefs.getBalance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate only finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
