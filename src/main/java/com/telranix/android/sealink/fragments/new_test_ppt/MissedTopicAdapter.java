/*
 * Feeds a RecyclerView from a static list shared by every instance, which MissedPPTStatus clears
 * directly before each load. addItem appends one row and refreshes the whole list. Each row shows
 * a topic and a date, and the row's request_ppt decides between a "Request PPT" button and a
 * coloured status text. A tap on the button passes the row's current position to the registered
 * ClickListener.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of missed classes: topic, date and "Request PPT", or the state of the request already made. */
public class MissedTopicAdapter extends RecyclerView.Adapter<MissedTopicAdapter.ViewHolder> {
    Context context;
    LayoutInflater inflater;
    ClickListener listener;
    /**
     * Static, so every adapter instance reads and writes this one list, and its rows stay until
     * someone clears it.
     */
    public static List<Missed_Topic> list = new ArrayList<>();

    public MissedTopicAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addItem(Missed_Topic item) {
        list.add(item);
        // Refreshes the whole list on every append, so loading n rows triggers n full refreshes.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.missed_topic_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tv_title.setText(list.get(position).getTopic_name());
        holder.tv_date.setText(list.get(position).getDate());
        // 0 shows the button, 1 "Requested" in amber, 2 "Accepted" in green, and any other value,
        // such as 3, "Rejected" in red. Both views get their visibility set on every bind because
        // holders are recycled between rows.
        if (list.get(position).getRequest_ppt() == 0) {
            holder.take_test_btn.setVisibility(View.VISIBLE);
            holder.take_test_btn.setText("Request PPT");
            holder.take_test_text.setVisibility(View.GONE);
        } else {
            holder.take_test_btn.setVisibility(View.GONE);
            holder.take_test_text.setVisibility(View.VISIBLE);
            if (list.get(position).getRequest_ppt() == 1) {
                holder.take_test_text.setText("Requested");
                holder.take_test_text.setTextColor(Color.parseColor("#d6ae3b"));
            } else if (list.get(position).getRequest_ppt() == 2) {
                holder.take_test_text.setText("Accepted");
                holder.take_test_text.setTextColor(Color.parseColor("#5ebe6e"));/*green*/
            } else {
                holder.take_test_text.setText("Rejected");
                holder.take_test_text.setTextColor(Color.parseColor("#ff0000"));/*red*/
            }
        }
        // The listener is replaced on each bind and reads the position at click time, so it
        // follows the row's current place; with no listener set, the click is ignored.
        holder.take_test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.ItemClicked(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_date, take_test_text;
        Button take_test_btn;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_date = itemView.findViewById(R.id.tv_date);
            take_test_text = itemView.findViewById(R.id.take_test_text);
            take_test_btn = itemView.findViewById(R.id.take_test_btn);
        }
    }

    public interface ClickListener {
        void ItemClicked(View v, int position);
    }
}
