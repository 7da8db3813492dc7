/*
 * Shows a list of tests from a Topics_DataModel as rows, each with a name, question count,
 * duration and one action button. Callers supply the data and a DBHelper through add, which opens
 * the helper, and set a listener with setClickListener before any row is clicked. For a test whose
 * taken id is 0, the button reads Resume or Take Test depending on whether resume_test holds a row
 * for that test and the stored user_id; any other test shows Analysis. A button click hides the
 * button, shows the row's spinner and hands the test, the button and the helper to the listener.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.adapters;

import android.content.Context;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.Topics_DataModel;
import com.telranix.android.sealink.utils.SharedPrefManager;

public class New_CTestAdapter extends RecyclerView.Adapter<New_CTestAdapter.ViewHolder> {

    /**
     * Null until add runs, and getItemCount reports 0 while it is null, so no row is bound before
     * data arrives.
     */
    @Nullable
    Topics_DataModel topicsDataModel = null;
    private OnTestListItemClickListener ontestlistitemclicklistener;
    Context context;
    private DBHelper dbHelper;

    /**
     * Replaces the data, context and helper and opens the helper, but calls no notify method, so
     * the list only redraws when the caller triggers it.
     */
    public void add(Context context, Topics_DataModel topicsDataModel, DBHelper dbHelper) {
        this.topicsDataModel = topicsDataModel;
        this.context = context;
        this.dbHelper = dbHelper;
        this.dbHelper.open();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_category_free_test_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Topics_DataModel.TestData testData = topicsDataModel.getData().get(position);

        // A taken id of 0 selects the not-taken branch, where a saved resume row picks Resume over
        // Take Test. parseInt throws on a null or non-numeric id.
        if (Integer.parseInt(testData.getTtakenid()) == 0) {
            // Both values are quoted with sqlEscapeString, so the where clause compares them as
            // SQL string literals, for example test_id = '12' AND user_id = '7'.
            int count = dbHelper.getFullCount("resume_test",
                    "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testData.getTestId())) + " AND " +
                            "user_id = " + DatabaseUtils.sqlEscapeString(
                            String.valueOf(SharedPrefManager.getPrefVal(context, "user_id"))));
            if (count > 0) {
                holder.tvBtnAction.setText("Resume");
            } else {
                holder.tvBtnAction.setText("Take Test");
            }
            holder.tvBtnAction.setBackground(
                    ContextCompat.getDrawable(holder.itemView.getContext(),
                            R.drawable.category_take_test_shape));
        } else {
            holder.tvBtnAction.setText("Analysis");
            holder.tvBtnAction.setBackground(
                    ContextCompat.getDrawable(holder.itemView.getContext(),
                            R.drawable.category_analysis_shape));
        }

        // The time is divided by 60 and shown in whole minutes through integer division: 150 gives
        // 2 min(s), and anything under 60 gives 0.
        int quesTime = Integer.parseInt(testData.getTime());
        int mins = quesTime / 60;
        holder.tvQueTime.setText("Ques: "+ testData.getTotalQuestions() + " | " + "Time: " + mins + " min(s)");

        holder.tvTestName.setText(testData.getTestName());
        // The button is hidden and the spinner shown before the listener runs, so the row shows
        // work in progress until it is bound again.
        holder.tvBtnAction.setOnClickListener(v -> {
            holder.test_progress.setVisibility(View.VISIBLE);
            holder.tvBtnAction.setVisibility(View.GONE);

            ontestlistitemclicklistener.test_Click(testData, holder.tvBtnAction,dbHelper);
        });


        // Resets the spinner and the button on every bind, because a recycled holder may still
        // carry the hidden state left by an earlier click.
        holder.test_progress.setVisibility(View.GONE);
        holder.tvBtnAction.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        if (topicsDataModel != null) {
            return topicsDataModel.getData().size();
        } else {
            return 0;
        }
    }

    public void setClickListener(OnTestListItemClickListener onFreeTestAction) {
        this.ontestlistitemclicklistener = onFreeTestAction;
    }

    public interface OnTestListItemClickListener {
        void test_Click(Topics_DataModel.TestData test_data, View v, DBHelper dbHelper);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout clParent;
        private final TextView tvBtnAction;
        private final ProgressBar test_progress;
        private final TextView tvTestName;
        private final TextView tvQueTime;

        public ViewHolder(View v) {
            super(v);
            clParent = v.findViewById(R.id.cl_parent);
            tvBtnAction = v.findViewById(R.id.btn_action);
            test_progress = v.findViewById(R.id.test_progress);
            tvTestName = v.findViewById(R.id.tv_test_name);
            tvQueTime = v.findViewById(R.id.tv_que_time);
        }
    }
}
