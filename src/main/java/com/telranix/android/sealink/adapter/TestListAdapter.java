/*
 * Fills a ListView of tests shown in a dialog and routes each button tap to the start, resume or
 * analysis screen. getView reuses rows through a ViewHolder kept as the view tag, then picks the
 * button label from the attempt id and a resume_test lookup in the local database. The click
 * handler branches first on the handle and then on the label getView just set, so label texts and
 * branch checks must stay in step. Before a screen starts, the shared SubCoursesAdapter testDialog
 * is dismissed if showing, and the start and analysis paths also ask the optional Communication
 * listener to close its dialog.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.models.TestsHandler;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestListAdapter extends BaseAdapter {
    Context context;
    List<TestsHandler> data;
    LayoutInflater inflater;
    DBHelper dbHelper;
    /**
     * Optional listener set through setCommunication; while it is null no closeDialog call is
     * made.
     */
    Communication communication;

    /**
     * Keeps the caller's list as given, so getView reads whatever that list holds at draw time.
     */
    public TestListAdapter(Context context, List<TestsHandler> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(this.context);
        dbHelper = CommonUtilities.getDBObject(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when no view can be reused; the ViewHolder stored as the tag saves
        // the findViewById lookups on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.test_dialog_row, null);
            holder = new ViewHolder();
            holder.testsTitle = convertView.findViewById(R.id.test_title);
            holder.testsInfo = convertView.findViewById(R.id.test_info);
            holder.testButton = convertView.findViewById(R.id.test_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An attempt id of 0 means not yet attempted: the button reads "Resume" if a resume_test
        // row exists for this test and user, otherwise "Take Test". Any other id gives "Analysis"
        // on a gray background. parseInt throws on a non-numeric id.
        if(Integer.parseInt(data.get(pos).getTtakenid()) == 0){
            if(dbHelper.getFullCount("resume_test","test_id = "+sqlLiteral(data.get(pos).getTest_id())+" AND user_id = "+sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")))>0){
                holder.testButton.setText("Resume");
            }else {
                holder.testButton.setText("Take Test"); }
        }else{
            holder.testButton.setText("Analysis"); holder.testButton.setBackgroundResource(R.drawable.new_gray_btn_states);
        }
        // Integer division drops the remainder, so 150 gives 2 min(s) and anything below 60 gives
        // 0.
        int minutes = Integer.parseInt(data.get(pos).getTime())/60;
        holder.testsInfo.setText("Ques: "+data.get(pos).getTotal_ques() +" | Time: "+minutes+" min(s)");
        holder.testsTitle.setText(data.get(pos).getTest_name());

        // The row position is captured at bind time; the network check runs first so no branch
        // starts while offline.
        holder.testButton.setOnClickListener(view -> {
            if(!CommonUtilities._isNetworkAvailable(context)){
                CommonUtilities.showToast(context, "No internet connection!");
                return;
            }

            // Handle 0 opens the test's URL in the web view whatever the button label.
            if(data.get(pos).getHandle() ==0) {
                Intent i = new Intent(context, TestPlatformWebView.class);
                i.putExtra("link", data.get(pos).getUrl());
                i.putExtra("header_text", data.get(pos).getTest_name());
                i.putExtra("is_header", data.get(pos).getIs_header());
                if(SubCoursesAdapter.testDialog!=null && SubCoursesAdapter.testDialog.isShowing()){
                    SubCoursesAdapter.testDialog.dismiss();
                }
                context.startActivity(i);
            }else{
                // The branch is chosen from the label set in getView, compared ignoring case, so
                // "Take Test" and "Resume" must match the texts assigned above; any other label
                // falls through to the analysis branch.
                String btnText = ((Button) view).getText().toString();
                if(btnText.equalsIgnoreCase("take test")){
                    Intent i = new Intent(context, TestInfo.class);
                    // Each native branch saves the category id in preferences as well as passing
                    // it in the intent.
                    SharedPrefManager.setPrefVal(context, "main_cat_id", data.get(pos).getCat_id());
                    i.putExtra("btn","Start");
                    i.putExtra("test_id",""+data.get(pos).getTest_id());
                    i.putExtra("isMock",data.get(pos).getIsMock());
                    i.putExtra("lang",data.get(pos).getLang());
                    i.putExtra("ttakenId",""+data.get(pos).getTtakenid());
                    i.putExtra("test_name",data.get(pos).getTest_name());
                    i.putExtra("main_cat_id",""+data.get(pos).getCat_id());
                    CommonUtilities._Log(CommonUtilities.logs.e,"TestListAdapter ","prefid"+data.get(pos).getCat_id());
                    if(communication!=null)
                        communication.closeDialog();
                    if(SubCoursesAdapter.testDialog!=null && SubCoursesAdapter.testDialog.isShowing()){
                        SubCoursesAdapter.testDialog.dismiss();
                    }
                    context.startActivity(i);
                }else if (btnText.equalsIgnoreCase("Resume")){
                    // The saved language and the stored attempt id are read back from the local
                    // resume_test and ttaken_table rows for this test and user, with both values
                    // quoted by sqlLiteral.
                    String resume_condition = ("test_id like "+sqlLiteral(data.get(pos).getTest_id())+" AND user_id = "+sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                    String lang = dbHelper.getValue("resume_test","language",resume_condition);
                    String ttakenId = dbHelper.getValue("ttaken_table","ttakenId","test_id = "+sqlLiteral(data.get(pos).getTest_id())+" AND user_id = "+sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                    // languageFlag is true only when the saved language is "english" in any letter
                    // case.
                    boolean boo= lang.equalsIgnoreCase("english") ? true: false;
                    SharedPrefManager.setPrefVal(context, "main_cat_id", data.get(pos).getCat_id());
                    Intent i= new Intent(context, TestInfo.class);
                    i.putExtra("main_cat_id",data.get(pos).getCat_id());
                    CommonUtilities._Log(CommonUtilities.logs.e,"TestListAdapter ","prefid 2"+data.get(pos).getCat_id());
                    i.putExtra("main_cat_name",data.get(pos).getTest_name());
                    i.putExtra("ttakenId",ttakenId);
                    i.putExtra("btn","Resume");
                    i.putExtra("testattempted","");
                    i.putExtra("languageFlag",boo);
                    i.putExtra("test_id",""+data.get(pos).getTest_id());
                    i.putExtra("boolFlag",true);
                    i.putExtra("no_entry_in_database",false);
                    i.putExtra("test_name",data.get(pos).getTest_name());
                    i.putExtra("isMock",data.get(pos).getIsMock());
                    i.putExtra("lang",data.get(pos).getLang());
                    // The resume intent carries the current date as a month abbreviation, day and
                    // year in the MMM-dd,yyyy pattern.
                    SimpleDateFormat f = new SimpleDateFormat("MMM-dd,yyyy");
                    String date = f.format(new Date());
                    i.putExtra("date",date);
                    if(SubCoursesAdapter.testDialog!=null && SubCoursesAdapter.testDialog.isShowing()){
                        SubCoursesAdapter.testDialog.dismiss();
                    }
                    context.startActivity(i);
                }else{
                    SharedPrefManager.setPrefVal(context, "main_cat_id", data.get(pos).getCat_id());
                        Intent i = new Intent(context, GeneralAnalysis.class);
                        i.putExtra("test_id",data.get(pos).getTest_id());
                        i.putExtra("ttakenId", String.valueOf(data.get(pos).getTtakenid()));
                        i.putExtra("show_sectional_analysis", data.get(pos).getSection_count() > 1);
                        i.putExtra("main_cat_name",data.get(pos).getCat_name());
                        i.putExtra("main_cat_id",data.get(pos).getCat_id());
                        i.putExtra("boolFlag",false);
                        i.putExtra("testattempted","");
                        if(dbHelper.getFullCount("test_json","test_id = "+sqlLiteral(data.get(pos).getTest_id())+" AND user_id = "+sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id"))) <=0){
                            i.putExtra("no_entry_in_database",true);
                        }else{
                            i.putExtra("no_entry_in_database",true);
                        }
                        i.putExtra("test_name",data.get(pos).getTest_name());
                        i.putExtra("date",data.get(pos).getStart_date());
                        // This later put replaces the earlier ttakenId extra with the raw value,
                        // and the final test_id put leaves a String under that key.
                        i.putExtra("ttakenId",data.get(pos).getTtakenid());
                        i.putExtra("isMock",data.get(pos).getIsMock());
                        i.putExtra("lang",data.get(pos).getLang());
                        i.putExtra("test_id",""+data.get(pos).getTest_id());
                    if(communication!=null)
                        communication.closeDialog();
                    if(SubCoursesAdapter.testDialog!=null && SubCoursesAdapter.testDialog.isShowing()){
                        SubCoursesAdapter.testDialog.dismiss();
                    }
                        context.startActivity(i);

                }
            }
        });

        return convertView;
    }



    /**
     * Turns any value into a quoted SQL string literal through String.valueOf and sqlEscapeString,
     * doubling embedded quotes, so O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    static class ViewHolder {
        TextView testsTitle, testsInfo;
        Button testButton;
    }

    /**
     * Registers the listener whose closeDialog runs before the start or analysis screen opens.
     */
    public void setCommunication(Communication communication) {
        this.communication = communication;
    }

    /**
     * Callback for a host that shows this list inside its own dialog and must close it when a test
     * or analysis screen opens.
     */
    public interface Communication{
        void closeDialog();
    }
}
