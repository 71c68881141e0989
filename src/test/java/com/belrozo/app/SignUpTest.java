/*
 * These tests cover sign-up. The path runs from LoginActivity's sign-up link to RegisterActivity,
 * then to OtpActivity with the mobile number in an extra. The right OTP, typed or read from an
 * incoming SMS, activates the account on the server. It then opens MainActivity as a new task and
 * stores the profile in UserPrefs. register fills and submits the form; toOtp does that with valid
 * data and moves on to OtpActivity. user finds an account in server.state() by mobile number.
 * smsDeliverPdu and pack7 build the raw SMS bytes that SmsBroadcastReceiver is given.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrozo.app.Activities.LoginActivity;
import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.Activities.OtpActivity;
import com.belrozo.app.Activities.RegisterActivity;
import com.belrozo.app.CommonClasses.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestSupport {
    /**
     * Ten digits; the order test uses the five-digit "91234" for the invalid-number case.
     */
    private static final String MOBILE = "9123456789";

    private RegisterActivity register(String name, String email, String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tvSignup));
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.edt_name, name);
        type(register, R.id.edt_email, email);
        type(register, R.id.edt_mobile_no, mobile);
        type(register, R.id.edt_Password, password);
        // Every registration carries this referral code; the first test expects the new account's
        // referred_by to be "1001".
        type(register, R.id.edt_refer_code, "RAVI1001");
        click(register.findViewById(R.id.btnRegister));
        return register;
    }

    private OtpActivity toOtp() {
        RegisterActivity register = register("Sunil Rao", "sunil@example.com", MOBILE, "sunil123");
        // peekNextStartedActivity reads the started intent without removing it from the queue,
        // unlike getNextStartedActivity.
        Intent otp = shadowOf(register).peekNextStartedActivity();
        assertEquals(MOBILE, otp.getStringExtra("MobileNo"));
        return next(register, OtpActivity.class);
    }

    /**
     * A linear scan of the server's users array that returns null if no account has this mobile
     * number; the order test uses that to show no account was created.
     */
    private JSONObject user(String mobile) throws Exception {
        JSONArray users = server.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("mobile_no").equals(mobile)) return users.getJSONObject(i);
        }
        return null;
    }

    private static void assertOpensMain(Activity from) {
        Intent main = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TASK; any extra flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void registerThenTypedOtpOpensMainAndStoresTheProfile() throws Exception {
        OtpActivity otp = toOtp();
        // lastOtp gives the code the server generated when the form was submitted, so typing it
        // should verify.
        type(otp, R.id.edt_otp, server.lastOtp(MOBILE));
        click(otp.findViewById(R.id.btnVerify));

        assertOpensMain(otp);
        JSONObject user = user(MOBILE);
        assertTrue(user.getBoolean("active"));
        // The referrer is stored by u_id, not by the typed code RAVI1001.
        assertEquals("1001", user.getString("referred_by"));
        assertEquals(user.getString("u_id"), UserPrefs.getUserId());
        assertEquals("Sunil Rao", UserPrefs.getUserName());
        assertEquals("sunil@example.com", UserPrefs.getUserEmail());
        assertEquals(MOBILE, UserPrefs.getMobileNumber());
        assertEquals(user.getString("r_code"), UserPrefs.getReferCode());
        assertEquals(user.getString("balance"), UserPrefs.getBalance());
        assertEquals(user.getString("j_date"), UserPrefs.getJoiningDate());
    }

    @Test
    public void otpFromTheSendersSmsIsVerified() throws Exception {
        OtpActivity otp = toOtp();
        // The sender is the app's SmsSenderId string behind an "AD-" prefix.
        String sender = "AD-" + RuntimeEnvironment.getApplication().getString(R.string.SmsSenderId);
        // The receiver reads the message from the "pdus" array and the "format" extra; "3gpp"
        // marks the bytes as a GSM PDU.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsDeliverPdu(sender, "Your OTP is " + server.lastOtp(MOBILE))})
                .putExtra("format", "3gpp");
        // The receiver is called directly instead of through a broadcast; idle() then runs the
        // work it queued.
        new SmsBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), sms);
        idle();

        assertOpensMain(otp);
        assertTrue(user(MOBILE).getBoolean("active"));
    }

    @Test
    public void registerChecksRunInOrderAndAWrongOtpShowsTheServersMessage() throws Exception {
        // Each row holds name, email, mobile, password and the expected toast. Each row breaks
        // only one field: an empty field, a five-digit mobile number, or the five-character
        // password "sunil".
        String[][] cases = {
                {"", "sunil@example.com", MOBILE, "sunil123", "Enter Name"},
                {"Sunil Rao", "", MOBILE, "sunil123", "Enter Email"},
                {"Sunil Rao", "sunil@example.com", "", "sunil123", "Enter Mobile Number"},
                {"Sunil Rao", "sunil@example.com", "91234", "sunil123", "Invalid Mobile Number"},
                {"Sunil Rao", "sunil@example.com", MOBILE, "", "Enter Password"},
                {"Sunil Rao", "sunil@example.com", MOBILE, "sunil", "Invalid Password"},
        };
        for (String[] c : cases) {
            RegisterActivity register = register(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // No activity is started, so a refused form never reaches OtpActivity.
            assertNull(shadowOf(register).getNextStartedActivity());
        }
        // None of the six refused forms left an account for this number on the server.
        assertNull(user(MOBILE));

        OtpActivity otp = toOtp();
        // Picks a six-digit code that always differs from the real OTP: if that OTP happens to be
        // 111111, 222222 is typed instead.
        String wrong = server.lastOtp(MOBILE).equals("111111") ? "222222" : "111111";
        type(otp, R.id.edt_otp, wrong);
        click(otp.findViewById(R.id.btnVerify));
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());
        // No user id is stored after a wrong OTP.
        assertEquals("", UserPrefs.getUserId());
    }

    /** A GSM SMS-DELIVER PDU in the 7-bit default alphabet, from an alphanumeric sender. */
    private static byte[] smsDeliverPdu(String sender, String body) {
        byte[] address = pack7(sender), text = pack7(body);
        // The third byte is the packed sender's length counted in 4-bit units, rounded up. A
        // nine-character sender is 63 bits, and (63 + 3) / 4 = 16.
        byte[] head = {0x00, 0x04, (byte) ((sender.length() * 7 + 3) / 4), (byte) 0xD0};
        // The last byte is the body's length in characters, not in packed bytes.
        byte[] tail = {0x00, 0x00, 0x42, 0x10, 0x51, 0x01, 0x03, 0x00, 0x00, (byte) body.length()};
        byte[] pdu = new byte[head.length + address.length + tail.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(address, 0, pdu, head.length, address.length);
        System.arraycopy(tail, 0, pdu, head.length + address.length, tail.length);
        // The packed text fills the end of the array, straight after the tail.
        System.arraycopy(text, 0, pdu, pdu.length - text.length, text.length);
        return pdu;
    }

    /** Letters, digits, '-' and space have their ASCII codes in the GSM default alphabet. */
    private static byte[] pack7(String s) {
        // Seven bits per character, rounded up to whole bytes: "Your OTP is 123456" has 18
        // characters, 126 bits, so (126 + 7) / 8 = 16 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length() * 7; i++) {
            // Bit i % 7 of character i / 7 goes to bit i % 8 of byte i / 8, and only the low 7
            // bits of each char are read. For "AB", out[0] gets 'A' (0x41) plus bit 0 of 'B' (0)
            // in its top bit, and out[1] gets 0x42 >> 1 = 0x21.
            if ((s.charAt(i / 7) >> (i % 7) & 1) != 0) out[i / 8] |= 1 << (i % 8);
        }
        return out;
    }
}
