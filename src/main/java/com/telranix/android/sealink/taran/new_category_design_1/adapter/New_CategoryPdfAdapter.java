/*
 * Lists PDF entries by test name, styling each row as locked or available from its locked flag.
 * Row taps go to an optional listener with the holder's current adapter position. add() swaps the
 * list in without notifying, so the caller must refresh the view.
 */
package com.telranix.android.sealink.taran.new_category_design_1.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_CategoryPdfHandler;

import java.util.ArrayList;
import java.util.List;

public class New_CategoryPdfAdapter extends RecyclerView.Adapter<New_CategoryPdfAdapter.MyViewHolder> {

    private List<New_CategoryPdfHandler> list = new ArrayList<>();

    public Bitmap bitmap;

    /**
     * Stores the caller's list by reference, so later changes to it appear on the next bind.
     */
    public void add(List<New_CategoryPdfHandler> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_pdf_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        New_CategoryPdfHandler pdfHandler = this.list.get(position);
        holder.test_name.setText(pdfHandler.getTest_name());


        // mutate() keeps this row's stroke changes from affecting other rows that share the
        // background drawable.
        GradientDrawable stroke = (GradientDrawable) holder.icon.getBackground().mutate();
        // Only a locked value of exactly 1 counts as locked: zero-width stroke, lock icon and
        // dulled name text. Any other value, such as 0 or 2, gets a 2px stroke, the PDF icon and
        // black text.
        if (pdfHandler.getLocked() == 1) {
            stroke.setStroke(0, Color.parseColor("#ff6969"));
            holder.icon.setText(holder.itemView.getContext().getResources().getString(R.string.category_locked_icon));
            holder.test_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.category_locked_dull_col));
        } else {
            stroke.setStroke(2, Color.parseColor("#ff6969"));
            holder.icon.setText(holder.itemView.getContext().getResources().getString(R.string.category_pdf_icon));
            holder.test_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public interface OnPdfItemClickListener {
        void onPdfAction(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView test_name;

        TextView icon;
        ImageView back_image;
        RelativeLayout parent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            test_name = itemView.findViewById(R.id.test_name);
            icon = itemView.findViewById(R.id.icon);
            back_image = itemView.findViewById(R.id.back_image);
            parent = itemView.findViewById(R.id.parent);

            // Attached once per holder and reads getAdapterPosition() at tap time, so the index
            // follows moves; it can be RecyclerView.NO_POSITION (-1) during removal.
            itemView.setOnClickListener(v -> {
                if (onPdfItemClickListener != null)
                    onPdfItemClickListener.onPdfAction(v, getAdapterPosition());
            });
        }
    }

    /**
     * Optional; taps do nothing while it is null.
     */
    private OnPdfItemClickListener onPdfItemClickListener;

    public void setClickListener(OnPdfItemClickListener onPdfItemClickListener) {
        this.onPdfItemClickListener = onPdfItemClickListener;
    }
}
