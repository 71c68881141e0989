/*
 * Shows a static daily cash offer screen. An interstitial ad is requested before the layout is
 * set, then a banner ad is loaded into the banner container once it is bound. The action bar's up
 * arrow closes the screen.
 */
package com.belrozo.app.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.R;

public class DailyCashOfferActivity extends AppCompatActivity {
    private LinearLayout banner;

    private void bindBanner() {
        banner = findViewById(R.id.banner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.showInterstitialAd(this);
        setContentView(R.layout.activity_daily_cash_offer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Binding must follow setContentView, because findViewById finds nothing before the layout
        // is set.
        bindBanner();
        AppUtils.loadBannerAd(banner, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up simply finishes, returning to whichever screen started this one rather than to a
            // fixed parent.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
