package com.belrozo.app;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrozo.app.Activities.MainActivity;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the main screen's tabs: choosing a tab, reading list rows, swiping to refresh. */
public abstract class TabTestSupport extends AppTestSupport {

    /** Chooses a bottom tab and runs its fragment transaction, but not the requests it posted. */
    protected static void choose(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
        // Runs the transaction now so the fragment's views exist. Requests it posted wait for
        // idle().
        main.getSupportFragmentManager().executePendingTransactions();
    }

    protected static List<String> rows(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        // An empty list when the adapter is not set yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView builds every row fresh, so rows are read even when they are not
            // on screen.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    protected static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** What a swipe does: shows the indicator and calls the layout's refresh listener. */
    protected static void swipe(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        idle();
    }
}
