/*
 * Lists a user's past test attempts in a RecyclerView and sends each row's button tap to the
 * matching screen. onBindViewHolder fills a row from a TestHistoryHandler and picks the button
 * label and color from the subjective flag, the phase text and the test type. Its click listener
 * then opens a web view, the subjective phase tabs or the general analysis screen. The adapter is
 * also a web-service and download callback: getWebResponse takes a PDF link response and starts a
 * DownloadFileService, and that service calls changeIcon when the download ends. Binding, clicks
 * and callbacks all share the list, the context and the DB helper.
 */
package com.telranix.android.sealink.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.TestPhasesTabs;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.TestHistoryHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.DownloadFileService;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.ViewHolder> implements OnWebServiceResult,DownloadFileService.DownloadComplete {
    /**
     * Starts as an empty list so the Context-only constructor can be filled through addItem; the
     * other constructor replaces it with the caller's list reference.
     */
    List<TestHistoryHandler> data = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    /**
     * test_taken names the downloaded PDF file, msg holds the server error text shown in a dialog,
     * and path is the per-user storage path built in both constructors.
     */
    String test_taken, msg,path;
    /**
     * The row button and list index that changeIcon updates once a download finishes.
     */
    View downloadView;
    int position;
    /**
     * Loading dialog hidden at the start of getWebResponse; only the Context-only constructor
     * creates it.
     */
    private Dialog customProcessing;
    AlertDialog alertDialog;
    CallAddr service;
    DBHelper dbHelper;

    /**
     * Builds the adapter over an existing list and sets up the inflater, per-user path and DB
     * helper that binding and clicks rely on.
     */
    public TestHistoryAdapter(Context context, List<TestHistoryHandler> data) {
        this.context = context;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
        dbHelper = CommonUtilities.getDBObject(context);
    }



    /**
     * Builds an adapter that starts empty and also creates the loading dialog used by the
     * web-service callback.
     */
    public TestHistoryAdapter(Context context) {
        this.context = context;
        customProcessing = new Dialog(context);
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
        dbHelper = CommonUtilities.getDBObject(context);
    }



    /**
     * Appends one row and redraws the whole list, so every visible row is rebound on each call.
     */
    public void addItem(TestHistoryHandler item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void clearItem() {
        data.clear();
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.test_history_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        // The subjective flag arrives as a string; parseInt throws NumberFormatException if it is
        // not a whole number, and only the value 1 takes the subjective branch.
        if(Integer.parseInt(data.get(pos).getIsSubjectiveTest())== 1){
            holder.test_name.setText(data.get(pos).getTestName() + " (Subjective)");
            holder.download_btn.setText(data.get(pos).getPhase_text());
            // Only a phase of exactly "Result Awaited" gets the orange button; every other
            // subjective phase is green. Each branch sets text color and background because a
            // recycled row may still carry another row's style.
            if (data.get(pos).getPhase_text().equals("Result Awaited")) {
                holder.download_btn.setTextColor(Color.WHITE);
                holder.download_btn.setBackgroundResource(R.drawable.oringe_btn_states);
            } else {
                holder.download_btn.setTextColor(Color.WHITE);
                holder.download_btn.setBackgroundResource(R.drawable.green_btn_states);
            }

        }
        else{
            holder.test_name.setText(data.get(pos).getTestName());
            holder.download_btn.setTextColor(Color.WHITE);
            holder.download_btn.setBackgroundResource(R.drawable.green_btn_states);
            // Objective tests label the button "Scorecard" for the Challenge type, in any letter
            // case, and "Analysis" otherwise.
            holder.download_btn.setText(data.get(pos).getTest_type().equalsIgnoreCase("Challenge") ? "Scorecard" : "Analysis");

        }

        holder.attempted_date.setText("Attempted on : " + data.get(pos).getAttempted_date());
        // An empty score hides the score line; the other branch sets VISIBLE again so a recycled
        // row that was hidden shows its score.
        if (data.get(pos).getScore().isEmpty()){
            holder.score_n_time.setVisibility(View.GONE);
        } else {
            holder.score_n_time.setVisibility(View.VISIBLE);
            holder.score_n_time.setText("Score : " + data.get(pos).getScore());
        }

        holder.test_type.setText(data.get(pos).getTest_type());

        // The listener captures pos at bind time and reads the item at that index when tapped.
        holder.download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch needs the network, so when offline the tap only shows a toast.
                if(!CommonUtilities._isNetworkAvailable(context)){
                    CommonUtilities.showToast(context, "No internet connection!");
                    return;
                }

                // Branch order matters: handle 0 opens the web view only for non-subjective tests,
                // subjective tests go to the phase tabs whatever their handle, and all remaining
                // objective tests go to the analysis screen.
                if(data.get(pos).getHandle() ==0 && Integer.parseInt(data.get(pos).getIsSubjectiveTest())!= 1) {
                    Intent i = new Intent(context, TestPlatformWebView.class);
                    i.putExtra("link", data.get(pos).getUrl());
                    i.putExtra("header_text", data.get(pos).getTestName());
                    i.putExtra("is_header", data.get(pos).getIs_header());
                    context.startActivity(i);
                }else if(Integer.parseInt(data.get(pos).getIsSubjectiveTest())== 1){
                    Intent i = new Intent(context, TestPhasesTabs.class);
                    // Test and lot ids are parsed to int for the phase screen; a non-numeric value
                    // throws here before that screen starts.
                    int test_ido = Integer.parseInt(data.get(pos).getTestId());
                    int lot_id = Integer.parseInt(data.get(pos).getLot_id());
                    CommonUtilities._Log(CommonUtilities.logs.e,"TESTID",""+test_ido);

                    i.putExtra("test_id",test_ido);
                    i.putExtra("test_name",data.get(pos).getTestName());
                    i.putExtra("que_count",Integer.parseInt(data.get(pos).getTot_ques()));
                    i.putExtra("lot_id",lot_id);
                    CommonUtilities.getPath(context,SharedPrefManager.getPrefVal(context, "user_id"),  "");
                    // "Result Awaited" is sent as "Solutions Available", so the phase screen sees
                    // the same phase for both; any other phase text is passed through unchanged in
                    // both extras.
                    if (data.get(pos).getPhase_text().equals("Solutions Available") || data.get(pos).getPhase_text().equals("Result Awaited")){
                        i.putExtra("phase1","Solutions Available");
                        CommonUtilities._Log(CommonUtilities.logs.e,"tarandd",test_ido+" Solutions Available "+lot_id+" "+data.get(pos).getTestName()+data.get(pos).getTot_ques());
                        i.putExtra("phase","Solutions Available");
                    }else {
                        CommonUtilities._Log(CommonUtilities.logs.e,"tarandd",test_ido+" "+data.get(pos).getPhase_text()+lot_id+" "+data.get(pos).getTestName()+data.get(pos).getTot_ques());
                        i.putExtra("phase",data.get(pos).getPhase_text());
                        i.putExtra("phase1",data.get(pos).getPhase_text());

                    }

                    // After starting the phase screen the hosting screen is finished, which needs
                    // context to be an Activity or the cast throws ClassCastException.
                    context.startActivity(i);


                    ((Activity) context).finish();
                }else{
                    Intent i= new Intent(context, GeneralAnalysis.class);
                    i.putExtra("test_id",data.get(pos).getTestId());
                    i.putExtra("ttakenId",data.get(pos).getTestTaken());
                    i.putExtra("boolFlag",false);
                    i.putExtra("testattempted","");
                    i.putExtra("main_cat_id",data.get(pos).getCategory_id());
                    i.putExtra("main_cat_name",data.get(pos).getCategoryName());
                    i.putExtra("lang",data.get(pos).getLang());
                    // The extra is true when getFullCount finds no test_json row for this test and
                    // the current user; both values go through sqlLiteral so they are quoted as
                    // SQL text.
                    i.putExtra("no_entry_in_database",dbHelper.getFullCount("test_json","test_id = "+sqlLiteral(data.get(pos).getTestId())+" AND user_id = "+sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id"))) <=0 ? true : false);
                    // Sectional analysis is offered only when the test has at least two sections.
                    i.putExtra("show_sectional_analysis", data.get(pos).getSectionCount() > 1);
                    i.putExtra("test_name",data.get(pos).getTestName());
                    i.putExtra("date",data.get(pos).getAttempted_date());
                    i.putExtra("isMock",data.get(pos).getIsMock());
                    i.putExtra("lang",data.get(pos).getLang());
                    // A later putExtra with the same key replaces the earlier value, so the
                    // analysis screen receives test_id as a String and lang once.
                    i.putExtra("test_id",""+data.get(pos).getTestId());
                    context.startActivity(i);
                }
            }
        });


    }

    /**
     * Turns any value into a quoted SQL string literal through String.valueOf and sqlEscapeString,
     * which doubles embedded quotes: O'Neil becomes 'O''Neil', and a null becomes 'null'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The position serves as the id, so ids shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Download callback: relabels the button as a gray "View" button with black text, marks the
     * item at position as downloaded with status 1 and redraws the list.
     */
    @Override
    public void changeIcon(boolean success) {
        ((Button) downloadView).setText("View");
        ((Button) downloadView).setTextColor(Color.BLACK);
        downloadView.setBackgroundResource(R.drawable.new_gray_btn_states);
        data.get(position).setDwnloadStatus(1);
        notifyDataSetChanged();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        // The loading dialog is hidden first so it closes whatever the outcome.
        CommonUtilities.hideLoading(customProcessing);
        switch (serviceType) {
            case GET_PDF_LINK:
                // An empty response shows a generic error dialog whose button dismisses the shared
                // CommonUtilities dialog.
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // A success value of 0 means the server refused and its message is shown;
                        // any other value is treated as success and must carry a link, otherwise
                        // getString throws JSONException, which is handled below.
                        int t = jsonObj.getInt("success");
                        if (t == 0) {
                            msg = jsonObj.getString("message");
                            CommonUtilities.showDialog(context, "Error!!", msg);
                        } else {
                            String link = jsonObj.getString("link");
                            // The link is saved in preferences before the download; the download
                            // starts only if NetworkStatus reports a connection, and this adapter
                            // is registered so changeIcon runs when it completes.
                            SharedPrefManager.setPrefVal(context, "link", link);
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                DownloadFileService mDownloadFileTask = new DownloadFileService(context);
                                mDownloadFileTask.setDownloadComplete(this);
                                // The saved file name is built from test_taken, so a value of 42
                                // gives Test-Report_42.pdf.
                                mDownloadFileTask.execute(link, "Test-Report_" + test_taken + ".pdf");
                            } else {
                                CommonUtilities.showDialog(context, "Network Error", context.getString(R.string.error_connectivity_details));
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is logged and reported through sendErrorReport with the
                        // raw response; any other exception is only logged.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context,serviceType,result,e);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            // Other service types need no handling in this adapter.
            default:
                break;
        }
    }

    /**
     * Holds the four text views and the action button of one row, looked up once per inflated
     * view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView test_name, score_n_time, test_type , attempted_date;
        Button download_btn;
        public ViewHolder(View itemView) {
            super(itemView);
            test_name = (TextView) itemView.findViewById(R.id.test_name);
            score_n_time = (TextView) itemView.findViewById(R.id.score_card_time);
            attempted_date = (TextView) itemView.findViewById(R.id.date);
            test_type = (TextView) itemView.findViewById(R.id.test_type);
            download_btn = (Button) itemView.findViewById(R.id.download_btn);
        }
    }
}
