/*
 * Feeds a grid of question-number circles from a list of QuestionNumberHandler, showing 1-based
 * numbers and a filled style for handlers flagged as selected. Taps on a circle go to the
 * registered ClickListener with the adapter position. PracticeQuestionPallet is that listener and
 * restyles the tapped circle itself.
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
import com.telranix.android.sealink.test_solution.handler.QuestionNumberHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class QuestionNumberAdapterNew extends RecyclerView.Adapter<QuestionNumberAdapterNew.MyViewHolder> {

    private int pos = 0;
    List<QuestionNumberHandler> list;
    LayoutInflater inflater;
    ClickListener clickListener;
    private boolean isSelection;
    Context context;
    Drawable drawable;


    public QuestionNumberAdapterNew(Context context, List<QuestionNumberHandler> list, boolean isSelection) {
        this.list = list;
        this.isSelection = isSelection;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.question_numbers_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The style comes only from the handler's flag, so a rebind redraws each circle from the
        // list and drops any colour set directly on the view after a tap.
        if (list.get(position).isQuestionSelected()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Position", position + " isSelected if=" + list.get(position).isQuestionSelected());


            drawable = ContextCompat.getDrawable(context, R.drawable.question_selected_circle);
            holder.ques_circle.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "Position", position + " isSelected else=" + list.get(position).isQuestionSelected());
            drawable = ContextCompat.getDrawable(context, R.drawable.question_no_selector);
            holder.ques_circle.setTextColor(context.getResources().getColor(R.color.header_color));
        }
        holder.ques_circle.setBackground(drawable);
        // Labels are the position plus one, so the first handler shows 1 whatever its quesId is.
        holder.ques_circle.setText("" + (position + 1));


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Stores the position and the selection mode, then redraws every row.
     */
    public void notifyData(int pos) {
        this.isSelection = true;
        this.pos = pos;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public interface ClickListener {
        void itemClicked(View v, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ques_circle;

        public MyViewHolder(View itemView) {
            super(itemView);
            ques_circle = itemView.findViewById(R.id.ques_circle);
            // The listener is set on the circle TextView, not the row, so itemClicked receives
            // that TextView as its view.
            ques_circle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can be -1 (RecyclerView.NO_POSITION) while the layout is
                // changing, and the position is forwarded unchanged.
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }
}
