/*
 * Feeds a spinner with the batch name of each PPTTopicBean in the list given to the constructor,
 * one custom_spinner_row per item. getView inflates a row only when no recycled view is offered
 * and stores a MyViewHolder in its tag, so reused rows skip the findViewById lookup. BaseAdapter's
 * default dropdown view calls getView, so the open list shows the same rows.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telranix.android.sealink.R;

import java.util.ArrayList;
import java.util.List;

public class BatchSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
    List<PPTTopicBean> batch_list = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    public class MyViewHolder
    {
        TextView textView;

        public MyViewHolder(View view)
        {
            textView = (TextView) view.findViewById(R.id.textview);
        }
    }

    public BatchSpinnerAdapter(Context context, List<PPTTopicBean> batch_list)
    {
       this.context=context;
        // The caller's list is kept by reference, so the caller's later changes to it show up the
        // next time rows are drawn.
        this.batch_list=batch_list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return batch_list.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position as an Integer, not the PPTTopicBean at that position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MyViewHolder myViewHolder;
        if (convertView == null)
        {
            View v = inflater.inflate(R.layout.custom_spinner_row, parent, false);
            myViewHolder = new MyViewHolder(v);
            convertView = v;
            convertView.setTag(myViewHolder);
        }
        else
        {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        myViewHolder.textView.setText(batch_list.get(position).getBatch_name());
        return convertView;
    }

}
