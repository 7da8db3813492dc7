/*
 * Lists exam levels in a RecyclerView, one row per ExamLevelHandler, with the level name, a
 * one-letter badge and an "N Tests" count. Each bind fills the row from the model at that index
 * and colours the badge by cycling six colours on the row index. It also hides the attempt count
 * and checkmark icon, even though their text is set. Row taps go through the ExamViewHolder click
 * handler to the ClickListener given to setClickListener, with the adapter position; with no
 * listener set, taps do nothing. The model list is held by reference, so changes to it show only
 * after the owner notifies the adapter.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.models.ExamLevelHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class ExamLevelAdapter extends RecyclerView.Adapter<ExamLevelAdapter.ExamViewHolder> {
    List<ExamLevelHandler> mModels;
    ClickListener clickListener;
    Context context;

    public ExamLevelAdapter(Context context, List<ExamLevelHandler> models) {
        this.context = context;
        this.mModels = models;
    }


    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exam_lvl_id_row, parent, false);

        return new ExamViewHolder(layoutView);

    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int i) {
        holder.examLvlName.setText(mModels.get(i).getExamLvlName());
        holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // Appending "" turns the numeric attempt count into a String, so setText treats it as text
        // rather than as a string resource id.
        holder.attemptCount.setText(mModels.get(i).getTotalAttemptedTests() + "");
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.attemptIcon.setText(context.getString(R.string.checkmark_icon));
        holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // The badge is the first character of the level name. An empty or null name throws inside
        // the try, which prints the stack trace and leaves the badge with whatever text the
        // recycled row held.
        try {
            holder.txt_level.setText((mModels.get(i).getExamLvlName().substring(0, 1)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Colour cycles with the position modulo 6: rows 0 and 6 both get l1, and row 7 gets l2.
        // Every case is covered because adapter positions are never negative.
        switch (i % 6) {
            case 0:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l1));
                break;
            case 1:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l3));
                break;
            case 3:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l5));
                break;
            case 5:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l6));
                break;
        }

        String counts = mModels.get(i).getTotalTests() + "";
        String countStr = counts + " Tests";
        Spannable sb = new SpannableString(countStr);
        // Only the number is bold. For 12 tests, countStr is "12 Tests" and the span covers
        // indices 0 to 2, which are the two digits.
        sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, counts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.testCounts.setText(sb);
        holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.attemptIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT_EXAMPREP, Typeface.NORMAL);
        holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // Both views are hidden on every bind, so the attempt count and icon set above do not
        // appear in the row.
        holder.attemptCount.setVisibility(View.GONE);
        holder.attemptIcon.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews examLvlName, testCounts, attemptCount, attemptIcon, txt_level;
        RelativeLayout row;

        public ExamViewHolder(View itemView) {
            super(itemView);
            examLvlName = (CustomTextviews) itemView.findViewById(R.id.exam_levels_name);
            testCounts = (CustomTextviews) itemView.findViewById(R.id.test_count);
            attemptCount = (CustomTextviews) itemView.findViewById(R.id.attempt_count);
            attemptIcon = (CustomTextviews) itemView.findViewById(R.id.attempt_icon);
            txt_level = (CustomTextviews) itemView.findViewById(R.id.txt_level);
            row=(RelativeLayout)itemView.findViewById(R.id.mRow);
            // The click is bound to the mRow layout rather than the whole item view, so a tap
            // reports only when it lands inside that layout. The listener is looked up at click
            // time.
            row.setOnClickListener(view -> {
                if(clickListener!=null)
                    clickListener.ItemClicked(view,getAdapterPosition());

            });
        }


    }

    /**
     * Callback for row taps. The position is the adapter position at the moment of the tap.
     */
    public interface ClickListener {
        void ItemClicked(View v, int position);
    }

    public void setClickListener(ClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
