/*
 * Binds test, topic and study-material rows into a RecyclerView, choosing between two row layouts
 * by each item's view type. The action button's label comes from the item's lock state, test type,
 * the local database and files on external storage. add or notifyData must supply the list before
 * binding, and add must also supply the DBHelper and category ids. Taps on the action button or on
 * one of three count chips become OnTestListItemClicked calls carrying the whole list, the
 * position and a type code. An action tap may also write an analysis record and swap the button
 * for a progress bar, which the next bind can keep showing.
 */
package com.telranix.android.sealink.taran.new_category_design_1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.backgroundservices.DownloadFileService;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.taran.new_category_design_1.bean.New_TopicTestHandler;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as a download-complete receiver, so a finished download can refresh the rows through
 * changeIcon.
 */
public class New_CategoryTestListAdapter extends RecyclerView.Adapter<New_CategoryTestListAdapter.MyViewHolder> implements DownloadFileService.DownloadComplete {

    /**
     * Layout selectors: an item whose view type is 2 gets the sub-topic row, and every other value
     * gets the single-test row.
     */
    private final int SINGLE_TEST_VIEW = 1;
    private final int MULTIPLE_TEST_VIEW = 2;
    private final String path = "";
    private OnTestListItemClickListener onTestListItemClickListener;
    private String categoryId = "";
    private String categoryName = "";
    private boolean isFreeTest;
    private ArrayList<New_TopicTestHandler.Data> list = new ArrayList<>();
    /**
     * When 0, as with the no-argument constructor, a bind can show a progress bar in place of the
     * action button.
     */
    int to_screen = 0;
    /**
     * Overwritten on each bind of a type-5 row, so these hold only the most recently bound row's
     * values.
     */
    private String filename;
    private File file;
    private DBHelper dbHelper;
    /**
     * -1 means nothing is selected; changeIcon refreshes the list only for a valid index.
     */
    public int selectedPosition = -1;
    private String exam_level_id;
    private String sub_id;

    public New_CategoryTestListAdapter() {
    }

    public New_CategoryTestListAdapter(int to_screen) {
        this.to_screen = to_screen;
    }

    /**
     * Replaces the list with the handler's exam-level list and stores the context used by binds
     * and clicks. It does not notify RecyclerView, so it must run before the adapter is attached
     * or be followed by a refresh.
     */
    public void add(New_TopicTestHandler mList, String categoryId, String categoryName, boolean isFreeTest, DBHelper dbHelper,String exam_level_id,String sub_id) {
        this.list = mList.getExam_level();
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.isFreeTest = isFreeTest;
        this.dbHelper = dbHelper;
        this.exam_level_id=exam_level_id;
        this.sub_id=sub_id;
    }

    @NonNull
    @Override
    public New_CategoryTestListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == MULTIPLE_TEST_VIEW)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_sub_topic_list_row, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_free_test_row, parent, false);

        // The view type is passed on so the holder looks up only the views that exist in the
        // inflated layout.
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull New_CategoryTestListAdapter.MyViewHolder holder, int position) {
        New_TopicTestHandler.Data data = list.get(position);

        // Count chips are filled left to right in the order tests (1), pdf (2), videos (3),
        // skipping zero counts. For example, test 0, pdf 4 and video 2 put Pdf in chip 1 and
        // Videos in chip 2, and hide chip 3.
        if (data.getViewType() == MULTIPLE_TEST_VIEW) {
            holder.subTopicName.setText(data.getTopic_name());
            // INVISIBLE rather than GONE keeps the chips' space in the row layout.
            if (data.getTest_count() == 0 && data.getPdf_count() == 0 && data.getVideo_count() == 0) {
                holder.vCount1.setVisibility(View.INVISIBLE);
                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (data.getTest_count() > 0
                    && data.getPdf_count() > 0
                    && data.getVideo_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1,
                        holder.testIcon1, 1, data);
                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount2, holder.testText2,
                        holder.testIcon2, 2, data);
                holder.vCount3.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount3, holder.testText3,
                        holder.testIcon3, 3, data);
            } else if (data.getTest_count() > 0
                    && data.getPdf_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1,
                        holder.testIcon1, 1, data);
                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount2, holder.testText2,
                        holder.testIcon2, 2, data);
                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (data.getPdf_count() > 0
                    && data.getVideo_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1,
                        holder.testIcon1, 2, data);
                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount2, holder.testText2,
                        holder.testIcon2, 3, data);
                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (data.getTest_count() > 0
                    && data.getVideo_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1,
                        holder.testIcon1, 1, data);
                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount2, holder.testText2,
                        holder.testIcon2, 3, data);
                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (data.getTest_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1,
                        holder.testIcon1, 1, data);
                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (data.getPdf_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1,
                        holder.testIcon1, 2, data);
                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (data.getVideo_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1,
                        holder.testIcon1, 3, data);
                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);
            }
            holder.clParent.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_shadow2));
        } else {
            // Free rows show the test name on their own background, and other rows show the topic
            // name.
            if (isFreeTest) {
                holder.clParent.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_free_test_shape));
                holder.tvTestName.setText(data.getTest_name());
            } else {
                holder.clParent.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_shadow2));
                holder.tvTestName.setText(data.getTopic_name());
            }
            // total_time is divided by 60 with integer division, so 5400 gives 90 and 59 gives 0.
            holder.tvQueTime.setText(holder.itemView.getContext().getResources().getString(R.string.integer_que_pipe_integer_time, data.getNum_ques(), (data.getTotal_time() / 60)));
        }

        // A row with at most one test and no pdf or video gets a button chosen by lock state and
        // test type. Rows with more content get a generic View or Take Test button.
        if (data.getTest_count() <= 1 && data.getPdf_count() <= 0 && data.getVideo_count() <= 0) {
            if (data.getLocked() == 1) {
                holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_unlock_shape));
                holder.tvBtnAction.setText("Unlock");
                holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                holder.tvBtnAction.setCompoundDrawablePadding(10);
            } else {
                // Only test types 2, 4 and 5 set the button in this branch.
                switch (data.getTest_type()) {
                    case 2:
                        holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                        holder.tvBtnAction.setText("View");
                        break;
                    case 4:
                        // Type 4 offers Take Test or Resume only when ttaken_id is "0" and the
                        // stored analysis flag is at most 1. Otherwise it shows Scorecard for
                        // challenges or Analysis, and clicks on those labels skip the progress
                        // handling below.
                        if (data.getTtaken_id().equals("0") && dbHelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id"), categoryId, data.getTest_id()) <= 1) {
                            long resume_count = 0;
                            // Saved resume rows are looked up only when handle is 1, counting
                            // resume_test rows for this test and user.
                            if (data.getHandle() == 1) {
                                resume_count = dbHelper.getFULL_COUNT("resume_test", "test_id= '" + data.getTest_id() + "' AND user_id= '" + SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id") + "'");
                            }
                            if (resume_count > 0)
                                holder.tvBtnAction.setText("Resume");
                            else
                                holder.tvBtnAction.setText("Take Test");
                            holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                            holder.tvBtnAction.setCompoundDrawablePadding(10);
                        } else {
                            holder.tvBtnAction.setText(data.getIs_challenge() == 1 ? "Scorecard" : "Analysis");
                            holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_analysis_shape));
                            holder.tvBtnAction.setCompoundDrawablePadding(10);
                        }
                        break;
                    case 5:
                        // Type 5 takes the file name after the last '/', so "a/b/notes.pdf" gives
                        // "notes.pdf". A link with no slash is used whole, because lastIndexOf
                        // returns -1.
                        String link = data.getLink();
                        CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                        filename = link.substring(link.lastIndexOf("/") + 1);
                        // The file is looked up under the external path plus a per-user folder
                        // named by user_id.
                        file = new File(CommonUtilities.externalPath(holder.itemView.getContext()) + SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id") + "/" + filename);
                        // An empty link always shows Download, whatever the file check finds.
                        if (!data.getLink().equals(""))
                            if (file.exists())
                                holder.tvBtnAction.setText("View");
                            else
                                holder.tvBtnAction.setText("Download");
                        else
                            holder.tvBtnAction.setText("Download");

                        holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                        holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }
            }
        } else {
            // For multi-content rows, test type 2 shows View and any other type shows Take Test.
            holder.tvBtnAction.setText(data.getTest_type() == 2 ? "View" : "Take Test");
            holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
            holder.tvBtnAction.setCompoundDrawablePadding(10);
        }

        // The progress bar replaces the button while to_screen is 0, handle is 0 and the stored
        // analysis flag for this user, category and test is exactly 1.
        if (to_screen == 0 && data.getHandle() == 0 && dbHelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id"), categoryId, data.getTest_id()) == 1) {
            holder.test_progress.setVisibility(View.VISIBLE);
            holder.tvBtnAction.setVisibility(View.GONE);
        } else {
            holder.test_progress.setVisibility(View.GONE);
            holder.tvBtnAction.setVisibility(View.VISIBLE);
        }

        // The click reads the button's current text, so the labels set above decide which path
        // runs.
        holder.tvBtnAction.setOnClickListener(v -> {
            if (!holder.tvBtnAction.getText().equals("Scorecard") && !holder.tvBtnAction.getText().equals("Analysis")) {

                // Locked rows and Scorecard or Analysis taps go straight to the listener without
                // touching the progress bar or the database.
                if (data.getLocked() != 1) {
                    if (isFreeTest) {
                        // Whenever this branch is reached, the button becomes a progress bar. Only
                        // rows with handle 0 also store an analysis record keyed by user,
                        // category, test and ttaken_id.
                        if (data.getHandle() != 0) {
                            holder.test_progress.setVisibility(View.VISIBLE);
                            holder.tvBtnAction.setVisibility(View.GONE);
                        } else {
                            holder.test_progress.setVisibility(View.VISIBLE);
                            holder.tvBtnAction.setVisibility(View.GONE);
                            dbHelper.insert_IS_ANALYSIS(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id"), categoryId, data.getTest_id(), data.getTtaken_id());
                        }
                    } else {
                        // Non-free rows get the progress handling only when they hold a single
                        // test and no pdf or video, matching the button rule above.
                        if (data.getTest_count() <= 1 && data.getPdf_count() <= 0 && data.getVideo_count() <= 0) {
                            if (data.getHandle() != 0) {
                                holder.test_progress.setVisibility(View.VISIBLE);
                                holder.tvBtnAction.setVisibility(View.GONE);
                            } else {
                                holder.test_progress.setVisibility(View.VISIBLE);
                                holder.tvBtnAction.setVisibility(View.GONE);
                                dbHelper.insert_IS_ANALYSIS(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id"), categoryId, data.getTest_id(), data.getTtaken_id());
                            }
                        }
                    }
                }
            }
            // Always fires with type 1 and the position captured when the row was bound.
            onTestListItemClickListener.OnTestListItemClicked(list, categoryName, categoryId,exam_level_id,sub_id, position, 1, isFreeTest);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors onCreateViewHolder: any value other than 2 is treated as a single-test row.
        return (list.get(position).getViewType() == MULTIPLE_TEST_VIEW) ? MULTIPLE_TEST_VIEW : SINGLE_TEST_VIEW;
    }

    /**
     * Replaces only the list, keeping the ids, flags and DBHelper from add, then rebinds every
     * row.
     */
    public void notifyData(New_TopicTestHandler mList1) {
        this.list = mList1.getExam_level();
        notifyDataSetChanged();
    }

    public void setClickListener(OnTestListItemClickListener onTestListItemClickListener) {
        this.onTestListItemClickListener = onTestListItemClickListener;
    }

    /**
     * Fills one chip from viewType 1 (tests), 2 (pdf) or 3 (videos), setting its count, label,
     * icon glyph and icon colour. Any other viewType leaves the count at 0 and the label empty.
     * The label's first word is what performTestListItemClick later parses.
     */
    private void setTestCountView(Context context, View view, TextView textView, TextView icon, int viewType, New_TopicTestHandler.Data data) {
        view.setVisibility(View.VISIBLE);
        int count = 0;
        String type = "";
        switch (viewType) {
            case 1:
                count = data.getTest_count();
                // A test type of 2 labels the test chip Solutions instead of Tests.
                if (data.getTest_type() == 2)
                    type = "Solutions";
                else
                    type = "Tests";
                icon.setText(context.getResources().getString(R.string.category_test_icon));
                icon.setTextColor(ContextCompat.getColor(context, R.color.category_test_icon_col));
                break;
            case 2:
                count = data.getPdf_count();
                type = "Pdf";
                icon.setText(context.getResources().getString(R.string.category_pdf_icon));
                icon.setTextColor(ContextCompat.getColor(context, R.color.category_pdf_icon_col));
                break;
            case 3:
                count = data.getVideo_count();
                type = "Videos";
                icon.setText(context.getResources().getString(R.string.category_video_icon));
                icon.setTextColor(ContextCompat.getColor(context, R.color.category_video_icon_col));
                break;
        }
        // The label gets a leading space, which performTestListItemClick trims away before
        // splitting.
        textView.setText(context.getResources().getString(R.string.string_space_bracket_int_bracket, " " + type, count));
    }

    @Override
    public void changeIcon(boolean isIconVisible) {
        if (selectedPosition >= 0) {
            if (list.size() > selectedPosition)
                notifyDataSetChanged();
        }
    }

    /**
     * The receiver gets the whole list plus the position and can index the clicked item itself.
     */
    public interface OnTestListItemClickListener {
        void OnTestListItemClicked(ArrayList<New_TopicTestHandler.Data> list, String categoryName, String categoryId,String exam_level_id,String subId, int position, int type/*1=test, 2=pdf, 3video*/, boolean isFreeTest);
    }

    /**
     * Holds the views of either layout. The fields of the other layout stay null, so binding code
     * must check the view type before using them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ConstraintLayout clParent;
        private final TextView tvBtnAction;
      private final ProgressBar test_progress;
        private TextView tvTestName;
        private TextView tvQueTime;
        private TextView subTopicName;
        private View vCount1, vCount2, vCount3;
        private TextView testIcon1, testIcon2, testIcon3;
        private TextView testText1, testText2, testText3;


        public MyViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            clParent = itemView.findViewById(R.id.cl_parent);
            tvBtnAction = itemView.findViewById(R.id.btn_action);
            test_progress=itemView.findViewById(R.id.test_progress);
            if (viewType == MULTIPLE_TEST_VIEW) {
                subTopicName = itemView.findViewById(R.id.sub_topic_name);
                vCount1 = itemView.findViewById(R.id.v_count1);
                testIcon1 = vCount1.findViewById(R.id.test_icon);
                testText1 = vCount1.findViewById(R.id.test_text);

                vCount2 = itemView.findViewById(R.id.v_count2);
                testIcon2 = vCount2.findViewById(R.id.test_icon);
                testText2 = vCount2.findViewById(R.id.test_text);

                vCount3 = itemView.findViewById(R.id.v_count3);
                testIcon3 = vCount3.findViewById(R.id.test_icon);
                testText3 = vCount3.findViewById(R.id.test_text);
                // Chip taps are routed to onClick below, where the tapped view's id picks the
                // matching label.
                vCount1.setOnClickListener(this);
                vCount2.setOnClickListener(this);
                vCount3.setOnClickListener(this);
            } else {
                tvTestName = itemView.findViewById(R.id.tv_test_name);
                tvQueTime = itemView.findViewById(R.id.tv_que_time);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.v_count1:
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count1");
                    // getAdapterPosition gives the holder's current position, which can be
                    // RecyclerView.NO_POSITION while the layout is changing.
                    performTestListItemClick(testText1, getAdapterPosition());
                    break;
                case R.id.v_count2:
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count2");
                    performTestListItemClick(testText2, getAdapterPosition());
                    break;
                case R.id.v_count3:
                    performTestListItemClick(testText3, getAdapterPosition());
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count3");
                    break;
            }
        }

    }

    /**
     * Trims the chip text, splits it on spaces and maps the first word to a type code: "Pdf" gives
     * 2, "Videos" gives 3, and "Tests" or "Solutions" give 1. Any other first word makes no call.
     * Renaming a label in setTestCountView, or a format string that does not start with the label,
     * breaks this match.
     */
    private void performTestListItemClick(TextView testText, int adapterPosition) {
        String s = testText.getText().toString().trim();
        String[] typeText = s.split(" ");
        CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "performTestListItemClick text=" + s);
        switch (typeText[0]) {
            case "Pdf":
                onTestListItemClickListener.OnTestListItemClicked(list, categoryName, categoryId, exam_level_id,sub_id,adapterPosition, 2/*pdf type*/, isFreeTest);
                break;
            case "Videos":
                onTestListItemClickListener.OnTestListItemClicked(list, categoryName, categoryId,exam_level_id,sub_id, adapterPosition, 3/*video type*/, isFreeTest);
                break;
            case "Tests":
            case "Solutions":
                onTestListItemClickListener.OnTestListItemClicked(list, categoryName, categoryId,exam_level_id,sub_id, adapterPosition, 1/*test,sol type*/, isFreeTest);
                break;
        }

    }

}
