/*
 * Hosts the signed-in area: a bottom navigation bar swaps five fragments in one container, with a
 * banner ad and a toolbar menu that shows the stored balance and a refresh action. onCreate wraps
 * each setup step in its own try, so a failure in one does not stop the rest. It shows the
 * notification fragment when launched with the matching extra and the home fragment otherwise,
 * then starts a silent dashboard refresh. DashboardRefreshTask posts the user id and, on a "true"
 * flag, stores the notice, the ad values and the app id in UserPrefs, and it re-initialises
 * MobileAds when the app id changed. The static menu fields let both the navigation listener and
 * the refresh reply redraw the balance title.
 */
package com.belrozo.app.Activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.belrozo.app.CommonClasses.AppController;
import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;
import com.belrozo.app.fragments.WithdrawFragment;
import com.belrozo.app.fragments.HomeFragment;
import com.belrozo.app.fragments.BalanceFragment;
import com.belrozo.app.fragments.MoreFragment;
import com.belrozo.app.fragments.NotificationFragment;
import com.belrozo.app.helper.BottomNavigationBehavior;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView bottomNav;
    private LinearLayout bannerLayout,contentLayout;
    private ActionBar actionBar;
    /**
     * True while a tab other than home is showing; onBackPressed uses it to return to home once
     * before finishing.
     */
    private Boolean fragmentShown = false;
    /**
     * Static, so they outlive this instance; they are set when the menu is inflated and are null
     * before that.
     */
    public static Menu optionsMenu = null;
    public static MenuItem balanceMenuItem = null;

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        // onBackPressed is overridden without calling super, so this back stack is not popped
        // there; back navigation goes through fragmentShown.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void initViews() {
        bannerLayout = findViewById(R.id.banner);
        contentLayout = findViewById(R.id.llContainer);
        bottomNav = findViewById(R.id.navigation);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            boolean fragmentCreated = true;

            // Nothing is redrawn before the menu exists; after that, every tab tap refreshes the
            // balance title from UserPrefs.
            if (optionsMenu != null) {
                if(balanceMenuItem == null)
                    balanceMenuItem = optionsMenu.findItem(R.id.balance);

                balanceMenuItem.setTitle("\u20B9 " + UserPrefs.getBalance());
            }
            AppUtils.setCurrentActivity(MainActivity.this);
            switch (item.getItemId()) {
                // Selecting the home tab clears fragmentShown, so a later back press finishes.
                case R.id.navigation_work:
                    fragmentShown = false;
                    HomeFragment homeFragment = new HomeFragment();
                    actionBar.setTitle(getString(R.string.title_work));
                    showFragment(homeFragment);
                    break;
                case R.id.navigation_balance:
                    fragmentShown = true;
                    BalanceFragment balanceFragment = new BalanceFragment();
                    actionBar.setTitle(getString(R.string.title_balance));
                    showFragment(balanceFragment);
                    break;
                case R.id.navigation_withdrow:
                    fragmentShown = true;
                    WithdrawFragment withdrawFragment = new WithdrawFragment();
                    actionBar.setTitle(getString(R.string.title_withdraw));
                    showFragment(withdrawFragment);
                    break;
                case R.id.navigation_notification:
                    fragmentShown = true;
                    NotificationFragment notificationFragment = new NotificationFragment();
                    actionBar.setTitle(getString(R.string.title_notification));
                    showFragment(notificationFragment);
                    break;
                case R.id.navigation_more:
                    fragmentShown = true;
                    MoreFragment moreFragment = new MoreFragment();
                    actionBar.setTitle(getString(R.string.title_more));
                    showFragment(moreFragment);
                    break;
                default:
                    // Returning false for an unknown item leaves the bar's selection unchanged.
                    fragmentCreated = false;

            }
            return fragmentCreated;
        }
    };

    @Override
    public void onBackPressed() {
        // E.g. from the balance tab the first back shows home and checks the home item, and a
        // second back finishes the screen.
        if (fragmentShown) {
            HomeFragment homeFragment = new HomeFragment();
            showFragment(homeFragment);
            fragmentShown = false;
            bottomNav.getMenu().findItem(R.id.navigation_work).setChecked(true);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // The flag is cleared before the popup is shown, so the dashboard reply does not show
            // it a second time.
            if(AppUtils.startupPopupPending) {
                AppUtils.startupPopupPending = false;
                AppUtils.showStartupPopup(MainActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppUtils.loadBannerAd(bannerLayout,MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            actionBar = getSupportActionBar();
            bottomNav.setOnNavigationItemSelectedListener(navigationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Works only when the bar's parent is a CoordinatorLayout; otherwise the cast throws
            // and is caught, and the bar gets no behaviour.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNav.getLayoutParams();
            layoutParams.setBehavior(new BottomNavigationBehavior());
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            // An extra with any other value shows no fragment, because home is only the fallback
            // when the extra is absent.
            if(getIntent().hasExtra("isFromNotification")) {
                if(getIntent().getStringExtra("isFromNotification").equals("notification")) {
                    fragmentShown = true;
                    NotificationFragment notificationFragment = new NotificationFragment();
                    actionBar.setTitle(getString(R.string.title_notification));
                    showFragment(notificationFragment);
                }
            } else {
                HomeFragment homeFragment = new HomeFragment();
                showFragment(homeFragment);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(AppUtils.isNetworkAvailable(this, true)) {
                // Mode "0" refreshes quietly at start, with no progress dialog.
                new DashboardRefreshTask("0").execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.tool_bar_menu, menu);
        optionsMenu = menu;
        balanceMenuItem = optionsMenu.findItem(R.id.balance);
        balanceMenuItem.setTitle("\u20B9 " + UserPrefs.getBalance());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is consumed here; other items go to the default handler.
        boolean res = true;

        if (item.getItemId() == R.id.action_refresh) {
            if(AppUtils.isNetworkAvailable(this, true)) {
                new DashboardRefreshTask("1").execute();
            }
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private class DashboardRefreshTask extends AsyncTask<Void, Void, String> {

        // "1" when started from the refresh action, which shows and hides the progress dialog
        String mode = "";

        public DashboardRefreshTask(String refreshMode) {
            this.mode = refreshMode;
        }

        protected String loadDashboard(Void... arg0) {
            HashMap<String, String> values = new HashMap<>();
            values.put(Constants.userIdKey, UserPrefs.getUserId());
            return AppUtils.postParams(Constants.dreamHomePath, values);
        }

        @SuppressLint("SetTextI18n")
        protected void handleDashboardResponse(String response) {
            super.onPostExecute(response);
            // Only refresh-mode tasks opened the dialog, so only they close it.
            if(mode.equals("1")) {
                AppUtils.dismissProgressDialog();
            }
            try {
                JSONObject profileObj = new JSONObject(response);
                if(profileObj.getString(Constants.flagKey).equals("true")) {

                    if (profileObj.has(Constants.noticeKey)) {
                        UserPrefs.setNotice(profileObj.getString(Constants.noticeKey));
                    }

                    // The object under the app id key holds both the app id and the three ad
                    // values read below.
                    JSONObject dataObj = profileObj.getJSONObject(Constants.appIdKey);
                    // Read before the new id is stored, so the comparison below can detect a
                    // change.
                    String previousAppId = UserPrefs.getAppId();

                    // The app id is stored whether or not the menu exists yet.
                    UserPrefs.setAppId(profileObj.getJSONObject(Constants.appIdKey).getString(Constants.appIdKey));
                    // The menu may not be inflated yet on the first silent refresh, in which case
                    // onCreateOptionsMenu sets the title later.
                    if(optionsMenu != null) {
                        balanceMenuItem = optionsMenu.findItem(R.id.balance);

                        balanceMenuItem.setTitle("\u20B9 " + UserPrefs.getBalance());
                    }
                    UserPrefs.setBannerAd(dataObj.getString(Constants.bannerKey));
                    UserPrefs.setFullScreenAd(dataObj.getString(Constants.fullKey));
                    UserPrefs.setRewardedAd(dataObj.getString(Constants.rewardedKey));

                    // E.g. a stored id equal to the new one skips initialisation; any difference
                    // re-initialises MobileAds with the application context.
                    if(!previousAppId.equals(UserPrefs.getAppId())) {
                        MobileAds.initialize(AppController.getAppContext(),UserPrefs.getAppId());
                    }
                    // Shows the popup here if onCreate did not already clear the flag.
                    if(AppUtils.startupPopupPending) {
                        AppUtils.startupPopupPending = false;
                        AppUtils.showStartupPopup(MainActivity.this);
                    }
                } else {
                    AppUtils.showToast(profileObj.getString(Constants.messageKey));
                }
            } catch (JSONException e) {
                // A missing key stops storage partway through, and values stored before it remain;
                // e.g. a missing banner key still leaves the new app id saved.
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return loadDashboard(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mode.equals("1")) {
                AppUtils.showProgressDialog(MainActivity.this);
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void onPostExecute(String s) {
            handleDashboardResponse(s);
        }
    }
}
