/*
 * Lists help questions with their answers, one JSON object per row, reading the question and reply
 * text by key. Rows are recycled through a FaqViewHolder stored as the view's tag, and the
 * caller's list is held by reference.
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

public class FaqAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor's list, which is kept as the same reference.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();

    public FaqAdapter(Activity activity, ArrayList<JSONObject> items) {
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
        FaqViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_helplist, viewGroup, false);
            holder = new FaqViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FaqViewHolder) view.getTag();
        }
        JSONObject object = items.get(i);
        // Cleared first, so a missing key does not leave the text from a recycled row in place.
        holder.question.setText("");
        holder.answer.setText("");
        // If the question key is missing, neither text is set; if only the reply key is missing,
        // the question shows and the answer stays blank, because both were cleared above.
        try {
            holder.question.setText(object.getString(Constants.helpKey));
            holder.answer.setText(object.getString(Constants.replayKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private class FaqViewHolder {
        private TextView question, answer;

        public FaqViewHolder(View view) {
            question = view.findViewById(R.id.tvQuestion);
            answer = view.findViewById(R.id.tvAnswer);
        }
    }
}
