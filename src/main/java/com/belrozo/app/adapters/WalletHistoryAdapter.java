/*
 * Feeds a ListView with wallet history rows, one row per JSON object in the list given to the
 * constructor. getView inflates row_wallet_history only when no recycled view is offered, and
 * keeps that row's child views in a HistoryRowHolder stored as the view's tag. It then fills the
 * amount, mobile number, formatted date and a status icon from that position's object.
 */
package com.belrozo.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryAdapter extends BaseAdapter {
    private ArrayList<JSONObject> items=new ArrayList<JSONObject>();
    private LayoutInflater inflater;
    private Activity activity;


    /**
     * Holds the four child views found once per inflated row, so a recycled row skips the
     * findViewById lookups.
     */
    private class HistoryRowHolder{
        private ImageView statusIcon;
        private TextView mobileNoView;
        private TextView amountView;
        private TextView dateView;

        public HistoryRowHolder(View view) {
            statusIcon=view.findViewById(R.id.ivStatus);
            mobileNoView=view.findViewById(R.id.tvMobileNo);
            amountView=view.findViewById(R.id.tvAmount);
            dateView=view.findViewById(R.id.tvDate);
        }
    }

    /**
     * The caller's list is stored as is, so getCount and getView always read that same list.
     */
    public WalletHistoryAdapter(Activity activity,ArrayList<JSONObject>items){
        this.items=items;
        this.activity=activity;
        inflater= LayoutInflater.from(this.activity);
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
        return 0;
    }

    @Override
    public View getView(int i, View inView, ViewGroup viewGroup) {
        HistoryRowHolder holder=null;
        // A null inView means the ListView has no row to recycle; otherwise the tag set here on an
        // earlier call supplies the holder.
        if(inView==null){
            inView=inflater.inflate(R.layout.row_wallet_history,viewGroup,false);
            holder=new HistoryRowHolder(inView);
            inView.setTag(holder);
        }
        else{
            holder=(HistoryRowHolder) inView.getTag();
        }

        JSONObject aJsonObject=items.get(i);
        try {
            // getString throws JSONException on a missing key, which skips the remaining fields of
            // this row; the exception is only printed.
            holder.amountView.setText(aJsonObject.getString(Constants.amountKey));
            holder.mobileNoView.setText(aJsonObject.getString(Constants.mobileNoKey));

            // the server sends dates as "/Date(<millis>)/"
           String date=AppUtils.formatTimestamp(aJsonObject.getString(Constants.dateKey).replace("/Date(","").replace(")/",""),"dd-MMM-yyyy");
            // The date value is stripped before formatting, e.g. "/Date(1500000000000)/" becomes
            // "1500000000000", which formatTimestamp receives with the pattern dd-MMM-yyyy.
            holder.dateView.setText(date);

            String status= aJsonObject.getString(Constants.statusKey);
            // Matching is exact and case-sensitive; any other status value leaves the icon as it
            // was.
            if(status.equals("Success")){
                holder.statusIcon.setImageResource(R.drawable.done);
            }
            else if(status.equals("Pending")){
                holder.statusIcon.setImageResource(R.drawable.waiting);
            }
            else if(status.equals("Fail")){
                holder.statusIcon.setImageResource(R.drawable.cancel);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
      
        return inView;
    }
}
