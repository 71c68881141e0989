/*
 * Shows per-task totals and pending counts in a row of seven text views, each value read as a
 * string from that task's JSON object. The local names follow the row's views, not the JSON keys
 * they are read from, so this method alone sets which key fills which view. Rows reuse a
 * TaskViewHolder kept in the view's tag.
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

public class TaskAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor's list, which is kept as the same reference.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();

    public TaskAdapter(Activity activity, ArrayList<JSONObject> items) {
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
        TaskViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_task, viewGroup, false);
            holder = new TaskViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TaskViewHolder) view.getTag();
        }
        JSONObject object = items.get(i);
        try {
            // Pairing used: total complete fills the click total, work complete the click pending,
            // total incomplete the imp total, work incomplete the imp pending, total denied the
            // download total, and work denied the download pending.
            String taskName = object.getString(Constants.taskNameKey);
            String clickTotal = object.getString(Constants.totalCompleteKey);
            String downloadPending = object.getString(Constants.workDeniedKey);
            String impTotal = object.getString(Constants.totalIncompleteKey);
            String downloadTotal = object.getString(Constants.totalDeniedKey);
            String clickPending = object.getString(Constants.workCompleteKey);
            String impPending = object.getString(Constants.workIncompleteKey);

            // All seven reads happen before any text is set, so a missing key leaves every view
            // with the recycled row's earlier values.
            holder.impTotal.setText(impTotal);
            holder.impPending.setText(impPending);
            holder.clickTotal.setText(clickTotal);
            holder.clickPending.setText(clickPending);
            holder.downloadTotal.setText(downloadTotal);
            holder.downloadPending.setText(downloadPending);
            holder.taskName.setText(taskName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class TaskViewHolder {
        private TextView impTotal, taskName, impPending, clickTotal, clickPending, downloadTotal, downloadPending;

        public TaskViewHolder(View view) {
            impTotal = view.findViewById(R.id.tvImpTotal);
            taskName = view.findViewById(R.id.tvTaskName);
            impPending = view.findViewById(R.id.tvImpPending);
            clickTotal = view.findViewById(R.id.tvClickTotal);
            clickPending = view.findViewById(R.id.tvClickPending);
            downloadTotal = view.findViewById(R.id.tvDownloadTotal);
            downloadPending = view.findViewById(R.id.tvDownloadPending);
        }
    }
}
