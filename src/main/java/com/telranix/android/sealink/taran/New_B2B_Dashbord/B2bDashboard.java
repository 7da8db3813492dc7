/*
 * Builds the signed-in student's dashboard: a header filled from stored preferences, a
 * notification counter, a pager of three tabs of feature tiles, and a list of test sections with
 * an optional store strip. onCreate fills tabs and tabTitles through makeTabs before the pager
 * adapter reads them, then shows cached sections and requests fresh ones. The sections and counter
 * requests both answer through getWebResponse, which branches on the service type, while the store
 * request has its own callback. my_Click turns a tile or section title into the activity it
 * starts, or into a section dialog. The receiver is registered at the end of onCreate and
 * unregistered in onDestroy.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.Ebook;
import com.telranix.android.sealink.classes.FeedbackFormNew;
import com.telranix.android.sealink.classes.GkUpdatesNew;
import com.telranix.android.sealink.classes.MessageToCEO;
import com.telranix.android.sealink.classes.MyAssignedTests;
import com.telranix.android.sealink.classes.NotificationsNew;
import com.telranix.android.sealink.classes.OnlineSessiosActivity;
import com.telranix.android.sealink.classes.RemedialTabList;
import com.telranix.android.sealink.classes.SearchTests;
import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.classes.TestHistory;
import com.telranix.android.sealink.classes.StudyMaterial;
import com.telranix.android.sealink.classes.UserAttendance;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.fragments.new_test_ppt.TutorAssignedPPTs;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes.New_AssignedCourses;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.New_QR_Scanner.New_BarcodeBook;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.Rc_Footer_Model;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter.New_DashbordProductAdapter;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter.New_Dashbord_Footer_Rc_Adapter;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter.New_Dashbord_CatListAdapter;
import com.telranix.android.sealink.taran.new_category_design_1.main_classes.New_Category_Detail;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.View_Pager_Model;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_fragments.Test_Fragment;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.view_all_tab_bottomsheet.View_All_Tab_BottomSheet;
import com.telranix.android.sealink.taran.ProductCart.Classes.NewProductCourseListActivity;
import com.telranix.android.sealink.taran.ProductCart.Model.Category;
import com.telranix.android.sealink.taran.ProductCart.Model.Product;
import com.telranix.android.sealink.userprofile.MyProfile;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.vocket.VocketList;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;

/** The student dashboard that a log-in lands on: header, notification bell, tabs of feature tiles and the test sections. */
public class B2bDashboard extends AppCompatActivity implements OnWebServiceResult {
    /**
     * Static, so it is created once per process with the first dashboard as its context, while
     * open() runs again in every onCreate.
     */
    public static DBHelper dbhelper;
    private ImageView profilePic;
    private TextView notificationCount;
    private RecyclerView footerRc;
    /**
     * tabTitles and tabs are parallel lists: tabs.get(i) holds the tiles of the tab labelled
     * tabTitles.get(i), and addTab is the one place that appends to both so they stay the same
     * length.
     */
    private final List<String> tabTitles = new ArrayList<>();
    public final List<List> tabs = new ArrayList<>();
    /**
     * The same list object goes to every pager fragment and to the view-all sheet; showSections
     * clears and refills it in place instead of replacing it.
     */
    public final List<Rc_Footer_Model> rc_footer_models = new ArrayList<>();

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getNotificationCounter sets the flag back to false, so a broadcast only causes a new
            // request when the flag was set to true again before it arrived.
            if (Constants.NEW_NOTIFICATION_RECEIVED)
                getNotificationCounter();
        }
    };

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_dashboard);
        if (dbhelper == null)
            dbhelper = new DBHelper(this);
        dbhelper.open();
        TextView centerName = findViewById(R.id.center_name);
        TextView userName = findViewById(R.id.user_name);
        ImageView centerLogo = findViewById(R.id.center_logo);
        profilePic = findViewById(R.id.profile_pic);
        notificationCount = findViewById(R.id.notification_count);
        footerRc = findViewById(R.id.footer_rc);
        // The stored color must be a string Color.parseColor accepts, such as a #RRGGBB value; any
        // other string makes it throw IllegalArgumentException inside onCreate.
        findViewById(R.id.header).setBackgroundColor(Color.parseColor(SharedPrefManager.getPrefVal(this, "color")));
        centerName.setText(SharedPrefManager.getPrefVal(this, "center_name"));
        userName.setText(SharedPrefManager.getPrefVal(this, "name"));
        CommonUtilities.imageGlide(this, centerLogo, SharedPrefManager.getPrefVal(this, "logo"));
        refreshImage(SharedPrefManager.getPrefVal(this, "profile_pic"));

        findViewById(R.id.notification_bell).setOnClickListener(view -> startActivity(new Intent(this, NotificationsNew.class)));

        // Must come before setAdapter, because getCount and getPageTitle read tabs and tabTitles
        // as soon as the pager binds.
        makeTabs();
        ViewPager viewPager = findViewById(R.id.view_pager);
        // With this behaviour only the page on screen is moved to RESUMED; the neighbouring pages
        // the pager keeps stop at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment for the position is
                // already in the fragment manager; each new fragment gets that tab's tiles, their
                // count and the shared section list.
                return new Test_Fragment(tabs.get(position), tabs.get(position).size(), rc_footer_models);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        findViewById(R.id.view_all).setOnClickListener(view ->
                new View_All_Tab_BottomSheet(tabs, rc_footer_models).show(getSupportFragmentManager(), "view_all"));

        footerRc.setLayoutManager(new LinearLayoutManager(this));
        // Sections always load; the store strip is only requested when the is_ecommerce flag is 1.
        loadSections();
        if (flag("is_ecommerce"))
            loadStore();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action; the receiver is
        // registered once here and removed in onDestroy, so the two must stay paired.
        registerReceiver(notificationReceiver, new IntentFilter("NEW_NOTIFICATION_RECEIVED_LISTENER"), RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the count is refreshed after the user comes
        // back from the notifications screen.
        getNotificationCounter();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy; a second unregister of the same receiver would
        // throw IllegalArgumentException.
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    public void refreshImage(String imageUrl) {
        CommonUtilities.imageGlide(this, profilePic, imageUrl);
    }

    /** The tiles of each tab; a tile is enabled by the feature flag that the log-in stored for it. */
    private void makeTabs() {
        // A tile's title is also its key in my_Click's switch, so renaming one here needs the
        // matching case changed there. Tiles whose flag is false stay in the list; only their
        // third argument differs.
        addTab("Tests",
                new View_Pager_Model("Practice Tests", "9998", flag("home_menu")),
                new View_Pager_Model("Search Tests", "9906", true),
                new View_Pager_Model("Assigned Tests", "9745", true),
                new View_Pager_Model("Test History", "8986", true),
                new View_Pager_Model("Remedial Tests", "9851", true),
                new View_Pager_Model("Challenge Zone", "9876", flag("show_cz")),
                new View_Pager_Model("Scan Test Code", "9635", flag("show_scan")),
                new View_Pager_Model("Upload Sheets", "8679", flag("upload_sheets")));
        addTab("Learn",
                new View_Pager_Model("My Courses", "9776", flag("course_assigned")),
                new View_Pager_Model("Study Material", "9997", flag("show_study_material")),
                new View_Pager_Model("E-Books", "9782", flag("show_e_book")),
                new View_Pager_Model("GK Updates", "9733", flag("show_gk")),
                new View_Pager_Model("Vocabulary", "9999", flag("e_vocket")),
                new View_Pager_Model("Buy Courses", "9830", flag("is_ecommerce")));
        addTab("Classroom",
                new View_Pager_Model("Class PPTs", "9638", flag("assign_ppt")),
                new View_Pager_Model("Online Sessions", "9742", flag("show_online_sesion")),
                new View_Pager_Model("Attendance", "9989", SharedPrefManager.getPrefVal(this, "attendance").equals("1")),
                new View_Pager_Model("My Profile", "9786", flag("show_user_profile")),
                new View_Pager_Model("Feedback", "9993", true),
                new View_Pager_Model("Message to CEO", "9993", true));
    }

    /**
     * Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that can be changed
     * later.
     */
    private void addTab(String title, View_Pager_Model... tiles) {
        tabTitles.add(title);
        tabs.add(new ArrayList<>(Arrays.asList(tiles)));
    }

    /**
     * True only when the stored int is exactly 1; 0, 2 or any other value disables the tile.
     */
    private boolean flag(String name) {
        return SharedPrefManager.getIntPrefVal(this, name) == 1;
    }

    /** Opens the feature a dashboard tile or section names; uses only the context and dialog it is given. */
    public void my_Click(String title, List<Rc_Footer_Model> rc_footer_models, Context ctx, Dialog dialog) {
        // The dialog is optional and is dismissed first when showing; in the default case
        // showSection then fills and shows the same dialog again.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Stays null in the default case, so a section title starts no activity.
        Intent intent = null;
        // A String switch compares with equals, and a null title would throw NullPointerException
        // here.
        switch (title) {
            case "Feedback":
                intent = new Intent(ctx, FeedbackFormNew.class);
                break;
            case "Message to CEO":
                intent = new Intent(ctx, MessageToCEO.class);
                break;
            case "Buy Courses":
                // isMore is passed as the int 1.
                intent = new Intent(ctx, NewProductCourseListActivity.class).putExtra("isMore", 1);
                break;
            case "Attendance":
                intent = new Intent(ctx, UserAttendance.class);
                break;
            case "My Profile":
                intent = new Intent(ctx, MyProfile.class);
                break;
            case "Class PPTs":
                intent = new Intent(ctx, TutorAssignedPPTs.class);
                break;
            case "Online Sessions":
                intent = new Intent(ctx, OnlineSessiosActivity.class);
                break;
            case "Search Tests":
                intent = new Intent(ctx, SearchTests.class);
                intent.putExtra("ischallenge", false);
                intent.putExtra("key", "");
                // The stored main category id and name are forwarded to the search screen.
                intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(ctx, "main_cat_id"));
                intent.putExtra("main_cat_name", SharedPrefManager.getPrefVal(ctx, "main_cat_name"));
                break;
            case "Remedial Tests":
                intent = new Intent(ctx, RemedialTabList.class);
                break;
            case "Assigned Tests":
                intent = new Intent(ctx, MyAssignedTests.class);
                break;
            case "Test History":
                intent = new Intent(ctx, TestHistory.class);
                break;
            case "GK Updates":
                intent = new Intent(ctx, GkUpdatesNew.class);
                break;
            case "Vocabulary":
                intent = new Intent(ctx, VocketList.class);
                break;
            case "Practice Tests":
            case "Challenge Zone":
                // the category page of the user's main category (Challenge Zone: its products list only challenge tests);
                // SelectMainCat asks for the main category when none is stored
                if (SharedPrefManager.getPrefVal(ctx, "main_cat_id").isEmpty())
                    intent = new Intent(ctx, SelectMainCat.class);
                else
                    intent = new Intent(ctx, New_Category_Detail.class).putExtra("cat_id", SharedPrefManager.getPrefVal(ctx, "main_cat_id"))
                            .putExtra("cat_name", SharedPrefManager.getPrefVal(ctx, "main_cat_name")).putExtra("ischallenge", title.equals("Challenge Zone"));
                break;
            case "My Courses":
                intent = new Intent(ctx, New_AssignedCourses.class);
                break;
            case "Study Material":
                intent = new Intent(ctx, StudyMaterial.class);
                break;
            case "Scan Test Code":
                intent = new Intent(ctx, New_BarcodeBook.class);
                break;
            case "Upload Sheets":
                // a subjective paper's code (S-...) leads to its sheets' upload
                intent = new Intent(ctx, New_BarcodeBook.class).putExtra("isUpload_Sheet", true);
                break;
            case "E-Books":
                intent = new Intent(ctx, Ebook.class);
                break;
            // Any title with no case above lands here. Every section whose name equals the title
            // is shown, so with two same-named sections the dialog ends up with the second one's
            // rows. With no match nothing opens. This path needs a non-null dialog, because
            // showSection calls it.
            default:
                // a test section's "View All" (title = the section's name): its tests in the dialog given
                for (Rc_Footer_Model section : rc_footer_models)
                    if (section.getName().equals(title))
                        showSection(section, dialog);
                break;
        }
        // Started from the given context rather than this activity.
        if (intent != null)
            ctx.startActivity(intent);
    }

    /** A test section's rows and buttons (as on the dashboard, New_Dashbord_Footer_Rc_Adapter's Inner_Rc) in a dialog with a close. */
    private static void showSection(Rc_Footer_Model section, Dialog dialog) {
        // Replaces whatever content the dialog had, so one dialog can be reused for different
        // sections.
        dialog.setContentView(R.layout.new_dashbord_section_dialog);
        ((TextView) dialog.findViewById(R.id.name)).setText(section.getName());
        RecyclerView rc = dialog.findViewById(R.id.inner_footer_rc);
        rc.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        rc.setAdapter(new New_Dashbord_Footer_Rc_Adapter.View_Holder.Inner_Rc(section.getList(), section.getName(), true));
        // The close button only dismisses; the dialog keeps its content until the next
        // setContentView.
        dialog.findViewById(R.id.close).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /** Shows the sections cached for this user, then asks the server for the current ones. */
    @SuppressLint("Range")
    private void loadSections() {
        // The cache is keyed by the user_id preference and holds the JSON text of the last
        // successful sections answer.
        Cursor cursor = dbhelper.get_data_B2B_DASHBOARD(SharedPrefManager.getPrefVal(this, "user_id"));
        // Cached data is shown with is_live false; if there is no cached row and the device is
        // offline, footerRc gets no adapter at all.
        if (cursor.getCount() > 0)
            showSections(cursor.getString(cursor.getColumnIndex("data")), false);
        cursor.close();
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The body has no fields; the answer comes back through getWebResponse as
            // NEW_DASHBOARD.
            new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_newb2b_dashboard.php/getdashboardtests",
                    new FormBody.Builder(), CommonUtilities.SERVICE_TYPE.NEW_DASHBOARD, this).execute();
        }
    }

    /** The store strip (is_ecommerce): the shop's category chips and its featured courses. */
    private void loadStore() {
        // The strip is made visible only at the end of a successful answer, so offline it keeps
        // whatever visibility the layout gives it.
        if (!NetworkStatus.getInstance(this).isConnectedToInternet())
            return;
        FormBody.Builder builder = new FormBody.Builder();
        // No category, type or search filter, and the first page of results.
        builder.add("category_id", "");
        builder.add("product_type", "");
        builder.add("search_product", "");
        builder.add("current_page", "1");
        new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_newb2b_dashboard.php/getonlineproducts",
                builder, CommonUtilities.SERVICE_TYPE.NEW_DASHBOARD, (result, serviceType, flag) -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // An answer that arrives after the activity started finishing touches no views; a
                // success other than 1 leaves the strip untouched.
                if (isFinishing() || jsonObject.getInt("success") != 1)
                    return;
                Gson gson = new Gson();
                // A missing categories or categoriesList key throws JSONException, which is caught
                // below before the strip is made visible.
                ArrayList<Category> categories = gson.fromJson(jsonObject.getJSONObject("categories").getJSONArray("categoriesList").toString(),
                        new TypeToken<ArrayList<Category>>() {
                        }.getType());
                RecyclerView catRc = findViewById(R.id.store_cat_rc);
                catRc.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                catRc.setAdapter(new New_Dashbord_CatListAdapter(categories, getResources().getDisplayMetrics().widthPixels, true));
                JSONObject products = jsonObject.getJSONObject("products");
                // products has its own success flag; when it is not 1, the category chips are
                // still shown and the strip appears without a product row.
                if (products.getInt("success") == 1) {
                    ArrayList<Product> list = gson.fromJson(products.getJSONArray("productsList").toString(),
                            new TypeToken<ArrayList<Product>>() {
                            }.getType());
                    RecyclerView productRc = findViewById(R.id.store_product_rc);
                    productRc.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                    // optInt gives 0 when the cart key is absent.
                    productRc.setAdapter(new New_DashbordProductAdapter(list, products.optInt("cart"), true));
                }
                // Reached only if every parse above succeeded.
                findViewById(R.id.store_strip).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "B2bDashboard", Log.getStackTraceString(e));
            }
        }).execute();
    }

    /** Unread notifications of the user, for the bell's counter. */
    private void getNotificationCounter() {
        // Cleared before the network check, so it is reset even offline.
        Constants.NEW_NOTIFICATION_RECEIVED = false;
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            // The counter is requested for the beta_id preference, while the dashboard cache uses
            // user_id.
            builder.add("user_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php/get_notification_counter",
                    builder, CommonUtilities.SERVICE_TYPE.GET_NOTIFICATION_COUNTER, this).execute();
        }
    }

    /** Fills the sections from a server answer; cached ones (is_live false) show until the live answer comes. */
    private void showSections(String result, boolean is_live) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            rc_footer_models.clear();
            if (jsonObject.getInt("success") == 1) {
                List<Rc_Footer_Model> sections = new Gson().fromJson(jsonObject.getJSONArray("data").toString(),
                        new TypeToken<List<Rc_Footer_Model>>() {
                        }.getType());
                rc_footer_models.addAll(sections);
            }
            // A new adapter is set on every call, carrying whether the data is live or cached.
            footerRc.setAdapter(new New_Dashbord_Footer_Rc_Adapter(rc_footer_models, is_live));
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "B2bDashboard", Log.getStackTraceString(e));
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag) {
        // Empty answers, and answers arriving after the activity started finishing, are dropped
        // for both service types.
        if (isFinishing() || result.isEmpty())
            return;
        // Service types other than these two do nothing here.
        switch (serviceType) {
            case NEW_DASHBOARD:
                try {
                    // Only a successful answer is written to the cache, before it is shown. Any
                    // answer still reaches showSections, so a failed live answer clears the
                    // sections on screen, but the cached copy survives for the next launch.
                    if (new JSONObject(result).getInt("success") == 1)
                        dbhelper.insert_data_B2B_DASHBOARD(SharedPrefManager.getPrefVal(this, "user_id"), result);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "B2bDashboard", Log.getStackTraceString(e));
                }
                showSections(result, true);
                break;
            case GET_NOTIFICATION_COUNTER:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-success answer counts as 0. For example, {"success":1,"counter":3}
                    // shows "3", while a counter of 0 hides the badge.
                    int counter = jsonObject.getInt("success") == 1 ? jsonObject.getInt("counter") : 0;
                    notificationCount.setText(String.valueOf(counter));
                    notificationCount.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "B2bDashboard", Log.getStackTraceString(e));
                }
                break;
        }
    }
}
