/*
 * Shows assigned tests in a RecyclerView, binding each Assignend_Tests_model_New row to a card
 * whose colour, labels and button depend on whether the test is subjective. The backing list is a
 * static field, so every adapter instance reads and edits the same rows. addItem, addItem1,
 * removeItem, moveItem and animateTo change that list and send the matching RecyclerView
 * notification. Subjective rows choose a label from their status, their phase text and whether the
 * question paper PDF exists on disk, and their button opens TestPhasesTabs itself. Other rows
 * query the resume_test table for a Take Test or Resume label and hand taps to the registered
 * ClickListener.
 */
package com.telranix.android.sealink.fragments.new_test_ppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.TestPhasesTabs;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.model.Assignend_Tests_model_New;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
This adapter is used to show assigned tests
 */

public class TutorAssignedAdapter extends RecyclerView.Adapter<TutorAssignedAdapter.ViewHolder> {
    /**
     * Static, so it is shared by every adapter instance and outlives any one of them; the
     * constructors never clear it, and getItemCount and every bind read it.
     */
    public static List<Assignend_Tests_model_New> list = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    /**
     * Assigned only by the two-argument constructor; read when binding objective rows whose
     * ttakenid is 0.
     */
    DBHelper dbhelper;
    ClickListener listener;
    /**
     * When true, objective rows hide take_test_btn, but a row with status 2 makes the button
     * visible again further down in the bind.
     */
    boolean missedTests;

    /**
     * Builds the inflater from the given context; rows are read from the static list rather than
     * the list argument.
     */
    public TutorAssignedAdapter(Context context, List<Assignend_Tests_model_New> list, boolean missedTests) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.missedTests = missedTests;
    }

    public TutorAssignedAdapter(Context context, boolean missedTests) {
        this.context = context;
        this.missedTests = missedTests;
        inflater = LayoutInflater.from(context);
        dbhelper = CommonUtilities.getDBObject(context);
    }

    /**
     * Appends and redraws the whole list with notifyDataSetChanged, unlike addItem1, which
     * animates a single insertion.
     */
    public void addItem(Assignend_Tests_model_New list_item) {
        list.add(list_item);
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View row = inflater.inflate(R.layout.tutor_assigned_row, parent, false);
        return new ViewHolder(row);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tv_title.setText(list.get(position).getTest_name());
        // The badge shows the first character of the name ("Algebra" gives "A"), or "R" when the
        // name is empty.
        holder.circle.setText(list.get(position).getTest_name().isEmpty() ? "R" : list.get(position).getTest_name().charAt(0) + "");
        // Hidden on every bind because holders are recycled; only the subjective branch shows the
        // score again.
        holder.tv_score.setVisibility(View.GONE);
        // subjective tests
        if (list.get(position).getIsSubjectiveTest() == 1) {
            int drawableCode = 0;
            // Levels 0 and 1 map to purple and 3 to orange; 2 and any other value fall to maroon,
            // since default shares the case 2 block.
            switch (list.get(position).getTest_level()) {
                case 0:
                case 1:
                    drawableCode = R.drawable.rectangle_purple_tests;
                    break;
                case 2:
                default:
                    drawableCode = R.drawable.rectangle_maroon_tests;
                    break;
                case 3:
                    drawableCode = R.drawable.rectangle_orange_tests;
                    break;
            }

            holder.circle.setBackgroundResource(drawableCode);
            holder.take_test_btn.setVisibility(View.GONE);
            holder.take_test.setVisibility(View.VISIBLE);
            holder.tv_score.setVisibility(View.VISIBLE);

            // For example, max score 100, 20 questions and time 60 give "Max Score :100 | Ques 20
            // | Time 60".
            String scoreText = "Max Score :" + list.get(position).getMax_score() + " | Ques " + list.get(position).getTot_ques() + " | Time " + list.get(position).getTot_time();
            holder.tv_score.setText(scoreText);

            String stDate = "Start Date: " + list.get(position).getStart_date() + "\nDue Date: " + list.get(position).getDue_date();
            holder.tv_date.setText(stDate);
            holder.tv_date.setVisibility(View.VISIBLE);
            holder.tv_date.setTextSize(10f);
            String userid = SharedPrefManager.getPrefVal(context, "user_id");
            String path = CommonUtilities.getPath(context, userid, "");
            // For testid "42" this is <user path>/TestUpload/QuePapers/Ques_Paper_42.pdf; its
            // existence decides between Download and Upload Sheets.
            File file = new File(path + "/TestUpload/QuePapers/Ques_Paper_" + list.get(position).getTestid() + ".pdf");
            // An "upcoming" status wins over any phase text, Take Test splits on the local file,
            // Solutions Available shows "Result Awaited", and an unknown phase hides the button.
            // The label chosen here is what the click handler later checks.
            if (list.get(position).getSubjective_status().equalsIgnoreCase("upcoming")) {
                holder.take_test.setText(list.get(position).getSubjective_status());
            } else if (list.get(position).getPhase_text().trim().equalsIgnoreCase("Take Test") && !file.exists()) {
                holder.take_test.setText("Download");
            } else if (list.get(position).getPhase_text().trim().equalsIgnoreCase("Take Test") && file.exists()) {
                holder.take_test.setText("Upload Sheets");
            } else if (list.get(position).getPhase_text().trim().equalsIgnoreCase("Solutions Available")) {
                holder.take_test.setVisibility(View.VISIBLE);
                holder.take_test.setText("Result Awaited");
            } else if (list.get(position).getPhase_text().trim().equalsIgnoreCase("Result Available")) {
                holder.take_test.setVisibility(View.VISIBLE);
                holder.take_test.setText("Result Available");
            } else {
                holder.take_test.setVisibility(View.GONE);
            }
            holder.take_test.setOnClickListener(new View.OnClickListener() {
                // A new listener is made on each bind, so this one-second guard restarts whenever
                // the row is rebound.
                private long mLastClickTime = 0;

                @Override
                public void onClick(View v) {
                    // ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // The decision uses the button's current label, not the model: "upcoming" or
                    // an empty label does nothing, and every other label goes on to the network
                    // check.
                    if (holder.take_test.getText().toString().equalsIgnoreCase("upcoming")) {
                        return;
                    } else if (holder.take_test.getText().toString().equalsIgnoreCase("")) {
                        return;
                    } else
                        // result, take test
                        if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                            Toast.makeText(context, context.getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
                        } else {
                            // The position is read again at tap time because the bound position
                            // can be stale after moves or removals; NO_POSITION means the row is
                            // leaving.
                            int pos = holder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The file is checked again at tap time, since the paper may have been
                            // downloaded after this row was bound.
                            File curFile = new File(path + "/TestUpload/QuePapers/Ques_Paper_" + list.get(pos).getTestid() + ".pdf");
                            Intent i = new Intent(context, TestPhasesTabs.class);
                            // testid and lot_id must hold numeric strings; otherwise
                            // Integer.parseInt throws NumberFormatException and no activity is
                            // started.
                            int test_id = Integer.parseInt(list.get(pos).getTestid());
                            i.putExtra("test_id", test_id);
                            i.putExtra("test_name", list.get(pos).getTest_name());
                            i.putExtra("que_count", list.get(pos).getTot_ques());
                            i.putExtra("phase", list.get(pos).getPhase_text());

                            // phase1 becomes "uploaded" when a Take Test paper is already on disk;
                            // otherwise it copies the phase text.
                            if (list.get(pos).getPhase_text().trim().equalsIgnoreCase("Take Test") && curFile.exists()) {
                                i.putExtra("phase1", "uploaded");
                                Log.e("tarandd", test_id + "  uploaded " + list.get(pos).getLot_id() + " " + list.get(pos).getTest_name() + list.get(pos).getTot_ques());
                            } else {
                                Log.e("tarandd", test_id + " " + list.get(pos).getPhase_text() + " " + list.get(pos).getLot_id() + " " + list.get(pos).getTest_name() + list.get(pos).getTot_ques());
                                i.putExtra("phase1", list.get(pos).getPhase_text());
                            }
                            i.putExtra("lot_id", Integer.parseInt(list.get(pos).getLot_id()));

                            context.startActivity(i);
                        }
                }
            });

            // Replaces the title set at the top of the bind, adding the subjective suffix.
            String name = list.get(position).getTest_name() + " (Subjective)";
            holder.tv_title.setText(name);
        } else {
            String stDate = "Start Date: " + list.get(position).getStart_date() + "\nDue Date: " + list.get(position).getDue_date();
            CommonUtilities._Log(CommonUtilities.logs.e, "TAAdapter", "date: " + stDate);
            holder.tv_date.setText(stDate);
            // The dates line is shown only when added_date is non-empty, even though its text uses
            // the start and due dates.
            holder.tv_date.setVisibility(list.get(position).getAdded_date().isEmpty() ? View.GONE : View.VISIBLE);
            int drawableCode = 0;
            switch (list.get(position).getTest_level()) {
                case 0:
                case 1:
                    drawableCode = R.drawable.circle_purple_tests;
                    break;
                case 2:
                default:
                    drawableCode = R.drawable.circle_maroon_tests;
                    break;
                case 3:
                    drawableCode = R.drawable.circle_orange_tests;
                    break;
            }
            holder.circle.setBackgroundResource(drawableCode);
            holder.take_test_btn.setVisibility(View.VISIBLE);
            holder.take_test.setVisibility(View.GONE);

            // The label is set only when ttakenid is 0; otherwise the button keeps whatever text
            // the layout or an earlier bind left on it.
            if (list.get(position).getTtakenid() == 0) {
                try {
                    // sqlEscapeString quotes each value and doubles any single quote, giving for
                    // example test_id = '42' AND user_id = '7'.
                    String condition_set = "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(list.get(position).getTestid()))
                            + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(context, "user_id")));
                    int resumeCheck = dbhelper.getFullCount("resume_test", condition_set);
                    CommonUtilities._Log(CommonUtilities.logs.e, "TutorAssignedAdapter ", "resumeCheck " + list.get(position).getTestid());
                    // A count of zero or less means no saved progress, so the button shows Take
                    // Test; any saved row shows Resume.
                    if (resumeCheck <= 0) {
                        holder.take_test_btn.setText("Take Test");
                    } else {
                        holder.take_test_btn.setText("Resume");
                    }
                } catch (Exception e) {
                    // Any failure in the query is only logged, and the button text is left
                    // unchanged.
                    CommonUtilities._Log(CommonUtilities.logs.e, "TutorAssignedAdapter ", "Exception " + e);
                }
            }

            if (missedTests) {
                holder.take_test_btn.setVisibility(View.GONE);
            }
            // Status 2 shows an enabled, blue-stroked button even for missed tests; 0 hides both
            // the button and the upcoming text; any other value shows only the upcoming text.
            if (list.get(position).getStatus() == 2) {
                holder.take_test_btn.setVisibility(View.VISIBLE);
                holder.take_test_btn.setBackgroundResource(R.drawable.white_with_blue_stroke_btn_states);
                holder.take_test_btn.setTextColor(context.getResources().getColor(R.color.new_blue));
                holder.take_test_btn.setEnabled(true);
                holder.upcomingTv.setVisibility(View.GONE);
            } else if (list.get(position).getStatus() == 0) {
                holder.upcomingTv.setVisibility(View.GONE);
                holder.take_test_btn.setVisibility(View.GONE);
            } else {
                holder.upcomingTv.setVisibility(View.VISIBLE);
                holder.take_test_btn.setVisibility(View.GONE);
            }

            holder.take_test_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a registered listener the tap is ignored; otherwise the row's
                    // current adapter position is passed on.
                    if (listener != null) {
                        listener.ItemClicked(v, holder.getAdapterPosition());

                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback that the hosting screen registers through setClickListener to handle taps on
     * objective rows.
     */
    public interface ClickListener {
        void ItemClicked(View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView circle,tv_date,tv_score,upcomingTv;
        TextView tv_title;
        Button take_test_btn, take_test;

        public ViewHolder(View itemView) {
            super(itemView);
            circle =  itemView.findViewById(R.id.circle);
            tv_title =  itemView.findViewById(R.id.tv_title);
            tv_score =  itemView.findViewById(R.id.tv_score);
            tv_date =  itemView.findViewById(R.id.tv_date);
            take_test_btn = itemView.findViewById(R.id.take_test_btn);
            // take_test is the subjective-row button found under R.id.upcoming, separate from the
            // upcomingTv text view.
            take_test = itemView.findViewById(R.id.upcoming);
            upcomingTv = itemView.findViewById(R.id.upcomingTv);
        }
    }

    // Animated list updates
    public void moveItem(int fromPosition, int toPosition) {
        Assignend_Tests_model_New model = list.remove(fromPosition);
        list.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals run first, then insertions at their target index, then moves, which leaves the
     * static list in the same order as models. Matching uses the model's equals through contains
     * and indexOf.
     */
    public void animateTo(List<Assignend_Tests_model_New> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public Assignend_Tests_model_New removeItem(int position) {
        Assignend_Tests_model_New model = list.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void applyAndAnimateRemovals(List<Assignend_Tests_model_New> newModels) {
        // The loop runs backwards so that removing index i does not shift rows that have not been
        // checked yet.
        for (int i = list.size() - 1; i >= 0; i--) {
            final Assignend_Tests_model_New model = list.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Assignend_Tests_model_New> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Assignend_Tests_model_New model = newModels.get(i);
            if (!list.contains(model)) {
                // Each new model is inserted at its index in newModels; earlier indices have
                // already been handled, so the insert lands near its final place.
                addItem1(i, model);
            }
        }
    }

    public void addItem1(int position, Assignend_Tests_model_New model) {
        list.add(position, model);
        notifyItemInserted(position);
    }

    private void applyAndAnimateMovedItems(List<Assignend_Tests_model_New> newModels) {
        // The loop walks from the end and moves each model to its index in newModels whenever it
        // sits anywhere else.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Assignend_Tests_model_New model = newModels.get(toPosition);
            final int fromPosition = list.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
