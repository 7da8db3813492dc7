/*
 * Shows each assigned test as a row, and each row's action label depends on the record's status,
 * its taken id and whether a resume_test row exists for this test and user. Tapping the label
 * opens the analysis link in a web view when isHandle is 0. Otherwise rows in the local database
 * decide whether the analysis screen or the test-info screen opens, the second to start or to
 * resume. The download button opens a cached report PDF, or asks to confirm and posts a report
 * request whose reply reaches getWebResponse, which starts the file download. The shared
 * test_taken field carries the taken id from the tap to that reply.
 */
package com.telranix.android.sealink.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.MyAssignedTests;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.MyAssignedTestsHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.DownloadFileService;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/*this is my assigned test page adapter*/
public class MyAssignedTestsAdapter extends RecyclerView.Adapter<MyAssignedTestsAdapter.ViewHolder> implements OnWebServiceResult {

    /**
     * Row records in display order; addItem and clear change this list and then redraw the whole
     * list.
     */
    List<MyAssignedTestsHandler> data = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    String msg;
    CallAddr service;
    File file;
    /**
     * Taken id of the latest download tap; getWebResponse reads it to name the file, so it always
     * reflects whichever tap came last.
     */
    String test_taken;
    /**
     * Folder for the stored user_id where report PDFs are looked for and named; resolved once per
     * adapter.
     */
    String path;
    DBHelper dbHelper;
    AlertDialog alertDialog;
    /**
     * Loading dialog shown while the report request runs and hidden at the start of
     * getWebResponse; it is created by the one-argument constructor.
     */
    private Dialog customProcessing;
    Intent intenttestinfo;

    /**
     * Starts with an empty list that addItem fills, and resolves the user's folder and the
     * database helper once, so binds reuse them.
     */
    public MyAssignedTestsAdapter(Context context) {
        this.context = context;
        customProcessing = new Dialog(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
        dbHelper = CommonUtilities.getDBObject(context);

    }

    /**
     * Keeps the given list object itself as the backing data, so changes made to it elsewhere
     * appear after a notify call.
     */
    public MyAssignedTestsAdapter(Context context, List<MyAssignedTestsHandler> data) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
        dbHelper = CommonUtilities.getDBObject(context);
    }

    //add data items here
    public void addItem(MyAssignedTestsHandler testList) {
        // notifyDataSetChanged rebinds every visible row, not just the added one.
        data.add(testList);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    //create view holder
    @Override
    public MyAssignedTestsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.my_assigned_tests_row, parent, false);
        return new MyAssignedTestsAdapter.ViewHolder(view);
    }

    /**
     * Each status branch sets visibility, enabling, text and colours again because a recycled
     * holder still carries the previous row's state. Expired and Upcoming give a disabled grey
     * label. A taken id of "0" gives Resume or Take Test. Any other taken id gives Analysis plus
     * the download button.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.test_name.setText(data.get(position).getTestName());
        holder.due_date.setText(data.get(position).getAssignedDate());
        // An empty time string skips convertTime, so the label reads "Time:  | Ques: 20" for a
        // test with 20 questions.
        String time = "";
        if (!data.get(position).getTime().isEmpty())
            time = CommonUtilities.convertTime(data.get(position).getTime());
        holder.tinfo.setText("Time: " + time + " | Ques: " + data.get(position).getNumQues());
        if (data.get(position).getStatus().equalsIgnoreCase("Expired")) {
            holder.download_btn.setVisibility(View.GONE);
            holder.not_avail.setVisibility(View.VISIBLE);
            holder.not_avail.setText("Expired");
            holder.not_avail.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.not_avail.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.not_avail.setClickable(false);
            holder.not_avail.setEnabled(false);
        } else if (data.get(position).getStatus().equalsIgnoreCase("Upcoming")) {

            holder.download_btn.setVisibility(View.GONE);
            holder.not_avail.setVisibility(View.VISIBLE);
            holder.not_avail.setText("Upcoming");
            holder.not_avail.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.not_avail.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.not_avail.setClickable(false);
            holder.not_avail.setEnabled(false);

        } else {
            // Taken id is compared as text; "0" means no attempt is recorded for this record.
            if (data.get(position).gettTakenId().equalsIgnoreCase("0")) {
                // Any saved in-progress row for this test and user turns the label into Resume
                // instead of Take Test.
                if(dbHelper.getFullCount("resume_test", "test_id = '"
                        + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0){
                    holder.not_avail.setText("Resume");
                }else{
                    holder.not_avail.setText("Take Test");
                }
                holder.download_btn.setVisibility(View.GONE);
                holder.not_avail.setVisibility(View.VISIBLE);
                holder.not_avail.setClickable(true);
                holder.not_avail.setEnabled(true);
                holder.not_avail.setBackgroundResource(R.drawable.new_gray_btn_states);
                holder.not_avail.setTextColor(ContextCompat.getColor(context, R.color.black));

            } else {
                holder.not_avail.setText("Analysis");
                holder.download_btn.setVisibility(View.VISIBLE);
                holder.not_avail.setVisibility(View.VISIBLE);
                holder.not_avail.setClickable(true);
                holder.not_avail.setEnabled(true);
                holder.not_avail.setBackgroundResource(R.drawable.new_gray_btn_states);
                holder.not_avail.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }

        holder.download_btn.setOnClickListener(button -> {

            // Without a connection only a snackbar is shown; nothing is stored and no dialog
            // opens.
            if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                CommonUtilities.showSnack(MyAssignedTests.parent, context.getString(R.string.error_connectivity_details));
            } else {
                test_taken = data.get(position).gettTakenId();
                // Stores the taken id and the expected file path in preferences before the
                // existence check; for example, taken id 57 gives path + "/Test-Report_57.pdf".
                SharedPrefManager.setPrefVal(context, "download_test_taken", test_taken);
                file = new File(path + "/Test-Report_" + test_taken + ".pdf");
                SharedPrefManager.setPrefVal(context, "filename", path + "/Test-Report_" + test_taken + ".pdf");
                if (file.exists()) {
                    String filepath = path + "/Test-Report_" + test_taken + ".pdf";
                    CommonUtilities.openPdfIntent(context, filepath);
                } else {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    LayoutInflater inflaterr = LayoutInflater.from(context);
                    View v = inflaterr.inflate(R.layout.alert_dialog, null);

                    TextView cross = (TextView) v.findViewById(R.id.cross);
                    TextView title = (TextView) v.findViewById(R.id.title);
                    TextView tv = (TextView) v.findViewById(R.id.text);
                    TextView positive = (TextView) v.findViewById(R.id.positive);
                    TextView negative = (TextView) v.findViewById(R.id.negative);
                    title.setText("Download");

                    tv.setText("Do you want to download this report?");


                    CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

                    dialog.setView(v);

                    // With touch-outside cancelling off, only the positive, negative and cross
                    // views close the dialog.
                    alertDialog = dialog.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alertDialog.cancel();
                            // Marks the record as downloaded and restyles the button as a white
                            // "View" right away, before the request has answered.
                            data.get(position).setDwnload_tests(1);
                            holder.download_btn.setText("View");
                            holder.download_btn.setTextColor(Color.WHITE);
                            holder.download_btn.setBackgroundResource(R.drawable.simple_blue_btn_states);

                            try {
                                FormBody.Builder params = new FormBody.Builder();
                                params.add("action", "report");
                                params.add("testId", data.get(position).getTestId());
                                params.add("tTakenId", test_taken);
                                params.add("user_type", SharedPrefManager.getIntPrefVal(context, "user_type") + "");
                                params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));

                                // Replies come back to this adapter's getWebResponse tagged
                                // GET_PDF_LINK, the only type that method handles.
                                service = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/classroom_b2b_services/mob_services_11.php",
                                        params, CommonUtilities.SERVICE_TYPE.GET_PDF_LINK, MyAssignedTestsAdapter.this);

                                // Loading is shown before execute so it covers the whole request;
                                // getWebResponse hides it.
                                CommonUtilities.showLoading(customProcessing, context, service, "Please Wait...", false, false);

                                service.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtilities.hideLoading(customProcessing);
                            }
                        }
                    });
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Declining resets the record's download flag to 0.
                            data.get(position).setDwnload_tests(0);
                            alertDialog.dismiss();
                        }
                    });

                    cross.setOnClickListener(v1 -> alertDialog.dismiss());

                    alertDialog.show();
                }
            }
        });


        // With isHandle 0 the analysis link opens in a web view. Otherwise, when there is no
        // resume_test row, an attempted flag of "Y" or a label reading Analysis opens the analysis
        // screen, and a flag of "N" opens test info with Start. When a resume_test row exists,
        // test info opens with Resume.
        holder.not_avail.setOnClickListener(v -> {
            if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                CommonUtilities.showSnack(MyAssignedTests.parent, context.getString(R.string.error_connectivity_details));
            } else {
                if (data.get(position).isHandle() == 0) {
                    if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        CommonUtilities.showSnack(MyAssignedTests.parent, context.getString(R.string.error_connectivity_details));
                    } else {
                        Intent intent = new Intent(context, TestPlatformWebView.class);
                        intent.putExtra("link", data.get(position).getAnalysis_link());
                        intent.putExtra("header_text", data.get(position).getTestName());
                        intent.putExtra("is_header", data.get(position).getIs_header());
                        context.startActivity(intent);
                    }

                } else {
                    if(dbHelper.getFullCount("resume_test", "test_id like '"+ data.get(position).getTestId()
                            + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") <= 0){
                        // Attempted flag for this test and user is read from the local database;
                        // the first branch checks it for null before comparing.
                        String flag = dbHelper.getTestAttemptedVal(data.get(position).getTestId() +"", SharedPrefManager.getPrefVal(context,"user_id"));
                        if((flag != null && flag.equalsIgnoreCase("Y")) || holder.not_avail.getText().toString().equalsIgnoreCase("Analysis")){
                            SharedPrefManager.setPrefVal(context,"main_cat_id",data.get(position).getCat_id());
                            intenttestinfo = new Intent(context, GeneralAnalysis.class);
                            // Sectional analysis is asked for only with more than one section: 3
                            // sections give true, 1 gives false.
                            intenttestinfo.putExtra("show_sectional_analysis", data.get(position).getSectionCount()>1);
                            intenttestinfo.putExtra("main_cat_name",data.get(position).getCategoryName());
                            intenttestinfo.putExtra("main_cat_id",data.get(position).getCat_id());
                            intenttestinfo.putExtra("boolFlag",false);
                            intenttestinfo.putExtra("testattempted","");
                            // Zero saved test_json rows for this test and user sets
                            // no_entry_in_database to true; one or more sets it to false.
                            int count = dbHelper.getFullCount("test_json", "test_id = '"
                                    + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                            if (count > 0) {
                                intenttestinfo.putExtra("no_entry_in_database", false);
                            } else {
                                intenttestinfo.putExtra("no_entry_in_database", true);
                            }
                            intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                            intenttestinfo.putExtra("date", data.get(position).getTestDate());
                            intenttestinfo.putExtra("ttakenId", data.get(position).gettTakenId());
                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                            intenttestinfo.putExtra("lang", data.get(position).getLang());
                            intenttestinfo.putExtra("test_id", data.get(position).getTestId()+"");
                            context.startActivity(intenttestinfo);
                        } else if (Objects.requireNonNull(flag).equalsIgnoreCase("N")) {
                            SharedPrefManager.setPrefVal(context,"main_cat_id",data.get(position).getCat_id());
                            intenttestinfo = new Intent(context, TestInfo.class);
                            intenttestinfo.putExtra("btn", "Start");
                            intenttestinfo.putExtra("test_id", data.get(position).getTestId()+"");
                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                            intenttestinfo.putExtra("lang", data.get(position).getLang());
                            intenttestinfo.putExtra("ttakenId", data.get(position).gettTakenId());
                            intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                            intenttestinfo.putExtra("main_cat_id",data.get(position).getCat_id());
                            context.startActivity(intenttestinfo);
                        }

                    } else {
                        // Resume takes its language and taken id from local tables rather than
                        // from the record, so test info continues the saved attempt.
                        String lang = dbHelper.getValue("resume_test", "language", "test_id like '"
                                + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                        String ttakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = '" + data.get(position).getTestId()+ "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                        SharedPrefManager.setPrefVal(context,"main_cat_id",data.get(position).getCat_id());
                        // languageFlag is true only when the saved language equals "english",
                        // ignoring case.
                        boolean languageFlag = lang.equalsIgnoreCase("english");
                        intenttestinfo = new Intent(context, TestInfo.class);
                        intenttestinfo.putExtra("main_cat_id",data.get(position).getCat_id());
                        intenttestinfo.putExtra("main_cat_name",data.get(position).getCategoryName());
                        intenttestinfo.putExtra("ttakenId", ttakenId);
                        intenttestinfo.putExtra("btn", "Resume");
                        intenttestinfo.putExtra("testattempted","");
                        intenttestinfo.putExtra("languageFlag", languageFlag);
                        intenttestinfo.putExtra("test_id", data.get(position).getTestId()+"");
                        intenttestinfo.putExtra("boolFlag", true);
                        intenttestinfo.putExtra("no_entry_in_database", false);
                        intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                        intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                        intenttestinfo.putExtra("lang", data.get(position).getLang());
                        // Today's date is passed, formatted as abbreviated month, day and
                        // four-digit year in the default locale.
                        String date = new SimpleDateFormat("MMM-dd,yyyy").format(new Date());
                        intenttestinfo.putExtra("date", date);

                        context.startActivity(intenttestinfo);

                    }
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Hides the loading dialog first so every outcome closes it. An empty reply shows a generic
     * error, and success 0 shows the server's message. Any other success value stores the returned
     * link and, if still online, downloads it as Test-Report_<test_taken>.pdf.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceTypeSwitch, boolean serviceCalledFlag) {

        CommonUtilities.hideLoading(customProcessing);

        switch (serviceTypeSwitch) {
            case GET_PDF_LINK: {
                if (response.isEmpty()) {
                    CommonUtilities.showDialog(context, "", "Something went wrong. Please try later");
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getInt("success") == 0) {
                            msg = obj.getString("message");
                            CommonUtilities.showDialog(context, "Error!!", msg);
                        } else {
                            String filename = obj.getString("link");
                            SharedPrefManager.setPrefVal(context, "link", filename);
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                new DownloadFileService(context).execute(filename, "Test-Report_" + test_taken + ".pdf");
                            } else {
                                CommonUtilities.showSnack(MyAssignedTests.test_list, context.getString(R.string.error_connectivity_details));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures are reported together with the raw response text.
                        CommonUtilities.sendErrorReport(context, serviceTypeSwitch, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets their contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView test_name;
        TextView tinfo;
        TextView due_date;
        Button download_btn;
        TextView not_avail;

        public ViewHolder(View itemView) {
            super(itemView);

            test_name = (TextView) itemView.findViewById(R.id.test_name);
            tinfo = (TextView) itemView.findViewById(R.id.t_info);
            due_date = (TextView) itemView.findViewById(R.id.due_date);
            download_btn = (Button) itemView.findViewById(R.id.download_btn);
            not_avail = (TextView) itemView.findViewById(R.id.not_avail);

        }
    }
}
