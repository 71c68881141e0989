/*
 * Application subclass that installs MultiDex and initializes Mobile Ads with the stored app id.
 * It keeps itself in a static field so that UserPrefs, toasts and AppUtils can reach an
 * application context.
 */
package com.belrozo.app.CommonClasses;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;

public class AppController extends Application {
    public static AppController instance=null;

    public AppController(){
        // Set in the constructor so getAppContext already returns this instance when onCreate
        // reads the app id through UserPrefs.
        instance = this;
    }

    /**
     * AppController Instance
     * */

    public static Context getAppContext(){
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this,UserPrefs.getAppId());
        instance = this;

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
