/*
 * Feeds a ListView with word rows and section headers taken from a list of AlphabetHandler.
 * Headers and words use separate layouts, and only word rows report taps through OnItemClick. The
 * list can be swapped wholesale with notifyOriginalData or reshaped in place with animateTo.
 * animateTo reaches the target order through removeItem, addItem and moveItem, and each of those
 * calls notifies the view.
 */
package com.telranix.android.sealink.vocket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class AlphabetListAdapter extends BaseAdapter {

    final private Context context;
    /**
     * Replaced by notifyOriginalData and edited in place by removeItem, addItem and moveItem. The
     * one-argument constructor leaves it null until notifyOriginalData supplies a list.
     */
    private List<AlphabetHandler> rowList;
    OnItemClick onItemClick;

    AlphabetListAdapter(Context context) {
        this.context = context;
    }

    AlphabetListAdapter(Context context, List<AlphabetHandler> rowList, OnItemClick onItemClick) {
        this.context = context;
        this.rowList = rowList;
        this.onItemClick = onItemClick;
    }

    @Override
    public int getCount() {
        return rowList.size();
    }

    @Override
    public AlphabetHandler getItem(int pos) {
        return rowList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView reuse a recycled header view only for another header and
        // a recycled word view only for another word. The 1 and 0 returned by getItemViewType must
        // stay below this count.
        return 2; // header & item
    }

    @Override
    public int getItemViewType(int position) {
        return this.getItem(position).isHeader() ? 1 : 0; // 1 = header & 0 = item
    }

    public void notifyFilteredData(List<String> _rowList){
    }

    public void notifyOriginalData(List<AlphabetHandler> _rowList){
        rowList = _rowList;
        CommonUtilities._Log(CommonUtilities.logs.e, "notifyOriginalData", "rowList="+ rowList.size());
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Word rows get a click listener on the row layout and header rows get none, so only words
        // reach rowClick. Both layouts expose their text as R.id.textView1.
        if(getItemViewType(position) == 0){
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.vocket_rowitem, parent, false);
            }

            LinearLayout layout = view.findViewById(R.id.row);
            String myItem = getItem(position).getWord();

            TextView textView = view.findViewById(R.id.textView1);
            textView.setText(myItem);

            // The listener is set again on every bind and captures this call's position, so a
            // recycled view reports its current row. onItemClick must be non-null here.
            layout.setOnClickListener(view1 -> onItemClick.rowClick(view1, position, getItem(position)));

            CommonUtilities.setTypeface(context, textView,
                    CommonUtilities.VIEW_TYPE.TEXTVIEW,
                    CommonUtilities.TYPE_FACE.CALIBRI,
                    0);

        }else {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.vocket_rowsection, parent, false);
            }

            String myItem = getItem(position).getWord();
            TextView textView = view.findViewById(R.id.textView1);

            textView.setText(myItem);

            CommonUtilities.setTypeface(context, textView,
                    CommonUtilities.VIEW_TYPE.TEXTVIEW,
                    CommonUtilities.TYPE_FACE.CALIBRI,
                    0);
        }

        return view;
    }

    public interface OnItemClick{
        void rowClick(View view, int position, AlphabetHandler item);
    }



    public AlphabetHandler removeItem(int position) {
        final AlphabetHandler model = rowList.remove(position);
        notifyDataSetChanged();
        return model;
    }

    public void addItem(int position, AlphabetHandler model) {
        rowList.add(position, model);
        notifyDataSetChanged();
    }

    public void moveItem(int fromPosition, int toPosition) {
        final AlphabetHandler model = rowList.remove(fromPosition);
        rowList.add(toPosition, model);
        notifyDataSetChanged();
    }

    /**
     * Brings rowList to match models in three passes. Matching uses contains and indexOf, and
     * AlphabetHandler does not override equals, so items match by identity. Example: rowList
     * [A,B,C] and models [C,A,D]. Removals give [A,C], additions insert D at index 2 giving
     * [A,C,D], and moves shift A from 0 to 1 giving [C,A,D].
     */
    public void animateTo(List<AlphabetHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<AlphabetHandler> newModels) {
        // Walks backwards so that removing index i does not shift the indices still to be visited.
        for (int i = rowList.size() - 1; i >= 0; i--) {
            final AlphabetHandler model = rowList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<AlphabetHandler> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final AlphabetHandler model = newModels.get(i);
            if (!rowList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<AlphabetHandler> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final AlphabetHandler model = newModels.get(toPosition);
            // indexOf returns -1 for a model that is absent from rowList, and the check below
            // skips that case.
            final int fromPosition = rowList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
