/*
 * Shows a list of tests in a RecyclerView and sends each tap on a row's button or download icon to
 * the screen that fits the test's state: an unlock prompt, a book solution, a resume or start
 * screen, an analysis screen or a web page. Rows whose online/offline mode is "0" and that carry a
 * link act as file rows: the button opens the file from local storage or fetches it through
 * DownloadFileService. Other rows fetch the test's JSON with CallAddr, store it through DBHelper,
 * then download and unzip the test's image archive. The adapter is itself the callback for both
 * the web service and the file download, so the work in flight is tracked in shared fields (pos,
 * testId, isMock, lang, zipfile, downloading) that click handlers set and callbacks read. Progress
 * and visibility flags live on each TestListModel; callbacks change the model and then notify, and
 * binding redraws the row from those flags.
 */
package com.telranix.android.sealink.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.backgroundservices.DownloadFileService;
import com.telranix.android.sealink.test_solution.BookSolution;
import com.telranix.android.sealink.classes.TestPlatformWebView;
import com.telranix.android.sealink.classes.WebLinkNew;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.RemoveTestModel;
import com.telranix.android.sealink.models.TestListModel;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.utils.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because pos, testId, isMock and lang are single fields, only one fetch can be followed at a
 * time; the download icon checks downloading before it starts another.
 */
public class TestListAdapterNew extends RecyclerView.Adapter<TestListAdapterNew.MyViewHolder> implements OnWebServiceResult, DownloadFileService.DownloadComplete {
    /**
     * Static, so the list is shared by every instance, and each constructor call replaces it with
     * a new empty list.
     */
    public static List<TestListModel> data = new ArrayList<>();
    /**
     * Base folder from CommonUtilities.externalPath: file rows are kept under path + user_id +
     * "/", and test image archives directly under path.
     */
    private final String path;
    /**
     * Read from the launching activity's intent, default false; when true, unlocked tests that are
     * not attempted show "Challenge" and skip the local database checks.
     */
    private final boolean ischallenge;
    Context context;
    LayoutInflater inflater;
    /**
     * Taken from the tapped row before a screen is chosen, and passed on as "ttakenId" to
     * GeneralAnalysis.
     */
    private String ttaken_id;
    private Intent intenttestinfo;
    private final DBHelper dbHelper;
    /**
     * Captured when a test download starts, so the Take Test button in saveTestDialog can start
     * the same test with the same mock flag and language.
     */
    private int isMock, lang;
    /**
     * Recomputed from the link in both bind and click, so it holds whichever row touched it last
     * and is not tied to one row.
     */
    private File localFile;
    private String filename;
    /**
     * The image archive download in progress, if any; delEntries cancels it and clears the
     * reference.
     */
    private downloadimagesfile downloadTask;
    /**
     * Holds the full test_images_link URL first; the download task then replaces it with the bare
     * file name when that name contains ".zip", and later code builds path + zipfile from it.
     */
    private String zipfile;
    /**
     * Both flags are set by externalStorageCheck just before each archive download; the download
     * goes ahead only when both are true.
     */
    private boolean mExternalStorageAvailable = false;
    private boolean mExternalStorageWriteable = false;
    /**
     * testId is the test whose JSON is being fetched; getResult stores the reply under it and
     * delEntries uses it to name the archive to delete.
     */
    private String testId = "", link;
    /**
     * Adapter position of the row whose download is in flight; changeIcon, update and setProgress
     * all change the model at this index.
     */
    private int pos;
    /**
     * Set to true when a test fetch starts from the download icon, and reset on an empty reply, a
     * success of 0, a JSON error, or the end of the image download.
     */
    public boolean downloading = false;

    /**
     * The context is cast to Activity, so the adapter has to be created with an Activity; the list
     * starts empty and fills only through addItem.
     */
    public TestListAdapterNew(Context context) {
        this.context = context;
        ischallenge = ((Activity) context).getIntent().getBooleanExtra("ischallenge", false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<>();
        dbHelper = CommonUtilities.getDBObject(context);
        path = CommonUtilities.externalPath(context);
    }

    /**
     * Each call redraws the whole list, so adding N items one by one binds every visible row N
     * times.
     */
    public void addItem(TestListModel model) {
        data.add(model);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's parameters are applied.
        View v = LayoutInflater.from(context).inflate(R.layout.tests_under_subtopics_row, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * A holder is reused across rows, so each branch has to set every view it depends on; whatever
     * it leaves alone keeps the state drawn for the previous row.
     */
    @SuppressLint({"RecyclerView", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        TestListModel model = data.get(position);
        // The string "0" selects the file-row layout below; any other value, including other
        // digits, takes the test-row branch.
        String offLineModeVal = model.getOnlineOfflineMode();

        // With mode "0" and an empty link neither branch sets the views, and only the name
        // typeface at the end of the method is applied.
        if (offLineModeVal.equals("0")) {
            if (!model.getLink().equals("")) {
                // File rows show no progress, no question count or time, and no lock icon; the
                // button is shown again below where needed.
                holder.action_btn2.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.que_count_time.setVisibility(View.GONE);
                holder.locked_test_icon.setVisibility(View.GONE);
                holder.test_name.setText(data.get(position).getTestName());
                String online_test_link = model.getLink();
                if (!online_test_link.equals("")) {
                    // The local name is everything after the last "/", so a link ending
                    // "a/b/ch1.pdf" maps to path + user_id + "/ch1.pdf".
                    filename = online_test_link.substring(online_test_link.lastIndexOf("/") + 1);
                    localFile = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                }
                // A model with unlocked equal to 0 gets an orange Unlock button; its tap only
                // shows the unlock message.
                if (model.getUnlocked() == 0) {
                    holder.action_btn2.setVisibility(View.VISIBLE);
                    holder.action_btn2.setText("Unlock");
                    holder.action_btn2.setCompoundDrawablePadding(5);
                    holder.action_btn2.setBackgroundResource(R.drawable.orange_btn_states);
                } else if (model.getTest_type().equalsIgnoreCase("6")) {
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                    holder.action_btn2.setText("View Solution");
                    holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.locked_test_icon.setVisibility(View.GONE);
                } else {
                    // For "Download" rows the label depends on whether the file already exists
                    // under the user's folder: present gives "View", missing gives "Download"; any
                    // other action text gives "View".
                    if (model.getActionBtnText().equals("Download")) {
                        if (!model.getLink().equals("")) {
                            if (localFile.exists()) {
                                holder.action_btn2.setText("View");
                            } else {
                                holder.action_btn2.setText("Download");
                            }
                            holder.action_btn2.setVisibility(View.VISIBLE);
                        } else {
                            holder.action_btn2.setVisibility(View.GONE);
                        }

                    } else {
                        holder.action_btn2.setText("View");
                    }
                    holder.action_btn2.setVisibility(View.VISIBLE);
                    holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
                // The network check runs first, so even opening a file that is already stored
                // needs a connection.
                holder.action_btn2.setOnClickListener(view -> {
                    if (!CommonUtilities._isNetworkAvailable(context)) {
                        CommonUtilities.showToast(context, "No internet connection!");
                        return;
                    }
                    // getAdapterPosition is read at tap time, so the model used is the one now at
                    // this holder and not the one it was bound to.
                    if (data.get(holder.getAdapterPosition()).getUnlocked() == 0) {
                        CommonUtilities.showDialog(context, "", context.getResources().getString(R.string.unlock_test));
                    } else {
                        // BookSolution receives the question ids, test id, name and language of
                        // the tapped row.
                        if (data.get(holder.getAdapterPosition()).getTest_type().equalsIgnoreCase("6")) {
                            Intent intent = new Intent(context, BookSolution.class);
                            intent.putExtra("data", data.get(holder.getAdapterPosition()).getQ_ids());
                            intent.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId());
                            intent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                            intent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                            context.startActivity(intent);
                        } else {
                            // This reads the link from the model captured at bind time, then
                            // refreshes the shared filename and localFile before checking the
                            // disk.
                            String link = model.getLink();
                            if (!link.equals("")) {
                                filename = link.substring(link.lastIndexOf("/") + 1);
                                localFile = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                            }
                            // A stored file is opened directly; otherwise DownloadFileService
                            // fetches it, and its completion calls changeIcon on this adapter.
                            if (localFile.exists()) {
                                CommonUtilities.openFile(context, path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                            } else {
                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                    // Saved so changeIcon can relabel this row once the file
                                    // download finishes.
                                    pos = holder.getAdapterPosition();
                                    DownloadFileService fileService = new DownloadFileService(context);
                                    fileService.setDownloadComplete(TestListAdapterNew.this);
                                    // The service receives the remote link and the local file name
                                    // worked out above.
                                    fileService.execute(model.getLink(), filename);

                                } else {
                                    // Without a connection the label is reset to Download, so the
                                    // row still offers a retry.
                                    holder.action_btn2.setText("Download");
                                    CommonUtilities.showToast(context, "Check your internet connection");
                                }
                            }
                        }
                    }
                });
            }
        } else {
            // In test rows the download icon, button and progress bar follow flags on the model,
            // which update and setProgress change during a download.
            if (model.getDownloadVisibility()) {
                holder.download.setVisibility(View.VISIBLE);
            } else {
                holder.download.setVisibility(View.GONE);
            }
            if (model.isAction_btn_visibility()) {
                holder.action_btn2.setVisibility(View.VISIBLE);
            } else {
                holder.action_btn2.setVisibility(View.GONE);
            }

            // A progress value above 0 gives a fixed bar with a percent label; 0 gives a spinning
            // bar. For example, 45 draws the bar at 45 of 100 with the label "45 %", and 100 hides
            // the label and shows the button again.
            if (model.getProcessBarViisibility()) {
                holder.progress.setVisibility(View.VISIBLE);
                if (data.get(position).getProcessBarViisibility()) {
                    holder.action_btn2.setVisibility(View.GONE);
                    if (data.get(position).getProgress() > 0) {
                        holder.progress.setIndeterminate(false);
                        holder.progress.setProgress(0);
                        holder.progress.setMax(100);
                        holder.action_btn2.setVisibility(View.GONE);
                        holder.progress.setProgress(data.get(position).getProgress());
                        holder.progress.setIndeterminate(false);
                        holder.tv.setVisibility(View.VISIBLE);
                        // "%d %%" formats 45 as "45 %"; Locale.ENGLISH keeps the digits Western
                        // whatever the device language.
                        holder.tv.setText(String.format(Locale.ENGLISH, "%d %%", data.get(position).getProgress()));
                        if (data.get(position).getProgress() == 100) {
                            holder.tv.setVisibility(View.GONE);
                            holder.action_btn2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.progress.setIndeterminate(true);
                    }

                }
            } else {
                // With no progress shown the button is made visible, which overrides the
                // action-button flag read just above.
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.action_btn2.setVisibility(View.VISIBLE);
            }


            CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
            // Locked rows get an orange Unlock button, a grey name, and no download icon, whatever
            // the download flags said.
            if (model.getUnlocked() == 0) {
                holder.action_btn2.setBackgroundResource(R.drawable.orange_btn_states);
                holder.action_btn2.setText("Unlock");
                holder.action_btn2.setCompoundDrawablePadding(5);
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.col999));
                holder.locked_test_icon.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);
            } else {
                if (model.getTest_type().equalsIgnoreCase("6")) {
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                    holder.action_btn2.setText("View Solution");
                    holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.locked_test_icon.setVisibility(View.GONE);
                } else {
                    // For an unlocked test that is not attempted, the label comes from local
                    // tables in this order: a resume_test row gives Resume, an attempted value of
                    // "Y" gives Scorecard or Analysis, a test_json row gives Take Test, and with
                    // none of these the button is hidden and the download icon shown.
                    if (model.getAttempted() == 0 && model.getUnlocked() > 0) {
                        holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (!ischallenge) {
                            // Counts rows in resume_test for this test and the signed-in user; any
                            // count above 0 means a saved attempt to resume.
                            int resumeCheck = dbHelper.getFullCount("resume_test", "test_id like '" + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                            if (resumeCheck > 0) {
                                holder.action_btn2.setText("Resume");
                            } else {
                                String testattempted = dbHelper.getTestAttemptedVal("" + data.get(position).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));
                                if (testattempted != null && testattempted.equalsIgnoreCase("Y")) {
                                    // A play-as-challenge value of 1 labels the button Scorecard;
                                    // any other value labels it Analysis.
                                    holder.action_btn2.setText(data.get(position).getPlayAsChallenge() == 1 ? "Scorecard" : "Analysis");
                                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                                } else {
                                    int testEntries = dbHelper.getFullCount("test_json", "test_id = '" + data.get(position).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                    if (testEntries > 0) {
                                        // Type "6" was handled by the outer branch, so this line
                                        // sets "Take Test" here.
                                        holder.action_btn2.setText(data.get(position).getTest_type().equalsIgnoreCase("6") ? "View Solution" : "Take Test");

                                        if (model.isAction_btn_visibility()) {
                                            holder.action_btn2.setVisibility(View.VISIBLE);
                                        } else {
                                            holder.action_btn2.setVisibility(View.GONE);
                                        }
                                        holder.download.setVisibility(View.GONE);
                                    } else {
                                        // The test has no stored JSON yet, so the download icon is
                                        // the only action offered for it.
                                        holder.action_btn2.setVisibility(View.GONE);
                                        holder.download.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            // In challenge mode the label is fixed and no local table is
                            // consulted.
                            holder.action_btn2.setText("Challenge");
                        }
                        holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                        // INVISIBLE keeps the icon's space in the layout, so names of unlocked
                        // rows line up with locked ones.
                        holder.locked_test_icon.setVisibility(View.INVISIBLE);
                    } else if (model.getAttempted() == 1) {
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                        holder.action_btn2.setText(data.get(position).getPlayAsChallenge() == 1 ? "Scorecard" : "Analysis");
                        holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.locked_test_icon.setVisibility(View.GONE);
                    }
                }
            }

            holder.action_btn2.setFocusable(false);
            // The lock glyph comes from a string resource drawn with the icon font set on the next
            // lines.
            holder.locked_test_icon.setText(context.getString(R.string.locked_icon));
            holder.locked_test_icon.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.locked_test_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            holder.test_name.setText(data.get(position).getTestName());
            // Total time is divided by 60 to show minutes; for example, 50 questions and 3600
            // seconds read "Q 50 | 60  min".
            holder.que_count_time.setText("Q " + data.get(position).getTotalQuestions() + " | " + (data.get(position).getTotalTime() / 60) + "  min");

            // Handles taps on test rows; every value is reread from the list by adapter position,
            // so a list that changed after binding is still read at the right index.
            holder.action_btn2.setOnClickListener(view -> {
                if (!CommonUtilities._isNetworkAvailable(context)) {
                    CommonUtilities.showToast(context, "No internet connection!");
                    return;
                }
                if (data.get(holder.getAdapterPosition()) == null) {
                    return;
                }
                if (data.get(holder.getAdapterPosition()).getUnlocked() == 0) {
                    CommonUtilities.showDialog(context, "", context.getResources().getString(R.string.unlock_test));
                } else {
                    if (data.get(holder.getAdapterPosition()).getTest_type().equalsIgnoreCase("6")) {
                        Intent intent = new Intent(context, BookSolution.class);
                        intent.putExtra("data", data.get(holder.getAdapterPosition()).getQ_ids());
                        intent.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId());
                        intent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                        intent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                        context.startActivity(intent);
                    } else {
                        // Kept in the field so the GeneralAnalysis branches below can pass it as
                        // "ttakenId".
                        ttaken_id = data.get(holder.getAdapterPosition()).getTest_taken_id();
                        if (data.get(holder.getAdapterPosition()).getAttempted() == 0) {
                            // A handle of 1 means the test runs in the app from locally stored
                            // JSON; other values open the test in a web view.
                            if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                                // In challenge mode no branch here runs, so a tap on an
                                // unattempted native test does nothing.
                                if (!ischallenge) {
                                    int resumeCheck = dbHelper.getFullCount("resume_test", "test_id like '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                    CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapterNew ", "resumeCheck " + resumeCheck);
                                    // A saved attempt resumes: its language and taken id come from
                                    // resume_test and ttaken_table, and languageFlag is true only
                                    // when the stored language equals "english", ignoring case.
                                    if (resumeCheck > 0) {
                                        String language = dbHelper.getValue("resume_test", "language", "test_id like '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                        String ttakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                        intenttestinfo = new Intent(context, TestInfo.class);
                                        intenttestinfo.putExtra("ttakenId", ttakenId);
                                        intenttestinfo.putExtra("btn", "Resume");
                                        intenttestinfo.putExtra("testattempted", "");
                                        intenttestinfo.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                                        intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                        intenttestinfo.putExtra("boolFlag", true);
                                        intenttestinfo.putExtra("no_entry_in_database", false);
                                        intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                        intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                        intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());

                                        // Today's date as month abbreviation, day and year with
                                        // English month names, sent along with the resume request.
                                        @SuppressLint("SimpleDateFormat") String date = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date());
                                        intenttestinfo.putExtra("date", date);
                                        context.startActivity(intenttestinfo);
                                    } else {
                                        // The stored attempted value picks the path: "Y" opens
                                        // analysis, "N" starts or fetches the test, and null or
                                        // any other value does nothing.
                                        String testattempted = dbHelper.getTestAttemptedVal("" + data.get(holder.getAdapterPosition()).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));
                                        if (testattempted != null && testattempted.equalsIgnoreCase("Y")) {
                                            intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                            // The later put with the same key replaces this value,
                                            // so what is sent follows the test_json count below.
                                            intenttestinfo.putExtra("no_entry_in_database", true);
                                            // Sectional analysis is asked for only when the test
                                            // has more than one section.
                                            intenttestinfo.putExtra("show_sectional_analysis", data.get(holder.getAdapterPosition()).getSectionCount() > 1);
                                            intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                            intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                            intenttestinfo.putExtra("boolFlag", false);
                                            intenttestinfo.putExtra("testattempted", "");
                                            int testEntries = dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                            intenttestinfo.putExtra("no_entry_in_database", !(testEntries > 0));
                                            intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                            intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                            intenttestinfo.putExtra("ttakenId", ttaken_id);
                                            intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                            intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                            intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                            context.startActivity(intenttestinfo);

                                        } else if (testattempted != null && testattempted.equalsIgnoreCase("N")) {
                                            int testEntries = dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                            // The test JSON is already stored, so TestInfo can
                                            // start it without going to the network.
                                            if (testEntries > 0) {
                                                intenttestinfo = new Intent(context, TestInfo.class);
                                                intenttestinfo.putExtra("btn", "Start");
                                                intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                                intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                contentValues.put("language", data.get(holder.getAdapterPosition()).getLanguage());
                                                context.startActivity(intenttestinfo);
                                            } else {
                                                // The reply arrives in getWebResponse with type
                                                // LOAD_TEST and is parsed by getResult; with no
                                                // connection nothing happens.
                                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                                    String SERVER_URL = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                                    FormBody.Builder values = new FormBody.Builder();
                                                    values.add("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                                    values.add("isChallenge", "false");
                                                    values.add("sol_required", "0");
                                                    values.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                                    new CallAddr(context, SERVER_URL + "test_json", values, CommonUtilities.SERVICE_TYPE.LOAD_TEST, TestListAdapterNew.this).execute();
                                                }

                                            }
                                        }
                                    }

                                }
                            } else {
                                // A server-given analysis link wins; otherwise a test-platform URL
                                // is built from the test id, category, user, app version, taken id
                                // and device id and opened in WebLinkNew.
                                if (!TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                    Intent intent = new Intent(context, TestPlatformWebView.class);
                                    intent.putExtra("link", data.get(holder.getAdapterPosition()).getAnalysis_link());
                                    intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                    intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                    context.startActivity(intent);
                                } else {
                                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?" +
                                            "test_id=" + data.get(holder.getAdapterPosition()).getTestId() +
                                            "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") +
                                            "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") +
                                            "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) +
                                            "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTest_taken_id() +
                                            "&device_id=" + CommonUtilities.deviceID(context);
                                    Intent intent = new Intent(context, WebLinkNew.class);
                                    intent.putExtra("link", link);
                                    intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                    context.startActivity(intent);
                                }


                            }
                        } else {
                            // The tapped row is relabelled at once; the next bind sets the label
                            // again from the model and the local tables.
                            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                            holder.action_btn2.setText(data.get(holder.getAdapterPosition()).getPlayAsChallenge() == 1 ? "Scorecard" : "Analysis");
                            // Native tests open the in-app analysis, with no_entry_in_database
                            // true when test_json has no row for this test and user.
                            if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                intenttestinfo.putExtra("show_sectional_analysis", data.get(holder.getAdapterPosition()).getSectionCount() > 1);
                                intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                intenttestinfo.putExtra("boolFlag", false);
                                intenttestinfo.putExtra("testattempted", "");
                                int testEntries = dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                intenttestinfo.putExtra("no_entry_in_database", !(testEntries > 0));
                                intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                intenttestinfo.putExtra("ttakenId", ttaken_id);
                                intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                context.startActivity(intenttestinfo);
                            } else {
                                // Web tests show the server's analysis link when present, or else
                                // the same test-platform URL built for unattempted web tests.
                                if (!TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                    Intent intent = new Intent(context, TestPlatformWebView.class);
                                    intent.putExtra("link", data.get(holder.getAdapterPosition()).getAnalysis_link());
                                    intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                    intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                    context.startActivity(intent);
                                } else {
                                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?" +
                                            "test_id=" + data.get(holder.getAdapterPosition()).getTestId() +
                                            "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") +
                                            "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") +
                                            "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) +
                                            "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTest_taken_id() +
                                            "&device_id=" + CommonUtilities.deviceID(context);
                                    Intent intent = new Intent(context, WebLinkNew.class);
                                    intent.putExtra("link", link);
                                    intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                    context.startActivity(intent);
                                }
                            }

                        }
                    }


                }
            });

            holder.download.setOnClickListener(view -> {
                // Native tests go through the local download flow; other tests open in a web view
                // just as the button does.
                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                    // at most five tests may be stored for offline use
                    int count = dbHelper.getFullCount("test_json", "user_id= '" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND entered_via_analysis = 0");
                    // Only rows with entered_via_analysis equal to 0 count toward the limit; at
                    // five or more the remove dialog opens and no download starts.
                    if (count >= 5) {
                        showTestsToRemove();
                    } else {
                        // Only one test fetch is allowed at a time because pos, testId, isMock and
                        // lang are single fields.
                        if (!downloading) {
                            int testEntries = dbHelper.getFullCount("test_json", "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                            // If the JSON is already stored, the row's mock flag and language are
                            // written to it before the test starts, so TestInfo reads the current
                            // values.
                            if (testEntries > 0) {
                                intenttestinfo = new Intent(context, TestInfo.class);
                                intenttestinfo.putExtra("btn", "Start");
                                intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                contentValues.put("language", data.get(holder.getAdapterPosition()).getLanguage());
                                dbHelper.updateRecords("test_json", contentValues, "test_id = '" + data.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'", null);
                                context.startActivity(intenttestinfo);
                            } else {
                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                    //api call
                                    testId = data.get(holder.getAdapterPosition()).getTestId();
                                    downloading = true;
                                    pos = holder.getAdapterPosition();
                                    // The views are changed on the holder directly and not on the
                                    // model, so a rebind before setProgress or update runs redraws
                                    // the row from its model flags.
                                    holder.action_btn2.setVisibility(View.GONE);
                                    holder.download.setVisibility(View.GONE);
                                    isMock = data.get(holder.getAdapterPosition()).getIsMock();
                                    lang = data.get(holder.getAdapterPosition()).getLanguage();
                                    holder.download.setVisibility(View.GONE);
                                    holder.progress.setVisibility(View.VISIBLE);
                                    holder.progress.setIndeterminate(true);

                                    String SERVER_URL = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                    FormBody.Builder values = new FormBody.Builder();
                                    values.add("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                    values.add("isChallenge", "false");
                                    values.add("sol_required", "0");
                                    values.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                    // LOAD_TEST routes the reply through getWebResponse to
                                    // getResult, which stores the JSON and starts the image
                                    // download.
                                    new CallAddr(context, SERVER_URL + "test_json", values, CommonUtilities.SERVICE_TYPE.LOAD_TEST, TestListAdapterNew.this).execute();
                                } else {
                                    CommonUtilities.showToast(context, "No internet connection!");
                                }
                            }

                        } else {
                            // Shown while another test fetch is still running, whatever row it
                            // belongs to.
                            CommonUtilities.showToast(context, "Please wait another test is downloading....");
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                        Intent intent = new Intent(context, TestPlatformWebView.class);
                        intent.putExtra("link", data.get(holder.getAdapterPosition()).getAnalysis_link());
                        intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                        intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                        context.startActivity(intent);
                    } else {
                        String link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?" +
                                "test_id=" + data.get(holder.getAdapterPosition()).getTestId() +
                                "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") +
                                "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") +
                                "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) +
                                "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTest_taken_id() +
                                "&device_id=" + CommonUtilities.deviceID(context);
                        Intent intent = new Intent(context, WebLinkNew.class);
                        intent.putExtra("link", link);
                        intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                        context.startActivity(intent);
                    }
                }
            });
        }
        // Applied on both paths, so the name font is reset even on recycled holders.
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, 0);

    }

    /**
     * Returns the position as the id, so an id follows the slot in the list and not the test in
     * it.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        // Counts the static list, which the next constructor call resets.
        return data.size();
    }

    /**
     * Only LOAD_TEST replies are handled; an empty reply resets downloading, shows an error and
     * redraws, and any other reply is passed through getModifiedJson before parsing.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean showDialog) {
        if (serviceType == CommonUtilities.SERVICE_TYPE.LOAD_TEST) {
            if (!result.isEmpty()) {
                getResult(CommonUtilities.getModifiedJson(result));
            } else {
                downloading = false;
                CommonUtilities.showToast(context, "Something went wrong. Please try later");
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancels any image download with interruption and deletes the file named after testId with
     * ".zip" in the external folder.
     */
    public void delEntries() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;

        }
        File deleteFile = new File(CommonUtilities.externalPath(context) + testId + ".zip");
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }


    /**
     * Handles the fetched test: a success of 0 ends the download; otherwise the JSON and the taken
     * id are stored, then the image archive is unzipped from disk, downloaded, or skipped when the
     * link is empty.
     */
    private void getResult(String modifiedJson) {
        try {
            JSONObject jsonObject = new JSONObject(modifiedJson);
            if (jsonObject.getInt("success") == 0) {
                downloading = false;
                notifyDataSetChanged();
            } else {
                // The seconds value is read as a long and passed to convertTime as a string; the
                // raw seconds are stored as well, next to the converted text.
                String time = CommonUtilities.convertTime("" + jsonObject.getLong("total_time_in_sec"));
                String testName = jsonObject.getString("test_name");
                // totalquestions arrives as a string and is parsed here; a non-numeric value
                // throws NumberFormatException and lands in the second catch.
                int totalQuestion = Integer.parseInt(jsonObject.getString("totalquestions"));
                // The whole modified reply is stored, so a later tap starts the test from the
                // local copy without calling the server.
                dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), SharedPrefManager.getPrefVal(context, "main_cat_id"), testId, modifiedJson, 1, 1, testName, totalQuestion, time, jsonObject.getLong("total_time_in_sec"), 0, 0);
                String ttakenId = jsonObject.getString("test_taken_id");
                dbHelper.insertTtaken(SharedPrefManager.getPrefVal(context, "user_id"), testId, ttakenId);
                zipfile = jsonObject.getString("test_images_link");
                if (!zipfile.equalsIgnoreCase("")) {
                    // The archive name is the last path segment, so a link ending "x/y/t12.zip" is
                    // looked for at path + "t12.zip".
                    String[] array1 = zipfile.split("/");
                    String fileName = array1[array1.length - 1];
                    File imageFolder = new File(path + fileName);
                    if (imageFolder.exists()) {
                        String zipFile = path + fileName;
                        String unzipLocation = path;
                        // Unzipping runs on its own thread, and update and the downloading reset
                        // run right after it starts, without waiting for the unzip to end.
                        Thread t1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new Unzip(zipFile, unzipLocation).unzip();
                            }
                        });
                        t1.start();
                        update(pos);
                        downloading = false;
                    } else {
                        // downloading stays true until the task's onPostExecute resets it.
                        downloadTask = new downloadimagesfile();
                        downloadTask.execute();
                    }
                } else {
                    update(pos);
                    downloading = false;
                }
            }
        } catch (JSONException e) {
            // A malformed reply stops the download, redraws the list and sends an error report
            // that includes the raw JSON.
            e.printStackTrace();
            downloading = false;
            notifyDataSetChanged();
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, modifiedJson, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog for a finished download that cannot be cancelled by back or outside taps;
     * Take Test starts TestInfo with the shared testId, isMock and lang, and Save Test only closes
     * it.
     */
    private void saveTestDialog() {
        if (context == null) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View convertView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
        View dialogTitle = convertView.findViewById(R.id.dialog_view_title);
        CustomTextviews dialogText = dialogTitle.findViewById(R.id.dialog_title_text);
        CustomTextviews crossBtn = dialogTitle.findViewById(R.id.cross_icon);
        dialogText.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        TextView dialogBody = convertView.findViewById(R.id.dialog_message);
        Button posBtn = convertView.findViewById(R.id.dialog_pos_btn);
        Button negBtn = convertView.findViewById(R.id.dialog_neg_btn);
        CommonUtilities.setTypeface(context, dialogBody, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, posBtn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(context, negBtn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        crossBtn.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        dialogText.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        // The cross is hidden, so only the two buttons close the dialog.
        crossBtn.setVisibility(View.GONE);

        dialogBody.setText("Select option for the downloaded test.");
        posBtn.setText("Take Test");
        negBtn.setText("Save Test");
        builder.setView(convertView);
        builder.setCancelable(false);
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

        posBtn.setOnClickListener(v -> {
            alert.dismiss();
            intenttestinfo = new Intent(context, TestInfo.class);
            intenttestinfo.putExtra("btn", "Start");
            intenttestinfo.putExtra("test_id", "" + testId);
            intenttestinfo.putExtra("isMock", isMock);
            intenttestinfo.putExtra("lang", lang);
            context.startActivity(intenttestinfo);
        });

        negBtn.setOnClickListener(v -> alert.dismiss());
        crossBtn.setOnClickListener(v -> alert.dismiss());
        alert.show();

    }

    /**
     * Downloads the archive at the zipfile URL into path, reports progress per chunk and unzips on
     * success.
     */
    @SuppressLint("StaticFieldLeak")
    class downloadimagesfile extends AsyncTask<String, Integer, String> {
        /**
         * Holds the last percent reported.
         */
        int val = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Storage that is missing or read-only returns "", which onPostExecute treats as a
                // failure.
                externalStorageCheck();
                if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
                    return "";
                }
                // The first connection is used only for the content length; the bytes are read
                // from a second stream that url.openStream opens.
                URL url = new URL(zipfile);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength is -1 when the server sends no length; progress is then
                // reported as 0.
                int lenghtOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                String[] array1 = zipfile.split("/");
                String fileName = array1[array1.length - 1];
                // zipfile is cut to the bare name so onPostExecute and the failure path can build
                // path + zipfile.
                if (fileName.contains(".zip")) {
                    zipfile = fileName;
                }
                File imageFolder = new File(path);
                // mkdirs creates any missing parent folders before the file is opened.
                if (!imageFolder.isDirectory()) {
                    imageFolder.mkdirs();
                }
                OutputStream output = new FileOutputStream(path + fileName);

                // This local array hides the adapter's static data list inside this method.
                byte data[] = new byte[4096];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 does not overflow for large files; for
                    // example, 500,000 of 2,000,000 bytes reports 25.
                    publishProgress(lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0);
                    output.write(data, 0, count);
                }
                output.flush();

                output.close();
                input.close();
                // A non-empty string marks success; onPostExecute only checks whether the result
                // is empty.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", "success");
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any I/O or URL error returns "", which sends onPostExecute into its cleanup
                // branch.
                return "";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            val = progress[0];
            // Runs on the main thread, so setProgress can update the model and notify the row.
            setProgress(pos, progress[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // When the activity is finishing none of this runs, including the downloading reset.
            if (!((Activity) context).isFinishing()) {
                // On failure the partial archive and the test_json row stored by getResult are
                // deleted, so the row shows its download icon again for a retry.
                if (s == null || s.isEmpty()) {
                    downloading = false;
                    new File(path + zipfile).delete();
                    dbHelper.deleteRecords("test_json", "user_id ='" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND test_id = '" + testId + "'", null);
                    data.get(pos).setProcessBarViisibility(false);
                    data.get(pos).setAction_btn_visibility(true);
                    CommonUtilities.showToast(context, "Something went wrong. Please try later");
                    notifyDataSetChanged();
                    return;
                }
                // The archive is unzipped into path on a new thread, and the row is marked done at
                // once.
                String zipFile = path + zipfile;
                String unzipLocation = path;
                Thread t1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new Unzip(zipFile, unzipLocation).unzip();
                    }
                });
                t1.start();
                downloading = false;
                update(pos);
            }
        }
    }

    /**
     * Marks the row at position as finished: download icon and progress hidden, button shown, then
     * a full redraw; an empty list leaves everything unchanged.
     */
    private void update(int position) {
        if (context == null) {
            return;
        }
        if (data != null) {
            if (data.size() > 0) {
                data.get(position).setDownloadVisibility(false);
                data.get(position).setProcessBarViisibility(false);
                data.get(position).setAction_btn_visibility(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks the row as downloading with the given percent and notifies only that row, so binding
     * draws the fixed bar with its percent label.
     */
    private void setProgress(int position, int progress) {
        if (context == null) {
            return;
        }
        if (data != null) {
            if (data.size() > 0) {
                data.get(position).setProcessBarViisibility(true);
                data.get(position).setProgress(progress);
                data.get(position).setAction_btn_visibility(false);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * DownloadFileService callback: the row at pos gets "View" as its action text, which bind then
     * shows as the button label.
     */
    @Override
    public void changeIcon(boolean result) {
        data.get(pos).setActionBtnText("View");
        notifyDataSetChanged();
    }

    /**
     * Maps the external storage state to the two flags: mounted sets both, read-only sets only
     * available, and any other state clears both.
     */
    private void externalStorageCheck() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * Looks up the row's views once per holder; the progress drawable comes from the outer
     * adapter's context.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;
        CustomTextviews locked_test_icon;
        CustomTextviews test_name;
        CustomTextviews que_count_time;
        Button action_btn2;
        RelativeLayout row;
        ImageView download;
        TextView tv;

        MyViewHolder(View v) {
            super(v);
            progress = (ProgressBar) v.findViewById(R.id.download_progress);
            locked_test_icon = (CustomTextviews) v.findViewById(R.id.lockd_test_icon);
            test_name = (CustomTextviews) v.findViewById(R.id.test_name);
            que_count_time = (CustomTextviews) v.findViewById(R.id.quecount_time);
            action_btn2 = (Button) v.findViewById(R.id.action_btn2);
            row = (RelativeLayout) v.findViewById(R.id.mRow);
            download = (ImageView) v.findViewById(R.id.download);
            tv = (TextView) v.findViewById(R.id.text);
            // Gives each holder's bar the custom progress drawable before it is first bound.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(drawable);
        }
    }

    /**
     * Lists the user's stored tests whose entered_via_analysis is 0 so the user can free one of
     * the five offline slots.
     */
    private void showTestsToRemove() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
        TextView title = convertView.findViewById(R.id.filter);
        ListView listView = convertView.findViewById(R.id.list);
        CustomTextviews cross = convertView.findViewById(R.id.close_icon);
        cross.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        alertDialogBuilder.setView(convertView);
        title.setText("Select Test to Remove");
        final AlertDialog alert = alertDialogBuilder.create();
        ArrayList<RemoveTestModel> item_list = new ArrayList<>();

        // Each id gets its name from a separate query below, one lookup per stored test.
        String[] testIds = dbHelper.getValues(false, "test_json", "test_id", "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND entered_via_analysis = 0", null);
        for (String testId : testIds) {
            String test_name = dbHelper.getValue("test_json", "test_name", "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND test_id = '" + testId + "'");
            RemoveTestModel model = new RemoveTestModel();
            model.setTestId(testId);
            model.setTestName(test_name);
            item_list.add(model);
        }
        RemoveTestsAdapter adapter = new RemoveTestsAdapter(context, item_list);
        listView.setAdapter(adapter);

        cross.setOnClickListener(v -> alert.dismiss());
        // The remove icon gets its listener only inside the row's item click, so it responds after
        // its row has been tapped.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            RemoveTestModel item = (RemoveTestModel) adapterView.getItemAtPosition(i);
            ImageView removeBtn = view.findViewById(R.id.remove_tests);
            removeBtn.setOnClickListener(view1 -> {
                // Only the test_json row is deleted; after the redraw that test's row shows the
                // download icon again, since binding checks that table.
                dbHelper.deleteRecords("test_json", "user_id ='" + SharedPrefManager.getPrefVal(context, "user_id") + "' AND test_id = '" + item.getTestId() + "'", null);
                alert.dismiss();
                notifyDataSetChanged();
            });
        });
        alert.show();
    }
}
