/*
 * StubServer: a small working replacement, for runs and tests here, of the app's outside server
 * (Constants.baseUrl), which can't be had. It is NOT the real server: it keeps everything in memory,
 * starts from stubs/server/seed.json (relative to the working directory) on every start(), and
 * answers each path in Constants by doing the work on that store: accounts and OTPs, referrals,
 * offers and the work done on them, balances, withdrawals, help queries and news. Every API answer
 * is a JSON object with "flag" ("true"/"false", strings) and "message"; POST bodies are JSON objects.
 * The offers' logos are served on GET from stubs/server/logo/. Plain Java 8, org.json and
 * com.sun.net.httpserver only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final String DIR = "stubs/server/";
    private static final List<String> USER_PATHS = Arrays.asList("Home/Dream_Home", "Home/App_Work",
            "Home/MyBalance", "Redeem/RedeemBalance", "Redeem/RedeemList", "Home/YourJoiningList",
            "Home/JoiningBonusList", "Home/ClaimedBonus", "Home/LeaderBoard", "Home/AddHelp", "Home/HelpList");

    private static final class User {
        String id, name, email, mobile, password, code, referredBy = "", joinDate = "", gcmId = "", otp;
        boolean active;
        Set<String> devices = new LinkedHashSet<>();
        BigDecimal personal = BigDecimal.ZERO, refer = BigDecimal.ZERO;
    }

    private static final class Offer {
        String id, name, logo, link, pkg;
        BigDecimal amount;
        List<String> tasks = new ArrayList<>();
        Map<String, Integer> opens = new LinkedHashMap<>();   // u_id -> number of App_Work calls
        Set<String> installs = new LinkedHashSet<>();         // u_ids whose install was seen (and paid)
        Set<String> denied = new LinkedHashSet<>();           // u_ids that reported another package
    }

    private static final class Withdrawal {
        String userId, mobile, status, shareStatus;
        BigDecimal amount;
        long date;
    }

    // The store; every access holds this object's lock.
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Offer> offers = new LinkedHashMap<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<String[]> help = new ArrayList<>();     // {u_id, Help, Replay}
    private final List<String[]> claimed = new ArrayList<>();  // {u_id, f_id, amount}
    private final List<String> news = new ArrayList<>();
    private final Map<String, String> lastOtps = new HashMap<>();
    private JSONObject settings;
    private int nextId = 1001;
    private final Random random = new Random();

    private HttpServer http;
    private ExecutorService executor;

    private StubServer() {
    }

    /** A new server with a fresh store from stubs/server/seed.json, on 127.0.0.1 and a free port. */
    public static StubServer start() {
        StubServer server = new StubServer();
        try {
            server.load(new JSONObject(new String(Files.readAllBytes(new File(DIR + "seed.json").toPath()),
                    StandardCharsets.UTF_8)));
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("StubServer: can't read " + new File(DIR + "seed.json").getAbsolutePath(), e);
        } catch (JSONException e) {
            throw new IllegalStateException("StubServer: bad seed.json", e);
        }
        server.executor = Executors.newFixedThreadPool(8);
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The OTP last made for this mobile number, or null. */
    public synchronized String lastOtp(String mobile) {
        return lastOtps.get(mobile);
    }

    // ---------------------------------------------------------------- seed

    private void load(JSONObject seed) {
        settings = seed.optJSONObject("settings");
        JSONArray a = seed.optJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            User u = new User();
            u.id = o.optString("u_id");
            u.name = o.optString("name");
            u.email = o.optString("email");
            u.mobile = o.optString("mobile_no");
            u.password = o.optString("password");
            u.code = o.optString("r_code");
            u.referredBy = o.optString("referred_by");
            u.joinDate = o.optString("j_date");
            u.active = o.optBoolean("active");
            JSONArray d = o.optJSONArray("devices");
            for (int j = 0; d != null && j < d.length(); j++) u.devices.add(d.optString(j));
            u.personal = new BigDecimal(o.optString("personal", "0"));
            u.refer = new BigDecimal(o.optString("refer", "0"));
            users.put(u.id, u);
            nextId = Math.max(nextId, Integer.parseInt(u.id) + 1);
        }
        a = seed.optJSONArray("offers");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Offer f = new Offer();
            f.id = o.optString("id");
            f.name = o.optString("name");
            f.logo = o.optString("logo");
            f.link = o.optString("link");
            f.pkg = o.optString("package_name");
            f.amount = new BigDecimal(o.optString("amount", "0"));
            JSONArray t = o.optJSONArray("tasks");
            for (int j = 0; t != null && j < t.length(); j++) f.tasks.add(t.optString(j));
            offers.put(f.id, f);
        }
        a = seed.optJSONArray("work");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Offer f = offers.get(o.optString("id"));
            f.opens.put(o.optString("u_id"), o.optInt("opens"));
            if (o.optBoolean("installed")) f.installs.add(o.optString("u_id"));
        }
        a = seed.optJSONArray("withdrawals");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Withdrawal w = new Withdrawal();
            w.userId = o.optString("u_id");
            w.amount = new BigDecimal(o.optString("amount"));
            w.mobile = o.optString("mobile_no");
            w.date = o.optLong("date");
            w.status = o.optString("status");
            w.shareStatus = o.optString("share_status", "");
            withdrawals.add(w);
        }
        a = seed.optJSONArray("help");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            help.add(new String[] {o.optString("u_id"), o.optString("Help"), o.optString("Replay")});
        }
        a = seed.optJSONArray("claimed");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            claimed.add(new String[] {o.optString("u_id"), o.optString("f_id"), o.optString("amount")});
        }
        a = seed.optJSONArray("news");
        for (int i = 0; a != null && i < a.length(); i++) news.add(a.optString(i));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("logo/")) {
                File dir = new File(DIR + "logo").getCanonicalFile();
                File file = new File(DIR + path).getCanonicalFile();
                if (file.getParentFile().equals(dir) && file.isFile()) {
                    send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    sendJson(ex, 404, fail("Not found"));
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                sendJson(ex, 405, fail("Use POST"));
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject req;
            try {
                req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                sendJson(ex, 400, fail("Invalid request"));
                return;
            }
            JSONObject res = answer(path, req);
            sendJson(ex, res == null ? 404 : 200, res == null ? fail("Unknown path " + path) : res);
        } catch (RuntimeException e) {
            sendJson(ex, 500, fail("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject answer(String path, JSONObject req) {
        switch (path) {
            case "Home/secure_register": return register(req);
            case "Home/Otp_verify": return verifyOtp(req);
            case "Home/secure_authentication": return login(req);
            case "Home/Forgot_Passwod": return forgotPassword(req);
            case "News/NewsList": return newsList();
            default: break;
        }
        if (!USER_PATHS.contains(path)) return null;
        // Every other path works for a known, active user.
        User u = users.get(str(req, "u_id"));
        if (u == null || !u.active) {
            return fail("User not found");
        }
        switch (path) {
            case "Home/Dream_Home": return dreamHome(u, req);
            case "Home/App_Work": return appWork(u, req);
            case "Home/MyBalance": return ok("Balance", "balance", obj("balance", money(balance(u)),
                    "personal", money(u.personal), "refer", money(u.refer), "withdrawal", money(withdrawn(u))));
            case "Redeem/RedeemBalance": return redeem(u, req);
            case "Redeem/RedeemList": return redeemList(u);
            case "Home/YourJoiningList": return joiningList(u);
            case "Home/JoiningBonusList": return bonusList(u);
            case "Home/ClaimedBonus": return claimBonus(u, req);
            case "Home/LeaderBoard": return leaderBoard();
            case "Home/AddHelp": return addHelp(u, req);
            case "Home/HelpList": return helpList(u);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject register(JSONObject req) {
        String name = str(req, "name").trim(), mobile = str(req, "mobile_no").trim();
        String password = str(req, "password"), code = str(req, "r_code").trim();
        if (name.isEmpty()) return fail("Please enter your name");
        if (!mobile.matches("\\d{10,}")) return fail("Invalid mobile number");
        if (password.length() < 6) return fail("Password must be at least 6 characters");
        User u = byMobile(mobile);
        if (u != null && u.active) return fail("Mobile number already registered");
        String referrer = "";
        if (!code.isEmpty()) {
            User owner = byCode(code);
            if (owner == null || !owner.active) return fail("Invalid referral code");
            referrer = owner.id;
        }
        if (u == null) {  // an unverified account for this mobile is filled in again instead
            u = new User();
            u.id = String.valueOf(nextId++);
            String letters = (name.replaceAll("[^A-Za-z]", "").toUpperCase() + "XXXX").substring(0, 4);
            u.code = letters + u.id;
            users.put(u.id, u);
        }
        u.name = name;
        u.email = str(req, "email").trim();
        u.mobile = mobile;
        u.password = password;
        u.referredBy = referrer;
        u.gcmId = str(req, "gcm_id");
        u.otp = String.valueOf(100000 + random.nextInt(900000));
        lastOtps.put(mobile, u.otp);
        System.out.println("OTP for " + mobile + ": " + u.otp);
        return ok("OTP sent to " + mobile);
    }

    private JSONObject verifyOtp(JSONObject req) {
        User u = byMobile(str(req, "mobile_no").trim());
        if (u == null) return fail("User not found");
        if (u.active) return fail("Mobile number already verified");
        if (u.otp == null || !u.otp.equals(str(req, "otp").trim())) return fail("Invalid OTP");
        u.active = true;
        u.otp = null;
        u.joinDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return ok("Mobile number verified", "data", profile(u));
    }

    private JSONObject login(JSONObject req) {
        User u = byMobile(str(req, "mobile_no").trim());
        if (u == null || !u.password.equals(str(req, "password"))) {
            return fail("Invalid mobile number or password");
        }
        if (!u.active) return fail("Please verify your mobile number with the OTP first");
        for (String key : new String[] {"imei", "imei2"}) {
            String device = str(req, key).trim();
            if (!device.isEmpty()) u.devices.add(device);
        }
        if (!str(req, "gcm_id").isEmpty()) u.gcmId = str(req, "gcm_id");
        JSONObject ads = settings.optJSONObject("ads");
        return ok("Login successful", "data", profile(u), "banner", ads.optString("banner"),
                "full", ads.optString("full"), "rewarded", ads.optString("rewarded"));
    }

    private JSONObject forgotPassword(JSONObject req) {
        User u = byMobile(str(req, "mobile_no").trim());
        if (u == null) return fail("Mobile number not registered");
        if (str(req, "password").length() < 6) return fail("Password must be at least 6 characters");
        u.password = str(req, "password");
        return ok("Password changed successfully");
    }

    // ---------------------------------------------------------------- offers and work

    private JSONObject dreamHome(User u, JSONObject req) {
        if (!str(req, "gcm_id").isEmpty()) u.gcmId = str(req, "gcm_id");
        JSONArray data = new JSONArray();
        for (Offer f : offers.values()) {
            data.put(obj("id", f.id, "name", f.name, "logo", f.logo, "link", f.link, "package_name", f.pkg));
        }
        return ok("Offers", "daily_earning", settings.optString("daily_earning"),
                "share_package", settings.optString("share_package"), "balance", money(balance(u)),
                "notice", settings.optString("notice"), "app_id", copy(settings.optJSONObject("ads")), "data", data);
    }

    /** Records an open; the offer's package records the install and pays once; another package is denied. */
    private JSONObject appWork(User u, JSONObject req) {
        Offer f = offers.get(str(req, "id"));
        if (f == null) return fail("Offer not found");
        String pkg = str(req, "package_name").trim();
        Integer opens = f.opens.get(u.id);
        f.opens.put(u.id, opens == null ? 1 : opens + 1);
        String message = "Install " + f.name + " to earn " + money(f.amount) + " Rs.";
        if (f.installs.contains(u.id)) {
            message = "Task completed";
        } else if (pkg.equals(f.pkg)) {
            f.installs.add(u.id);
            u.personal = u.personal.add(f.amount);
            message = "Install recorded: " + money(f.amount) + " Rs. added to your balance";
        } else if (!pkg.isEmpty()) {
            f.denied.add(u.id);
            message = "The installed app is not " + f.name;
        }
        // Each user falls in one column: installed (c), else denied (d), else opened only (i).
        int[] total = new int[3];
        for (String id : f.opens.keySet()) total[column(f, id)]++;
        int mine = column(f, u.id);
        JSONArray tasks = new JSONArray();
        for (String name : f.tasks) {
            tasks.put(obj("task_name", name, "total_c", "" + total[0], "total_i", "" + total[1],
                    "total_d", "" + total[2], "work_c", mine == 0 ? "1" : "0", "work_i", mine == 1 ? "1" : "0",
                    "work_d", mine == 2 ? "1" : "0"));
        }
        return ok(message, "task", tasks);
    }

    private static int column(Offer f, String userId) {
        return f.installs.contains(userId) ? 0 : f.denied.contains(userId) ? 2 : 1;
    }

    // ---------------------------------------------------------------- money

    private BigDecimal withdrawn(User u) {  // failed withdrawals are given back
        BigDecimal sum = BigDecimal.ZERO;
        for (Withdrawal w : withdrawals) {
            if (w.userId.equals(u.id) && !"Fail".equals(w.status)) sum = sum.add(w.amount);
        }
        return sum;
    }

    private BigDecimal balance(User u) {
        return u.personal.add(u.refer).subtract(withdrawn(u));
    }

    private JSONObject redeem(User u, JSONObject req) {
        String mobile = str(req, "mobile_no").trim();
        if (!mobile.matches("\\d{10,}")) return fail("Invalid mobile number");
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(req, "amount").trim());
        } catch (NumberFormatException e) {
            return fail("Please enter a valid amount");
        }
        if (amount.signum() <= 0) return fail("Please enter a valid amount");
        if (amount.compareTo(balance(u)) > 0) return fail("Insufficient balance");
        Withdrawal w = new Withdrawal();
        w.userId = u.id;
        w.amount = amount;
        w.mobile = mobile;
        w.date = System.currentTimeMillis();
        w.status = "Pending";
        w.shareStatus = str(req, "status");
        withdrawals.add(w);
        return ok("Withdrawal request of " + money(amount) + " Rs. received");
    }

    /** The user's withdrawals, newest first. */
    private JSONObject redeemList(User u) {
        JSONArray data = new JSONArray();
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            Withdrawal w = withdrawals.get(i);
            if (w.userId.equals(u.id)) data.put(withdrawalJson(w));
        }
        return data.length() == 0 ? fail("No withdrawal requests yet") : ok("Withdrawals", "data", data);
    }

    // ---------------------------------------------------------------- referrals

    /** Rows "Level 1", "Level 2", ... down to the deepest level that has anybody (Level 1 always). */
    private JSONObject joiningList(User u) {
        JSONArray data = new JSONArray();
        List<String> level = Collections.singletonList(u.id);
        for (int n = 1; ; n++) {
            List<String> next = new ArrayList<>();
            for (User f : users.values()) if (f.active && level.contains(f.referredBy)) next.add(f.id);
            if (n > 1 && next.isEmpty()) break;
            data.put(obj("name", "Level " + n, "count", String.valueOf(next.size())));
            level = next;
        }
        return ok("Your network", "data", data);
    }

    private JSONObject bonusList(User u) {
        JSONArray data = new JSONArray();
        for (User f : users.values()) {
            if (!f.active || !f.referredBy.equals(u.id)) continue;
            int installed = installs(f);
            JSONObject row = obj("u_id", f.id, "name", f.name, "mobile_no", f.mobile, "status", bonusStatus(u, f));
            for (int t = 1; t <= 4; t++) put(row, "task_" + t, installed >= t ? "1" : "0");
            data.put(row);
        }
        return data.length() == 0 ? fail("No friends have joined with your code yet") : ok("Joining bonus", "data", data);
    }

    private JSONObject claimBonus(User u, JSONObject req) {
        User f = users.get(str(req, "f_id"));
        if (f == null || !f.active || !f.referredBy.equals(u.id)) return fail("This user did not join with your code");
        String status = bonusStatus(u, f);
        if (status.equals("2")) return fail("Bonus already claimed");
        if (status.equals("0")) return fail("This is an old user. Find new users to claim bonus.");
        BigDecimal bonus = new BigDecimal(settings.optString("referral_bonus", "0"));
        u.refer = u.refer.add(bonus);
        claimed.add(new String[] {u.id, f.id, money(bonus)});
        return ok("Bonus of " + money(bonus) + " Rs. added to your balance");
    }

    /** "2" claimed, "0" an old user (a device id seen on an earlier account), else "1". */
    private String bonusStatus(User u, User f) {
        for (String[] c : claimed) if (c[0].equals(u.id) && c[1].equals(f.id)) return "2";
        for (User o : users.values()) {
            if (Integer.parseInt(o.id) < Integer.parseInt(f.id) && !Collections.disjoint(o.devices, f.devices)) {
                return "0";
            }
        }
        return "1";
    }

    private int installs(User u) {
        int n = 0;
        for (Offer f : offers.values()) if (f.installs.contains(u.id)) n++;
        return n;
    }

    // ---------------------------------------------------------------- lists

    private JSONObject leaderBoard() {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (u.active) list.add(u);
        list.sort((a, b) -> {
            int c = balance(b).compareTo(balance(a));
            return c != 0 ? c : Integer.compare(Integer.parseInt(a.id), Integer.parseInt(b.id));
        });
        JSONArray data = new JSONArray();
        for (User u : list) data.put(obj("name", u.name, "balance", money(balance(u))));
        return ok("Leaderboard", "data", data);
    }

    private JSONObject addHelp(User u, JSONObject req) {
        String query = str(req, "description").trim();
        if (query.isEmpty()) return fail("Please enter your query");
        help.add(new String[] {u.id, query, ""});
        return ok("Your query has been submitted");
    }

    /** The user's queries in the order asked; Replay is "" until answered. */
    private JSONObject helpList(User u) {
        JSONArray data = new JSONArray();
        for (String[] h : help) if (h[0].equals(u.id)) data.put(obj("Help", h[1], "Replay", h[2]));
        return data.length() == 0 ? fail("No queries yet") : ok("Help", "data", data);
    }

    private JSONObject newsList() {
        JSONArray data = new JSONArray();
        for (String m : news) data.put(obj("message", m));
        return data.length() == 0 ? fail("No news yet") : ok("News", "data", data);
    }

    // ---------------------------------------------------------------- state

    /**
     * A deep copy of the store:
     * {"users": [{u_id, name, email, mobile_no, password, r_code, referred_by (u_id or ""), j_date,
     *             active (boolean), devices [ids], gcm_id, otp (pending or ""), personal, refer,
     *             withdrawal, balance}],
     *  "offers": [{id, name, logo, link, package_name, amount, tasks [names],
     *              opens {u_id: count}, installs [u_ids], denied [u_ids]}],
     *  "withdrawals": [{u_id, amount, mobile_no, date "/Date(ms)/", status, share_status}],
     *  "help": [{u_id, Help, Replay}], "claimed": [{u_id, f_id, amount}], "news": [messages],
     *  "settings": {daily_earning, share_package, notice, referral_bonus, ads {app_id, banner, full, rewarded}}}
     * Amounts are strings as the API gives them ("25", "12.5").
     */
    public synchronized JSONObject state() {
        JSONObject s = new JSONObject();
        JSONArray a = new JSONArray();
        for (User u : users.values()) {
            a.put(obj("u_id", u.id, "name", u.name, "email", u.email, "mobile_no", u.mobile, "password", u.password,
                    "r_code", u.code, "referred_by", u.referredBy, "j_date", u.joinDate, "active", u.active,
                    "devices", new JSONArray(u.devices), "gcm_id", u.gcmId, "otp", u.otp == null ? "" : u.otp,
                    "personal", money(u.personal), "refer", money(u.refer), "withdrawal", money(withdrawn(u)),
                    "balance", money(balance(u))));
        }
        put(s, "users", a);
        a = new JSONArray();
        for (Offer f : offers.values()) {
            a.put(obj("id", f.id, "name", f.name, "logo", f.logo, "link", f.link, "package_name", f.pkg,
                    "amount", money(f.amount), "tasks", new JSONArray(f.tasks), "opens", new JSONObject(f.opens),
                    "installs", new JSONArray(f.installs), "denied", new JSONArray(f.denied)));
        }
        put(s, "offers", a);
        a = new JSONArray();
        for (Withdrawal w : withdrawals) a.put(put(withdrawalJson(w), "u_id", w.userId, "share_status", w.shareStatus));
        put(s, "withdrawals", a);
        a = new JSONArray();
        for (String[] h : help) a.put(obj("u_id", h[0], "Help", h[1], "Replay", h[2]));
        put(s, "help", a);
        a = new JSONArray();
        for (String[] c : claimed) a.put(obj("u_id", c[0], "f_id", c[1], "amount", c[2]));
        put(s, "claimed", a);
        put(s, "news", new JSONArray(news));
        put(s, "settings", copy(settings));
        return s;
    }

    // ---------------------------------------------------------------- helpers

    /** A request field as text; missing or JSON null is "". */
    private static String str(JSONObject req, String key) {
        Object v = req.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User byCode(String code) {
        for (User u : users.values()) if (u.code.equalsIgnoreCase(code)) return u;
        return null;
    }

    private JSONObject profile(User u) {
        return obj("u_id", u.id, "name", u.name, "email", u.email, "mobile_no", u.mobile, "r_code", u.code,
                "balance", money(balance(u)), "j_date", u.joinDate);
    }

    private static JSONObject withdrawalJson(Withdrawal w) {
        return obj("amount", money(w.amount), "mobile_no", w.mobile, "date", "/Date(" + w.date + ")/", "status", w.status);
    }

    static String money(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    static JSONObject ok(String message, Object... more) {
        return put(obj("flag", "true", "message", message), more);
    }

    static JSONObject fail(String message) {
        return obj("flag", "false", "message", message);
    }

    /** A JSON object from key, value pairs, in order. */
    static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
