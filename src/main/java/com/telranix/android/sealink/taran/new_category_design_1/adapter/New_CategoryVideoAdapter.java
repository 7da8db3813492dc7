/*
 * Shows video entries in a RecyclerView with one row per item, giving each its name and an icon
 * glyph. An item whose locked flag is 1 gets a locked glyph and a dull name colour. add replaces
 * the list without notifying RecyclerView, so the caller must refresh after it. Row taps go to an
 * optional OnVideoItemClickListener with the tapped view and the current adapter position.
 */
package com.telranix.android.sealink.taran.new_category_design_1.adapter;

import android.graphics.Bitmap;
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
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_CategoryVideoHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class New_CategoryVideoAdapter extends RecyclerView.Adapter<New_CategoryVideoAdapter.MyViewHolder> {

    private List<New_CategoryVideoHandler> list = new ArrayList<>();
    private OnVideoItemClickListener onVideoItemClickListener;
    public Bitmap bitmap;

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void add(ArrayList<New_CategoryVideoHandler> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public New_CategoryVideoAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull New_CategoryVideoAdapter.MyViewHolder holder, int position) {
        New_CategoryVideoHandler data = list.get(position);

        holder.test_name.setText(data.getTest_name());

        // Both branches set the glyph and the colour, so a recycled row never keeps the locked
        // look from another item.
        if (data.getLocked() == 1) {
            holder.icon.setText(holder.itemView.getContext().getResources().getString(R.string.category_locked_icon));
            holder.test_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.category_locked_dull_col));
        } else {
            holder.icon.setText(holder.itemView.getContext().getResources().getString(R.string.category_video_icon));
            holder.test_name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
        }

        // Fonts are applied on every bind, using the icon font for the glyph and Calibri for the
        // name.
        CommonUtilities.setTypeface(holder.itemView.getContext(), holder.icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, 0);
        CommonUtilities.setTypeface(holder.itemView.getContext(), holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public int getItemCount() {
        // A null list, which add can store, counts as empty.
        return (list != null) ? list.size() : 0;
    }

    public void setClickListener(OnVideoItemClickListener onVideoItemClickListener) {
        this.onVideoItemClickListener = onVideoItemClickListener;
    }

    public interface OnVideoItemClickListener {
        void onVideoAction(View v, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView test_name, icon;
        ImageView back_image;
        RelativeLayout parent;

        public MyViewHolder(View itemView) {
            super(itemView);
            test_name = itemView.findViewById(R.id.test_name);
            icon = itemView.findViewById(R.id.icon);
            back_image = itemView.findViewById(R.id.back_image);
            parent = itemView.findViewById(R.id.parent);

            // The listener field is read at click time, so setClickListener still works after
            // holders exist, and taps before it is set are ignored.
            itemView.setOnClickListener(view -> {
                if (onVideoItemClickListener != null) {
                    onVideoItemClickListener.onVideoAction(view, getAdapterPosition());
                }
            });
        }
    }
}
