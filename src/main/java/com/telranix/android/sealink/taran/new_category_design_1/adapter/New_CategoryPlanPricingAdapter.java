/*
 * Shows pricing plans as rows with a name, a price and a stack of description lines built at bind
 * time, and reports taps with the row position to an optional listener. setDescText clears and
 * refills each row's container on every bind, so a recycled row never keeps lines from an earlier
 * plan.
 */
package com.telranix.android.sealink.taran.new_category_design_1.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_PlanPricingHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class New_CategoryPlanPricingAdapter extends RecyclerView.Adapter<New_CategoryPlanPricingAdapter.MyViewHolder> {

    private List<New_PlanPricingHandler> list = new ArrayList<>();

    /**
     * Replaces the list by reference without notifying the adapter; the caller must call a notify
     * method afterwards.
     */
    public void add(ArrayList<New_PlanPricingHandler> list) {
        this.list = list;
    }

    public interface OnPlanPricingClickListener {
        void onPlanPricingAction(View v, int position);
    }

    private OnPlanPricingClickListener onPlanPricingClickListener;

    @NonNull
    @Override
    public New_CategoryPlanPricingAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new New_CategoryPlanPricingAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_plan_pricing_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final New_CategoryPlanPricingAdapter.MyViewHolder holder, final int position) {
        New_PlanPricingHandler pricingHandler = this.list.get(position);
        holder.tvName.setText(pricingHandler.getName());
        holder.tvPricing.setText(pricingHandler.getPricing());
        setDescText(holder.lnDesc, pricingHandler.getDesc(), holder.itemView.getContext());

        // The position is captured at bind time, so it reflects the index as of the most recent
        // bind of this holder.
        holder.itemView.setOnClickListener(v -> {
            if (onPlanPricingClickListener != null)
                onPlanPricingClickListener.onPlanPricingAction(v, position);
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvPricing;
        private final LinearLayout lnDesc;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPricing = itemView.findViewById(R.id.tv_pricing);
            lnDesc = itemView.findViewById(R.id.ln_desc);
        }
    }

    public void setClickListener(OnPlanPricingClickListener onPlanPricingClickListener) {
        this.onPlanPricingClickListener = onPlanPricingClickListener;
    }

    /**
     * Turns each string into its own inflated row with the Calibri face, in array order; an empty
     * array leaves the container blank.
     */
    private void setDescText(LinearLayout lnDesc, String[] desc, Context context) {
        // Needed because holders are recycled: without it, rebinding would append lines after
        // those of the previous plan.
        lnDesc.removeAllViews();
        for (String s : desc) {
            // Inflated with a null parent, so the layout params from the row's root XML are not
            // applied, and addView gives the view LinearLayout's defaults instead.
            View view = LayoutInflater.from(context).inflate(R.layout.category_desc_text_row, null);
            TextView tvDesc = view.findViewById(R.id.tv_desc);
            tvDesc.setText(s);
            CommonUtilities.setTypeface(context, tvDesc, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            lnDesc.addView(view);
        }
    }
}
