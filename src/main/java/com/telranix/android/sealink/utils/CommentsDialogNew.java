/*
 * Shows one test's comments in a dialog, starting from a page the caller supplies and loading more
 * pages as the user scrolls down. The RecyclerView scroll listener decides when to fetch the next
 * page and calls loadComments. loadComments posts a form through CallAddr and registers this
 * dialog as the result listener. getWebResponse parses the reply, appends the comments to the list
 * the caller passed in, updates the count label and rebinds the adapter. The scroll listener and
 * the response handler share current_page, total_pages and isLoading.
 */
package com.telranix.android.sealink.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.CommentsAdapterNew;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.CommentDataSet;
import com.telranix.android.sealink.models.SearchResultDataSet;
import com.telranix.android.sealink.network.CallAddr;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsDialogNew extends AlertDialog implements AbsListView.OnScrollListener, View.OnClickListener, OnWebServiceResult {
    RecyclerView rec_comment;
    /**
     * Written only by the AbsListView onScroll callback below; the RecyclerView paging does not
     * read them.
     */
    int currentFirstVisibleItem, currentVisibleItemCount;
    TextView tv_commentCount, tv_ratingView, tv_close;
    TextView tv_testName;
    Context mContext;
    List<CommentDataSet> lvCommentData;
    int total_pages, current_page;
    /**
     * Filled from the reply's optional "attempted" and "rated" flags; each keeps its earlier value
     * when the reply leaves its flag out.
     */
    boolean attempted = false, rated = false;
    String rating, testName;
    /**
     * Recomputed by the scroll listener on each downward scroll.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Works as a gate on paging: true means a new page may be requested. It drops to false when a
     * request starts and goes back to true once a page of comments has been added.
     */
    boolean isLoading = true;
    CallAddr callAddr;
    LinearLayoutManager mLayoutManager;
    String tid;
    /**
     * Static, so all instances share one count. getCommentCount returns whatever the most recently
     * built dialog or the last handled reply stored.
     */
    static String c_count;
    String userId;
    DBHelper dbhelper;
    /**
     * Passed to CommonUtilities.hideLoading when a reply arrives.
     */
    private final Dialog customProcessing;

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls (positive dy) can start a load.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (isLoading) {
                    // The end counts as reached when the first visible position plus the number of
                    // attached rows covers the item count. Example: with 20 items, first visible
                    // 17 and 3 visible, 17 + 3 >= 20.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
                        // With current_page 1 and total_pages 3 this asks for page 2. The
                        // pre-increment stores 2 in the field before the request, and the reply
                        // later overwrites it with the server's current_page.
                        if (current_page < total_pages) {
                            //Do pagination.. i.e. fetch new data
                            isLoading = false;
                            loadComments(++current_page, tid);
                        }
                    }
                }
            }
        }
    };

    public CommentsDialogNew(Context context, int total_pages, int current_page,
                             String userId, SearchResultDataSet resultData, List<CommentDataSet> lvCommentData, int comment_test_theme) {
        // The theme id goes straight to AlertDialog. No view work happens here because the content
        // view is set only in onCreate.
        super(context, comment_test_theme);

        this.customProcessing = new Dialog(context);
        this.tid = resultData.getTestId();
        this.userId = userId;
        this.rating = resultData.getRating();
        this.lvCommentData = lvCommentData;
        this.mContext = context;
        this.total_pages = total_pages;
        this.current_page = current_page;
        this.testName = resultData.getTestName();
        // Writes the shared static count, replacing any value another dialog left.
        this.c_count = resultData.getComments();
        dbhelper = CommonUtilities.getDBObject(context);
    }

    public static String getCommentCount() {
        return c_count;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog_new);

        tv_testName = (TextView) findViewById(R.id.tv_testName);
        tv_commentCount = (TextView) findViewById(R.id.tv_commentCount);
        tv_ratingView = (TextView) findViewById(R.id.tv_ratingView);
        tv_close = (TextView) findViewById(R.id.tv_close);

        tv_close.setOnClickListener(this);
        rec_comment = findViewById(R.id.rec_comment);
        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rec_comment.setLayoutManager(mLayoutManager);
        // The adapter wraps the caller's list, so the first page shows without any request.
        rec_comment.setAdapter(new CommentsAdapterNew(getContext(), lvCommentData));
        rec_comment.addOnScrollListener(mScrollListener);

        tv_testName.setText(testName);
        tv_commentCount.setText(c_count);
        tv_ratingView.setText(rating);
    }


    /**
     * The page number is sent as decimal text in "pg". The GET_COMMENTS type tags the call so
     * getWebResponse can recognise its reply.
     */
    private void loadComments(int current_page, String tid) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "comment_list");
        formBuilder.add("uId", userId);
        formBuilder.add("testId", tid);
        formBuilder.add("pg", current_page + "");
        String url = CommonUtilities.getDomainOneUrl(mContext) + "/app/utils/mobapp_search.php";
        callAddr = new CallAddr(mContext, url, formBuilder, CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
        callAddr.execute();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_close) {
            dismiss();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean is_offline_result) {
        // Replies of any other service type are ignored.
        if (type == CommonUtilities.SERVICE_TYPE.GET_COMMENTS) {
            CommonUtilities.hideLoading(customProcessing);
            try {
                JSONObject commentsObject = new JSONObject(result);
                // A reply that carries "message" adds no comments; only replies without it are
                // read as a page.
                if (commentsObject.has("message")) {
                    String response = CommonUtilities.caseSmall(commentsObject.getString("message"));
                    if (response.contains("no comments yet")) {
                    }
                } else {
                    // A missing testId, current_page, total_pages, total_comments or comments key
                    // makes this throw, and the catch below prints it. Any comments already
                    // appended from this reply stay in the list.
                    String tid = commentsObject.getString("testId");
                    current_page = commentsObject.getInt("current_page");
                    total_pages = commentsObject.getInt("total_pages");

                    c_count = commentsObject.getString("total_comments");

                    if (commentsObject.has("attempted")) {
                        attempted = commentsObject.getBoolean("attempted");
                    }

                    if (commentsObject.has("rated")) {
                        rated = commentsObject.getBoolean("rated");
                    }

                    tv_commentCount.setText(c_count);

                    JSONArray comment_array = commentsObject.getJSONArray("comments");
                    for (int p = 0; p < comment_array.length(); p++) {
                        JSONObject comment_row = comment_array.getJSONObject(p);
                        CommentDataSet data = new CommentDataSet();

                        data.setUid(comment_row.getString("uid"));

                        data.setImage(comment_row.getString("image"));
                        data.setUname(comment_row.getString("uname"));
                        data.setPostedOn(comment_row.getString("postedon"));

                        data.setCommentText(comment_row.getString("comment"));

                        lvCommentData.add(data);
                    }
                    // A new adapter over the grown list replaces the old one, so every row is
                    // rebound.
                    rec_comment.setAdapter(new CommentsAdapterNew(getContext(), lvCommentData));
                    rec_comment.getAdapter().notifyDataSetChanged();
                    isLoading = true;
                    // Scrolls to the position 10 × current_page − 10; for current_page 3 that is 3
                    // × 10 − 10 = 20.
                    rec_comment.scrollToPosition(current_page * 10 - 10);
                    rec_comment.getAdapter().notifyItemInserted(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
