/*
 * Shows the signed-in student's profile screen and runs its photo change flow. One form request
 * sends the stored beta_id, and its JSON reply fills four collapsible sections (course, fee,
 * attendance, leave records); only one section is open at a time. To change the photo, the user
 * captures or picks an image, crops it to a square and uploads it. The parsed lists and pic_status
 * are set by the web reply and read later by the click handlers. The camera file path is kept in a
 * static field and in saved state so it survives the trip to the camera app.
 */
package com.telranix.android.sealink.userprofile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.LeaveStatus;
import com.soundcloud.android.crop.Crop;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.userprofile.adapters.ProfileAttendanceAdapter;
import com.telranix.android.sealink.userprofile.adapters.ProfileCourseAdapter;
import com.telranix.android.sealink.userprofile.adapters.ProfileFeeAdapter;
import com.telranix.android.sealink.userprofile.adapters.ProfileLeaveRecordAdapter;
import com.telranix.android.sealink.models.LeaveStatusBean;
import com.telranix.android.sealink.userprofile.bean.ProfileAttendanceHandler;
import com.telranix.android.sealink.userprofile.bean.ProfileCourseHandler;
import com.telranix.android.sealink.userprofile.bean.ProfileFeeHandler;
import com.telranix.android.sealink.userprofile.supportclasses.MyProfileJSON;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.CompressImageUtil;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * The activity is its own listener for web results, view clicks, attendance row clicks and
 * username change results, so every callback below runs on this one instance and works on the same
 * fields.
 */
public class MyProfile extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, ProfileAttendanceAdapter.ClickListener, ChangeUsernameView.OnUserNameChangeResult, View.OnLayoutChangeListener {

    public static Intent intent;
    ImageView pencilIcon;
    RelativeLayout profilePicEditIcon;
    /**
     * Created in onCreate before init runs. executeQuery shows it only on a load with an empty
     * query, and getWebResponse hides it at the start of every reply, whatever the service type.
     */
    public Dialog customProcessing;
    /**
     * Static anchor view for every snackbar on this screen; init assigns it from the layout.
     */
    public static RelativeLayout parent;
    private ScrollView contentLayer;
    private ImageView noNetwork, userImg, arrowIcCourse, arrowIcFee, arrowIcAttendance, arrowIcLeaveRecord;
    private TextView errorMessage, noItemTxt, requestPhotoChange, changeUsername, viewMoreLeaveRecord;
    private View dividerCourse, dividerFee, dividerAttendance, leaveRecordView, dividerLeaveRecord;
    private RecyclerView recyclerCourse, recyclerFee, recyclerAttendance, recyclerLeaveRecord;


    /**
     * These stay null until a reply holds the matching key. A later reply that lacks a key leaves
     * the earlier list in place, because nothing clears these fields.
     */
    List<ProfileCourseHandler> courseList;
    List<ProfileFeeHandler> feeList;
    List<ProfileAttendanceHandler> attendanceList;
    List<LeaveStatusBean> leaveRecordsList;

    /**
     * Values 100 and 101 are only mode codes for proceedAfterPermission; they are never passed to
     * startActivityForResult.
     */
    private static final int EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT = 100;
    private static final int EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT = 101;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on these together with
     * Crop.REQUEST_CROP.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    /**
     * 103 is passed to requestPermissions. 104 is a case in onActivityResult that is handled
     * whether or not the result is OK.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 103;
    private static final int REQUEST_PERMISSION_SETTING = 104;

    /**
     * onActivityResult checks only the first entry of this array.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Starts at Java's default of 0, which onClick reads as "photo already pending". The edit
     * icons therefore show the toast until a reply sets pic_status to some other value.
     */
    private int pic_status;
    /**
     * Static, so the path set before the camera launch is still readable in onActivityResult. It
     * is also written to saved state for when the process is killed while the camera is open.
     */
    static String mCurrentPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores from the bundle only when the static field is empty, which is the case when the
        // process was recreated; a value still in memory wins.
        if (savedInstanceState != null && mCurrentPhotoPath == null) {
            mCurrentPhotoPath = savedInstanceState.getString("current_photo_path");
        }
        setContentView(R.layout.my_profile);

        // Must exist before init, because init ends with executeQuery, which may show this dialog.
        customProcessing = new Dialog(this);

        init();

    }

    /**
     * Binds the toolbar and all views, sets texts and fonts, starts all four sections collapsed,
     * then starts the first profile load.
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Safe to dereference here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Tints the back arrow white with SRC_ATOP, so the arrow's own alpha shape is kept and its
        // colour is replaced.
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("User Profile");

        parent = (RelativeLayout) findViewById(R.id.parent);
        contentLayer = findViewById(R.id.content_layer);
        noNetwork = findViewById(R.id.no_network);
        errorMessage = findViewById(R.id.error_message);
        noItemTxt = findViewById(R.id.no_item_txt);
        noNetwork.setOnClickListener(this);
        errorMessage.setOnClickListener(this);

        /* initialize all views */

        userImg = findViewById(R.id.user_img);
        profilePicEditIcon = findViewById(R.id.profile_pic_edit_icon);
        pencilIcon = findViewById(R.id.pencil_icon);
        profilePicEditIcon.setOnClickListener(this);
        pencilIcon.setOnClickListener(this);
        TextView userName = findViewById(R.id.username);
        // The displayed name comes from shared preferences, not from the profile reply.
        userName.setText(SharedPrefManager.getPrefVal(this, "name"));
        requestPhotoChange = findViewById(R.id.request_photo_change);

        changeUsername = findViewById(R.id.change_username);
        changeUsername.setOnClickListener(this);

        CommonUtilities.setTypeface(this, userName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, requestPhotoChange, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, changeUsername, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        // The four sections reuse one child layout with the same child ids, so each child is
        // looked up inside its own section view, never on the activity.
        View courseView = findViewById(R.id.course_view);
        courseView.setOnClickListener(this);
        dividerCourse = courseView.findViewById(R.id.divider);
        ImageView courseIcon = courseView.findViewById(R.id.item_ic);
        arrowIcCourse = courseView.findViewById(R.id.arrow_ic);
        TextView txtCourse = courseView.findViewById(R.id.item_txt);
        recyclerCourse = courseView.findViewById(R.id.recycler);

        courseIcon.setImageResource(R.drawable.profile_course_ic);
        txtCourse.setText("Course and Batch Details");
        CommonUtilities.setTypeface(this, txtCourse, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);

        View feeView = findViewById(R.id.fee_view);
        feeView.setOnClickListener(this);
        dividerFee = feeView.findViewById(R.id.divider);
        ImageView feeIcon = feeView.findViewById(R.id.item_ic);
        arrowIcFee = feeView.findViewById(R.id.arrow_ic);
        TextView txtFee = feeView.findViewById(R.id.item_txt);
        recyclerFee = feeView.findViewById(R.id.recycler);

        feeIcon.setImageResource(R.drawable.profile_fee_ic);
        txtFee.setText("My Fee Details");
        CommonUtilities.setTypeface(this, txtFee, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);

        View attendanceView = findViewById(R.id.attendance_view);
        attendanceView.setOnClickListener(this);
        dividerAttendance = attendanceView.findViewById(R.id.divider);
        ImageView attendanceIcon = attendanceView.findViewById(R.id.item_ic);
        arrowIcAttendance = attendanceView.findViewById(R.id.arrow_ic);
        TextView txtAttendance = attendanceView.findViewById(R.id.item_txt);
        recyclerAttendance = attendanceView.findViewById(R.id.recycler);

        attendanceIcon.setImageResource(R.drawable.profile_attendance_ic);
        txtAttendance.setText("My Attendance");
        CommonUtilities.setTypeface(this, txtAttendance, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);

        leaveRecordView = findViewById(R.id.leave_record_view);
        leaveRecordView.setOnClickListener(this);
        dividerLeaveRecord = leaveRecordView.findViewById(R.id.divider);
        ImageView leaveRecordIcon = leaveRecordView.findViewById(R.id.item_ic);
        arrowIcLeaveRecord = leaveRecordView.findViewById(R.id.arrow_ic);
        TextView txtLeaveRecord = leaveRecordView.findViewById(R.id.item_txt);
        recyclerLeaveRecord = leaveRecordView.findViewById(R.id.recycler);
        viewMoreLeaveRecord = leaveRecordView.findViewById(R.id.view_more);
        viewMoreLeaveRecord.setOnClickListener(this);

        leaveRecordIcon.setImageResource(R.drawable.profile_leave_record_ic);
        txtLeaveRecord.setText("Leave Records");
        CommonUtilities.setTypeface(this, txtLeaveRecord, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, viewMoreLeaveRecord, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);


        // All lists start hidden; onClick opens them one at a time.
        recyclerCourse.setVisibility(View.GONE);
        recyclerFee.setVisibility(View.GONE);
        recyclerAttendance.setVisibility(View.GONE);
        recyclerLeaveRecord.setVisibility(View.GONE);

        // An empty query marks the first load, so the loading dialog is shown.
        executeQuery("");
    }

    /**
     * Starts the profile request. The query string only decides whether the blocking dialog
     * appears and is never sent. For example, init and the retry taps pass "", so the dialog
     * shows; any non-empty string loads without it.
     */
    public void executeQuery(String query) {
        CommonUtilities._Log(CommonUtilities.logs.e, "ex=", "ddd Query");

        // Clears any earlier error so a retry starts with a clean screen.
        errorMessage.setVisibility(View.GONE);
        // checking network availability
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // building query
            CommonUtilities._Log(CommonUtilities.logs.e, "ex=", "ddd NetworkStatus");

            // The request body has a single field, the beta_id read from shared preferences.
            FormBody.Builder requestBody = new FormBody.Builder().add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            // This activity is passed as the OnWebServiceResult, so the reply comes back through
            // getWebResponse tagged STUDENT_PROFILE.
            CallAddr webCall = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_student_records.php/student_profile", requestBody, CommonUtilities.SERVICE_TYPE.STUDENT_PROFILE, this);
            //  executing
            if (query.isEmpty())
                CommonUtilities.showLoading(customProcessing, this, webCall, "Please wait...", false, false);
            // Content is shown before the reply arrives; getWebResponse hides it again if the
            // reply is an error.
            contentLayer.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            noItemTxt.setVisibility(View.GONE);
            webCall.execute();

        } else {
            // No request is sent while offline. The no-network image has a click listener, so
            // tapping it goes to the retry case in onClick.
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noItemTxt.setVisibility(View.GONE);
            CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // flag records whether this screen handled the item; unhandled items go to the superclass.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves the screen, then hides any open keyboard.
                onBackPressed();
                CommonUtilities.hideKeyboard(MyProfile.this);
                break;
            default:
                flag = false;
                break;
        }
        if (flag) {
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }


    @Override
    public void getWebResponse(final String result, final CommonUtilities.SERVICE_TYPE serviceType, boolean checkTimer) {

        // Runs first for every service type, so the dialog never stays up after a reply.
        CommonUtilities.hideLoading(customProcessing);

        // Both early branches check for PROFILE_ATTENDANCE_DETAILS only. STUDENT_PROFILE and
        // PHOTO_CHANGE replies always reach the switch, so an empty STUDENT_PROFILE reply fails
        // JSON parsing and ends in its catch block.
        if (!CommonUtilities._isNetworkAvailable(MyProfile.this) && serviceType == CommonUtilities.SERVICE_TYPE.PROFILE_ATTENDANCE_DETAILS) {
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noItemTxt.setVisibility(View.GONE);
        } else if (result.isEmpty() && serviceType == CommonUtilities.SERVICE_TYPE.PROFILE_ATTENDANCE_DETAILS) {
            noItemTxt.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(CommonUtilities.checkErrorMessage(result));
        } else {

            switch (serviceType) {
                // Parses the profile reply. Every key except "success" is optional, and each one
                // drives one part of the screen.
                case STUDENT_PROFILE: {

                    CommonUtilities._Log(CommonUtilities.logs.e, "STUDENT_PROFILE=", "result=" + result);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws if "success" is missing or not a number, which sends
                        // control to the catch block below.
                        if (jsonObject.getInt("success") == 1) {

                            contentLayer.setVisibility(View.VISIBLE);
                            if (jsonObject.has("pic_status")) {
                                // 0 means a new photo awaits approval. It shows the notice and
                                // blocks the edit icons in onClick; any other value hides the
                                // notice and allows editing.
                                pic_status = jsonObject.getInt("pic_status");
                                if (pic_status == 0) {
                                    requestPhotoChange.setText("Updated image is pending for approval");
                                    requestPhotoChange.setVisibility(View.VISIBLE);
                                } else {
                                    requestPhotoChange.setVisibility(View.GONE);
                                }
                            }
                            if (jsonObject.has("pic_change")) {

                            }

                            if (jsonObject.has("username_change")) {
                                // The change-username link is shown only when the value is exactly
                                // 1.
                                if (jsonObject.getInt("username_change") == 1) {
                                    changeUsername.setVisibility(View.VISIBLE);
                                } else {
                                    changeUsername.setVisibility(View.GONE);
                                }
                            }

                            if (jsonObject.has("profile_pic")) {
                                String profilePic = jsonObject.getString("profile_pic");
                                // The URL is cached in preferences under "profile_pic" before it
                                // is loaded into the avatar.
                                SharedPrefManager.setPrefVal(this, "profile_pic", profilePic);
                                setUserProfileImage(jsonObject.getString("profile_pic"));
                            }

                            // Each section's value is read as a string and parsed into its own
                            // list by MyProfileJSON.
                            if (jsonObject.has("course")) {
                                String courseData = jsonObject.getString("course");
                                courseList = MyProfileJSON.getCourseData(courseData);
                            }

                            if (jsonObject.has("fee")) {
                                String feeData = jsonObject.getString("fee");
                                feeList = MyProfileJSON.getFeeData(feeData);
                            }

                            if (jsonObject.has("attendance")) {
                                String attendanceData = jsonObject.getString("attendance");
                                attendanceList = MyProfileJSON.getAttendanceData(attendanceData);
                            }

                            if (jsonObject.has("leave_records")) {
                                String leaveData = jsonObject.getString("leave_records");
                                leaveRecordsList = MyProfileJSON.getLeaveRecordData(leaveData);
                            }

                            // Only the leave section is hidden when its list is null or empty. The
                            // other three stay visible even when their lists are empty.
                            if (leaveRecordsList != null && leaveRecordsList.size() > 0) {
                                leaveRecordView.setVisibility(View.VISIBLE);
                            } else {
                                leaveRecordView.setVisibility(View.GONE);
                            }

                            // Fresh adapters are built on every successful reply, so a reload
                            // replaces the rows instead of appending to them.
                            setProfileCourseAdapter();
                            setProfileFeeAdapter();
                            setProfileAttendanceAdapter();
                            setProfileLeaveRecordAdapter();

                        } else {
                            // With error equal to 1, the message goes to errorMessage, which
                            // retries the load when tapped. The break leaves the switch case and
                            // skips the noItemTxt path below.
                            if (jsonObject.has("error")) {
                                if (jsonObject.getInt("error") == 1) {
                                    noItemTxt.setVisibility(View.GONE);
                                    contentLayer.setVisibility(View.GONE);
                                    errorMessage.setVisibility(View.VISIBLE);
                                    errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                                    break;
                                }
                            }

                            // Any other failure shows the message in noItemTxt; init sets no click
                            // listener on it, so there is nothing to tap.
                            noItemTxt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                            noItemTxt.setVisibility(View.VISIBLE);
                            contentLayer.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        noItemTxt.setVisibility(View.GONE);
                        contentLayer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                        e.printStackTrace();
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                    }
                    break;
                }

                // Shows the server's message whether success is 1 or not. A missing "message" key
                // throws and falls back to the generic snackbar.
                case PHOTO_CHANGE: {

                    if (result.isEmpty()) {
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                        break;
                    } else {
                        try {

                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                CommonUtilities.showSnack(parent, jsonObject.getString("message"));
                            } else {
                                CommonUtilities.showSnack(parent, jsonObject.getString("message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                        }
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * The layout manager is set on every call. setHasFixedSize tells the RecyclerView that changes
     * to its items do not change its own size.
     */
    private void setProfileCourseAdapter() {
        ProfileCourseAdapter profileCourseAdapter = new ProfileCourseAdapter(MyProfile.this, courseList);
        recyclerCourse.setAdapter(profileCourseAdapter);
        recyclerCourse.setLayoutManager(new LinearLayoutManager(this));
        recyclerCourse.setHasFixedSize(true);
    }

    private void setProfileFeeAdapter() {
        ProfileFeeAdapter profileFeeAdapter = new ProfileFeeAdapter(MyProfile.this, feeList);
        recyclerFee.setAdapter(profileFeeAdapter);
        recyclerFee.setLayoutManager(new LinearLayoutManager(this));
        recyclerFee.setHasFixedSize(true);
    }

    /**
     * Only the attendance adapter gets a click listener; row taps come back through
     * attendanceItemClicked.
     */
    private void setProfileAttendanceAdapter() {
        ProfileAttendanceAdapter profileAttendanceAdapter = new ProfileAttendanceAdapter(MyProfile.this, attendanceList);
        recyclerAttendance.setAdapter(profileAttendanceAdapter);
        recyclerAttendance.setLayoutManager(new LinearLayoutManager(this));
        recyclerAttendance.setHasFixedSize(true);
        profileAttendanceAdapter.setClickListener(this);
    }

    private void setProfileLeaveRecordAdapter() {
        ProfileLeaveRecordAdapter profileLeaveRecordAdapter = new ProfileLeaveRecordAdapter(MyProfile.this, leaveRecordsList);
        recyclerLeaveRecord.setAdapter(profileLeaveRecordAdapter);
        recyclerLeaveRecord.setLayoutManager(new LinearLayoutManager(this));
        recyclerLeaveRecord.setHasFixedSize(true);
    }

    private void setUserProfileImage(String profilePic) {
        CommonUtilities.imageGlide(MyProfile.this, userImg, profilePic);
    }

    /**
     * A single click handler for every view that registered this activity in init, keyed by view
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Both retry views load again only when online; otherwise they just show the
            // no-network snackbar.
            case R.id.error_message:
            case R.id.no_network: {
                if (NetworkStatus.getInstance(MyProfile.this).isConnectedToInternet())
                    executeQuery("");
                else
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                break;
            }

            case R.id.profile_pic_edit_icon:
            case R.id.pencil_icon: {
                // Blocks a second request while pic_status is 0, which includes the time before
                // the first reply arrives.
                if (pic_status == 0) {
                    CommonUtilities.showToast(MyProfile.this, "Image has already been sent for approval");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
                    LayoutInflater inflater = LayoutInflater.from(MyProfile.this);
                    View dialogView = inflater.inflate(R.layout.change_user_profile, null);
                    // The close icon sits inside the included header view, so it is looked up
                    // through that header.
                    CustomTextviews cross_icon = (CustomTextviews) dialogView.findViewById(R.id.choose_profile_header).findViewById(R.id.cross_icon);
                    cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                    TextView txt_take_image = (TextView) dialogView.findViewById(R.id.take_image_text);
                    // Adds the camera icon once, after the first layout pass, and then removes the
                    // listener. setCompoundDrawables draws nothing unless bounds are set, so they
                    // are fixed at 80 by 80 pixels.
                    txt_take_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Drawable drawable = ContextCompat.getDrawable(MyProfile.this, R.drawable.camera);
                            drawable.setBounds(0, 0, 80, 80);
                            txt_take_image.setCompoundDrawables(null, drawable, null, null);
                            txt_take_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                    CommonUtilities.setTypeface(MyProfile.this,txt_take_image, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);

                    TextView txt_upload_image = (TextView) dialogView.findViewById(R.id.upload_image_text);
                    // Same one-time icon setup for the gallery option, with the gallery drawable.
                    txt_upload_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Drawable drawable = ContextCompat.getDrawable(MyProfile.this, R.drawable.gallery);
                            drawable.setBounds(0, 0, 80, 80);
                            txt_upload_image.setCompoundDrawables(null, drawable, null, null);
                            txt_upload_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                    CommonUtilities.setTypeface(MyProfile.this,txt_upload_image, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI,Typeface.NORMAL);

                    cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                    // Replaces the layout's label for the camera option and shows it in capitals.
                    txt_take_image.setText("take image");
                    txt_take_image.setAllCaps(true);
                    builder.setView(dialogView);

                    // Created after setView so both option handlers can close this exact dialog
                    // before they start the next step.
                    final AlertDialog dialog = builder.create();

                    txt_take_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Passes a mode code, not a request code; proceedAfterPermission turns
                            // it into the camera launch.
                            proceedAfterPermission(EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
                        }
                    });

                    txt_upload_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Mode code that selects the gallery picker in proceedAfterPermission.
                            proceedAfterPermission(EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT);
                        }
                    });

                    cross_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            }

            case R.id.course_view: {

                // Works as an accordion. isShown is true only when the list and all its parents
                // are visible, so tapping an open section closes it and tapping a closed one opens
                // it. Every other section collapses either way, and an arrow rotated 180 marks the
                // open section.
                if (recyclerCourse.isShown()) {
                    dividerCourse.setVisibility(View.GONE);
                    recyclerCourse.setVisibility(View.GONE);
                    arrowIcCourse.setRotation(0);
                } else {
                    dividerCourse.setVisibility(View.VISIBLE);
                    recyclerCourse.setVisibility(View.VISIBLE);
                    arrowIcCourse.setRotation(180);
                }

                arrowIcFee.setRotation(0);
                arrowIcAttendance.setRotation(0);
                arrowIcLeaveRecord.setRotation(0);

                dividerFee.setVisibility(View.GONE);
                dividerAttendance.setVisibility(View.GONE);
                dividerLeaveRecord.setVisibility(View.GONE);

                recyclerFee.setVisibility(View.GONE);
                recyclerAttendance.setVisibility(View.GONE);
                recyclerLeaveRecord.setVisibility(View.GONE);
                viewMoreLeaveRecord.setVisibility(View.GONE);
                break;
            }

            case R.id.fee_view: {

                if (recyclerFee.isShown()) {
                    dividerFee.setVisibility(View.GONE);
                    recyclerFee.setVisibility(View.GONE);
                    arrowIcFee.setRotation(0);
                } else {
                    dividerFee.setVisibility(View.VISIBLE);
                    recyclerFee.setVisibility(View.VISIBLE);
                    arrowIcFee.setRotation(180);
                }

                arrowIcCourse.setRotation(0);
                arrowIcAttendance.setRotation(0);
                arrowIcLeaveRecord.setRotation(0);

                dividerCourse.setVisibility(View.GONE);
                dividerAttendance.setVisibility(View.GONE);
                dividerLeaveRecord.setVisibility(View.GONE);

                recyclerCourse.setVisibility(View.GONE);
                recyclerAttendance.setVisibility(View.GONE);
                recyclerLeaveRecord.setVisibility(View.GONE);
                viewMoreLeaveRecord.setVisibility(View.GONE);
                break;
            }

            case R.id.attendance_view: {

                if (recyclerAttendance.isShown()) {
                    dividerAttendance.setVisibility(View.GONE);
                    recyclerAttendance.setVisibility(View.GONE);
                    arrowIcAttendance.setRotation(0);
                } else {
                    dividerAttendance.setVisibility(View.VISIBLE);
                    recyclerAttendance.setVisibility(View.VISIBLE);
                    arrowIcAttendance.setRotation(180);

                    // Posted so the scroll runs after the newly visible list has been laid out; an
                    // immediate scroll would use the old height.
                    contentLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            contentLayer.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }

                arrowIcCourse.setRotation(0);
                arrowIcFee.setRotation(0);
                arrowIcLeaveRecord.setRotation(0);

                dividerCourse.setVisibility(View.GONE);
                dividerFee.setVisibility(View.GONE);
                dividerLeaveRecord.setVisibility(View.GONE);

                recyclerCourse.setVisibility(View.GONE);
                recyclerFee.setVisibility(View.GONE);
                recyclerLeaveRecord.setVisibility(View.GONE);
                viewMoreLeaveRecord.setVisibility(View.GONE);
                break;
            }

            case R.id.leave_record_view: {
                if (recyclerLeaveRecord.isShown()) {
                    dividerLeaveRecord.setVisibility(View.GONE);
                    recyclerLeaveRecord.setVisibility(View.GONE);
                    viewMoreLeaveRecord.setVisibility(View.GONE);
                    arrowIcLeaveRecord.setRotation(0);
                } else {
                    dividerLeaveRecord.setVisibility(View.VISIBLE);
                    recyclerLeaveRecord.setVisibility(View.VISIBLE);
                    // "View more" appears only with more than two records; for example, 3 records
                    // show it and 2 hide it.
                    if (leaveRecordsList != null && leaveRecordsList.size() > 2) {
                        viewMoreLeaveRecord.setVisibility(View.VISIBLE);
                    } else {
                        viewMoreLeaveRecord.setVisibility(View.GONE);
                    }
                    arrowIcLeaveRecord.setRotation(180);

                    // Same deferred scroll to the bottom, so the opened leave list and its link
                    // come into view.
                    contentLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            contentLayer.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }

                arrowIcCourse.setRotation(0);
                arrowIcFee.setRotation(0);
                arrowIcAttendance.setRotation(0);

                dividerCourse.setVisibility(View.GONE);
                dividerFee.setVisibility(View.GONE);
                dividerAttendance.setVisibility(View.GONE);

                recyclerCourse.setVisibility(View.GONE);
                recyclerFee.setVisibility(View.GONE);
                recyclerAttendance.setVisibility(View.GONE);
                break;
            }

            // Opens the full leave history screen, but only while online.
            case R.id.view_more: {

                if (NetworkStatus.getInstance(MyProfile.this).isConnectedToInternet()) {
                    startActivity(new Intent(MyProfile.this, LeaveStatus.class));
                } else
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                break;
            }

            case R.id.change_username: {
                // The username dialog reports back through getUserNameChangeResult.
                new ChangeUsernameView(MyProfile.this, MyProfile.this).changeUsername(1);
                break;
            }

            default: {
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the camera file path so that onCreate can restore it after the process is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_photo_path", mCurrentPhotoPath);
    }

    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {

    }

    /**
     * Starts the image source picked by mode code: camera capture or gallery pick. The settings
     * code does nothing here, and this method checks no permission itself.
     */
    private void proceedAfterPermission(int code) {

        CommonUtilities._Log(CommonUtilities.logs.e, "proceedAfterPermission ", " code " + code);
        if (code == EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT) {
            Uri mImageCaptureUri = null;
            // A fresh VmPolicy with no detections replaces the process-wide StrictMode VM policy,
            // so no VM checks stay active from here on.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photo = null;
            // Goes on only if some app can handle image capture; otherwise the tap does nothing.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                try {
                    // If creating the file throws, photo stays null and the camera is not
                    // launched.
                    photo = createImageFile();
                } catch (IOException e) {

                }
                if (photo != null) {
                    // The path is recorded before launch because the camera writes to this file
                    // instead of returning the image; TAKE_PICTURE reads it back.
                    mCurrentPhotoPath = photo.getAbsolutePath();
                    // The authority, package name plus ".provider", must match a FileProvider
                    // declared for this package, or getUriForFile throws.
                    mImageCaptureUri = FileProvider.getUriForFile(MyProfile.this,
                            getPackageName() + ".provider",
                            photo);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    startActivityForResult(cameraIntent, TAKE_PICTURE);
                }
            }
        } else if (code == REQUEST_PERMISSION_SETTING) {

        } else if (code == EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT) {
            // Asks for an image from the shared media store; the chosen URI comes back in
            // SELECT_PICTURE.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, SELECT_PICTURE);
        }
    }

    @Override
    public void attendanceItemClicked(View v, int position) {
        // Opens the full attendance for the tapped row, sending its batch id under the key
        // "batch_pos".
        startActivity(new Intent(MyProfile.this, ProfileAllAttendance.class).putExtra("batch_pos", attendanceList.get(position).getBatch_id()));
    }


    @Override
    public void getUserNameChangeResult(int result) {
        // A result of 1 hides the link; any other value shows it again.
        if (result == 1) {
            changeUsername.setVisibility(View.GONE);
        } else {
            changeUsername.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonUtilities._Log(CommonUtilities.logs.e, "onActivityResult ", "requestCode " + requestCode + " resultCode " + resultCode);
        String path = null;
        // Only OK results are handled, except the settings return, which is handled in the else
        // branch.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                // After returning from settings, checks the storage permission again and asks for
                // it if it is still missing.
                case REQUEST_PERMISSION_SETTING:
                    CommonUtilities._Log(CommonUtilities.logs.e, "here ", "inner");
                    if (ActivityCompat.checkSelfPermission(MyProfile.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "if ", "inner");
                        proceedAfterPermission(REQUEST_PERMISSION_SETTING);
                    } else {
                        ActivityCompat.requestPermissions(MyProfile.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                        CommonUtilities._Log(CommonUtilities.logs.e, "else ", "inner");
                    }
                    break;
                // The final step of both photo paths: the cropped file's path is uploaded.
                case Crop.REQUEST_CROP: // crop result
                    CommonUtilities._Log(CommonUtilities.logs.e, "handleCrop ", " Crop.getOutput(result) " + Crop.getOutput(data).getPath());
                    uploadImage(Crop.getOutput(data).getPath());
                    break;
                case TAKE_PICTURE: {
                    // Tells the media scanner about the captured file so it appears in the
                    // device's media store.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // mCurrentPhotoPath is path of captured image
                    Uri contentUri = Uri.fromFile(new File(mCurrentPhotoPath));
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    // Crops to a square with the same URI as source and output, so the crop
                    // overwrites the captured file. The result comes back as Crop.REQUEST_CROP.
                    Crop.of(contentUri, contentUri).asSquare().start(this);
                    break;
                }

                case SELECT_PICTURE: {

                    if (data.getData().toString().startsWith("file:///")) {
                        getImageFromGallery(data.getData().toString().replace("file://", ""));

                    } else {
                        Uri selectedImageUri = data.getData();
                        // Other content URIs are resolved through the DATA column. URIs with this
                        // one authority prefix are instead decoded to a bitmap and copied into
                        // local storage.
                        if (!data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                            path = getPath(selectedImageUri, 1);
                        } else {
                            Bitmap bitmap = null;
                            try {
                                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(selectedImageUri.toString())));
                                File outputFile = bitmap != null ? storeImage(bitmap) : null;
                                if (outputFile != null)
                                    path = outputFile.getAbsolutePath();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // No path could be found, so the user gets a toast and no crop starts.
                        if (path == null) {
                            CommonUtilities.showToast(MyProfile.this, "Unsupported file");
                        } else {
                            getImageFromGallery(path);
                        }

                    }
                    break;
                }
            }
            // Writes whatever camera path the static field holds to preferences after any OK
            // result, gallery picks included.
            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equalsIgnoreCase("")) {
                SharedPrefManager.setPrefVal(MyProfile.this, "selected_path", mCurrentPhotoPath);
            }

        } else {

            // A cancelled return from settings still asks for the storage permission.
            if (requestCode == REQUEST_PERMISSION_SETTING) {

                ActivityCompat.requestPermissions(MyProfile.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                CommonUtilities._Log(CommonUtilities.logs.e, "else ", "inner");

            }
        }
    }

    /**
     * Hands the file and the stored beta_id to UploadProfileImage while online; offline, it only
     * shows the no-network message.
     */
    private void uploadImage(String path) {
        if (NetworkStatus.getInstance(MyProfile.this).isConnectedToInternet()) {

            UploadProfileImage upload = new UploadProfileImage(MyProfile.this, path, SharedPrefManager.getPrefVal(MyProfile.this, "beta_id"));
            upload.startUploading();
        } else {
            CommonUtilities.noNetwork(parent);
        }

    }

    /**
     * Decodes the file only to confirm it is an image. RGB_565 uses 2 bytes per pixel instead of
     * 4, which halves that memory. It then compresses the image and starts a square crop that
     * overwrites the compressed file. Any failure shows the toast.
     */
    private void getImageFromGallery(String path) {
        try {
            Bitmap bitmap;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(path, o);
            // fails here when the file cannot be decoded as an image
            int currentBitmapWidth = bitmap.getWidth();
            String compressedImagePath = CompressImageUtil.compressImageNew(path);
            Uri contentUri = Uri.fromFile(new File(compressedImagePath));
            Crop.of(contentUri, contentUri).asSquare().start(this);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(this, "Exception Unsupported file");
        }
    }

    private File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + "TCY");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // The name has minute precision and uses the default locale, so two saves in the same
        // minute give the same name and the second overwrites the first.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "MI_" + timeStamp + ".jpg");
    }

    /**
     * Writes the bitmap as PNG. PNG is lossless, so the quality value of 90 has no effect; a null
     * is returned only when the target file could not be created.
     */
    private File storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        return pictureFile;
    }

    /**
     * Reads the first row's file path column for the URI. Type 2 picks the video column name,
     * which is the same DATA column the projection already requests; this screen only passes 1.
     */
    public String getPath(Uri uri, int type) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index;
        if (type == 2)
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        else
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Creates a unique file in the app's own pictures directory. createTempFile adds random digits
     * to the prefix, and the English locale keeps the timestamp digits ASCII.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "author_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }
}
