/*
 * Two nested RecyclerView adapters build dashboard sections. The outer adapter shows each
 * Rc_Footer_Model section either as a card with an inner test list or as a two-line message card.
 * Inner_Rc binds one row per test, and make_Button picks the action button's label and look from
 * is_live, status, lock, subjective phase, a local question-paper PDF and saved resume rows. On a
 * tap, my_Click reads that label back and, using the same local tables and the stored user_id,
 * opens the matching screen: a lock dialog, phases tabs, a web view, analysis, test info or a
 * resumed test. make_Button must set the label before my_Click runs, because my_Click depends on
 * it.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.classes.TestPhasesTabs;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.Rc_Footer_Model;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Outer adapter that renders one row per section; each row owns its own inner RecyclerView of
 * tests.
 */
public class New_Dashbord_Footer_Rc_Adapter extends RecyclerView.Adapter<New_Dashbord_Footer_Rc_Adapter.View_Holder> {
    /**
     * Sections in display order; getItemCount returns their count.
     */
    List<Rc_Footer_Model> list;
    /**
     * Passed to every inner adapter; when false, test rows show a shimmer placeholder instead of
     * an action button.
     */
    private final boolean is_live;

    public New_Dashbord_Footer_Rc_Adapter(List<Rc_Footer_Model> list, boolean is_live) {
        this.list = list;
        this.is_live = is_live;
    }

    @NonNull
    @Override
    public View_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_dashbord_footer_rc_item, parent, false);
        return new View_Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull View_Holder holder, final int position) {
        // getColor must be a string Color.parseColor accepts, such as "#FF5722", or it throws
        // IllegalArgumentException. Both cards get the colour so whichever one is visible matches
        // the section.
        holder.card.setCardBackgroundColor(Color.parseColor(list.get(position).getColor()));
        holder.card2.setCardBackgroundColor(Color.parseColor(list.get(position).getColor()));
        holder.icon.setText(list.get(position).getIcon());
        holder.name.setText(list.get(position).getName());

        // A success value of "1" shows the test list and the View All link; any other value shows
        // the message card instead.
        if (list.get(position).getSuccess().equals("1")) {
            holder.card.setVisibility(View.VISIBLE);
            holder.view_all_tabs.setVisibility(View.VISIBLE);
            holder.card2.setVisibility(View.GONE);
            // The label is wrapped in <u> so it renders underlined through Html.fromHtml.
            holder.view_all_tabs.setText(Html.fromHtml("<u>View All</u>"));
            // A new inner adapter is built on every bind, so a recycled row always lists the tests
            // of the section now at this position.
            View_Holder.Inner_Rc inner_rc = new View_Holder.Inner_Rc(list.get(position).getList(), list.get(position).getName(), is_live);
            holder.inner_footer_rc.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            holder.inner_footer_rc.setHasFixedSize(true);
            holder.inner_footer_rc.setAdapter(inner_rc);
            // View All passes the section name and the whole outer list to a new B2bDashboard's
            // my_Click, along with a new Dialog on this row's context.
            holder.view_all_tabs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    B2bDashboard b2bDashboard = new B2bDashboard();
                    b2bDashboard.my_Click(list.get(position).getName(), list, holder.itemView.getContext(), new Dialog(holder.itemView.getContext()));
                }
            });
        } else {
            // Message branch: the View All link is hidden because there are no tests to expand.
            holder.view_all_tabs.setVisibility(View.GONE);
            // The regex class [//^] matches a single '/' or '^'. For example, "No tests yet^Check
            // later" splits into two lines, while "a/b/c" gives three parts and falls through so
            // both lines show the whole message.
            String msg[] = list.get(position).getMessage().split("[//^]");
            if (msg.length == 2) {
                holder.msg1.setText(msg[0]);
                holder.msg2.setText(msg[1]);
            } else {
                holder.msg1.setText(list.get(position).getMessage());
                holder.msg2.setText(list.get(position).getMessage());
            }

            // Visibility is set in both branches because holders are recycled; a holder last used
            // for a list row must have its message card shown and its list card hidden.
            holder.card2.setVisibility(View.VISIBLE);
            holder.card.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the views of one section row so binding does not repeat findViewById.
     */
    public static class View_Holder extends RecyclerView.ViewHolder {
        RecyclerView inner_footer_rc;
        TextView view_all_tabs, name, icon,msg1,msg2;
        CardView card,card2;

        public View_Holder(@NonNull View itemView) {
            super(itemView);
            inner_footer_rc = itemView.findViewById(R.id.inner_footer_rc);
            view_all_tabs = itemView.findViewById(R.id.view_all_tabs);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            card = itemView.findViewById(R.id.card);
            card2 = itemView.findViewById(R.id.card2);
            msg1 = itemView.findViewById(R.id.msg1);
            msg2 = itemView.findViewById(R.id.msg2);

        }

        /**
         * Binds the tests of one section; the section name is kept so my_Click can receive it.
         */
        public static class Inner_Rc extends RecyclerView.Adapter<Inner_Rc.Inner_View_Holder> {
            List<Rc_Footer_Model.Data> list;
            private final String name;
            private final boolean is_live;

            public Inner_Rc(List<Rc_Footer_Model.Data> list, String name, boolean is_live) {
                this.list = list;
                this.name = name;
                this.is_live = is_live;
            }

            @NonNull
            @Override
            public Inner_View_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_dashbord_inner_rc_data, parent, false);
                return new Inner_View_Holder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull Inner_View_Holder holder, int position) {
                // Subjective tests get " (Subjective)" appended to their name.
                if (list.get(position).getIs_subjective().equals("1")) {
                    holder.title.setText(list.get(position).getTestName() + " (Subjective)");
                } else {
                    holder.title.setText(list.get(position).getTestName());
                }
                // Builds a line such as "25 Ques | 30 Mins" from the question count and the
                // duration.
                holder.qusTime.setText(list.get(position).getTotalQues() + " Ques | " + list.get(position).getTotalTime() + " Mins");
                holder.dateTime.setText(" " + list.get(position).getDate());
                // make_Button runs before the listener is attached, and the click handler reads
                // the label it set, so the two must stay in agreement.
                make_Button(holder.itemView.getContext(), position, list, holder.takeTest, is_live, holder.pp);
                holder.takeTest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Button extends TextView, so this reads the current label, such as
                        // "Analysis", "Scorecard" or "Resume", which decides what my_Click does.
                        String text = ((TextView) v).getText().toString();
                        my_Click(name, position, list, holder.itemView.getContext(), text);
                    }
                });

            }

            /**
             * Checks run in order and the first match wins: not live shows a shimmer; status 0
             * hides the button; lock type "1" shows a lock label; subjective tests go by phase and
             * PDF; an untaken test shows Take Test or Resume; any other case shows Analysis or
             * Scorecard.
             */
            private void make_Button(Context context, int position, List<Rc_Footer_Model.Data> list, Button takeTest, boolean is_live, ShimmerFrameLayout pp) {
                if (is_live) {
                    // Status 0 hides the button for this test.
                    if (list.get(position).getStatus() == 0)
                        takeTest.setVisibility(View.GONE);
                    else if (list.get(position).getLock_type().equals("1")) {
                        // Locked test: the category font is applied and the lock string resource
                        // is shown on the result-awaited background, with no compound drawable
                        // padding.
                        CommonUtilities.setTypeface(context, takeTest, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, Typeface.NORMAL);
                        takeTest.setVisibility(View.VISIBLE);
                        pp.setVisibility(View.GONE);
                        takeTest.setBackgroundResource(R.drawable.new_dashbord_result_awaited);
                        takeTest.setCompoundDrawablePadding(0);
                        takeTest.setText(R.string.new_dasbord_lock_icon);
                    } else if (list.get(position).getIs_subjective().equals("1")) {
                        // Builds the question-paper path <storage
                        // path>/TestUpload/QuePapers/Ques_Paper_<testId>.pdf; for example, test 42
                        // gives Ques_Paper_42.pdf. my_Click builds the same path.
                        String path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
                        File file = new File(path + "/TestUpload/QuePapers/" + "Ques_Paper_" + list.get(position).getTestId() + ".pdf");
                        // Phases are compared trimmed and ignoring case. In the "Take Test" phase,
                        // a missing PDF shows Download and an existing PDF shows Upload Sheets.
                        if (list.get(position).getPhase().trim().equalsIgnoreCase("Take Test") && !file.exists()) {
                            takeTest.setVisibility(View.VISIBLE);
                            pp.setVisibility(View.GONE);
                            takeTest.setBackgroundResource(R.drawable.new_dashbord_take_test);
                            takeTest.setText("Download");
                        } else if (list.get(position).getPhase().trim().equalsIgnoreCase("Take Test") && file.exists()) {
                            takeTest.setVisibility(View.VISIBLE);
                            pp.setVisibility(View.GONE);
                            takeTest.setBackgroundResource(R.drawable.new_dashbord_take_test);
                            takeTest.setText("Upload Sheets");
                            // setTextSize(float) takes scaled pixels, so the longer labels use
                            // 10sp.
                            takeTest.setTextSize(10);
                        } else if (list.get(position).getPhase().trim().equalsIgnoreCase("Solutions Available")) {
                            takeTest.setVisibility(View.VISIBLE);
                            pp.setVisibility(View.GONE);
                            takeTest.setBackgroundResource(R.drawable.new_dashbord_result_awaited);
                            takeTest.setText("Result Awaited");
                            takeTest.setTextSize(10);
                        } else if (list.get(position).getPhase().trim().equalsIgnoreCase("Result Available")) {
                            takeTest.setBackgroundResource(R.drawable.new_dashbord_analysis);
                            takeTest.setVisibility(View.VISIBLE);
                            pp.setVisibility(View.GONE);
                            takeTest.setText("Result Available");
                            takeTest.setTextSize(10);
                        } else
                            takeTest.setVisibility(View.GONE);

                    } else if (list.get(position).getTtaken().equals("0")) {
                        // Counts resume_test rows for this test and the current user; both values
                        // go through sqlQuote. A count above 0 means a local attempt is saved, so
                        // the label becomes Resume.
                        int count = CommonUtilities.getDBObject(context).getFullCount("resume_test", "test_id = " + sqlQuote(list.get(position).getTestId()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(context, "user_id")));
                        if (count <= 0) {
                            takeTest.setVisibility(View.VISIBLE);
                            takeTest.setBackgroundResource(R.drawable.new_dashbord_take_test);
                            takeTest.setText("Take Test");
                        } else {
                            takeTest.setVisibility(View.VISIBLE);
                            takeTest.setText("Resume");
                        }

                    } else {
                        takeTest.setVisibility(View.VISIBLE);
                        takeTest.setBackgroundResource(R.drawable.new_dashbord_analysis);
                        // A test already taken shows "Scorecard" when its type is Challenge
                        // (ignoring case) and "Analysis" otherwise.
                        takeTest.setText(list.get(position).getTest_type().equalsIgnoreCase("Challenge") ? "Scorecard" : "Analysis");
                    }
                } else {
                    // Not live: the button is hidden and the shimmer placeholder is shown and
                    // animated in its place.
                    takeTest.setVisibility(View.GONE);
                    pp.showShimmer(true);
                    pp.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public int getItemCount() {
                return list.size();
            }

            /**
             * Converts any value with String.valueOf and escapes it as a SQL string literal. For
             * example, 42 becomes '42' and O'Neil becomes 'O''Neil', so ids embed in where-clauses
             * as quoted literals.
             */
            private static String sqlQuote(Object value) {
                return DatabaseUtils.sqlEscapeString(String.valueOf(value));
            }

            /**
             * Holds one test row's views, including the action button and its shimmer placeholder.
             */
            public static class Inner_View_Holder extends RecyclerView.ViewHolder {
                private final TextView title;
                private final TextView qusTime;
                private final TextView dateTime;
                private final Button takeTest;
                private final ShimmerFrameLayout pp;

                public Inner_View_Holder(@NonNull View itemView) {
                    super(itemView);
                    title = itemView.findViewById(R.id.title);
                    qusTime = itemView.findViewById(R.id.qus_time);
                    dateTime = itemView.findViewById(R.id.date_time);
                    takeTest = itemView.findViewById(R.id.take_test);
                    pp = itemView.findViewById(R.id.pp);
                }

            }

            /**
             * Acts on the label that make_Button set. A locked test opens a dialog; a subjective
             * test opens TestPhasesTabs; handle "0" opens a web view; any other test opens
             * analysis, test info or a resumed attempt.
             */
            public void my_Click(String name, int position, List<Rc_Footer_Model.Data> list, Context context, String text) {
                // A locked test only shows the unlock message dialog and opens no screen.
                if (list.get(position).getLock_type().equals("1")) {

                    CommonUtilities.showDialog(context, "", context.getResources().getString(R.string.unlock_test));
                } else {
                    // Subjective tests open TestPhasesTabs. test_id and lot_id are parsed with
                    // Integer.parseInt, so non-numeric values throw NumberFormatException.
                    if (list.get(position).getIs_subjective().equals("1")) {
                        String path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
                        File file = new File(path + "/TestUpload/QuePapers/" + "Ques_Paper_" + list.get(position).getTestId() + ".pdf");

                        Intent intent = new Intent(context, TestPhasesTabs.class);
                        intent.putExtra("test_id", Integer.parseInt(list.get(position).getTestId()));
                        intent.putExtra("test_name", list.get(position).getTestName());
                        intent.putExtra("que_count", list.get(position).getTotalQues());

                        intent.putExtra("phase", list.get(position).getPhase());
                        // phase1 becomes "uploaded" under the same condition that made make_Button
                        // show "Upload Sheets".
                        if (list.get(position).getPhase().trim().equalsIgnoreCase("Take Test") && file.exists())
                            intent.putExtra("phase1", "uploaded");
                        else
                            intent.putExtra("phase1", list.get(position).getPhase());
                        Log.e("PHASE", list.get(position).getPhase());
                        intent.putExtra("lot_id", Integer.parseInt(list.get(position).getLot_id()));
                        context.startActivity(intent);
                    } else {
                        // Handle "0" opens the test link in TestPlatformWebView, with is_header
                        // parsed as an int, and returns before any native test flow.
                        if (list.get(position).getHandle().equals("0")) {
                            Intent intent = new Intent(context, TestPlatformWebView.class);
                            intent.putExtra("is_header", Integer.parseInt(list.get(position).getIs_header()));
                            intent.putExtra("link", list.get(position).getLink());
                            intent.putExtra("header_text", list.get(position).getTestName());
                            context.startActivity(intent);
                            return;
                        }
                        Intent intent = null;
                        // LIKE with a quoted literal and no % or _ matches the same rows as = for
                        // plain numeric ids.
                        int count = CommonUtilities.getDBObject(context).getFullCount("resume_test", "test_id like " + sqlQuote(list.get(position).getTestId()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(context, "user_id")));

                        // The server already reports the test as taken (label Analysis or
                        // Scorecard) while a local attempt is still saved. All local data for this
                        // test and user is therefore flagged DTflag "Y" and deleted, then counted
                        // again. For example, a count of 1 becomes 0, so the flow goes on to
                        // analysis.
                        if (count > 0 && (text.trim().equals("Analysis") || text.trim().equals("Scorecard"))) {

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("DTflag", "Y");
                            DBHelper dbHelper = CommonUtilities.getDBObject(context);
                            dbHelper.updateDTFlag("test_info", contentValues, "test_id = " + sqlQuote(list.get(position).getTestId()), null);
                            dbHelper.updateDTFlag("test_details", contentValues, "test_id = " + sqlQuote(list.get(position).getTestId()), null);

                            dbHelper.deleteRecords("test_details", "test_id = " + sqlQuote(list.get(position).getTestId()), null);
                            dbHelper.deleteRecords("test_info", "test_id = " + sqlQuote(list.get(position).getTestId()), null);

                            dbHelper.deleteRecords("resume_question", "test_id like " + sqlQuote(list.get(position).getTestId()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(context, "user_id")), null);
                            dbHelper.deleteRecords("resume_test", "test_id like " + sqlQuote(list.get(position).getTestId()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(context, "user_id")), null);
                            dbHelper.deleteRecords("question_not_visited", "test_id like " + sqlQuote(list.get(position).getTestId()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(context, "user_id")), null);

                            // The count is read again after the deletes so the branch below sees
                            // the cleared state.
                            count = CommonUtilities.getDBObject(context).getFullCount("resume_test", "test_id like " + sqlQuote(list.get(position).getTestId()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(context, "user_id")));

                        }

                        // With no saved attempt, ttaken decides between analysis and a fresh
                        // start.
                        if (count <= 0) {

                            // A ttaken value other than "0" means the test was taken, so
                            // GeneralAnalysis opens with the attempt id.
                            if (!list.get(position).getTtaken().equals("0")) {


                                intent = new Intent(context, GeneralAnalysis.class);
                                intent.putExtra("test_id", list.get(position).getTestId());
                                intent.putExtra("ttakenId", list.get(position).getTtaken());
                                intent.putExtra("boolFlag", false);
                                intent.putExtra("testattempted", "");
                                intent.putExtra("main_cat_id", list.get(position).getCategoryId());
                                intent.putExtra("main_cat_name", list.get(position).getCategory());
                                intent.putExtra("lang", list.get(position).getLang());
                                // True when no test_json row exists for this test and user.
                                intent.putExtra("no_entry_in_database", CommonUtilities.getDBObject(context).getFullCount("test_json", "test_id = " + sqlQuote(list.get(position).getTestId()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(context, "user_id"))) <= 0);
                                // Sectional analysis is enabled only for more than one section;
                                // for example, "3" gives true and "1" gives false.
                                intent.putExtra("show_sectional_analysis", Integer.parseInt(list.get(position).getSection_count()) > 1);
                                intent.putExtra("test_name", list.get(position).getTestName());
                                intent.putExtra("date", list.get(position).getDate());
                                intent.putExtra("isMock", list.get(position).getIsMock());
                                // Putting a key again replaces the earlier extra, so test_id ends
                                // up as the string form of the id.
                                intent.putExtra("lang", list.get(position).getLang());
                                intent.putExtra("test_id", "" + list.get(position).getTestId());

                            } else if (list.get(position).getTtaken().equals("0")) {

                                intent = new Intent(context, TestInfo.class);
                                intent.putExtra("btn", "Start");
                                intent.putExtra("test_id", "" + list.get(position).getTestId());
                                intent.putExtra("lang", list.get(position).getLang());
                                intent.putExtra("isMock", list.get(position).getIsMock());
                                intent.putExtra("module", true);
                                intent.putExtra("main_cat_id", list.get(position).getCategoryId());
                                intent.putExtra("ttakenId", list.get(position).getTtaken());
                                intent.putExtra("handle",list.get(position).getHandle());

                            }
                        } else {
                            // Resume path: the saved language and ttakenId come from the local
                            // resume_test and ttaken_table rows for this test and user.
                            String language = CommonUtilities.getDBObject(context).getValue("resume_test", "language", "test_id like " + sqlQuote(list.get(position).getTestId()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(context, "user_id")));
                            String ttaken_id = CommonUtilities.getDBObject(context).getValue("ttaken_table", "ttakenId", "test_id = " + sqlQuote(list.get(position).getTestId()) + " AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(context, "user_id")));

                            intent = new Intent(context, TestPlatform.class);
                            intent.putExtra("ttakenId", ttaken_id);
                            intent.putExtra("btn", "Resume");
                            intent.putExtra("testattempted", "");
                            // languageFlag is true when the saved language equals "english",
                            // ignoring case.
                            intent.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                            intent.putExtra("main_cat_id", list.get(position).getCategoryId());
                            intent.putExtra("main_cat_name", list.get(position).getCategory());
                            intent.putExtra("test_id", "" + list.get(position).getTestId());
                            intent.putExtra("boolFlag", true);
                            intent.putExtra("module", true);
                            intent.putExtra("no_entry_in_database", false);

                            intent.putExtra("test_name", list.get(position).getTestName());
                            intent.putExtra("isMock", list.get(position).getIsMock());
                            intent.putExtra("lang", list.get(position).getLang());
                            // Today's date is formatted as an English month abbreviation,
                            // two-digit day, comma and four-digit year.
                            SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
                            intent.putExtra("date", formatter.format(new Date()));

                        }
                        // Launches whichever screen the branches above chose.
                        context.startActivity(intent);
                    }
                }

            }

        }
    }
}
