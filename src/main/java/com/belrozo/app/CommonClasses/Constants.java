/*
 * Holds the server base address, endpoint paths, and the JSON field names used in requests and
 * responses. AppUtils builds each request URL by plain concatenation of baseUrl and a path, so
 * baseUrl keeps its trailing slash and paths start without one. The fields are public static and
 * not final, so any class may reassign them; the shown code only reads them.
 */
package com.belrozo.app.CommonClasses;

public class Constants {
    //Domain
    public static String baseUrl = "https://service-host.example/";

    //Device Details
    public static String imeiKey = "imei";
    public static String imei2Key = "imei2";
    public static String gcmIdKey = "gcm_id";

    //Common Response
    public static String flagKey = "flag";
    public static String dataKey = "data";
    public static String sharePackageKey = "share_package";
    /**
     * Request key under which callers of postParams send the stored user id.
     */
    public static String userIdKey = "u_id";
    public static String messageKey = "message";
    /**
     * postParams adds this key to every request it builds, with the app's version code as a
     * string.
     */
    public static String versionCodeKey = "version_code";
    public static String descriptionKey = "description";
    public static String otpKey = "otp";
    public static String joinDateKey = "j_date";
    public static String idKey = "id";
    public static String walletNameKey = "wallet_name";
    public static String amountKey = "amount";

    //Urls
    public static String authenticationPath = "Home/secure_authentication";
    public static String registerPath = "Home/secure_register";
    public static String otpVerifyPath = "Home/Otp_verify";
    public static String dreamHomePath = "Home/Dream_Home";
    public static String newsListPath = "News/NewsList";
    public static String redeemBalancePath = "Redeem/RedeemBalance";
    public static String myBalancePath = "Home/MyBalance";
    public static String joiningListPath = "Home/YourJoiningList";
    public static String addHelpPath = "Home/AddHelp";
    public static String helpListPath = "Home/HelpList";
    public static String appWorkPath = "Home/App_Work";
    /**
     * WithdrawalHistoryActivity posts the user id here to fetch withdrawal rows.
     */
    public static String redeemListPath = "Redeem/RedeemList";
    public static String forgotPasswordPath = "Home/Forgot_Passwod";
    public static String joiningBonusListPath = "Home/JoiningBonusList";
    public static String leaderBoardPath = "Home/LeaderBoard";
    public static String claimedBonusPath = "Home/ClaimedBonus";

    //Parameters

    //Home
    public static String mobileNoKey = "mobile_no";
    public static String passwordKey = "password";
    public static String emailKey = "email";
    public static String nameKey = "name";
    public static String referCodeKey = "r_code";

    public static String applicationGmailKey = "applicationgmail";
    public static String logoKey = "logo";
    public static String linkKey = "link";
    public static String packageNameKey = "package_name";
    public static String taskKey = "task";
    public static String taskNameKey = "task_name";
    public static String totalCompleteKey = "total_c";
    public static String totalIncompleteKey = "total_i";
    public static String totalDeniedKey = "total_d";
    public static String workCompleteKey = "work_c";
    public static String workIncompleteKey = "work_i";
    public static String workDeniedKey = "work_d";
    public static String balanceKey = "balance";
    public static String personalKey = "personal";
    public static String referKey = "refer";
    public static String countKey = "count";

    /**
     * JSON keys are case-sensitive, so these capitalized names must keep their exact case.
     */
    public static String helpKey = "Help";
    public static String replayKey = "Replay";
    public static String dateKey = "date";
    public static String statusKey = "status";
    public static String withdrawalKey = "withdrawal";
    public static String dailyEarningKey = "daily_earning";


    //App Id
    public static String appIdKey = "app_id";
    public static String bannerKey = "banner";
    public static String fullKey ="full";
    public static String rewardedKey = "rewarded";
    public static String noticeKey = "notice";

    //Get Task
    public static String task1Key = "task_1";
    public static String task2Key = "task_2";
    public static String task3Key = "task_3";
    public static String task4Key = "task_4";
    public static String fIdKey = "f_id";


}
