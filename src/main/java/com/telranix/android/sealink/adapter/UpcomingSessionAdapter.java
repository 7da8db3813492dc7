/*
 * Shows upcoming online sessions in a RecyclerView, binding each session's date, topic and time
 * text, plus the time left until it ends. A join button is enabled only while the current time
 * lies inside the session's active window. Each bind stores the session's current time in the curr
 * array, and the countdown and button logic then read it from there. Taps on the button go to the
 * MeetingItemClickListener, which either opens the session link or joins in-app, depending on the
 * static zoom_Handle flag of the sessions activity.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.OnlineSessiosActivity;
import com.telranix.android.sealink.models.SessionHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UpcomingSessionAdapter extends RecyclerView.Adapter<UpcomingSessionAdapter.CustomViewHolder> {

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date;
        Button btn_joinNow;
        TextView tv_timer, tv_topic, iconClockTv, timingTv;
        public CountDownTimer countDownTimer;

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

    public interface ClickListner {
        void itemClicked(View view, int positon);
    }

    Context mContext;
    List<SessionHandler> data;
    String timer;
    /**
     * Holds the current time for each bound position, filled from the session in onBindViewHolder.
     * It is allocated with 100 slots beyond the list size given to the constructor.
     */
    long[] curr;

    private final MeetingItemClickListener meetingItemClickListener;

    public UpcomingSessionAdapter(Context mContext, List<SessionHandler> list, MeetingItemClickListener meetingItemClickListener) {
        this.data = list;
        this.mContext = mContext;
        this.meetingItemClickListener = meetingItemClickListener;
        CommonUtilities._Log(CommonUtilities.logs.e, "USAdapter", "models size: " + list.size());
        curr = new long[list.size() + 100];
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View View = LayoutInflater.from(parent.getContext()).inflate(R.layout.past_session_list_row, null);
        CustomViewHolder viewHolder = new CustomViewHolder(View);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        String calender_Date = mContext.getResources().getString(R.string.session_calender) + " " + data.get(position).getDate() + " | ";

        CommonUtilities.setTypeface(mContext, holder.tv_date,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.SESSION_FONT, 0);
        CommonUtilities.setTypeface(mContext, holder.tv_timer,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.SESSION_FONT, 0);
        CommonUtilities.setTypeface(mContext, holder.iconClockTv,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.SESSION_FONT, 0);

        holder.tv_date.setText(calender_Date);
        holder.tv_topic.setText(data.get(position).getTopic());

        long activationTime = data.get(position).getActivateTo();
        long activationStartTime = data.get(position).getActivateFrom();

        holder.iconClockTv.setText(mContext.getResources().getString(R.string.session_watch));
        String timerString = data.get(position).getTime();
        holder.timingTv.setText(timerString);
        // The current time comes from the session object, not the device clock, so the countdown
        // is computed once per bind from that value and does not tick here.
        curr[position] = data.get(position).getCurrentTime();
        if((activationTime - curr[position]) > 0) {
            CommonUtilities._Log(CommonUtilities.logs.e, "USAdapter", "current time: " + curr[position]);
            CommonUtilities._Log(CommonUtilities.logs.e, "USAdapter", "current time: " + epochToIso8601(curr[position]));
            long timeRemaining = activationTime - curr[position];
            CommonUtilities._Log(CommonUtilities.logs.e, "USAdapter", "time until finished: " + timeRemaining);
            // Remaining time is in seconds, matching epochToIso8601, which multiplies by 1000. For
            // example 3725 gives 5 s, 2 min, 1 h and 0 days, shown as 01:02:05. Hours are not
            // wrapped at 24, so 90000 shows 25:00:00, and days is only logged.
            long seconds = timeRemaining % 60;
            long mins = (timeRemaining % 3600) / 60;
            long hours = timeRemaining / 3600;
            long days = timeRemaining / 86400;
            CommonUtilities._Log(CommonUtilities.logs.e, "Time min sec hrs days", "min = " + mins + " ," + seconds + ", " + hours + ", " + days);

            timer = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, mins, seconds);
            String timer1 = mContext.getResources().getString(R.string.session_watch) + " " + timer;
            if (hours <= 0 && mins <= 0 && seconds <= 0) {
                holder.countDownTimer.cancel();
                holder.tv_timer.setText(mContext.getResources().getString(R.string.zero_timer));
            } else {
                holder.tv_timer.setText(timer1);

            }
            // The button is live only when start <= current < end. With start 1000 and end 4600, a
            // current of 1500 enables it and turns the timer red, while 900 leaves it disabled and
            // grey.
            if ((curr[position] >= activationStartTime) && (curr[position] < activationTime)) {
                //enable and change the background
                holder.btn_joinNow.setEnabled(true);
                holder.btn_joinNow.setActivated(true);
                holder.btn_joinNow.setBackground(mContext.getResources().getDrawable(R.drawable.join_session_btn_states));
                holder.tv_timer.setTextColor(Color.RED);
            } else {
                holder.btn_joinNow.setEnabled(false);
                holder.btn_joinNow.setBackground(mContext.getResources().getDrawable(R.drawable.join_session_btn_state_disabled));
                holder.tv_timer.setTextColor(Color.GRAY);
            }
            holder.btn_joinNow.setEnabled((curr[position] >= activationStartTime) && (curr[position] < activationTime));
            holder.btn_joinNow.setActivated((curr[position] >= activationStartTime) && (curr[position] < activationTime));
            // position is captured at bind time; data is read again when the click happens.
            holder.btn_joinNow.setOnClickListener(view -> {
                if (OnlineSessiosActivity.zoom_Handle == 0) {
                    meetingItemClickListener.onOpenLinkClick(data.get(position).getLink());
                } else {
                    meetingItemClickListener.onJoinMeetingClick(position, data.get(position));
                }
            });

            CommonUtilities._Log(CommonUtilities.logs.e, "HELLO", "onTick: " + timer);
        } else {
            holder.tv_timer.setText(mContext.getResources().getString(R.string.zero_timer));

        }
        // Runs on both branches and replaces the state and listener set above. When the remaining
        // time is not positive, current is at or past the end, so the window check is false and
        // the button stays disabled.
        holder.btn_joinNow.setEnabled((curr[position] >= activationStartTime) && (curr[position] < activationTime));
        holder.btn_joinNow.setActivated((curr[position] >= activationStartTime) && (curr[position] < activationTime));
        holder.btn_joinNow.setOnClickListener(view -> {
            // A zoom_Handle of 0 sends the raw link to onOpenLinkClick; any other value hands the
            // position and the session to onJoinMeetingClick.
            if(OnlineSessiosActivity.zoom_Handle == 0) {
                meetingItemClickListener.onOpenLinkClick(data.get(position).getLink());
            } else {
                meetingItemClickListener.onJoinMeetingClick(position, data.get(position));
            }
        });
    }

    /**
     * Formats a seconds-since-epoch value for logging, always in the fixed GMT+5:30 zone whatever
     * the device setting. For example, 0 formats as 1970-01-01 05:30:00 followed by the zone
     * label.
     */
    private String epochToIso8601(long time) {
        final Date date = new Date(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        return sdf.format(date);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Implemented by the host screen; within this adapter it is called only from join-button
     * clicks.
     */
    public interface MeetingItemClickListener {
        void onOpenLinkClick(String link);

        void onJoinMeetingClick(int position, SessionHandler sessionHandler);

    }

}
