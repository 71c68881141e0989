/*
 * Tells the user which amount and mobile number, taken from the "Amount" and "MobileNo" extras, a
 * withdrawal was requested for, and offers a share button. Each tap builds a plain-text message
 * with the stored referral code and a Play Store link for the stored share package name. It then
 * adds one to the stored share count and opens the system chooser.
 */
package com.belrozo.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;

/**
 * Shown after a withdrawal request while the user has shared the app fewer than five times; each
 * share from here is counted.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvShareMessage)).setText("Your withdrawal of \u20B9 "
                + getIntent().getStringExtra("Amount") + " to " + getIntent().getStringExtra("MobileNo")
                + " has been requested. Share the app with your friends.");
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.ShareAppText) + "\n  " + "Use my referral code :" + UserPrefs.getReferCode() + "\n"
                        + " Link :- https://play.google.com/store/apps/details?id=" + UserPrefs.getSharePackageName());
                // The count rises when the chooser is opened, whether or not the user completes a
                // share. Opening and cancelling twice moves it from 3 to 5.
                UserPrefs.setShareClick(UserPrefs.getShareClick() + 1);
                startActivity(Intent.createChooser(shareIntent, "Share App Link"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
