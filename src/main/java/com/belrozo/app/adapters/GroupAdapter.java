/*
 * Lists groups as rows of a name and a count, each read from a JSON object in the caller's list. A
 * GroupViewHolder kept as the row's tag avoids repeated view lookups when a row is recycled.
 */
package com.belrozo.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor's list, which is kept as the same reference.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();

    public GroupAdapter(Activity activity, ArrayList<JSONObject> items) {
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
        GroupViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_group, viewGroup, false);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        JSONObject object = items.get(i);
        // The texts are not cleared first, so a missing key leaves a recycled row's earlier name
        // or count in place; the exception is only printed.
        try {
            holder.nameView.setText(object.getString(Constants.nameKey));
            // The count is shown as the raw string from the JSON, with no number formatting.
            holder.countView.setText(object.getString(Constants.countKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class GroupViewHolder {
        private TextView nameView, countView;
        private LinearLayout mainLayout;

        public GroupViewHolder(View view) {
            mainLayout = view.findViewById(R.id.llytMain);
            nameView = view.findViewById(R.id.tvName);
            countView = view.findViewById(R.id.tvCount);
        }
    }
}
