/*
 * Feeds a list-style widget with one row per RemoveTestModel, showing each test's name. getView
 * inflates the delete_tests layout only when no recycled view is passed in. It caches the row's
 * child views in a ViewHolder stored as the view's tag, and on reuse reads that holder back, so
 * each bind only resets the name text.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.models.RemoveTestModel;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;

public class RemoveTestsAdapter extends BaseAdapter {
    Context context;
    /**
     * Backing list read by position. It is held, not copied, so changes the caller makes to it
     * show up once the widget refreshes.
     */
    ArrayList<RemoveTestModel> data;
    DBHelper dbHelper;

    private final LayoutInflater inflater;

    public RemoveTestsAdapter(Context context, ArrayList<RemoveTestModel> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        dbHelper = CommonUtilities.getDBObject(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row index as the id, so ids shift when items are inserted or removed ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        RemoveTestsAdapter.ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.delete_tests, viewGroup, false);
            holder = new RemoveTestsAdapter.ViewHolder();
            holder.testName = view.findViewById(R.id.testname);
            holder.removeTest = view.findViewById(R.id.remove_tests);

            view.setTag(holder);
        } else {
            holder = (RemoveTestsAdapter.ViewHolder) view.getTag();
        }
        holder.testName.setText(data.get(position).getTestName());


        return view;
    }


    public static class ViewHolder {
        TextView testName;
        ImageView removeTest;

    }
}
