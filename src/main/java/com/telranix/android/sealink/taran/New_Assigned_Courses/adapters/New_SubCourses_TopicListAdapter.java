/*
 * Shows one row per topic with its name, up to three count chips for tests, PDFs and videos, and
 * an action button, and sends every tap to one listener. onBindViewHolder parses the three counts
 * and fills the chips from the left with only the kinds that are above zero, so a chip's slot does
 * not fix its kind. For that reason performTestListItemClick works out the kind from the chip's
 * own text. The list and the course, category and sub ids stored by add are handed back on every
 * click. changeIcon, the download callback, redraws all rows while selectedPosition points inside
 * the list.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.backgroundservices.DownloadFileService;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.TopicModel;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class New_SubCourses_TopicListAdapter extends RecyclerView.Adapter<New_SubCourses_TopicListAdapter.MyViewHolder> implements DownloadFileService.DownloadComplete {

    private OnTestListItemClickListener onTestListItemClickListener;
    private String courseId = "";
    private String sub_id;
    private String categoryName = "";
    /**
     * Starts empty, so getItemCount returns 0 before add is called; add and notifyData replace
     * this reference and do not copy the list.
     */
    private List<TopicModel> topicModels = new ArrayList<>();

    public New_SubCourses_TopicListAdapter() {
    }

    /**
     * Stores the data without notifying, so rows already drawn keep their old content until
     * notifyData or another refresh runs.
     */
    public void add(List<TopicModel> topicModels, String courseId, String categoryName, String sub_id) {
        this.topicModels = topicModels;
        this.courseId = courseId;
        this.categoryName = categoryName;
        this.sub_id = sub_id;
    }

    /**
     * Each chip is an included layout with its own test_icon and test_text, so those ids are
     * looked up inside the chip and resolve to different views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView subTopicName;
        private final View vCount1, vCount2, vCount3;
        private final TextView testIcon1, testText1, testIcon2, testText2, testIcon3, testText3;
        private final TextView tvBtnAction;

        public MyViewHolder(View view) {
            super(view);

            // The progress bar is hidden once here, and nothing else in this adapter shows it.
            ProgressBar progBar = view.findViewById(R.id.test_progress);
            progBar.setVisibility(View.GONE);

            tvBtnAction = view.findViewById(R.id.btn_action);

            subTopicName = view.findViewById(R.id.sub_topic_name);
            vCount1 = view.findViewById(R.id.v_count1);
            testIcon1 = vCount1.findViewById(R.id.test_icon);
            testText1 = vCount1.findViewById(R.id.test_text);

            vCount2 = view.findViewById(R.id.v_count2);
            testIcon2 = vCount2.findViewById(R.id.test_icon);
            testText2 = vCount2.findViewById(R.id.test_text);

            vCount3 = view.findViewById(R.id.v_count3);
            testIcon3 = vCount3.findViewById(R.id.test_icon);
            testText3 = vCount3.findViewById(R.id.test_text);

            // Only the three chips use this holder as their click listener; the action button gets
            // its listener in onBindViewHolder.
            vCount1.setOnClickListener(this);
            vCount2.setOnClickListener(this);
            vCount3.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Passes the tapped chip's text along, because the kind shown in a slot changes with
            // the counts; the position is read at tap time, not bind time.
            switch (v.getId()) {
                case R.id.v_count1:
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count1");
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
                default:
                    break;
            }
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.new_category_sub_topic_list_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {

        // Each count is a string parsed with Integer.parseInt on every check, so a null or
        // non-numeric count throws NumberFormatException during binding.
        final TopicModel topicListModel = topicModels.get(i);
        myViewHolder.subTopicName.setText(topicListModel.getTopicName());

        // The branches run from all three kinds down to single kinds, and the first match wins.
        // For example, tests 0, notes 4 and videos 2 reach the notes-and-videos branch: chip 1
        // shows Pdf, chip 2 shows Videos, and chip 3 is hidden. INVISIBLE keeps the chip's space
        // in the layout, so the row height stays the same.
        if ((Integer.parseInt(topicListModel.getTestCount()) == 0) && (Integer.parseInt(topicListModel.getNoteCount()) == 0) &&
                (Integer.parseInt(topicListModel.getVideoCount()) == 0)) {
            myViewHolder.vCount1.setVisibility(View.INVISIBLE);
            myViewHolder.vCount2.setVisibility(View.INVISIBLE);
            myViewHolder.vCount3.setVisibility(View.INVISIBLE);
        } else if ((Integer.parseInt(topicListModel.getTestCount()) > 0) && (Integer.parseInt(topicListModel.getNoteCount()) > 0) && (Integer.parseInt(topicListModel.getVideoCount()) > 0)) {
            myViewHolder.vCount1.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount1, myViewHolder.testText1, myViewHolder.testIcon1, 1, topicListModel);

            myViewHolder.vCount2.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount2, myViewHolder.testText2, myViewHolder.testIcon2, 2, topicListModel);

            myViewHolder.vCount3.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount3, myViewHolder.testText3, myViewHolder.testIcon3, 3, topicListModel);

        } else if (Integer.parseInt(topicListModel.getTestCount()) > 0 && Integer.parseInt(topicListModel.getNoteCount()) > 0) {
            myViewHolder.vCount1.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount1, myViewHolder.testText1, myViewHolder.testIcon1, 1, topicListModel);

            myViewHolder.vCount2.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount2, myViewHolder.testText2, myViewHolder.testIcon2, 2, topicListModel);

            myViewHolder.vCount3.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(topicListModel.getNoteCount()) > 0 && Integer.parseInt(topicListModel.getVideoCount()) > 0) {
            myViewHolder.vCount1.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount1, myViewHolder.testText1, myViewHolder.testIcon1, 2, topicListModel);

            myViewHolder.vCount2.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount2, myViewHolder.testText2, myViewHolder.testIcon2, 3, topicListModel);

            myViewHolder.vCount3.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(topicListModel.getTestCount()) > 0 && Integer.parseInt(topicListModel.getVideoCount()) > 0) {
            myViewHolder.vCount1.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount1, myViewHolder.testText1, myViewHolder.testIcon1, 1, topicListModel);

            myViewHolder.vCount2.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount2, myViewHolder.testText2, myViewHolder.testIcon2, 3, topicListModel);

            myViewHolder.vCount3.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(topicListModel.getTestCount()) > 0) {
            myViewHolder.vCount1.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount1, myViewHolder.testText1, myViewHolder.testIcon1, 1, topicListModel);
            myViewHolder.vCount2.setVisibility(View.INVISIBLE);
            myViewHolder.vCount3.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(topicListModel.getNoteCount()) > 0) {
            myViewHolder.vCount1.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount1, myViewHolder.testText1, myViewHolder.testIcon1, 2, topicListModel);
            myViewHolder.vCount2.setVisibility(View.INVISIBLE);
            myViewHolder.vCount3.setVisibility(View.INVISIBLE);
        } else if (Integer.parseInt(topicListModel.getVideoCount()) > 0) {
            myViewHolder.vCount1.setVisibility(View.VISIBLE);
            setTestCountView(myViewHolder.itemView.getContext(), myViewHolder.vCount1, myViewHolder.testText1, myViewHolder.testIcon1, 3, topicListModel);
            myViewHolder.vCount2.setVisibility(View.INVISIBLE);
            myViewHolder.vCount3.setVisibility(View.INVISIBLE);
        }
        // The action button always reports clickedType 1, for tests, whichever chips are shown,
        // and it uses the position captured when the row was bound.
        myViewHolder.tvBtnAction.setOnClickListener(view -> onTestListItemClickListener.OnTestListItemClicked(topicModels, categoryName, courseId, sub_id, i, 1));
    }

    @Override
    public int getItemCount() {
        return topicModels.size();
    }

    /**
     * Replaces only the list and redraws every row; the ids stored by add stay as they were.
     */
    public void notifyData(List<TopicModel> topicList) {
        this.topicModels = topicList;
        notifyDataSetChanged();
    }

    public void setClickListener(OnTestListItemClickListener onTestListItemClickListener) {
        this.onTestListItemClickListener = onTestListItemClickListener;
    }

    /**
     * clickedType is 1 for tests, 2 for PDFs and 3 for videos. The adapter passes its courseId
     * into the categoryId parameter and its sub_id into subCategoryId.
     */
    public interface OnTestListItemClickListener {
        void OnTestListItemClicked(List<TopicModel> topicModels, String categoryName, String categoryId, String subCategoryId, int position, int clickedType);
    }

    /**
     * type picks the count, the icon string and the icon colour: 1 for tests, 2 for notes shown as
     * Pdf, 3 for videos. Any other type leaves the label empty and the count "0".
     * performTestListItemClick later trims this text and matches its first word, so the formatted
     * string must begin with the type word for chip taps to work.
     */
    private void setTestCountView(Context context, View vCount, TextView testText, TextView testIcon, int type, TopicModel topicListModel) {
        String iconUnicode = "", txtType = "", count = "0";

        vCount.setVisibility(View.VISIBLE);
        switch (type) {
            case 1:
                count = topicListModel.getTestCount();
                iconUnicode = context.getResources().getString(R.string.category_test_icon);
                txtType = " Tests";
                testIcon.setText(iconUnicode);
                testIcon.setTextColor(ContextCompat.getColor(context, R.color.category_test_icon_col));
                break;
            case 2:
                count = topicListModel.getNoteCount();
                iconUnicode = context.getResources().getString(R.string.category_pdf_icon);
                txtType = " Pdf";
                testIcon.setText(iconUnicode);
                testIcon.setTextColor(ContextCompat.getColor(context, R.color.category_pdf_icon_col));
                break;
            case 3:
                count = topicListModel.getVideoCount();
                iconUnicode = context.getResources().getString(R.string.category_video_icon);
                txtType = " Videos";
                testIcon.setText(iconUnicode);
                testIcon.setTextColor(ContextCompat.getColor(context, R.color.category_video_icon_col));
                break;
            default:
                break;
        }
        testText.setText(context.getResources().getString(R.string.string_space_bracket_string_bracket, txtType, count));
    }

    /**
     * Public so callers can set it; while it is -1 or past the end of the list, changeIcon does
     * nothing.
     */
    public int selectedPosition = -1;

    @Override
    public void changeIcon(boolean statement) {
        if (selectedPosition >= 0 && topicModels.size() > selectedPosition) {
            notifyDataSetChanged();
        }
    }

    /**
     * The first word of the chip text chooses the click type. "Solutions" maps to tests like
     * "Tests" does, and any other word causes no callback.
     */
    private void performTestListItemClick(TextView view, int index) {
        switch (view.getText().toString().trim().split(" ")[0]) {
            case "Tests":
            case "Solutions":
                onTestListItemClickListener.OnTestListItemClicked(topicModels, categoryName, courseId, sub_id, index, 1);
                break;
            case "Pdf":
                onTestListItemClickListener.OnTestListItemClicked(topicModels, categoryName, courseId, sub_id, index, 2);
                break;
            case "Videos":
                onTestListItemClickListener.OnTestListItemClicked(topicModels, categoryName, courseId, sub_id, index, 3);
                break;
            default:
                break;

        }
    }
}
