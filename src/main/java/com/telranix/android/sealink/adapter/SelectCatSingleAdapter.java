/*
 * Shows a single-choice list of categories in a RecyclerView. Tapping a row stores its adapter
 * position as the one selection and reports it through the SelectCatInterface callback. It then
 * refreshes every row, so onBindViewHolder shows the tick image only on that row and hides it on
 * all others.
 */
package com.telranix.android.sealink.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.SelectMainCatSingleHandler;

import java.util.ArrayList;
import java.util.List;

public class SelectCatSingleAdapter extends RecyclerView.Adapter<SelectCatSingleAdapter.MyViewHolder> {
    private final List<SelectMainCatSingleHandler> mModels;
    List<SelectMainCatSingleHandler> presentList;
    List<Boolean> onList;
    Context context;
    /**
     * Position of the chosen row, where -1 means nothing is chosen, so no row shows the tick until
     * the first tap.
     */
    int selectedPos = -1;
    SelectCatInterface itemClicked;

    private final LayoutInflater mInflater;

    public SelectCatSingleAdapter(Context context, List<SelectMainCatSingleHandler> allModels, SelectCatInterface click) {
        mInflater = LayoutInflater.from(context);
        // The caller's list is copied, so later edits to it do not reach this adapter, and all
        // binding and counting read this copy.
        this.mModels = new ArrayList<>(allModels);
        this.context = context;
        this.presentList = new ArrayList<>(mModels);
        onList = new ArrayList<>();
        this.itemClicked = click;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.select_cat_row_single, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.bind(mModels.get(position), holder);
        if (selectedPos == position) {
            holder.iv_select.setVisibility(View.VISIBLE);
        } else {
            holder.iv_select.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvText;
        RelativeLayout rel_row;
        ImageView iv_select;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.cat_name);
            rel_row = itemView.findViewById(R.id.rel_row);
            iv_select = itemView.findViewById(R.id.iv_select);

        }

        public void bind(SelectMainCatSingleHandler model, MyViewHolder holder) {
            holder.tvText.setText(model.getCat_name());
            // The tick and the row both use this holder as their listener, but onClick acts only
            // on the row's id, so tapping the tick alone changes nothing.
            holder.iv_select.setOnClickListener(this);
            holder.rel_row.setOnClickListener(this);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.rel_row) {
                selectedPos = getAdapterPosition();
                itemClicked.selectCatClickedListener(view, getAdapterPosition());
                // A full refresh is needed because the previous selection, on another row, must
                // lose its tick as well.
                notifyDataSetChanged();
            }
        }


    }

    public interface SelectCatInterface {
        /**
         * Receives the tapped view and its adapter position, and is called before the list is
         * redrawn.
         */
        void selectCatClickedListener(View v, int position);
    }
}
