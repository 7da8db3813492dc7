/*
 * Lets a student photograph and upload answer sheets for one written test, or shows that test's
 * result status once the sheets have been submitted. On creation it loads the saved sheet image
 * paths for the test and user from the local database. Unless the stored tab phase says the paper
 * is uploaded or graded, it then builds a vertical pager with one child page per saved sheet plus
 * a trailing blank page. Child pages call back through the CustomFragmentManager methods to record
 * images, start background uploads and add pages, and upload outcomes arrive through a broadcast
 * receiver registered only between onResume and onPause. The proceed button opens a preview, and a
 * confirmed preview posts a paper-proceed request whose reply, like the result-status reply, is
 * handled in getWebResponse.
 */
package com.telranix.android.sealink.fragments;

import static com.telranix.android.sealink.utils.CommonUtilities._Log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.backgroundservices.BackgroundSheetUploading;
import com.telranix.android.sealink.broadcastreceiver.UploadSheetResponseReceiver;
import com.telranix.android.sealink.classes.FullScreenPreviewWithDeleteActivity;
import com.telranix.android.sealink.customViews.VerticalViewPager;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.UploadSheetBean;
import com.telranix.android.sealink.model.WritingTestBean;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.CallAddrwithDialog;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.CommonUtilities.SERVICE_TYPE;
import com.telranix.android.sealink.utils.CommonUtilities.logs;
import com.telranix.android.sealink.utils.FixedSpeedScroller;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for child pages, the upload receiver, web service replies and its
 * own click and touch events, so most behaviour here runs from these callbacks rather than from
 * direct calls.
 */
public class UploadSheetFragment extends Fragment
        implements OnWebServiceResult, UploadSheetResponseReceiver.ResponseFromService,
        UploadInnerFragment.CustomFragmentManager,
        View.OnClickListener, View.OnTouchListener {

    TextView sheet_count, sheet_uploaded, uploaded_txt, sheet_count_1, result_txt, result_status, no_work;

    public VerticalViewPager viewPager;
    WritingTestBean bean;
    LinearLayout buttons_holder;
    public LinearLayout result_layer;
    RelativeLayout parent, layout_relative;
    FrameLayout frame_layout;
    ImageButton up_arrow, down_arrow;
    Button proceed;
    ViewPagerAdapter adapter;
    DBHelper dbhelper;
    /**
     * Test id, user id, lot id and order id are filled in onCreateView and copied into the
     * UploadSheetBean objects built here, so they must be set before setupViewPager runs.
     */
    String Test_Id = "";
    /**
     * Fixed value written into each bean's teacher id; nothing in this class changes it.
     */
    String Teacher_id = "610097";
    String user_id = "";
    String sql = "";
    String[] whereArgs;
    /**
     * paper_lot_id starts as "0" and is overwritten from the argument bean, while the network
     * requests below read the lot id from the "tab_lot_id" preference instead.
     */
    String paper_lot_id = "0", OrderId = "";
    Animation fadeIn, fadeOut;
    /**
     * One entry per sheet that has an image, at the same index as the pager page showing it; when
     * the pager is built it has one more page than entries, or a single page when there are none.
     */
    List<UploadSheetBean> list;
    UploadSheetResponseReceiver receiver;
    private TabLayout tabLayout;
    private String URL, phase;
    private CallAddr service, Task;
    /**
     * Created in onCreateView, shown by updateProceed and hidden at the start of getWebResponse.
     */
    private Dialog customProcessing;
    private FormBody.Builder body;
    /**
     * Shows the arrow buttons while the user drags the pager and hides them once it comes to rest;
     * the settling state leaves them as they are.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    setButtonVisiblity(true);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    setButtonVisiblity(false);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_sheet, container, false);
        customProcessing = new Dialog(getContext());
        list = new ArrayList<>();
        proceed = view.findViewById(R.id.proceed);
        sheet_count = view.findViewById(R.id.sheet_count);
        sheet_uploaded = view.findViewById(R.id.sheet_uploaded);
        viewPager = view.findViewById(R.id.view_pager);
        frame_layout = view.findViewById(R.id.frame_layout);
        frame_layout.setOnClickListener(this);
        buttons_holder = view.findViewById(R.id.buttons_holder);
        proceed.setOnClickListener(this);
        result_layer = view.findViewById(R.id.result_layer);
        no_work = view.findViewById(R.id.no_work);
        parent = view.findViewById(R.id.parent);
        layout_relative = view.findViewById(R.id.layout_relative);
        dbhelper = CommonUtilities.getDBObject(getActivity());
        user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");
        result_status = view.findViewById(R.id.result_status);
        sheet_count_1 = view.findViewById(R.id.sheet_count_1);
        uploaded_txt = view.findViewById(R.id.uploaded_txt);
        result_txt = view.findViewById(R.id.result_txt);
        // Requires a serializable WritingTestBean under "data" in the fragment arguments; without
        // one the following lines throw.
        bean = (WritingTestBean) getArguments().getSerializable("data");
        Test_Id = bean.getTest_id();
        paper_lot_id = bean.getPaper_lot_id();
        OrderId = bean.getOrder_id();
        sql = "select imagepath from tests_sheet where test_id=? and user_id= ?";
        whereArgs = new String[]{
                Test_Id,
                user_id};
        // Each returned row becomes a bean numbered from 0 in cursor order, so three stored images
        // get sheet numbers "0", "1" and "2".
        Cursor c = dbhelper.getRows(sql, whereArgs);
        int i = 0;
        if (c.moveToFirst()) {
            do {
                UploadSheetBean bean1 = new UploadSheetBean();
                bean1.setSheetNumber(i + "");
                bean1.setImage_url(c.getString(0));
                bean1.setTeacher_id(Teacher_id);
                bean1.setUser_id(user_id);
                bean1.setTestId(Test_Id);
                bean1.setPaper_lot_id(paper_lot_id);
                bean1.setOrder_id(OrderId);
                list.add(bean1);
                i++;
            } while (c.moveToNext());
        }

        phase = SharedPrefManager.getPrefVal(getActivity(), "tab_phase");
        // Any phase other than these three means sheets can still be added, so the upload pager is
        // built; otherwise only the server's result status is shown.
        if (!phase.equalsIgnoreCase("Uploaded") && !phase.equalsIgnoreCase("Result Available") && !phase.equalsIgnoreCase("Solutions Available")) {
            setupViewPager(viewPager);
            up_arrow = view.findViewById(R.id.up_arrow);
            down_arrow = view.findViewById(R.id.down_arrow);
            up_arrow.setOnClickListener(this);
            down_arrow.setOnClickListener(this);
            // Replace the pager's scroller with a fixed-speed one
            try {
                Field mScroller;
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
                mScroller.set(viewPager, scroller);
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
            // Touches on the frame only reveal the arrow buttons; because onTouch returns true and
            // consumes the event, the frame's click listener does not fire.
            frame_layout.setOnTouchListener(this);
            fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            return view;
        } else {

            // In these phases the pager and arrows are never set up, and the editing layout is
            // hidden while the status request runs.
            getResultStatus();
            parent.setVisibility(View.GONE);


            return view;
        }
    }

    /**
     * Builds every page and hands each its bean before the adapter is attached to the pager, so
     * arguments are set while the fragments are still unattached.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        UploadInnerFragment obj = new UploadInnerFragment();
        obj.setCustomFragmentManager(this);
        // With no stored sheets, one page is added with no arguments, so it receives no bean.
        if (list.isEmpty()) {
            adapter.addFragment(obj, "Sheet");
        } else {
            // Runs list.size() + 1 times, so two stored sheets give three pages, the last one
            // being the blank page for a new image.
            for (int i = 0; i <= list.size(); i++) {
                UploadInnerFragment obj1 = new UploadInnerFragment();
                obj1.setCustomFragmentManager(this);
                adapter.addFragment(obj1, "Sheet");
            }
            for (int i = 0; i <= list.size(); i++) {
                Bundle bundle = new Bundle();
                // The extra last page gets a bean whose image path is the marker "new" and whose
                // sheet number equals the list size, for example "2" after sheets "0" and "1".
                if (i == list.size()) {

                    UploadSheetBean obj1 = new UploadSheetBean();
                    obj1.setSheetNumber(i + "");
                    obj1.setImage_url("new");
                    obj1.setTestId(Test_Id);
                    obj1.setUser_id(user_id);
                    obj1.setTeacher_id(Teacher_id);
                    obj1.setPaper_lot_id(paper_lot_id);
                    obj1.setOrder_id(OrderId);

                    bundle.putSerializable("data", obj1);
                    adapter.getItem(i).setArguments(bundle);
                } else {
                    bundle.putSerializable("data", list.get(i));
                    adapter.getItem(i).setArguments(bundle);
                }
            }
            // The uploaded counter is filled here only when sheets exist; received refreshes it
            // after each upload reply.
            sheet_uploaded.setText(dbhelper.getTotalUploadedSheets(Test_Id, user_id) + "");
        }


        viewPager.setAdapter(adapter);
        // Keeps up to 50 pages on each side alive, so child fragments and their state are not torn
        // down while the user pages back and forth.
        viewPager.setOffscreenPageLimit(50);

        //Change swipe duration
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Scroller scroller = new Scroller(getContext());
            scroller.extendDuration(10000);
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void addFragment() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (list.size() == viewPager.getCurrentItem() + 1) {
                    UploadInnerFragment obj = new UploadInnerFragment();
                    obj.setCustomFragmentManager(UploadSheetFragment.this);
                    adapter.addFragment(obj, "Sheet");
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    ((UploadInnerFragment) adapter.getItem(viewPager.getCurrentItem())).setTv_sheet_number("Sheet " + (viewPager.getCurrentItem() + 1));
                }
            }
        }, 786);
    }

    @Override
    public void updateList(String image_url) {

        if (list.size() >= viewPager.getCurrentItem() + 1) {
            list.get(viewPager.getCurrentItem()).setImage_url(image_url);
        } else {
            UploadSheetBean bean = new UploadSheetBean();
            bean.setImage_url(image_url);
            list.add(bean);
            addFragment();
        }
    }

    @Override
    public void uploadSingleSheet(String file_url) {


        String sheetNumber = (viewPager.getCurrentItem() + 1) + "";
        UploadSheetBean bean = new UploadSheetBean();
        bean.setUser_id(user_id);
        bean.setTestId(Test_Id);
        bean.setSheetNumber(sheetNumber);
        bean.setUpload_status("0");
        bean.setImage_url(file_url);
        bean.setPaper_lot_id(paper_lot_id);
        bean.setTeacher_id(Teacher_id);
        bean.setOrder_id(OrderId);
        // The product id comes from preferences, not from the argument bean.
        bean.setProduct_id(SharedPrefManager.getPrefVal(getActivity(), "product_id"));
        bean.setPaper_proceed("0");


        if (dbhelper.isSheetExists(sheetNumber, Test_Id, user_id)) {
            dbhelper.updateTableBeforeSheetUpload(bean);
        } else {
            dbhelper.createEntryBeforeSheetUpload(bean);
        }
        // The "operation" extra selects single-sheet upload; the retry in received starts the
        // service with the same extra and bean.
        Intent intent = new Intent(getActivity(), BackgroundSheetUploading.class);
        intent.putExtra("operation", "upload_single_sheet");
        intent.putExtra("data", bean);
        _Log(logs.e, "Data", bean.getPaper_lot_id() + " lot id");
        getActivity().startService(intent);

    }

    @Override
    public void showButtons() {
        if (buttons_holder.getVisibility() != View.VISIBLE) {
            buttons_holder.setVisibility(View.VISIBLE);
            buttons_holder.setAnimation(fadeIn);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttons_holder.setAnimation(fadeOut);
                    buttons_holder.setVisibility(View.GONE);
                }
            }, 4000);
        }
    }

    @Override
    public void onClick(View view) {
        // Arrow taps move one page and stop at either end: up stops at index 0 and down stops at
        // the last adapter page.
        if (view.getId() == up_arrow.getId()) {
            if (viewPager.getCurrentItem() > 0)
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        } else if (view.getId() == down_arrow.getId()) {
            if (viewPager.getCurrentItem() + 1 != adapter.getCount())
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        } else if (view.getId() == frame_layout.getId()) {

        } else if (view.getId() == proceed.getId()) {

            // Collects every entry's image path in list order and opens the preview at the first
            // one; the reply is handled in onActivityResult under REQUEST_PREVIEW.
            if (!list.isEmpty()) {
                List<String> photos = new ArrayList<>();
                for (UploadSheetBean bean1 : list) {
                    photos.add(bean1.getImage_url());
                }
                Intent intent = new Intent(getActivity(), FullScreenPreviewWithDeleteActivity.class);
                intent.putExtra(FullScreenPreviewWithDeleteActivity.EXTRA_CURRENT_ITEM, 0);
                intent.putExtra(FullScreenPreviewWithDeleteActivity.EXTRA_PHOTOS, (ArrayList<String>) photos);
                startActivityForResult(intent, UploadFragmentNew.REQUEST_PREVIEW);
            } else {
                Toast.makeText(getActivity(), "No sheets selected", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void executeQuery(String operation) {
        if (operation.equalsIgnoreCase("proceed")) {

        } else if (operation.equalsIgnoreCase("getUploadStatus")) {

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        showButtons();
        return true;
    }

    /**
     * Keeps fragments and titles in two parallel lists that share an index. getItem returns these
     * prebuilt instances, which is why setupViewPager can set arguments through getItem.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }


        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Only appends to the lists; once the pager is attached, notifyDataSetChanged must follow,
         * as addFragment does.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Showing is skipped when the buttons are already visible, while hiding is applied every time.
     */
    public void setButtonVisiblity(boolean visible) {
        if (visible) {
            if (buttons_holder.getVisibility() != View.VISIBLE)
                buttons_holder.setVisibility(View.VISIBLE);
        } else
            buttons_holder.setVisibility(View.GONE);
    }

    @Override
    public void getWebResponse(String result, SERVICE_TYPE service_type, boolean isSuccess) {


        // The loading dialog is hidden for every reply, including empty ones, and nothing else
        // happens when the result is empty.
        CommonUtilities.hideLoading(customProcessing);

        if (!TextUtils.isEmpty(result)) {
            _Log(logs.e, "Response", result);
            switch (service_type) {
                case PAPER_PROCEEDED:


                    // On success the editing layout is replaced by the server's message, and the
                    // test is marked as proceeded in the local database for the stored user.
                    if (CommonUtilities.checkSuccess(result)) {
                        no_work.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_work.setText(CommonUtilities.checkErrorMessage(result));
                        _Log(logs.e, "Data", "Test_id " + Test_Id + " user_id" + SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                        dbhelper.updatePaperProceed(Test_Id, SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                        _Log(logs.e, "Data of Paper proceed", CommonUtilities.checkErrorMessage(result));
                    }

                    break;
                case RESULT_STATUS:
                    // Reads result_status, message, added_date and uploaded_sheets. A missing key
                    // throws JSONException after the result layer is already visible, leaving the
                    // remaining fields unset.
                    if (CommonUtilities.checkSuccess(result)) {
                        try {
                            JSONObject result_jsonObject = new JSONObject(result);
                            result_layer.setVisibility(View.VISIBLE);

                            // "Result Awaited" gets one text colour and any other status gets the
                            // second.
                            if(result_jsonObject.getString("result_status").equalsIgnoreCase("Result Awaited"))
                            {
                                result_status.setTextColor(Color.parseColor("#E4A62F"));
                            }else{
                                result_status.setTextColor(Color.parseColor("#2dc087"));
                            }
                            result_status.setText(result_jsonObject.getString("result_status"));
                            result_txt.setText(result_jsonObject.getString("message"));
                            uploaded_txt.setText("Uploaded on " + result_jsonObject.getString("added_date"));
                            sheet_count_1.setText("Total Uploaded Sheets " + result_jsonObject.getString("uploaded_sheets"));
                            layout_relative.setBackgroundColor(Color.WHITE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case UPLOAD_STATUS:
                    if (CommonUtilities.checkSuccess(result)) {
                        layout_relative.setBackgroundColor(Color.WHITE);
                    }
                    break;

            }
        }

    }

    @Override
    public void received(UploadSheetBean bean1) {
        // Maps a 1-based sheet number back to a page index, so sheet "3" becomes page 2. An upload
        // status of "1" completes that page's progress; any other status offers to resend the same
        // bean to the upload service.
        int i = Math.abs(Integer.parseInt(bean1.getSheetNumber()) - 1);
        if (bean1.getUpload_status().equalsIgnoreCase("1")) {
            ((UploadInnerFragment) adapter.getItem(i)).progressCompleted();
        } else {

            new AlertDialog.Builder(getActivity())
                    .setTitle("Upload Failed")
                    .setMessage("Upload of Sheet No " + bean1.getSheetNumber() + " has failed.Try Again?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), BackgroundSheetUploading.class);
                            intent.putExtra("operation", "upload_single_sheet");
                            intent.putExtra("data", bean1);
                            getActivity().startService(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }

        // The counter is refreshed after both outcomes, reading the uploaded total from the local
        // database.
        sheet_uploaded.setText(dbhelper.getTotalUploadedSheets(Test_Id, user_id) + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(UploadSheetResponseReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new UploadSheetResponseReceiver();
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        receiver.setResponseFromService(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed preview of the proceed request, with at least one photo in
        // "SELECTED_PHOTOS", goes on to post the paper-proceed call.
        if (resultCode == Activity.RESULT_OK && requestCode == UploadFragmentNew.REQUEST_PREVIEW) {
            if (data != null && data.getStringArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                updateProceed();
            }
        }
    }

    /**
     * Posts the paper-proceed action with user, order and lot taken from preferences, keeping
     * customProcessing on screen until the PAPER_PROCEEDED reply arrives; when offline it only
     * shows a dialog and sends nothing.
     */
    private void updateProceed() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "paper_proceed");
        params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        params.add("order_id", SharedPrefManager.getPrefVal(getActivity(), "order_id"));
        params.add("paper_lot_id", SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id") + "");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            service = new CallAddr(getActivity(),
                    CommonUtilities.getDomainOneUrl(getContext()) + "/app/common_services/module_student_records.php" + "/paper_proceed", params, CommonUtilities.SERVICE_TYPE.PAPER_PROCEEDED, this);
            CommonUtilities.showLoading(customProcessing, getActivity(), service, "Please wait...", false, false);
            service.execute();
        } else {
            CommonUtilities.showDialog(getActivity(), "Connectivity Error", "Please check your internet connection.");
        }
    }

    /**
     * Sends the same fields as updateProceed plus the test id, through a call that manages its own
     * progress dialog; the reply arrives in getWebResponse as RESULT_STATUS.
     */
    private void getResultStatus() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "result_status");
        params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        params.add("order_id", SharedPrefManager.getPrefVal(getActivity(), "order_id"));
        params.add("test_id", Test_Id);
        params.add("paper_lot_id", SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id") + "");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            CallAddrwithDialog service = new CallAddrwithDialog(getActivity(),
                    CommonUtilities.getDomainOneUrl(getContext()) + "/app/common_services/module_student_records.php" + "/result_status", params, CommonUtilities.SERVICE_TYPE.RESULT_STATUS, this, dialog, "Please wait...", true, false);
            service.execute();
            _Log(logs.e, "Service", "Executed");
        } else {
            CommonUtilities.showDialog(getActivity(), "Connectivity Error", "Please check your internet connection.");
        }
    }
}
