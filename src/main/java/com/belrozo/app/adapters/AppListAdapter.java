/*
 * Shows app entries as grid cells, each a JSON object, with a logo loaded through Glide and a
 * name. Tapping a cell opens TaskActivity with that entry's logo URL, name, link, package name and
 * id. The adapter holds the caller's list by reference, so changes to that list show once the grid
 * redraws. getView reuses cells through an AppViewHolder kept in the view's tag, so each cell
 * looks up its two views only once.
 */
package com.belrozo.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrozo.app.Activities.TaskActivity;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor's list, which is kept as the same reference.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();

    public AppListAdapter(Context context, ArrayList<JSONObject> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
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

    @SuppressLint("CheckResult")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_grid, viewGroup, false);
            holder = new AppViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AppViewHolder) view.getTag();
        }
        // All five strings are read before any view is touched, so a missing key throws first and
        // leaves a recycled cell with its previous logo, name and listener; the error is only
        // printed.
        try {
            JSONObject object = items.get(i);
            // The logo value is appended to Constants.baseUrl, so it is expected to be a path
            // relative to that base.
            String url = Constants.baseUrl + object.getString(Constants.logoKey);
            String name = object.getString(Constants.nameKey);
            String link = object.getString(Constants.linkKey);
            String packageName = object.getString(Constants.packageNameKey);
            String id = object.getString(Constants.idKey);

            RequestOptions options = new RequestOptions();
            // Caches the decoded image on disk rather than the downloaded source data.
            options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(context).load(url).apply(options).into(holder.logo);
            holder.name.setText(name);

            // A new listener is set on each bind and replaces the one from the entry this view
            // last showed; it captures this entry's strings.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TaskActivity.class);
                    intent.putExtra("logoUrl", url);
                    intent.putExtra("AppName", name);
                    intent.putExtra("link", link);
                    intent.putExtra("package_name", packageName);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private class AppViewHolder {
        ImageView logo;
        TextView name;

        public AppViewHolder(View view) {
            logo = view.findViewById(R.id.ivAppLogo);
            name = view.findViewById(R.id.tvAppName);
        }
    }
}
