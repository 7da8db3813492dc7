/*
 * Spinner adapter that shows the subject name of each PPTSubjectBean in a custom_spinner_row
 * layout, recycling rows through a view holder kept in the view's tag. BaseAdapter's default
 * drop-down view calls getView, so the closed spinner and its open list use the same row.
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

public class SubjectSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{

    Context context;
    List<PPTSubjectBean> product_list=new ArrayList<>();
    LayoutInflater inflater;

    public SubjectSpinnerAdapter(Context context, List<PPTSubjectBean> itemList)
    {
        this.context=context;
        // The list is kept by reference, so changes to the caller's list appear after
        // notifyDataSetChanged.
        this.product_list=itemList;
        inflater= LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return product_list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the bean, as getItemId does.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MyViewHolder mViewHolder = null;
        // A null view means there is no row to recycle, so one is inflated and its holder stored
        // in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_spinner_row, viewGroup, false);
            mViewHolder = new MyViewHolder(view);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) view.getTag();
        }

        mViewHolder.textView.setText(product_list.get(position).getSubject_name());
        return view;
    }

    public class MyViewHolder {
        TextView textView;


        public MyViewHolder(View item) {
            textView =  item.findViewById(R.id.textview);

        }
    }
}
