/*
 * Binds AudioDetailHandler rows into a RecyclerView. Type 2 rows show a numbered circle coloured
 * by played state; type 1 rows hide the circle and can be clicked by the code itself. A caller
 * sets the current row with performAutoClick and marks rows with updatePlayed, and neither shows
 * until rows are rebound, e.g. through notifyData. Every click, real or automatic, goes to the
 * ClickListener with the adapter position and turns the circle blue.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class QuestionAudioDetailAdapter extends RecyclerView.Adapter<QuestionAudioDetailAdapter.MyViewHolder> {

    public List<AudioDetailHandler> list;
    LayoutInflater inflater;
    Context context;
    /**
     * The current row: for type 2, the unplayed circle that gets enabled; for type 1, the row to
     * click automatically.
     */
    int autoClickPos = 0;
    /**
     * One-shot flag, cleared just before the automatic click so that later rebinds do not click
     * again.
     */
    boolean isAutoClick = false;

    private Drawable drawable, drawableSelector;
    private Drawable[] stripColors;


    private ClickListener clickListener;

    public QuestionAudioDetailAdapter(Context context, List<AudioDetailHandler> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    public void notifyData() {
        notifyDataSetChanged();
    }

    /**
     * Changes only the model; nothing is redrawn until the row is bound again.
     */
    public void updatePlayed(int position) {
        list.get(position).setPlayed(1);
    }

    /**
     * Takes effect only when the row at position is next bound.
     */
    public void performAutoClick(int position, boolean isAutoClick) {
        autoClickPos = position;
        this.isAutoClick = isAutoClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.question_audio_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AudioDetailHandler audioDetailHandler = list.get(position);
        // A type 2 row is disabled, and it is green when played and grey when not. The current
        // unplayed row is then made white and enabled. E.g. with autoClickPos 3, row 3 unplayed is
        // white and clickable, and row 2 played is green.
        if (audioDetailHandler.getType() == 2) {

            holder.quesCircle.setText("" + list.get(position).getQues_no());
            holder.itemView.setEnabled(false);
            if (audioDetailHandler.getPlayed() == 1) {
                setColorStates(holder.quesCircle, R.drawable.green_circle, R.color.white);
            } else {
                setColorStates(holder.quesCircle, R.drawable.grey_circle, R.color.col888);
            }
            if (autoClickPos == position && audioDetailHandler.getPlayed() == 0) {
                holder.itemView.setEnabled(true);
                CommonUtilities._Log(CommonUtilities.logs.e, "Position", position + " isSelected else");
                setColorStates(holder.quesCircle, R.drawable.white_circle, R.color.black);
            }
            holder.quesCircle.setVisibility(View.VISIBLE);
        } else if (audioDetailHandler.getType() == 1) {
            holder.quesCircle.setVisibility(View.GONE);
            holder.itemView.setEnabled(true);
            CommonUtilities._Log(CommonUtilities.logs.e, "QADA", "main audio" + position + " isAutoClick=" + isAutoClick + " autoClickPos=" + autoClickPos);
            // Clicks the type 1 row only once, only when it is the current row, and only while it
            // is unplayed; performClick runs the holder's listener below.
            if (isAutoClick && autoClickPos == position && audioDetailHandler.getPlayed() == 0) {
                isAutoClick = false;
                holder.itemView.performClick();
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Shared by binding and clicks: looks up the background drawable and the text colour resource
     * and applies both to the circle.
     */
    private void setColorStates(TextView ques_circle, int background, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, background);
        ques_circle.setTextColor(context.getResources().getColor(color));
        ques_circle.setBackground(drawable);
    }


    public interface ClickListener {
        void AudioDetailItemClicked(View v, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView quesCircle;

        public MyViewHolder(View itemView) {
            super(itemView);
            quesCircle = itemView.findViewById(R.id.ques_circle);
            // The listener sits on the whole row, so both real taps and performClick reach it; the
            // blue style is applied after the callback returns.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.AudioDetailItemClicked(v, getAdapterPosition());
                    }
                    setColorStates(quesCircle, R.drawable.blue_circle, R.color.white);
                }
            });
        }

    }
}
