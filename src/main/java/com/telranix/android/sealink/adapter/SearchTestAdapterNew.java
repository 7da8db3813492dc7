/*
 * Shows search-result tests in a RecyclerView and turns each row's lock type, attempt flag and
 * local SQLite rows into an action button (Unlock, Take Test, Resume, Analysis or Challenge), a
 * download icon or a progress bar. Button and icon clicks either open an activity or start a
 * download: a LOAD_TEST form post through CallAddr returns to getWebResponse, then getResult
 * stores the test JSON and ttaken id and fetches the images zip through DownloadFileFromInternet.
 * Download callbacks reach publishProgress and setProgress, which at 100 unzip the archive, show
 * the take-or-save dialog and reset the row through update. The static data list and static
 * downloading flag are shared by every instance, and testId, pos, isMock, lang and zipfile must be
 * set before a request is sent because the callbacks read them later. Comment counts go through a
 * similar path: loadComments posts a GET_COMMENTS request and the reply opens CommentsDialogNew.
 */
package com.telranix.android.sealink.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.backgroundservices.DownloadFileService;
import com.telranix.android.sealink.classes.SearchTests;
import com.telranix.android.sealink.classes.Tests;
import com.telranix.android.sealink.classes.WebLinkNew;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.CommentDataSet;
import com.telranix.android.sealink.models.RemoveTestModel;
import com.telranix.android.sealink.models.SearchResultDataSet;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;
import com.telranix.android.sealink.utils.CommentsDialogNew;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.DownloadFileFromInternet;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.utils.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTestAdapterNew extends RecyclerView.Adapter<SearchTestAdapterNew.MyViewHolder> implements OnWebServiceResult, DownloadFileService.DownloadComplete, DownloadFileFromInternet.ProgressListener,
        DownloadFileFromInternet.ErrorOccurredListener {

    /**
     * Directory from CommonUtilities.externalPath where zips are written and unzipped; archive
     * file names are appended straight onto this string, so it must already end in whatever
     * separator the helper returns.
     */
    private final String path;
    LayoutInflater inflater;
    /**
     * Set by externalStorageCheck; both this flag and mExternalStorageAvailable must be true
     * before any zip is written.
     */
    private boolean mExternalStorageWriteable;
    private boolean mExternalStorageAvailable;
    File f;
    /**
     * Set to true by downloadimagesfile when storage is unavailable or the transfer throws.
     */
    boolean error;

    /**
     * Language of the test being downloaded, captured at click time so saveTestDialog can pass it
     * to TestInfo after the asynchronous download ends.
     */
    private int lang;
    private int isMock;
    /**
     * Adapter position of the row whose download is in flight; every download callback (progress,
     * stop, completion) updates this row rather than the one that fired the event.
     */
    private int pos;
    Context context;
    /**
     * Static, so each new adapter's constructor replaces the list for every instance; the click
     * lambdas and callbacks all read whichever list was assigned last.
     */
    public static ArrayList<SearchResultDataSet> data;
    /**
     * Holds the images-archive URL from the LOAD_TEST response; setProgress and downloadimagesfile
     * take its last path segment as the local file name.
     */
    private String zipfile;
    /**
     * Form body of the most recent request; getResult hands it to sendErrorReport when the
     * LOAD_TEST JSON cannot be parsed, and loadComments replaces it.
     */
    private FormBody.Builder params;
    /**
     * Static gate allowing one test download at a time across all adapters; set when a LOAD_TEST
     * request is sent and cleared on server failure, on completion, or when the download stops
     * with a non-zero state.
     */
    public static boolean downloading = false;
    private AlertDialog dialog_testcases;
    /**
     * Row whose comments were requested; GET_COMMENTS reads it to hand the matching item to the
     * comments dialog.
     */
    private int commentPos;
    /**
     * Notified when the remove-tests dialog is dismissed, before the adapter redraws.
     */
    private RefreshListener refreshListener;
    DBHelper dbHelper;
    private Intent intenttestinfo;
    /**
     * Id of the test being downloaded; used for the test_json insert, the ttaken insert, and the
     * zip and row cleanup in delEntries and downloadStopped.
     */
    private String testId = "";
    /**
     * Loading dialog shown while comments are fetched and hidden as soon as the GET_COMMENTS reply
     * arrives.
     */
    private final Dialog customProcessing;
    /**
     * Read once from the hosting activity's "ischallenge" extra; when true, unattempted unlocked
     * rows show "Challenge" and their button click does nothing.
     */
    private final boolean ischallenge;
    private final String categoryId;
    private final String categoryName;
    private String link;
    /**
     * Copied from the clicked item before branching and sent as the "ttakenId" extra to the
     * analysis screen.
     */
    private String ttaken_id;

    /**
     * Caches one row's views so binding does no lookups; the constructor also swaps in the
     * download-progress drawable.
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
        RatingBar rating;
        TextView comment_count;


        public MyViewHolder(View view) {
            super(view);
            progress = (ProgressBar) view.findViewById(R.id.download_progress);
            locked_test_icon = (CustomTextviews) view.findViewById(R.id.lockd_test_icon);
            test_name = (CustomTextviews) view.findViewById(R.id.test_name);
            que_count_time = (CustomTextviews) view.findViewById(R.id.quecount_time);
            action_btn2 = (Button) view.findViewById(R.id.action_btn2);
            row = (RelativeLayout) view.findViewById(R.id.mRow);
            download = view.findViewById(R.id.download);
            tv = view.findViewById(R.id.text);
            rating = view.findViewById(R.id.search_test_rating);
            comment_count = view.findViewById(R.id.search_test_cmnts);
            // Replaces the default progress drawable with the test_download_progress style; the
            // context field of the outer adapter supplies the resources.
            Drawable customDrawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(customDrawable);
        }

    }

    /**
     * Requires an Activity as context because it is cast to read the intent extra and later to run
     * work on the UI thread and check isFinishing; the category id and name are written to shared
     * prefs at once, since request bodies and analysis intents read them back from there.
     */
    public SearchTestAdapterNew(Context context, ArrayList<SearchResultDataSet> data, final String cid, final String cname) {
        this.context = context;
        customProcessing = new Dialog(context);
        // A context that is not an Activity makes this cast throw ClassCastException.
        ischallenge = ((Activity) context).getIntent().getBooleanExtra("ischallenge", false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assigns the static list, so any other live instance now reads this list too.
        this.data = data;
        dbHelper = CommonUtilities.getDBObject(context);
        path = CommonUtilities.externalPath(context);
        categoryId = cid;
        categoryName = cname;
        SharedPrefManager.setPrefVal(context, "main_cat_id", cid);
        SharedPrefManager.setPrefVal(context, "main_cat_name", cname);
    }

    /**
     * Appends to the shared list and redraws every row rather than only the inserted one.
     */
    public void addItem(SearchResultDataSet item) {
        data.add(item);
        notifyDataSetChanged();
    }

    @Override
    public SearchTestAdapterNew.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the row to RecyclerView, which
        // requires that.
        View view = LayoutInflater.from(context).inflate(R.layout.search_test_row, parent, false);
        return new SearchTestAdapterNew.MyViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should update the
     * contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(final SearchTestAdapterNew.MyViewHolder holder, int position) {
        // Visibility of the download icon, action button and progress bar starts from the model
        // flags; the lock and attempt branches further down may override what is set here.
        final SearchResultDataSet mResultSet = data.get(position);
        if (mResultSet.getDownloadVisibility()) {
            holder.download.setVisibility(View.VISIBLE);
        } else {
            holder.download.setVisibility(View.GONE);
        }
        if (mResultSet.isAction_btn_visibility()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "kestrel", "1");
            holder.action_btn2.setVisibility(View.VISIBLE);

        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "kestrel1", "4");
            holder.action_btn2.setVisibility(View.GONE);
        }
        // Download in progress: a progress above 0 shows a determinate bar with a percentage, 0
        // shows an indeterminate spinner. For example progress 42 gives a bar at 42 of 100, the
        // text "42 %" and a hidden button; at 100 the text is hidden and the button returns.
        if (mResultSet.getProcessBarViisibility()) {
            holder.progress.setVisibility(View.VISIBLE);
            if (data.get(position).getProcessBarViisibility()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "kestrel1", "5");
                holder.action_btn2.setVisibility(View.GONE);
                if (data.get(position).getProgress() > 0) {
                    holder.progress.setIndeterminate(false);
                    // The bar is reset and its maximum set to 100 before the real value is
                    // applied, so the model's value is read as a percentage.
                    holder.progress.setProgress(0);
                    holder.progress.setMax(100);
                    CommonUtilities._Log(CommonUtilities.logs.e, "kestrel1", "6");
                    holder.action_btn2.setVisibility(View.GONE);
                    holder.progress.setProgress(data.get(position).getProgress());
                    holder.progress.setIndeterminate(false);
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv.setText(data.get(position).getProgress() + " %");
                    if (data.get(position).getProgress() == 100) {
                        holder.tv.setVisibility(View.GONE);
                        holder.action_btn2.setVisibility(View.VISIBLE);
                        CommonUtilities._Log(CommonUtilities.logs.e, "kestrel", "2");

                    }
                } else {
                    holder.progress.setIndeterminate(true);
                }
            }
        } else {
            // No download running for this row: the percentage text and bar are hidden and the
            // button is shown, which the later branches may still hide or relabel.
            holder.tv.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            CommonUtilities._Log(CommonUtilities.logs.e, "kestrel", "3");

            holder.action_btn2.setVisibility(View.VISIBLE);
        }


        CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // Lock type is stored as a string; a non-numeric value makes parseInt throw during
        // binding. A locked row gets the Unlock label with a lock icon, grey title and no download
        // icon.
        if (Integer.parseInt(mResultSet.getLock_type()) == 0) {// 0 = lock
            holder.action_btn2.setBackgroundColor(ContextCompat.getColor(context, R.color.category_unlock_col));
            holder.action_btn2.setText("Unlock");
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.action_btn2.setCompoundDrawablePadding(5);//5px not dp
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.locked_test_icon.setVisibility(View.GONE);
            holder.download.setVisibility(View.GONE);

        } else {// 1 is unlocked

            // Unlocked and not yet attempted; the label comes from local data, checked in order: a
            // resume_test row gives "Resume", an attempted flag of "Y" gives "Analysis", a
            // test_json row gives "Take Test", and otherwise the button is hidden in favour of the
            // download icon.
            if ((mResultSet.getIsAttempt() == 0) && (Integer.parseInt(mResultSet.getLock_type()) > 0)) {
                //not attempted case
                holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (!ischallenge) {
                    // The test id is matched with LIKE and the user id with equality; both values
                    // pass through quoted, which escapes and single-quotes them.
                    if (dbHelper.getFullCount("resume_test", "test_id like " + quoted(data.get(position).getTestId()) + " AND "
                            + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) <= 0) {
                        // A null value or anything other than "Y" (ignoring case) falls through to
                        // the downloaded-test check.
                        String test_attempted = dbHelper.getTestAttemptedVal(data.get(position).getTestId() + "", SharedPrefManager.getPrefVal(context, "user_id"));
                        if (test_attempted != null && test_attempted.equalsIgnoreCase("Y")) {
                            holder.action_btn2.setText("Analysis");
                            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                        } else {
                            // A test_json row for this test and user means the test JSON is
                            // already stored on the device.
                            if (dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(position).getTestId()) + " AND "
                                    + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                holder.action_btn2.setText("Take Test");
                                // Even for a stored test the button follows the model flag, which
                                // setProgress turns off while a download is running.
                                if (mResultSet.isAction_btn_visibility()) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "kestrel", "4");
                                    holder.action_btn2.setVisibility(View.VISIBLE);

                                } else {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "kestrel1", "1");
                                    holder.action_btn2.setVisibility(View.GONE);
                                }
                                holder.download.setVisibility(View.GONE);
                            } else {
                                // Not stored yet: the download icon replaces the action button.
                                CommonUtilities._Log(CommonUtilities.logs.e, "kestrel1", "2");
                                holder.action_btn2.setVisibility(View.GONE);
                                holder.download.setVisibility(View.VISIBLE);
                            }

                        }
                    } else {
                        holder.action_btn2.setText("Resume");
                    }
                } else {
                    // Challenge mode labels the button without consulting the local tables.
                    holder.action_btn2.setText("Challenge");
                }

                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                // INVISIBLE keeps the lock icon's space in the layout, while the attempted branch
                // below uses GONE and gives the space up.
                holder.locked_test_icon.setVisibility(View.INVISIBLE);
            } else if (mResultSet.getIsAttempt() == 1) {
                //attempted case
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Attempted rows show a green Analysis button regardless of local data.
                holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                holder.action_btn2.setText("Analysis");

                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.locked_test_icon.setVisibility(View.GONE);
            }
        }
        holder.action_btn2.setFocusable(false);
        holder.locked_test_icon.setText(context.getString(R.string.locked_icon));
        holder.locked_test_icon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.locked_test_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        holder.test_name.setText(data.get(position).getTestName());

        // With 100 questions and 60 minutes this shows "  Q 100 | 60  min".
        holder.que_count_time.setText("  Q " + data.get(position).getTotalQuestions() + " | " + data.get(position).getTotalTime() + "  min");

        // Row data is re-read through getAdapterPosition at click time because the bound position
        // may be stale; click callbacks already run on the main thread, so runOnUiThread executes
        // the body at once.
        holder.action_btn2.setOnClickListener(v -> {
            ((Activity) context).runOnUiThread(() -> {

                // Lock type "0" only shows the unlock_test message; nothing is opened or
                // downloaded.
                if (data.get(holder.getAdapterPosition()).getLock_type().equals("0")) {
                    CommonUtilities.showDialog(context, "", context.getResources().getString(R.string.unlock_test));
                } else {

                    // While any test is downloading, every non-locked button click only shows this
                    // toast.
                    if (downloading) {
                        CommonUtilities.showToast(context, "Please wait test is downloading....");
                    } else {
                        // Stored on the adapter before branching because the analysis intent built
                        // below reads the field, not the item.
                        ttaken_id = data.get(holder.getAdapterPosition()).getTtaken();

                        // Not attempted: items with handle 1 are opened inside the app, any other
                        // handle value opens a web page in WebLinkNew.
                        if (data.get(holder.getAdapterPosition()).getIsAttempt() == 0) {
                            if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                                if (!ischallenge) {
                                    // Same decision order as binding: a resume_test row resumes
                                    // the test, otherwise the attempted flag and the test_json row
                                    // choose between analysis, start and download.
                                    if (dbHelper.getFullCount("resume_test", "test_id like " + quoted(data.get(holder.getAdapterPosition()).getTestId()) + " AND "
                                            + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) <= 0) {
                                        String test_attempted = dbHelper.getTestAttemptedVal(data.get(holder.getAdapterPosition()).getTestId() + "", SharedPrefManager.getPrefVal(context, "user_id"));

                                        // Attempted according to local data: opens
                                        // GeneralAnalysis, asking for sectional analysis only when
                                        // the test has more than one section.
                                        if (test_attempted != null && test_attempted.equalsIgnoreCase("Y")) {
                                            intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                            intenttestinfo.putExtra("show_sectional_analysis", (data.get(holder.getAdapterPosition()).getSectionCount() > 1));
                                            // Prefs are written before being read back into the
                                            // extras, so the intent carries this adapter's
                                            // category id and name.
                                            SharedPrefManager.setPrefVal(context, "main_cat_id", categoryId);
                                            SharedPrefManager.setPrefVal(context, "main_cat_name", categoryName);
                                            intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                            intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                            intenttestinfo.putExtra("boolFlag", false);//normal test case
                                            intenttestinfo.putExtra("testattempted", "");
                                            int res = dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(holder.getAdapterPosition()).getTestId()) + " AND "
                                                    + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")));
                                            // True when no test_json row exists for this test and
                                            // user, false otherwise.
                                            intenttestinfo.putExtra("no_entry_in_database", (res > 0) ? false : true);
                                            intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                            intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                            intenttestinfo.putExtra("ttakenId", ttaken_id);
                                            intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                            intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                            intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");

                                            context.startActivity(intenttestinfo);

                                        } else if (test_attempted != null && test_attempted.equalsIgnoreCase("N")) {
                                            if (dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(holder.getAdapterPosition()).getTestId()) + " AND "
                                                    + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                                //not attempted case
                                                intenttestinfo = new Intent(context, TestInfo.class);
                                                intenttestinfo.putExtra("btn", "Start");
                                                intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                                                CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID " + data.get(holder.getAdapterPosition()).getTestId());
                                                intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                                intenttestinfo.putExtra("main_cat_id", categoryId);
                                                intenttestinfo.putExtra("main_cat_name", categoryName);
                                                // Category prefs are refreshed because the next
                                                // download request and later screens read them from
                                                // prefs.
                                                SharedPrefManager.setPrefVal(context, "main_cat_id", categoryId);
                                                SharedPrefManager.setPrefVal(context, "main_cat_name", categoryName);
                                                ContentValues cv = new ContentValues();
                                                cv.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());

                                                cv.put("language", data.get(holder.getAdapterPosition()).getLanguage());

                                                context.startActivity(intenttestinfo);

                                            } else {

                                                // The download fields are filled before the request
                                                // is sent because getWebResponse and the download
                                                // callbacks read them instead of the item.
                                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                                    testId = data.get(holder.getAdapterPosition()).getTestId();
                                                    downloading = true;
                                                    pos = holder.getAdapterPosition();
                                                    isMock = data.get(holder.getAdapterPosition()).getIsMock();
                                                    lang = data.get(holder.getAdapterPosition()).getLanguage();
                                                    // Base endpoint; the service name "test_json" is
                                                    // appended when the request is built.
                                                    final String url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                                    params = new FormBody.Builder();
                                                    params.add("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                                    params.add("isChallenge", "false");
                                                    params.add("sol_required",  "0");
                                                    params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                    // Category and user ids come from prefs, so they
                                                    // reflect the last values written, here the ones set
                                                    // just above or in the constructor.
                                                    params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));

                                                    // Runs the request asynchronously; the reply arrives
                                                    // in getWebResponse under LOAD_TEST.
                                                    new CallAddr(context, url + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, SearchTestAdapterNew.this).execute();
                                                }

                                            }
                                        }
                                    } else {
                                        //resume case
                                        String langCode = dbHelper.getValue("resume_test", "language", "test_id like "
                                                + quoted(data.get(holder.getAdapterPosition()).getTestId()) + " AND " + "user_id = "
                                                + quoted(SharedPrefManager.getPrefVal(context, "user_id")));

                                        // The ttaken id inserted by getResult when the test was
                                        // downloaded is reused so the resumed attempt continues
                                        // under the same id.
                                        String ttakenIdStr = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = "
                                                + quoted(data.get(holder.getAdapterPosition()).getTestId()) + " AND " + "user_id = "
                                                + quoted(SharedPrefManager.getPrefVal(context, "user_id")));
                                        // Resume opens TestPlatform directly instead of TestInfo,
                                        // with boolFlag true and the database-entry flag fixed to
                                        // false.
                                        intenttestinfo = new Intent(context, TestPlatform.class);

                                        SharedPrefManager.setPrefVal(context, "main_cat_id", categoryId);
                                        SharedPrefManager.setPrefVal(context, "main_cat_name", categoryName);
                                        intenttestinfo.putExtra("ttakenId", ttakenIdStr);
                                        intenttestinfo.putExtra("main_cat_id", categoryId);
                                        intenttestinfo.putExtra("main_cat_name", categoryName);
                                        intenttestinfo.putExtra("btn", "Resume");
                                        intenttestinfo.putExtra("testattempted", "");
                                        intenttestinfo.putExtra("languageFlag", langCode.equalsIgnoreCase("english"));
                                        intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                                        intenttestinfo.putExtra("boolFlag", true);
                                        intenttestinfo.putExtra("no_entry_in_database",
                                                false);//entry is there in database so false
                                        intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                        intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                        intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());

                                        // The date extra is today's date formatted as month
                                        // abbreviation, day and year in the device's default
                                        // locale.
                                        @SuppressLint("SimpleDateFormat") SimpleDateFormat as = new SimpleDateFormat("MMM-dd,yyyy");
                                        String date = as.format(new Date());
                                        intenttestinfo.putExtra("date", date);

                                        context.startActivity(intenttestinfo);
                                    }
                                } else {
                                    //open challenge case
                                }
                            } else {

                                // With no analysis link from the server, a test_platform URL is
                                // built from the test id, the category id and user id in prefs,
                                // the app version, the item's ttaken id and the device id;
                                // otherwise the server's link is used unchanged.
                                if (TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" +
                                            data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" +
                                            SharedPrefManager.getPrefVal(context, "main_cat_id")
                                            + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                            + "&platform=android&app_name=exam_prep&version=" +
                                            CommonUtilities.getAppVersion(context) + "&t_taken_id=" +
                                            data.get(holder.getAdapterPosition()).getTtaken()
                                            + "&device_id=" + CommonUtilities.deviceID(context) +
                                            "&analysis=false" + "&analysis=false";
                                } else {

                                    link = data.get(holder.getAdapterPosition()).getAnalysis_link();
                                }
                                // The web screen gets the link, the item's header flag and the
                                // test name as header text.
                                Intent intent = new Intent(context, WebLinkNew.class);
                                intent.putExtra("link", link);
                                intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                context.startActivity(intent);
                            }

                        } else {
                            //attempted case
                            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);  //reset unlock icon in case of attemption..
                            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                            holder.action_btn2.setText("Analysis");

                            if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                intenttestinfo.putExtra("show_sectional_analysis", (data.get(holder.getAdapterPosition()).getSectionCount() > 1));
                                // These extras are read from prefs before the writes that follow,
                                // so they carry whatever category the prefs held at the moment of
                                // the click.
                                intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                SharedPrefManager.setPrefVal(context, "main_cat_id", categoryId);
                                SharedPrefManager.setPrefVal(context, "main_cat_name", categoryName);

                                intenttestinfo.putExtra("boolFlag", false);
                                intenttestinfo.putExtra("testattempted", "");
                                // Lets the analysis screen know whether the test JSON is stored
                                // locally; 0 rows yields no_entry_in_database true.
                                int res = dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(holder.getAdapterPosition()).getTestId()) + " AND "
                                        + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")));
                                intenttestinfo.putExtra("no_entry_in_database", (res > 0) ? false : true);
                                intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                intenttestinfo.putExtra("ttakenId", ttaken_id);
                                intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                                intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                context.startActivity(intenttestinfo);

                            } else {
                                //web link
                                if (TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" +
                                            data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" +
                                            SharedPrefManager.getPrefVal(context, "main_cat_id")
                                            + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                            + "&platform=android&app_name=exam_prep&version=" +
                                            CommonUtilities.getAppVersion(context) + "&t_taken_id=" +
                                            data.get(holder.getAdapterPosition()).getTtaken()
                                            + "&device_id=" + CommonUtilities.deviceID(context) +
                                            "&analysis=false" + "&analysis=false";
                                } else {

                                    link = data.get(holder.getAdapterPosition()).getAnalysis_link();
                                }
                                Intent intent = new Intent(context, WebLinkNew.class);
                                intent.putExtra("link", link);
                                intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                context.startActivity(intent);
                            }
                        }
                    }

                }
            });


        });

        // Comment-count tap: a count of "0" does nothing, otherwise the row is remembered and page
        // 1 of its comments is requested; a non-numeric count makes parseInt throw.
        View.OnClickListener ls = v -> {
            if (Integer.parseInt(data.get(holder.getAdapterPosition()).getComments()) == 0) {
                //Do nothing
            } else {
                commentPos = holder.getAdapterPosition();
                loadComments(1, SharedPrefManager.getPrefVal(context, "user_id"), data.get(holder.getAdapterPosition()).getTestId());
            }
        };

        // The label is hidden when the count is zero, so the listener's zero branch only applies
        // to a stale or hidden view.
        if (Integer.parseInt(data.get(position).getComments()) == 0) holder.comment_count.setVisibility(View.GONE);
        else holder.comment_count.setVisibility(View.VISIBLE);

        holder.comment_count.setText("Comments: "+data.get(position).getComments());
        holder.comment_count.setOnClickListener(ls);
        // Rating arrives as text; "3.5" shows three and a half stars, and a non-numeric string
        // makes parseFloat throw.
        holder.rating.setRating(Float.parseFloat(data.get(position).getRating()));
        holder.download.setOnClickListener(v ->

        {

            // Handle 1 downloads or opens the test inside the app; any other handle opens a web
            // page like the action button does.
            if (data.get(holder.getAdapterPosition()).getHandle() == 1) {

                // Number of this user's stored tests that were not entered through analysis; it
                // drives the storage cap below.
                int count = dbHelper.getFullCount("test_json", "user_id"
                        + "= " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))
                        + " AND entered_via_analysis = 0");

                if (!downloading) {
                    // Caps stored tests: with 5 or more, deleteTest removes one stored test_json
                    // row before the new test is checked or downloaded, e.g. 5 stored drops to 4
                    // and a new download brings it back to 5.
                    if (count >= 5) {
                        deleteTest();
                    }

                    // Already stored: the row is updated with the item's current mock flag and
                    // language and TestInfo opens with a Start button.
                    if (dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(holder.getAdapterPosition()).getTestId()) + " AND "
                            + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                        //not attempted case
                        intenttestinfo = new Intent(context, TestInfo.class);
                        intenttestinfo.putExtra("btn", "Start");
                        intenttestinfo.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId() + "");
                        CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID2 " + data.get(holder.getAdapterPosition()).getTestId());
                        intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                        intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());

                        intenttestinfo.putExtra("show_sectional_analysis", (data.get(holder.getAdapterPosition()).getSectionCount() > 1));
                        intenttestinfo.putExtra("main_cat_id", categoryId);
                        intenttestinfo.putExtra("main_cat_name", categoryName);
                        SharedPrefManager.setPrefVal(context, "main_cat_id", categoryId);
                        SharedPrefManager.setPrefVal(context, "main_cat_name", categoryName);
                        ContentValues cv = new ContentValues();
                        cv.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());

                        cv.put("language", data.get(holder.getAdapterPosition()).getLanguage());

                        // Writes the item's isMock and language into the stored test_json row so
                        // the stored copy matches what the list shows.
                        dbHelper.updateRecords("test_json", cv, "test_id"
                                + " = " + quoted(data.get(holder.getAdapterPosition()).getTestId()) + " AND " + "user_id"
                                + " = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);
                        context.startActivity(intenttestinfo);
                    } else {

                        // Online: the download fields are captured and the row switches at once to
                        // an indeterminate spinner; the first progress callback makes it
                        // determinate.
                        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                            testId = data.get(holder.getAdapterPosition()).getTestId();
                            downloading = true;
                            pos = holder.getAdapterPosition();
                            CommonUtilities._Log(CommonUtilities.logs.e, "kestrel1", "3");
                            holder.action_btn2.setVisibility(View.GONE);
                            holder.download.setVisibility(View.GONE);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Load Test", " here section 3");
                            isMock = data.get(holder.getAdapterPosition()).getIsMock();
                            lang = data.get(holder.getAdapterPosition()).getLanguage();

                            holder.download.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                            holder.progress.setIndeterminate(true);
                            final String url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                            params = new FormBody.Builder();
                            params.add("test_id", data.get(holder.getAdapterPosition()).getTestId());
                            params.add("isChallenge", "false");
                            params.add("sol_required",  "0");
                            params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));

                            new CallAddr(context, url + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, SearchTestAdapterNew.this).execute();
                        } else {
                            // No connection: the offline notice is shown on the search page view
                            // held by SearchTests.
                            CommonUtilities.noNetwork(SearchTests.search_test_page);

                        }
                    }
                } else {
                    CommonUtilities.showToast(context, "Please wait another test is downloading....");
                }
            } else {

                // Non-handle-1 item: same link choice as the action button, opened in WebLinkNew.
                if (TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" +
                            data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" +
                            SharedPrefManager.getPrefVal(context, "main_cat_id")
                            + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                            + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" +
                            data.get(holder.getAdapterPosition()).getTtaken()
                            + "&device_id=" + CommonUtilities.deviceID(context) +
                            "&analysis=false" + "&analysis=false";
                } else {

                    link = data.get(holder.getAdapterPosition()).getAnalysis_link();
                }
                Intent intent = new Intent(context, WebLinkNew.class);
                intent.putExtra("link", link);
                intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                context.startActivity(intent);
            }
        });
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

    }


    @Override
    public int getItemCount() {
        // Counts the shared static list, which may have been replaced by another instance's
        // constructor.
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes whenever it moves.
        return position;
    }

    /**
     * Receives CallAddr replies for both request types used by this adapter and dispatches on the
     * service type.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean dataFromServer) {
        switch (service_type) {

            case LOAD_TEST:

                // An empty reply or "success" 0 clears the download gate, shows a toast and
                // redraws rows from the model; any other success value goes on to getResult.
                if (!result.isEmpty()) {
                    try {
                        final JSONObject object = new JSONObject(result);
                        if (object.getInt("success") == 0) {
                            downloading = false;
                            CommonUtilities.showToast(context, "Something went wrong. Please try later");
                            notifyDataSetChanged();
                        } else {
                            getResult(result);
                        }
                    } catch (Exception e) {
                        downloading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "STAN", "e=" + e);
                        notifyDataSetChanged();
                    }
                } else {
                    downloading = false;
                    CommonUtilities.showToast(context, "Something went wrong. Please try later");
                    notifyDataSetChanged();
                }


                break;

            case GET_COMMENTS:
                // The loader is hidden before parsing so it closes even when the reply cannot be
                // parsed.
                CommonUtilities.hideLoading(customProcessing);
                try {
                    JSONObject object = new JSONObject(result);
                    // A "message" key takes the place of the comment list; it is passed to
                    // CommonUtilities.caseSmall and no dialog opens.
                    if (object.has("message")) {
                        CommonUtilities.caseSmall(object.getString("message"));
                    } else {
                        // The shared buffer is cleared so comments from an earlier request are not
                        // carried over.
                        lvCommentData.clear();
                        int currentPg = object.getInt("current_page");
                        int totalPg = object.getInt("total_pages");
                        JSONArray comments = object.getJSONArray("comments");
                        for (int i = 0; i < comments.length(); i++) {
                            JSONObject cmnt = comments.getJSONObject(i);
                            CommentDataSet dataSet = new CommentDataSet();
                            dataSet.setUid(cmnt.getString("uid"));
                            dataSet.setImage(cmnt.getString("image"));
                            dataSet.setUname(cmnt.getString("uname"));
                            dataSet.setPostedOn(cmnt.getString("postedon"));
                            dataSet.setCommentText(cmnt.getString("comment"));
                            lvCommentData.add(dataSet);
                        }
                        // The dialog gets the page numbers, the user id, the item at commentPos
                        // and the freshly filled comment list.
                        CommentsDialogNew dialogNew = new CommentsDialogNew(context, totalPg, currentPg, SharedPrefManager.getPrefVal(context, "user_id"),
                                data.get(commentPos), lvCommentData, R.style.TransparentDialog);
                        dialogNew.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Stores the downloaded test and then makes its images available; every exit that finishes
     * without an exception clears the download gate, either here or later through setProgress or
     * downloadStopped.
     */
    private void getResult(String result) {
        try {
            final JSONObject object = new JSONObject(result);
            // Total time in seconds is converted to display text by CommonUtilities.convertTime,
            // while the raw seconds are stored as well.
            final String sTotalTime = CommonUtilities.convertTime(object.getLong("total_time_in_sec") + "");
            final String Test_name = object.getString("test_name");
            String totalQuestions = object.getString("totalquestions");
            // The test row is saved under the user, the category id from prefs and the testId
            // captured at click time; a non-numeric "totalquestions" makes parseInt throw and
            // stops processing.
            dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), SharedPrefManager.getPrefVal(context, "main_cat_id"), testId, result, 1, 1, Test_name,
                    Integer.parseInt(totalQuestions), sTotalTime, object.getLong("total_time_in_sec"), 0, 0);
            String ttaken = object.getString("test_taken_id");
            // The server's test_taken_id is saved per user and test; the resume path reads it back
            // from ttaken_table.
            dbHelper.insertTtaken(SharedPrefManager.getPrefVal(context, "user_id"), testId, ttaken);
            zipfile = object.getString("test_images_link");
            // An empty images link means the test has no archive, so the save dialog is shown at
            // once.
            if (!zipfile.equalsIgnoreCase("")) {
                String[] payLoad = zipfile.split("/");
                // The local file name is the last URL path segment, e.g. ".../files/abc.zip" gives
                // "abc.zip".
                String zipFileName = payLoad[payLoad.length - 1];
                File file = new File(path + zipFileName);
                // A zip already on disk is unzipped again and the row finishes without
                // downloading; no save dialog is shown on this path.
                if (file.exists()) {
                    Unzip zip = new Unzip(path + zipFileName, path);
                    zip.unzip();
                    CommonUtilities._Log(CommonUtilities.logs.e, "if case", "if case get result");
                    if (data.size() > 0) {
                        update(pos);
                    }
                    downloading = false;
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "downloading", zipfile);
                    File f = new File(path + zipFileName);
                    // Creates the parent directories so the downloader can create the file.
                    if (!f.exists()) {
                        f.getParentFile().mkdirs();
                    }
                    // Refreshes the storage flags right before deciding whether the archive can be
                    // written.
                    externalStorageCheck();
                    if (mExternalStorageAvailable && mExternalStorageWriteable) {
                        DownloadFileFromInternet downloadFileFromInternet = new DownloadFileFromInternet(context);
                        // The downloader reports back through publishProgress, changeIcon,
                        // downloadStopped and the error listener implemented by this adapter.
                        downloadFileFromInternet.download(zipfile, file);
                        downloadFileFromInternet.setPubListener(this);
                        downloadFileFromInternet.setErrorListener(this);
                    } else {
                        // Storage not writable: a dialog explains it and the gate is cleared.
                        CommonUtilities.showDialog(context, "", "Not enough memory to store files.");
                        downloading = false;
                    }
                }
            } else {
                saveTestDialog();
                CommonUtilities._Log(CommonUtilities.logs.e, "if case", "else case get result");
                if (data.size() > 0) {
                    update(pos);
                }

                // The existing comment covers this reset; the row has already been switched to its
                // downloaded state by update.
                downloading = false;//test data is downloaded successfully now new test can be allowed to be downloaded

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            // Parse failures are reported with the request's form body and the raw reply.
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, result, e1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers Take Test or Save Test once a test is stored; skipped when the activity is finishing,
     * since showing a dialog on a finishing activity can throw.
     */
    private void saveTestDialog() {
        if (!((Activity) context).isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_view, null);
            final View titleView = dialogView.findViewById(R.id.dialog_view_title);
            final CustomTextviews title = titleView.findViewById(R.id.dialog_title_text);
            final CustomTextviews titleIcon = titleView.findViewById(R.id.cross_icon);
            title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            final TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_message);
            final Button dialogPosBtn = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
            final Button dialogNegBtn = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
            CommonUtilities.setTypeface(context, dialogMessage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, dialogPosBtn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, dialogNegBtn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            titleIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            titleIcon.setVisibility(View.GONE);
            dialogMessage.setText("Select option for the downloaded test.");
            dialogPosBtn.setText("Take Test");
            dialogNegBtn.setText("Save Test");
            builder.setView(dialogView);
            // Not cancelable by back or outside touch, so the dialog closes only through its
            // buttons.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialogPosBtn.setOnClickListener(v -> {
                dialog.dismiss();

                try {

                    // Uses pos and the download fields captured at click time; if the list changed
                    // meanwhile, any exception from the lookup is logged and the dialog stays
                    // dismissed.
                    if (data.get(pos).getHandle() == 1) {
                        //not attempted case
                        intenttestinfo = new Intent(context, TestInfo.class);
                        intenttestinfo.putExtra("btn", "Start");
                        intenttestinfo.putExtra("test_id", testId + "");
                        CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID3 " + testId);
                        intenttestinfo.putExtra("isMock", isMock);
                        intenttestinfo.putExtra("lang", lang);

                        intenttestinfo.putExtra("main_cat_id", categoryId);
                        intenttestinfo.putExtra("main_cat_name", categoryName);
                        SharedPrefManager.setPrefVal(context, "main_cat_id", categoryId);
                        SharedPrefManager.setPrefVal(context, "main_cat_name", categoryName);

                        context.startActivity(intenttestinfo);
                    } else {
                        // Same link choice as the list clicks: the server's analysis link if
                        // present, otherwise a built test_platform URL.
                        if (TextUtils.isEmpty(data.get(pos).getAnalysis_link())) {
                            link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id="
                                    + data.get(pos).getTestId() + "&category_id=" +
                                    SharedPrefManager.getPrefVal(context, "main_cat_id")
                                    + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                    + "&platform=android&app_name=exam_prep&version=" +
                                    CommonUtilities.getAppVersion(context) + "&t_taken_id=" +
                                    data.get(pos).getTtaken()
                                    + "&device_id=" + CommonUtilities.deviceID(context) +
                                    "&analysis=false" + "&analysis=false";
                        } else {

                            link = data.get(pos).getAnalysis_link();
                        }
                        Intent intent = new Intent(context, WebLinkNew.class);
                        intent.putExtra("link", link);
                        intent.putExtra("header_text", data.get(pos).getTestName());
                        intent.putExtra("is_header", data.get(pos).getIs_header());
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Exception " + e);
                }
            });

            // Save Test only closes the dialog; the test stays in test_json and the row already
            // shows its downloaded state.
            dialogNegBtn.setOnClickListener(v -> {
                dialog.dismiss();

            });

            titleIcon.setOnClickListener(v -> {
                dialog.dismiss();
            });
            // A transparent window background lets the inflated layout's own background and shape
            // show.
            if (null != dialog.getWindow())
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }


    /**
     * Marks the row downloaded by hiding the download icon and progress and showing the button;
     * the full redraw lets binding relabel it, e.g. to "Take Test" now that a test_json row
     * exists.
     */
    private void update(int position) {
        data.get(position).setDownloadVisibility(false);
        data.get(position).setProcessBarViisibility(false);
        data.get(position).setAction_btn_visibility(true);
        notifyDataSetChanged();
    }


    /**
     * Runs when the remove-tests dialog closes so the host can reload its list before this adapter
     * redraws.
     */
    private void updateResume() {
        if (context != null) {
            if (refreshListener != null) {
                refreshListener.RefreshList();
            }

            notifyDataSetChanged();
        }

    }

    /**
     * Model changes and notifications are posted to the main thread, where RecyclerView requires
     * them, and skipped entirely while the activity finishes.
     */
    private void setProgress(int position, int progress) {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bounds check keeps a shrunken or replaced list from throwing when a late
                    // callback arrives.
                    if (data != null && data.size() > position) {// showing progress bar if download is started
                        data.get(position).setProcessBarViisibility(true);
                        data.get(position).setProgress(progress);
                        data.get(position).setAction_btn_visibility(false);
                        notifyItemChanged(position);

                        // At 100 the archive named by the last segment of zipfile is unzipped, the
                        // save dialog shown, the gate cleared and the row reset; e.g. pos 3 at 100
                        // shows a full bar on row 3, then update(3) swaps it for the button.
                        if (progress == 100 && !((Activity) context).isFinishing()) {
                            String[] payLoad = zipfile.split("/");
                            String zipFileName = payLoad[payLoad.length - 1];
                            Unzip zip = new Unzip(path + zipFileName, path);
                            zip.unzip();
                            saveTestDialog();
                            downloading = false;// flag for new test to download or not
                            if (data.size() > 0) {
                                update(pos);
                            }
                        }
                    }
                }
            });
        }
    }

    public void delEntries() {
        // Removes a zip named after testId in the external path; the file getResult writes is
        // named after the URL's last segment instead.
        File file = new File(CommonUtilities.externalPath(context) + testId + ".zip");
        if (file.exists()) {
            file.delete();
        }

    }

    @Override
    public void changeIcon(boolean flag) {
        // Relabels the in-flight row's button text in the model and redraws.
        data.get(pos).setActionBtnText("View");
        notifyDataSetChanged();
    }

    @Override
    public void publishProgress(int progress) {
        // Progress events carry no row, so the position captured at click time is used.
        setProgress(pos, progress);
    }

    @Override
    public void downloadStopped(int state) {
        // State 0 removes only the zip; any other state also clears the stored test rows and
        // resets the row's progress.
        if (state == 0) {
            delEntries();


        } else {
            delEntries();
            // The stored test JSON and its ttaken id are removed together so the row goes back to
            // needing a download.
            if (dbHelper.getFullCount("test_json", "test_id = " + quoted(testId) + " AND "
                    + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("test_json", "test_id"
                        + " = " + quoted(testId) + " AND " + "user_id" + "= "
                        + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);
                dbHelper.deleteRecords("ttaken_table", "test_id" + " = "
                        + quoted(testId) + " AND " + "user_id" + "= "
                        + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }

            // A resume_test or resume_question row for the test leads to deleting the test_json
            // row for this test and user as well.
            if (dbHelper.getFullCount("resume_test", "test_id = " + quoted(testId) + " AND "
                    + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("test_json", "test_id"
                        + " = " + quoted(testId) + " AND " + "user_id" + "= "
                        + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);

            }

            if (dbHelper.getFullCount("resume_question", "test_id = " + quoted(testId) + " AND "
                    + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("test_json", "test_id"
                        + " = " + quoted(testId) + " AND " + "user_id" + "= "
                        + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);

            }


            // The gate is cleared off the UI thread, while the row reset and redraw are posted to
            // it.
            downloading = false;
            ((Activity) context).runOnUiThread(() -> {
                if (data != null && data.size() > pos) {
                    data.get(pos).setProcessBarViisibility(false);
                    data.get(pos).setProgress(0);
                }
                notifyDataSetChanged();
            });
        }

    }


    /**
     * Maps the storage state to the two flags: mounted gives read and write, mounted read-only
     * gives read only, and any other state gives neither.
     */
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {    //we can read and write
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {    //we can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {   //can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * Frees a slot by deleting the first test id returned for this user's non-analysis tests; it
     * runs only when the caller counted 5 or more, so the array is expected to be non-empty.
     */
    private void deleteTest() {
        String[] values = dbHelper.getValues(false, "test_json", "test_id",
                "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND entered_via_analysis = 0"
                , null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DeleteTests", "Before delete = " + values.toString());

        // Only the test_json row is deleted here; ttaken_table and resume rows for that test are
        // left in place.
        dbHelper.deleteRecords("test_json", "user_id"
                + " =" + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND "
                + "test_id" + " = " + quoted(Array.get(values, 0)), null);

        CommonUtilities._Log(CommonUtilities.logs.e, "DFT", "Deleted First Test = " + Array.get(values, 0));

        String[] values1 = dbHelper.getValues(false, "test_json", "test_id",
                "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND entered_via_analysis = 0"
                , null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DeleteTests", "After delete  = " + values1.toString());
    }

    /**
     * Builds a list of this user's stored tests with their names; tapping a row attaches the
     * remove handler to that row's icon, so the icon removes the test only after its row was
     * tapped.
     */
    private void showTestsToRemove() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View tab_dialog = inflater.inflate(R.layout.list_dialog, null);
        TextView tv = tab_dialog.findViewById(R.id.filter);
        final ListView mList = tab_dialog.findViewById(R.id.list);
        final CustomTextviews close = tab_dialog.findViewById(R.id.close_icon);
        close.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        builder.setView(tab_dialog);
        tv.setText("Select Test to Remove");
        final AlertDialog dialog = builder.create();
        ArrayList<RemoveTestModel> testIds = new ArrayList<>();
        // Local array shadowing the testId field; it holds every stored id for this user.
        final String[] testId = dbHelper.getValues(false, "test_json", "test_id",
                "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND entered_via_analysis = 0"
                , null);
        for (String s : testId) {
            String testName = dbHelper.getValue("test_json", "test_name",
                    "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND "
                            + "test_id" + " = " + quoted(s));
            RemoveTestModel removeTestModel = new RemoveTestModel();
            removeTestModel.setTestId(s);
            removeTestModel.setTestName(testName);
            testIds.add(removeTestModel);
        }
        mList.setAdapter(new RemoveTestsAdapter(context, testIds));

        mList.setOnItemClickListener((parent, view, position, id) -> {
            // Local variable shadowing the static data list inside this listener.
            final RemoveTestModel data = (RemoveTestModel) parent.getItemAtPosition(position);
            ImageView removeTestBtn = view.findViewById(R.id.remove_tests);
            removeTestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the test JSON and any resume state for the chosen test, then closes
                    // the dialog.
                    dbHelper.deleteRecords("test_json", "user_id"
                            + " =" + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND "
                            + "test_id" + " = " + quoted(data.getTestId()), null);

                    if (dbHelper.getFullCount("resume_test", "test_id = " + quoted(data.getTestId()) + " AND "
                            + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                        dbHelper.deleteRecords("resume_test", "test_id"
                                + " = " + quoted(data.getTestId()) + " AND " + "user_id" + "= "
                                + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);

                    }

                    if (dbHelper.getFullCount("resume_question", "test_id = " + quoted(data.getTestId()) + " AND "
                            + "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                        dbHelper.deleteRecords("resume_question", "test_id"
                                + " = " + quoted(data.getTestId()) + " AND " + "user_id" + "= "
                                + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);

                    }

                    dialog.dismiss();
                    notifyDataSetChanged();
                }
            });
        });

        close.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        // Dismissal by any path triggers updateResume, so the host list and this adapter refresh
        // after removals.
        dialog.setOnDismissListener(dialog1 -> updateResume());

        dialog.show();
    }


    /**
     * Lets the host reload its data after stored tests are removed.
     */
    public interface RefreshListener {
        void RefreshList();
    }

    /**
     * Sets the listener called from updateResume; without one, only the adapter redraws.
     */
    public void setClickListener(RefreshListener itemClickListener) {
        this.refreshListener = itemClickListener;

    }

    /**
     * Builds a "Join Test Series" confirmation from dialog_view; No and the cross icon dismiss it.
     */
    private void buyPack() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_view, null);
        final View titleView = dialogView.findViewById(R.id.dialog_view_title);
        final CustomTextviews title = titleView.findViewById(R.id.dialog_title_text);
        final CustomTextviews titleIcon = titleView.findViewById(R.id.cross_icon);
        title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
        final TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_message);
        final TextView dialogPosBtn = (TextView) dialogView.findViewById(R.id.dialog_pos_btn);
        final TextView dialogNegBtn = (TextView) dialogView.findViewById(R.id.dialog_neg_btn);
        CommonUtilities.setTypeface(context, dialogMessage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, dialogPosBtn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, dialogNegBtn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        title.setText("Join Test Series");
        CommonUtilities.setTypeface(context, titleIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        dialogMessage.setText("Do you want to join this Test Series?");
        dialogPosBtn.setText("Yes");
        dialogNegBtn.setText("No");
        builder.setView(dialogView);
        dialog_testcases = builder.create();

        dialogPosBtn.setOnClickListener((v) -> {
        });
        dialogNegBtn.setOnClickListener((v) -> {
            dialog_testcases.dismiss();
        });
        titleIcon.setOnClickListener((v) -> {
            dialog_testcases.dismiss();
        });
        dialog_testcases.show();
    }

    /**
     * Escapes and single-quotes a value for SQL, doubling inner quotes, e.g. O'Neil becomes
     * 'O''Neil'; String.valueOf turns null into the text "null".
     */
    private static String quoted(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Posts a comment_list request for one page of a test's comments, shows the loader, and leaves
     * the reply to the GET_COMMENTS case.
     */
    private void loadComments(int page, String userID, String testID) {
        params = new FormBody.Builder();
        params.add("action","comment_list");
        params.add("uId", userID);
        params.add("testId", testID);
        params.add("pg", page + "");

        CallAddr addr = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/utils/mobapp_search.php", params, CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
        CommonUtilities.showLoading(customProcessing, context, null, false);
        addr.execute();
    }



    /**
     * Reusable buffer for one page of comments, cleared and refilled on each GET_COMMENTS reply
     * and passed to the dialog.
     */
    List<CommentDataSet> lvCommentData = new ArrayList<>();

    /**
     * AsyncTask that downloads zipfile into path on a worker thread, reports percentages through
     * setProgress, then unzips and shows the save dialog.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {

        /**
         * Last percentage reported to onProgressUpdate.
         */
        int val = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                externalStorageCheck();
                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    // zipfile must still hold the full URL here, as set by getResult.
                    URL url = new URL(zipfile);
                    URLConnection conection = url.openConnection();

                    // URLConnection returns -1 when the server sends no length; the percentage
                    // below divides by this value.
                    int lenghtOfFile = conection.getContentLength();
                    InputStream is = new BufferedInputStream(url.openStream());
                    String[] payLoad = zipfile.split("/");
                    String zipFileName = payLoad[payLoad.length - 1];
                    // zipfile is replaced by the bare file name so onPostExecute can build path
                    // plus name for the unzip.
                    if (zipFileName.contains(".zip")) {
                        zipfile = zipFileName;
                    }
                    OutputStream output;
                    CommonUtilities._Log(CommonUtilities.logs.e, "path", "path= " + path);
                    File file = new File(path);
                    // Creates the target directory when missing before the output file is opened.
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }

                    output = new FileOutputStream(path + zipFileName);
                    // 4096-byte buffer; this local array shadows the static data list inside the
                    // method.
                    byte data[] = new byte[4096];
                    long totals = 0;
                    int counts;
                    while ((counts = is.read(data)) != -1) {
                        totals += counts;
                        // Percentage of bytes read so far, e.g. 2048 of 8192 bytes gives 25.
                        publishProgress((int) ((totals * 100) / lenghtOfFile));
                        output.write(data, 0, counts);
                    }
                    output.flush();
                    output.close();
                    is.close();
                    JSONObject res = new JSONObject();
                    res.put("message", "success");
                    return res.toString();
                } else {
                    // Storage not writable: the error flag is set and an empty result returned.
                    error = true;
                    return "";
                }
            } catch (Exception e) {
                error = true;
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            val = progress[0];
            // AsyncTask runs this on the main thread; setProgress posts its update to that thread
            // again.
            setProgress(pos, progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // When the activity is still alive, the archive is unzipped, the save dialog shown,
            // the gate cleared and the row reset to its downloaded state.
            if (!((Activity) context).isFinishing()) {
                Unzip zip = new Unzip(path + zipfile, path);
                zip.unzip();
                saveTestDialog();
                downloading = false;
                if (data.size() > 0) {
                    update(pos);
                }
            }
        }
    }

}
