/*
 * Static getters and setters over one private SharedPreferences file, fetched on each call through
 * AppController's application context, so AppController must exist before any call. Each setter
 * writes with commit, which saves synchronously on the calling thread; the returned success flag
 * is ignored. A getter returns its default when its key was never written: an empty string for
 * most values, "0" for the balance, and 0 for the share count.
 */
package com.belrozo.app.CommonClasses;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

    public static String getUserId() {
        // An unset id reads as an empty string. postParams still sends it, because it drops only
        // entries whose key and value are both empty.
        return getPreferences().getString("user_id", "");
    }



    public static void setUserId(String userId) {
        getPreferences().edit().putString("user_id", userId).commit();
    }
    public static String getNotificationResponse() {
        // The key strings are what identify saved values. Changing one, even its spelling, makes
        // values saved under the old string read as the default.
        return getPreferences().getString("Notificationesponse", "");
    }

    public static void setNotificationResponse(String response) {
        getPreferences().edit().putString("Notificationesponse", response).commit();
    }
    public static String getHomeResponse() {
        return getPreferences().getString("HomeResponse", "");
    }

    public static void setHomeResponse(String response) {
        getPreferences().edit().putString("HomeResponse", response).commit();
    }
    public static String getBalanceResponse() {
        return getPreferences().getString("balanceResponse", "");
    }

    public static void setBalanceResponse(String response) {
        getPreferences().edit().putString("balanceResponse", response).commit();
    }
    public static String getMobileNumber() {
        return getPreferences().getString("MobileNumber", "");
    }

    public static void setMobileNumber(String mobileNumber) {
        getPreferences().edit().putString("MobileNumber", mobileNumber).commit();
    }

    public static void setMobileImei1(String mobileImei) {
        getPreferences().edit().putString("MobileImei1", mobileImei).commit();
    }

    public static void setMobileImei2(String mobileImei) {
        getPreferences().edit().putString("MobileImei2", mobileImei).commit();
    }

    public static String getUserName() {
        return getPreferences().getString("UserName", "");
    }

    public static void setUserName(String userName) {
        getPreferences().edit().putString("UserName", userName).commit();
    }

    public static String getUserEmail() {
        return getPreferences().getString("UserEmailAddress", "");
    }

    public static void setUserEmail(String userEmailAddress) {
        getPreferences().edit().putString("UserEmailAddress", userEmailAddress).commit();
    }

    public static String getReferCode() {
        return getPreferences().getString("ReferCode", "");
    }

    public static void setReferCode(String referCode) {
        getPreferences().edit().putString("ReferCode", referCode).commit();
    }

    public static String getBalance() {
        // The default is the text "0", not an empty string, so an unset balance still reads as a
        // number string.
        return getPreferences().getString("Balance", "0");
    }

    public static void setBalance(String balance) {
        getPreferences().edit().putString("Balance", balance).commit();
    }

    public static String getFullScreenAd() {
        // An empty value makes loadInterstitialAd skip setting an ad unit and loading.
        return getPreferences().getString("FullScreenAdG", "");
    }

    public static void setFullScreenAd(String fullScreenAd) {
        getPreferences().edit().putString("FullScreenAdG", fullScreenAd).commit();
    }

    public static String getSharePackageName() {
        return getPreferences().getString("SharePackageName", "");
    }

    public static void setSharePackageName(String sharePackageName) {
        getPreferences().edit().putString("SharePackageName", sharePackageName).commit();
    }

    public static String getBannerAd() {
        // The default is empty, not "null", so an unset banner id leaves loadBannerAd's container
        // visible.
        return getPreferences().getString("BannerAdG", "");
    }

    public static void setBannerAd(String bannerAd) {
        getPreferences().edit().putString("BannerAdG", bannerAd).commit();
    }

    public static void setRewardedAd(String rewardedAd) {
        getPreferences().edit().putString("RewardedAdG", rewardedAd).commit();
    }

    public static String getNotice() {
        // Empty means no notice yet. showStartupPopup then sets startupPopupPending instead of
        // showing an alert.
        return getPreferences().getString("Notice", "");
    }

    public static void setNotice(String notice) {
        getPreferences().edit().putString("Notice", notice).commit();
    }

    public static String getAppId() {
        // Read by AppController.onCreate to initialize Mobile Ads; it is empty on first launch.
        return getPreferences().getString("AppIdG", "");
    }

    public static void setAppId(String appId) {
        getPreferences().edit().putString("AppIdG", appId).commit();
    }

    public static String getJoiningDate() {
        return getPreferences().getString("JoiningDate", "");
    }

    public static void setJoiningDate(String joinDate) {
        getPreferences().edit().putString("JoiningDate", joinDate).commit();
    }

    public static int getShareClick() {
        // Stored as an int, unlike the other values. Reading it with getString would throw
        // ClassCastException.
        return getPreferences().getInt("ShareClick", 0);
    }

    public static void setShareClick(int shareClick) {
        getPreferences().edit().putInt("ShareClick", shareClick).commit();
    }

    public static String getGcmId() {
        return getPreferences().getString("gcmID", "");
    }

    public static void setGcmId(String gcmId) {
        getPreferences().edit().putString("gcmID", gcmId).commit();
    }

    private static SharedPreferences getPreferences()
    {
        // The file name is the storage identity. Changing it starts from an empty file, with every
        // getter returning its default.
        return AppController.getAppContext().getSharedPreferences("DreamApps", Context.MODE_PRIVATE);
    }

}
