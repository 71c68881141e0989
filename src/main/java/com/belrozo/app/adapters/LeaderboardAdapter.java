/*
 * Lists leaderboard entries, each a name and a balance with a rupee sign, one JSON object per row.
 * Rows reuse a LeaderboardViewHolder stored in the view's tag, and the caller's list is held by
 * reference.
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

public class LeaderboardAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor's list, which is kept as the same reference.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();

    public LeaderboardAdapter(Activity activity, ArrayList<JSONObject> items) {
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
        LeaderboardViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_leaderboard, viewGroup, false);
            holder = new LeaderboardViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (LeaderboardViewHolder) view.getTag();
        }
        JSONObject object = items.get(i);
        // A missing key leaves the recycled row's earlier text in that view; the exception is only
        // printed.
        try {
            holder.nameView.setText(object.getString(Constants.nameKey));
            holder.rsView.setText(object.getString(Constants.balanceKey) + " \u20B9");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class LeaderboardViewHolder {
        private TextView nameView, rsView;
        private LinearLayout mainLayout;

        public LeaderboardViewHolder(View view) {
            mainLayout = view.findViewById(R.id.llytMain);
            nameView = view.findViewById(R.id.tvLeaderName);
            rsView = view.findViewById(R.id.tvLeaderRs);
        }
    }
}
