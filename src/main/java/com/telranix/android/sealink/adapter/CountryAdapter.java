/*
 * Lists countries with name and area code in a RecyclerView and supports animated filtering.
 * animateTo turns the current list into a target list through three passes, removals then
 * additions then moves, each going through removeItem, addItem or moveItem so every list change is
 * paired with its matching notify call. Taps go to an optional ClickListener with the adapter
 * position. The list passed to the constructor is mutated in place by these methods.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.CountryHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyHolder> {
    List<CountryHandler> models;
    Context context;
    LayoutInflater inflater;
    private ClickListener clickListener;

    public CountryAdapter(Context context, List<CountryHandler> models) {
        this.context = context;
        // Logs the initial count; a null list fails here with NullPointerException.
        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + models.size());
        this.models = models;
        inflater = LayoutInflater.from(context);
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }

    public void setClickListener(ClickListener m) {
        this.clickListener = m;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyHolder(inflater.inflate(R.layout.country_row_layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder myHolder, int i) {
        myHolder.country_name.setText(models.get(i).getCountryName());

        myHolder.country_code.setText(models.get(i).getCountryAreaCode());
        // The typeface is applied on every bind, so recycled rows always end up with the Calibri
        // face.
        CommonUtilities.setTypeface(context, myHolder.country_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, myHolder.country_code, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView country_name, country_code;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            country_code = itemView.findViewById(R.id.country_code);
            country_name = itemView.findViewById(R.id.country_name);

            itemView.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.ItemClicked(view, getAdapterPosition());
                }
            });

        }

    }


    /**
     * Removes from the backing list before notifying, so RecyclerView sees data that already
     * matches the removal.
     */
    public CountryHandler removeItem(int position) {
        final CountryHandler model = models.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CountryHandler model) {
        models.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing first and then inserting at toPosition leaves the item at index toPosition of the
     * final list, which is what notifyItemMoved describes.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final CountryHandler model = models.remove(fromPosition);
        models.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The pass order matters: after removals and additions the current list holds exactly the
     * target's items, matched with equals, so the move pass only reorders. Example, current [A, B,
     * C] and target [C, A, D]: B is removed giving [A, C], D is added at index 2 giving [A, C, D],
     * then A moves from 0 to 1 giving [C, A, D].
     */
    public void animateTo(List<CountryHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks backwards so removing index i does not shift the indices still to be visited.
     */
    private void applyAndAnimateRemovals(List<CountryHandler> newModels) {
        for (int i = models.size() - 1; i >= 0; i--) {
            final CountryHandler model = models.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each missing item at its index in the target, going forward so earlier target items
     * are already in place.
     */
    private void applyAndAnimateAdditions(List<CountryHandler> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CountryHandler model = newModels.get(i);
            if (!models.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Works from the end of the target, moving each item whose current index differs; contains and
     * indexOf rely on CountryHandler equality.
     */
    private void applyAndAnimateMovedItems(List<CountryHandler> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CountryHandler model = newModels.get(toPosition);
            final int fromPosition = models.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
