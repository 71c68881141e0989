/*
 * Lists notification messages, one text per row, read from each JSON object by the message key. A
 * NotificationViewHolder in the view's tag keeps the single TextView for reuse.
 */
package com.belrozo.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Replaced by the constructor's list, so the adapter shows whatever the caller's list holds
     * when the list view next asks for rows.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();

    public NotificationAdapter(Activity activity, ArrayList<JSONObject> items) {
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NotificationViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_notification, viewGroup, false);
            holder = new NotificationViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (NotificationViewHolder) view.getTag();
        }
        JSONObject object = items.get(i);
        // Without a message key, the recycled row keeps its previous message; the exception is
        // only printed.
        try {
            holder.messageView.setText(object.getString(Constants.messageKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class NotificationViewHolder {
        private TextView messageView;

        public NotificationViewHolder(View view) {
            messageView = view.findViewById(R.id.tvNotification);
        }
    }
}
