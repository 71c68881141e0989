/*
 * Shows referred users with four task-status dots and a claim button, and lets the viewer call a
 * user, open a chat with them, or claim a joining bonus for them. The claim state "0", "1" or "2"
 * picks the button's text, color and enabled state. Each getView overwrites the shared fields
 * phone, name and userId, so every click listener first copies its own row's values back before
 * calling the chat, call or claim path. The chat path checks contact permissions, saves the number
 * as a contact when no contact matches it, then opens the chat; the claim path posts to the server
 * on a background thread and shows the reply in a toast.
 */
package com.belrozo.app.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JoiningBonusAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> items = new ArrayList<>();

    /**
     * These are shared by all rows and hold the values of the last row bound until a click handler
     * writes its own row's values back.
     */
    private String phone = "", name = "", userId = "";

    public JoiningBonusAdapter(Activity activity, ArrayList<JSONObject> items) {
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Sets red_bg for "0" and success_bg for "1"; any other value leaves the background untouched,
     * so a recycled row keeps the previous row's dot.
     */
    private void setStatusBackground(String status, ImageView imageView) {
        if (status.equals("0")) {
            imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_bg));
        } else if (status.equals("1")) {
            imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.success_bg));
        }
    }

    /**
     * Returns true below Android M, where permissions are granted at install, or when CALL_PHONE
     * is already held. Otherwise it starts a request with code 1 and returns false, so the call is
     * not placed on this tap.
     */
    private boolean checkCallPermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * When contact permission is missing, the request is started and nothing else happens on this
     * tap. A number that is already saved goes straight to the chat; otherwise saveContact stores
     * it and then opens the chat itself.
     */
    private void onWhatsAppClick() {
        if (checkContactPermissions()) {
            if (!isContactSaved(activity, phone)) {
                saveContact();
            } else {
                openWhatsApp();
            }
        }
    }

    private void openWhatsApp() {
        // A "+" is put before the stored number, so phone is expected to hold the country code
        // without a plus; e.g. "441234" gives "smsto:+441234".
        Uri uri = Uri.parse("smsto:+" + phone);
        Intent i = new Intent(
                Intent.ACTION_SENDTO, uri);
        // With a package set, the intent goes only to that app; if it is not installed,
        // startActivity throws ActivityNotFoundException.
        i.setPackage("com.whatsapp");
        i.putExtra("sms_body", "");
        i.putExtra("chat", true);
        activity.startActivity(i);
    }

    // Stores the user as a phone contact, then opens the WhatsApp chat
    private void saveContact() {
        String fname = name;
        String mobile = phone;

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Operation 0 inserts the raw contact with no account; the data rows below point to it by
        // back reference.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        if (fname != null) {
            // withValueBackReference(..., 0) fills the raw contact id with the id produced by
            // operation 0 of this batch, so these rows must come after it in ops.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fname).build());
        }

        // Both null checks pass for the empty strings the fields start with, so an empty name or
        // number still gets its own data row.
        if (mobile != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }
        try {
            // If the batch fails, the chat is not opened and a failure toast shows.
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            openWhatsApp();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(activity.getString(R.string.request_failed));
        }
    }

    /**
     * Returns true below Android M, or on M and later when the check passes; otherwise it requests
     * both contact permissions with code 1 and returns false.
     */
    private boolean checkContactPermissions() {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                    && (activity.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
            } else
                hasPermission = true;
        } else
            hasPermission = true;
        return hasPermission;
    }

    /**
     * PhoneLookup matches by phone-number rules rather than exact text; the result is true when at
     * least one contact matches. The cursor is closed in finally on both return paths.
     */
    public boolean isContactSaved(Context context, String phoneNo) {
        Cursor cursor = null;
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNo));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            cursor = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so no row identity comes from this method.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        JoiningViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_joining_bonus, viewGroup, false);
            holder = new JoiningViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (JoiningViewHolder) view.getTag();
        }
        JSONObject object = items.get(i);
        try {
            String status = object.getString(Constants.statusKey);
            // These assignments run for every bound row, so after the list draws the fields hold
            // the last bound row's values, not the tapped row's.
            phone = object.getString(Constants.mobileNoKey);
            name = object.getString(Constants.nameKey);
            userId = object.getString(Constants.userIdKey);

            // Values of this row, restored into the shared fields when one of its buttons is clicked
            final String rowPhone = phone;
            final String rowName = name;
            final String rowUserId = userId;

            // Any value other than "0", "1" or "2" stays -1, matches no case below, and leaves the
            // claim button as the recycled view had it.
            int statusValue = -1;
            switch (status) {
                case "0":
                    statusValue = 0;
                    break;
                case "1":
                    statusValue = 1;
                    break;
                case "2":
                    statusValue = 2;
                    break;
            }

            switch (statusValue) {
                // State 0 hides the dots and divider and clears the button background; states 1
                // and 2 show them again, so a recycled view does not keep state 0's look.
                case 0:
                    holder.claimButton.setText("This ia an old user. Find new users to claim bonus.");
                    holder.claimButton.setBackgroundResource(0);
                    holder.claimButton.setTextColor(activity.getResources().getColor(R.color.AppTextColor3));
                    holder.dotLayout.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                    holder.claimButton.setClickable(false);
                    holder.claimButton.setEnabled(false);
                    break;
                case 1:
                    // Enabled and clickable are set again, as a view recycled from state 0 or 2
                    // has them off.
                    holder.claimButton.setText("Claim Bonus");
                    holder.claimButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.success_bg));
                    holder.claimButton.setTextColor(Color.WHITE);
                    holder.dotLayout.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.claimButton.setClickable(true);
                    holder.claimButton.setEnabled(true);
                    break;
                case 2:
                    holder.claimButton.setText("Already Claimed");
                    holder.claimButton.setTextColor(Color.WHITE);
                    holder.dotLayout.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.claimButton.setClickable(false);
                    holder.claimButton.setEnabled(false);
                    holder.claimButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_bg));
                    break;
            }

            // Each of the four task statuses colors one dot through setStatusBackground.
            String status1 = object.getString(Constants.task1Key);
            String status2 = object.getString(Constants.task2Key);
            String status3 = object.getString(Constants.task3Key);
            String status4 = object.getString(Constants.task4Key);

            setStatusBackground(status1, holder.status1);
            setStatusBackground(status2, holder.status2);
            setStatusBackground(status3, holder.status3);
            setStatusBackground(status4, holder.status4);

            // The name key is read again instead of using the name field; both give the same
            // string.
            holder.nameView.setText(object.getString(Constants.nameKey));

            // Listeners are replaced on each bind, so a recycled view's buttons act on the row
            // shown now. Only phone and name are restored here, because the chat path reads just
            // those two.
            holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phone = rowPhone;
                    name = rowName;
                    onWhatsAppClick();
                }
            });

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phone = rowPhone;
                    // When permission is missing, checkCallPermission starts a request and the
                    // else branch starts another with the same code 1; the call is placed only on
                    // a later tap.
                    boolean hasPermission = checkCallPermission();
                    if (hasPermission) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        // This check runs on every Android version, including before M, where
                        // checkCallPermission skips the test.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            activity.startActivity(intent);
                        }
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                }
            });

            holder.claimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The task copies the shared userId when it is created, so it is set just
                    // before.
                    userId = rowUserId;
                    // execute runs the task on AsyncTask's serial executor; onPreExecute shows the
                    // dialog on the UI thread before the request starts.
                    new BonusClaimTask().execute();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private class JoiningViewHolder {
        private LinearLayout dotLayout;
        private TextView nameView, claimButton;
        private ImageButton callButton, whatsAppButton;
        private ImageView status1, status2, status3, status4;
        private View divider;

        public JoiningViewHolder(View view) {
            dotLayout = view.findViewById(R.id.llDotLayout);
            nameView = view.findViewById(R.id.tvName);
            callButton = view.findViewById(R.id.ibCall);
            whatsAppButton = view.findViewById(R.id.ibWhatsApp);
            status1 = view.findViewById(R.id.ivStatus1);
            status2 = view.findViewById(R.id.ivStatus2);
            status3 = view.findViewById(R.id.ivStatus3);
            status4 = view.findViewById(R.id.ivStatus4);
            claimButton = view.findViewById(R.id.tvClaim);
            divider = view.findViewById(R.id.viewBelowDot);
        }
    }

    /**
     * Posts the claim for friendId on a background thread, showing a progress dialog during the
     * request and a toast with the reply. Only the claim button's listener creates and runs it.
     */
    private class BonusClaimTask extends AsyncTask<Void, Void, String> {
        // The tapped row's id, taken when the tap creates the task
        private String friendId = userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(activity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            // Sends the signed-in user's id from UserPrefs with the friend's id; the string
            // postParams returns goes to onPostExecute.
            params.put(Constants.userIdKey, UserPrefs.getUserId());
            params.put(Constants.fIdKey, friendId);
            return AppUtils.postParams(Constants.claimedBonusPath, params);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // The dialog is dismissed before parsing, so it closes whether or not the reply
                // parses.
                AppUtils.dismissProgressDialog();
                try {
                    // A null or non-JSON response throws here and shows a failure toast.
                    JSONObject object = new JSONObject(response);
                    // Both branches show the server's message, so the flag only picks the branch;
                    // a missing message key falls through to the failure toast.
                    if (object.getString(Constants.flagKey).equals("true")) {
                        Toast.makeText(activity, object.getString(Constants.messageKey), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, object.getString(Constants.messageKey), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(activity.getString(R.string.request_failed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
