package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.SessionHandler;

import java.util.List;

/** Rows of the online sessions that are over: date, topic and time; "Watch Recording" opens the session's recording when it has one. */
public class PastSessionAdapter extends RecyclerView.Adapter<PastSessionAdapter.CustomViewHolder> {

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_topic, tv_timer, iconClockTv, timingTv;
        Button btn_joinNow;

        public CustomViewHolder(View item) {
            super(item);
            tv_date = item.findViewById(R.id.tv_date);
            tv_timer = item.findViewById(R.id.tv_timer);
            tv_topic = item.findViewById(R.id.tv_topic);
            timingTv = item.findViewById(R.id.timingTv);
            btn_joinNow = item.findViewById(R.id.btn_joinNow);
            iconClockTv = item.findViewById(R.id.icon_clock);
        }
    }

    Context mContext;
    List<SessionHandler> data;

    public PastSessionAdapter(Context mContext, List<SessionHandler> list) {
        this.mContext = mContext;
        this.data = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.past_session_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final SessionHandler session = data.get(position);
        holder.tv_date.setText(mContext.getResources().getString(R.string.session_calender) + " " + session.getDate() + " | ");
        holder.tv_topic.setText(session.getTopic());
        holder.iconClockTv.setText(mContext.getResources().getString(R.string.session_watch));
        holder.timingTv.setText(session.getTime());
        holder.tv_timer.setVisibility(View.GONE);
        if (session.getZoomrecLink() == null || session.getZoomrecLink().isEmpty()) {
            holder.btn_joinNow.setVisibility(View.GONE);
        } else {
            holder.btn_joinNow.setVisibility(View.VISIBLE);
            holder.btn_joinNow.setText("Watch Recording");
            holder.btn_joinNow.setOnClickListener(view -> mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(session.getZoomrecLink()))));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
