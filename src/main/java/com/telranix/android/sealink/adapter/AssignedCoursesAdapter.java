/*
 * Shows a list of assigned courses in a RecyclerView, one row per AssignedCoursesHandler with
 * title, date and a side stripe colored from a fixed six-color palette. Each bound row shows
 * either a colored status label or an arrow, chosen from the item's numeric status. Row taps are
 * forwarded, with the adapter position, to a listener registered through setClickListner; until
 * one is set, taps do nothing.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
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
import com.telranix.android.sealink.models.AssignedCoursesHandler;

import java.util.List;

public class AssignedCoursesAdapter extends RecyclerView.Adapter<AssignedCoursesAdapter.CustomViewHolder> {
    List<AssignedCoursesHandler> data;
    Context mContext;
    /**
     * Palette resolved once in the constructor; onBindViewHolder indexes it by position modulo its
     * length of six.
     */
    int[] colors;
    ClickListner clickListner;

    public AssignedCoursesAdapter(Context mContext, List<AssignedCoursesHandler> data) {
        this.data = data;
        this.mContext = mContext;
        // Colors are looked up against the passed context, so it must be non-null when the adapter
        // is built.
        colors = new int[]{ContextCompat.getColor(mContext, R.color.red), ContextCompat.getColor(mContext, R.color.yellow),
                ContextCompat.getColor(mContext, R.color.green), ContextCompat.getColor(mContext, R.color.purple),
                ContextCompat.getColor(mContext, R.color.blue), ContextCompat.getColor(mContext, R.color.dark_gray)};
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's layout parameters from the XML are not
        // applied and RecyclerView assigns defaults.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.courses_list_row, null);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // The stripe color cycles with position: position 7 gives 7 % 6 = 1, the second color
        // (yellow), the same as position 1.
        int pos = position % 6;
        holder.courseSideView.setBackgroundColor(colors[pos]);
        holder.courseTitle.setText(data.get(position).getCourse_name());
        holder.date.setText(data.get(position).getDate());
        // Status 1 shows a green "Upcoming" label and status 2 a red "Expired" label, both hiding
        // the arrow; status 0 shows the arrow and hides and clears the label. Because holders are
        // recycled, every branch sets both views; any other status leaves them as the previous
        // binding left them.
        if (data.get(position).getStatus() == 1) {
            holder.status.setText("Upcoming");
            holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            holder.status.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
        } else if (data.get(position).getStatus() == 2) {
            holder.status.setText("Expired");
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            holder.arrow.setVisibility(View.GONE);
        } else if (data.get(position).getStatus() == 0) {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.status.setText("");

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView courseTitle, date, status;
        ImageView arrow;
        View courseSideView;
        RelativeLayout coursesRow;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            courseTitle = itemView.findViewById(R.id.courses_title);
            date = itemView.findViewById(R.id.course_date);
            status = itemView.findViewById(R.id.status);
            arrow = itemView.findViewById(R.id.courses_arrow);
            courseSideView = itemView.findViewById(R.id.courses_sideview);
            coursesRow = itemView.findViewById(R.id.courses_row);
            // The position is read at click time, so the listener gets the row's current position
            // rather than the one it was bound at; it can be RecyclerView.NO_POSITION while the
            // row is being removed.
            coursesRow.setOnClickListener(view -> {
                if (clickListner != null) {
                    clickListner.itemClicked(view, getAdapterPosition());

                }
            });
        }
    }

    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    /**
     * Callback for row taps; position is the adapter position of the tapped row.
     */
    public interface ClickListner {
        void itemClicked(View view, int position);
    }
}
