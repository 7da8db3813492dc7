/*
 * Shows one numbered circle per QuestionNumberHandler in the list, labelled with its 1-based
 * position. One position can be highlighted with a filled circle and white text, but only while
 * the selection flag is on. notifyData turns that flag on, moves the highlight and rebinds every
 * row. A tap on a circle is passed to the registered ClickListener along with the adapter
 * position, so the host decides what the tap does.
 */
package com.telranix.android.sealink.test_solution.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.test_solution.handler.QuestionNumberHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class QuestionNumbersAdapter extends RecyclerView.Adapter<QuestionNumbersAdapter.MyViewHolder> {

    /**
     * While false, no row is highlighted, even at pos. The constructor argument sets it, and
     * notifyData forces it to true.
     */
    private boolean isSelection;
    List<QuestionNumberHandler> list;
    Context context;
    Drawable drawable;
    /**
     * Index of the highlighted row. It starts at 0, so an adapter built with selection on
     * highlights the first question until notifyData moves it.
     */
    private int pos=0;
    LayoutInflater inflater;

    public QuestionNumbersAdapter(Context context, List<QuestionNumberHandler> list, boolean isSelection) {
        this.list =  list;
        this.isSelection =  isSelection;
        this.context =  context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View myView = inflater.inflate(R.layout.question_numbers_row,parent,false);
        return new MyViewHolder(myView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Both branches set the background and the text colour, because a recycled holder keeps
        // whatever a previous row gave it. The log shows the item's own selected flag, which plays
        // no part in the choice. Example: with pos 2 and isSelection true, row 2 gets the filled
        // circle and rows 0, 1 and 3 get the selector.
        if(position==pos && isSelection){
            CommonUtilities._Log(CommonUtilities.logs.e,"Position",position+" isSelected if="+list.get(position).isQuestionSelected());
            drawable = ContextCompat.getDrawable(context,R.drawable.question_selected_circle);
            holder.ques_circle.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            CommonUtilities._Log(CommonUtilities.logs.e,"Position",position+" isSelected else="+list.get(position).isQuestionSelected());
            drawable = ContextCompat.getDrawable(context,R.drawable.question_no_selector);
            holder.ques_circle.setTextColor(ContextCompat.getColorStateList(context,R.drawable.question_no_text_selector));
        }

        // drawable is a field shared across binds, but both branches above reassign it, so here it
        // holds only this row's choice.
        holder.ques_circle.setBackground(drawable);
        // Labels are 1-based: position 0 shows "1".
        holder.ques_circle.setText(""+(position+1));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Rebinds every row rather than only the old and new positions, so the previous highlight is
     * cleared and the new one drawn in the same pass.
     */
    public void notifyData(int pos){
        isSelection=true;
        this.pos=pos;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView ques_circle;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            ques_circle =  itemView.findViewById(R.id.ques_circle);
            ques_circle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
            // detached or its position is pending, and that value is passed on unchanged.
            if (clickListener != null) clickListener.itemClicked(view, getAdapterPosition());
        }
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * Optional; clicks are ignored while it is null.
     */
    ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
