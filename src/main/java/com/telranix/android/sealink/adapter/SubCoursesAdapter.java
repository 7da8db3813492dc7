/*
 * Shows one row per topic with a coloured side strip and labels for its video, test and note
 * counts, hiding any label whose count is "0". Tapping a label stores the topic name in the shared
 * field topicName and posts a form request through CallAddr with this adapter as the callback,
 * showing a loading dialog meanwhile. getWebResponse hides that dialog, parses the "data" array
 * into the matching model list and opens a dialog that lists those items, titled with topicName.
 * The three dialogs live in static fields, and closeDialog is how the test list adapter closes the
 * test dialog.
 */
package com.telranix.android.sealink.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.NotesHandler;
import com.telranix.android.sealink.models.TestsHandler;
import com.telranix.android.sealink.models.TopicsHandler;
import com.telranix.android.sealink.models.VideosHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *-->Adapter Class to show the list of Topics along with the options (Videos - Notes - Tests) under them and onClick options are given to show the respective values
 */
public class SubCoursesAdapter extends RecyclerView.Adapter<SubCoursesAdapter.CustomViewHolder> implements View.OnClickListener , OnWebServiceResult, TestListAdapter.Communication {

    /**
     * Topic rows in display order; onBindViewHolder and the three fetch methods all index into
     * this list by adapter position.
     */
    List<TopicsHandler> data;
    Context context;
    /**
     * A single dialog used as the loading indicator for all three requests; fetchVideos,
     * fetchTests or fetchNotes shows it and the matching getWebResponse case hides it.
     */
    private final Dialog customProcessing;
    /**
     * Scratch references reassigned on every loop pass in getWebResponse; each points at the last
     * item built.
     */
    VideosHandler handler;
    NotesHandler handlerNotes;
    TestsHandler handlerTests;
    /**
     * Result lists cleared and refilled only after a response with a nonzero "success", then
     * handed to the list adapters in the three dialogs.
     */
    List<VideosHandler> models = new ArrayList<>();
    List<TestsHandler> modelsTests = new ArrayList<>();
    List<NotesHandler> modelsNotes = new ArrayList<>();
    CallAddr videoService, testService, notesService;
    /**
     * Static, so every instance of this adapter shares the same three dialog slots, and each
     * cancel button dismisses whatever dialog is stored at the moment it is tapped.
     */
    public static AlertDialog dialog, testDialog, notesDialogAlert;
    /**
     * Set when a label is tapped and read later, when the response arrives and the dialog is
     * built, so a second tap before the first response changes the title of the first dialog.
     */
    String topicName;
    /**
     * Six colours chosen by position modulo 6, so the strip colour repeats every six rows.
     */
    int[] colors;

    public SubCoursesAdapter(Context context, List<TopicsHandler> data) {
        CommonUtilities._Log(CommonUtilities.logs.e,"SubCoursesAdapter","inside SubCoursesAdapter");
        this.customProcessing = new Dialog(context);
        this.data = data;
        this.context = context;

        // Index order is red, yellow, green, purple, blue, dark gray, so rows 0 and 6 are red and
        // row 7 is yellow.
        colors = new int[]{
                ContextCompat.getColor(context, R.color.red),
                ContextCompat.getColor(context, R.color.yellow), ContextCompat.getColor(context, R.color.green),
                                      ContextCompat.getColor(context, R.color.purple),
                                      ContextCompat.getColor(context, R.color.blue), ContextCompat.getColor(context, R.color.dark_gray)
        };
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent so its layout params apply, but with attach false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.topics_row, parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * Each count is a string compared to "0", so any other text, including "00" or an empty
     * string, counts as nonzero and shows its label. A tap listener is set only on a visible
     * label, and it captures the position from this bind.
     */
    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        holder.topicName.setText(data.get(position).getTopic_name());
        holder.sideView.setBackgroundColor(colors[position% 6]); // this will set the color near each topic
        CommonUtilities._Log(CommonUtilities.logs.e,"SubCoursesAdapter","Name="+data.get(position).getTopic_name()+" V="+data.get(position).getVideo_count()+" N="+data.get(position).getNote_count()+" T="+data.get(position).getTest_count());

        // Checking the count of Videos of the Topics
        if (data.get(position).getVideo_count().equalsIgnoreCase("0")) {
            holder.videos.setVisibility(View.GONE);
            // blankView1 is made visible when any one of the three counts is zero.
            holder.blankView1.setVisibility(View.VISIBLE);
        } else {
            holder.videos.setVisibility(View.VISIBLE);
            holder.videos.setText(" Videos (" + data.get(position).getVideo_count() + ")");
            // The lambda reads the topic at tap time, using the position captured when the row was
            // bound.
            holder.videos.setOnClickListener(view->{
                topicName = data.get(position).getTopic_name();
                fetchVideos(position);
            });
        }

        // Checking the count of Tests of the Topics
        if (data.get(position).getTest_count().equalsIgnoreCase("0")) {
            holder.tests.setVisibility(View.GONE);
            holder.blankView1.setVisibility(View.VISIBLE);
        } else {
            holder.tests.setVisibility(View.VISIBLE);
            holder.tests.setText(" Tests (" + data.get(position).getTest_count() + ")");
            holder.tests.setOnClickListener(view->{
                topicName = data.get(position).getTopic_name();
                fetchTests(position);
            });
        }

        // Checking the count of Notes of the Topics
        if (data.get(position).getNote_count().equalsIgnoreCase("0")) {
            holder.notes.setVisibility(View.GONE);
            holder.blankView1.setVisibility(View.VISIBLE);
        } else {
            holder.notes.setVisibility(View.VISIBLE);
            holder.notes.setText(" Notes (" + data.get(position).getNote_count() + ")");
            holder.notes.setOnClickListener(view->{
                topicName = data.get(position).getTopic_name();
                fetchNotes(position);
            });
        }

        // blankView2 shows when at least two counts are zero. For example, V=0, T=3, N=0 matches
        // the third clause and shows it, while V=5, T=3, N=0 matches no clause and hides it.
        if((data.get(position).getVideo_count().equalsIgnoreCase("0") && data.get(position).getTest_count().equalsIgnoreCase("0")) || (data.get(position).getTest_count().equalsIgnoreCase("0") && data.get(position).getNote_count().equalsIgnoreCase("0"))
            || (data.get(position).getNote_count().equalsIgnoreCase("0") && data.get(position).getVideo_count().equalsIgnoreCase("0"))){
            holder.blankView2.setVisibility(View.VISIBLE);
        }else {
            holder.blankView2.setVisibility(View.GONE);
        }
        // Logs the resulting visibility codes (0 visible, 8 gone) for each label and spacer.
        CommonUtilities._Log(CommonUtilities.logs.e,"SubCoursesAdapter","Visibility Name="+data.get(position).getTopic_name()+" V="+holder.videos.getVisibility()+" N="+holder.notes.getVisibility()+" T="+holder.tests.getVisibility()+" b1="+holder.blankView1.getVisibility()+" b2="+holder.blankView2.getVisibility());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // Method to show the Dialog  displaying the list of tests for Topic
    private void testsDialog (){
        // Builds and shows a new dialog over modelsTests each time a tests response succeeds, and
        // stores it in the static testDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.test_list_dialog, null);

        TextView topic = view.findViewById(R.id.test_dialog_title);
        topic.setText(topicName);

        ListView list = view.findViewById(R.id.test_list);
        ImageView cancel = view.findViewById(R.id.tests_dialog_cancel);
        // Dismisses the dialog stored in testDialog when the icon is tapped, which is the one
        // assigned below unless another has replaced it since.
        cancel.setOnClickListener(view12->{
            testDialog.dismiss();
        });

        TestListAdapter adapter = new TestListAdapter(context,modelsTests);
        // Passes this adapter as the Communication callback, which lets the list call closeDialog.
        adapter.setCommunication(this);
        list.setAdapter(adapter);

        builder.setView(view);
        // Unlike the video and notes dialogs, this one may also be closed with the back button.
        builder.setCancelable(true);
        testDialog = builder.create();

        testDialog.show();
    }

    // Method to show the Dialog  displaying the list of videos for Topic
    private void videoDialog(){
        // Lists the parsed videos from models, titled with the topic name captured at tap time.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.video_dialog, null);
        TextView topic = view.findViewById(R.id.video_dialog_title);
        topic.setText(topicName);
        ListView list = view.findViewById(R.id.video_list);
        ImageView cancel = view.findViewById(R.id.videos_dialog_cancel);
        cancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });

        list.setAdapter(new VideoListAdapter(context,models));

        builder.setView(view);
        // Back press and outside touch are both disabled, so only the cancel icon closes this
        // dialog.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // Method to show the Dialog  displaying the list of notes for Topic
    private void notesDialog(){
        // Same construction as videoDialog, but over modelsNotes and stored in notesDialogAlert.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.notes_list_dialog, null);
        TextView topic = view.findViewById(R.id.notes_dialog_title);
        topic.setText(topicName);
        ListView list = view.findViewById(R.id.notes_list);
        ImageView cancel = view.findViewById(R.id.notes_dialog_cancel);
        cancel.setOnClickListener(view1->{
            notesDialogAlert.dismiss();
        });
        list.setAdapter(new NotesListAdapter(context,modelsNotes));
        builder.setView(view);
        builder.setCancelable(false);
        notesDialogAlert = builder.create();
        notesDialogAlert.setCanceledOnTouchOutside(false);
        notesDialogAlert.show();
    }

    /**
     * Empty body; the rows use per-label lambdas instead of this listener.
     */
    @Override
    public void onClick(View view) {

    }
    // method to fetch Videos for the selected Topic from the WebService
    private void fetchVideos(int position){
        // Without a connection this only shows a toast, so no request is sent and no loading
        // dialog appears. With one, it posts action, topic id, stored user id and type "2", which
        // this code pairs with GET_VIDEOS.
        if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_topics_data");
            builder.add("topicid", data.get(position).getTopic_id());
            builder.add("user_id", SharedPrefManager.getPrefVal(context,"user_id"));
            builder.add("type", "2");
            // The SERVICE_TYPE tag is echoed back to getWebResponse and selects the branch that
            // parses the reply.
            videoService = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/classroom_b2b_services/mob_services_11.php", builder,
                    CommonUtilities.SERVICE_TYPE.GET_VIDEOS, this);
            // The loading dialog is shown before execute so it is already up when a response
            // arrives, and getWebResponse hides it.
            CommonUtilities.showLoading(customProcessing, context, "Loading Videos...", false);
            videoService.execute();
        }
        else{
            CommonUtilities.showToast(context,context.getString(R.string.error_connectivity_details));
        }
    }

    // method to fetch Tests for the selected Topic from the WebService
    private void fetchTests(int position){
        // Same request as fetchVideos, but with type "1" and tagged GET_TESTS.
        if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_topics_data");
            builder.add("topicid",data.get(position).getTopic_id());
            builder.add("type", "1");
            builder.add("user_id", SharedPrefManager.getPrefVal(context,"user_id"));
            testService = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/classroom_b2b_services/mob_services_11.php", builder,
                    CommonUtilities.SERVICE_TYPE.GET_TESTS, this);
            CommonUtilities.showLoading(customProcessing, context, "Loading Tests...", false);
            testService.execute();
        }
        else{
            CommonUtilities.showToast(context,context.getString(R.string.error_connectivity_details));
        }
    }

    // method to fetch Notes for the selected Topic from the WebService
    private void fetchNotes(int position){
        // Same request again, with type "3" and tagged GET_NOTES.
        if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_topics_data");
            builder.add("topicid", data.get(position).getTopic_id());
            builder.add("user_id", SharedPrefManager.getPrefVal(context,"user_id"));
            builder.add("type", "3");
            notesService = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/classroom_b2b_services/mob_services_11.php", builder,
                    CommonUtilities.SERVICE_TYPE.GET_NOTES, this);
            CommonUtilities.showLoading(customProcessing, context, "Loading Notes...", false);
            notesService.execute();
        }
        else{
            CommonUtilities.showToast(context,context.getString(R.string.error_connectivity_details));
        }
    }

    // Function to iterate through the response from servers on fetching the Videos, Tests and Notes according to the selected Topic
    @Override
    public void getWebResponse(String JSON, CommonUtilities.SERVICE_TYPE service_type, boolean isSuccess) {
        // isSuccess is not read, so the body alone decides the outcome. Each case hides the
        // loading dialog first. An empty body shows an error dialog, and a "success" of 0 shows
        // nothing and leaves the previous list intact. A JSONException, such as a missing
        // "success" or a missing required field, sends an error report and opens no dialog, while
        // other exceptions are only printed.
        switch (service_type) {
            case GET_VIDEOS:
                CommonUtilities.hideLoading(customProcessing);
                if (JSON.isEmpty()) {
                    CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", view -> CommonUtilities.dialog.dismiss(), 1);
                } else {
                    try {
                        JSONObject mJsonObj = new JSONObject(JSON);

                        if(mJsonObj.getInt("success")!=0){
                            // Cleared only after a nonzero "success", so a failed reply keeps the
                            // previous items.
                            models.clear();
                            JSONArray array = mJsonObj.getJSONArray("data");

                            // A JSONException partway through leaves models holding only the items
                            // before it, and the dialog is skipped.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject videoObject = array.getJSONObject(i);
                                handler = new VideosHandler();
                                handler.setVideo_link(videoObject.getString("video_link"));
                                handler.setVideo_name(videoObject.getString("video_name"));
                                models.add(handler);
                            }
                            videoDialog(); // calling method to show the dialog to list Videos
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, service_type, JSON, e);
                    }
                    catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;

            case GET_TESTS:
                CommonUtilities.hideLoading(customProcessing);
                if (JSON.isEmpty()) {
                    CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", view -> CommonUtilities.dialog.dismiss(), 1);
                } else {
                    // Hides the same loading dialog a second time, after the call at the start of
                    // this case.
                    CommonUtilities.hideLoading(customProcessing);
                    try {
                        JSONObject mJsonObj = new JSONObject(JSON);

                        // Fields read with getString are required, and an absent one throws and
                        // stops the whole list; the fields below guarded by has() are optional and
                        // stay unset when missing.
                        if(mJsonObj.getInt("success")!=0){
                            modelsTests.clear();
                            JSONArray array = mJsonObj.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject testObject = array.getJSONObject(i);
                                handlerTests = new TestsHandler();
                                handlerTests.setTest_id(testObject.getString("test_id"));
                                handlerTests.setTest_name(testObject.getString("test_name"));
                                handlerTests.setTotal_ques(testObject.getString("total_ques"));
                                handlerTests.setTime(testObject.getString("time"));
                                handlerTests.setMarks(testObject.getString("marks"));
                                handlerTests.setTtakenid(testObject.getString("ttakenid"));
                                handlerTests.setCat_id(testObject.getString("cat_id"));

                                // getInt throws if "lang" is present but not numeric, which aborts
                                // the parse like a missing required field.
                                if(testObject.has("lang")) {
                                    handlerTests.setLang(testObject.getInt("lang"));
                                }
                                if(testObject.has("handle")) {
                                    handlerTests.setHandle(testObject.getInt("handle"));
                                }

                                if(testObject.has("analysis_link"))
                                    handlerTests.setUrl(testObject.getString("analysis_link"));

                                if(testObject.has("is_header"))
                                    handlerTests.setIs_header(testObject.getInt("is_header"));

                                if(testObject.has("isMock"))
                                    handlerTests.setIsMock(testObject.getInt("isMock"));

                                if(testObject.has("attempted"))
                                    handlerTests.setAttempted(testObject.getInt("attempted"));

                                if(testObject.has("cat_name"))
                                    handlerTests.setCat_name(testObject.getString("cat_name"));

                                if(testObject.has("section_count"))
                                    handlerTests.setSection_count(testObject.getInt("section_count"));

                                if(testObject.has("start_date"))
                                    handlerTests.setStart_date(testObject.getString("start_date"));

                                modelsTests.add(handlerTests);
                            }
                            // Runs only after every entry has parsed, so a dialog never shows a
                            // partly built list.
                            testsDialog(); // method to list the Tests in the Dialog according to the Topic
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, service_type, JSON, e);
                    }
                    catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                break;

            case GET_NOTES:
                CommonUtilities.hideLoading(customProcessing);
                if (JSON.isEmpty()) {
                    CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", view -> CommonUtilities.dialog.dismiss(), 1);
                } else {
                    try {
                        JSONObject mJsonObj = new JSONObject(JSON);

                        if(mJsonObj.getInt("success")!=0){
                            // The notes list is replaced as a whole, and each entry needs
                            // file_link, file_name and id.
                            modelsNotes.clear();
                            JSONArray array = mJsonObj.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject notesObj = array.getJSONObject(i);
                                handlerNotes = new NotesHandler();
                                handlerNotes.setFile_link(notesObj.getString("file_link"));
                                handlerNotes.setFile_name(notesObj.getString("file_name"));
                                handlerNotes.setId(notesObj.getString("id"));
                                modelsNotes.add(handlerNotes);
                            }
                            notesDialog(); // method to list the Notes in the Dialog according to the Topic
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, service_type, JSON, e);
                    }
                    catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;
        }
    }

    /**
     * Looks up each view once per holder so onBindViewHolder can reuse the references.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView topicName;
        TextView videos;
        TextView notes;
        TextView tests;
        View blankView1, blankView2, sideView;

        public CustomViewHolder(View itemView){
            super(itemView);
            topicName = itemView.findViewById(R.id.topic_name);
            videos = itemView.findViewById(R.id.videos_count);
            notes = itemView.findViewById(R.id.notes_count);
            tests = itemView.findViewById(R.id.tests_count);
            blankView1 = itemView.findViewById(R.id.blank_view1);
            blankView2 = itemView.findViewById(R.id.blank_view2);
            sideView = itemView.findViewById(R.id.side_view);
        }
    }

    /**
     * Called through TestListAdapter.Communication; the null and showing checks make it a no-op
     * when no test dialog has been created yet or it is already closed.
     */
    @Override
    public void closeDialog() {
        if(testDialog!=null && testDialog.isShowing()){
            testDialog.dismiss();
        }
    }
}
