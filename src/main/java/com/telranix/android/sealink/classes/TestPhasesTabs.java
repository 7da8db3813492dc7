/*
 * Hosts one test's four-tab screen (Download, Upload, Solutions, Reports). onCreate reads the
 * launch extras into fields, shared preferences and a WritingTestBean, but the pager itself is not
 * built yet. onResume calls askPermission, which calls setupActivity once the required permissions
 * are granted. setupActivity then builds the pager, picks the starting tab from the phase1 extra
 * and may show a one-time overlay. A page-change listener asks the Download, Solutions and Reports
 * fragments to load when their tab is selected, and a showcase sequence explains the tabs when
 * help is requested.
 */
package com.telranix.android.sealink.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.fragments.DownloadFragment;
import com.telranix.android.sealink.fragments.ReportsFragment;
import com.telranix.android.sealink.fragments.SolutionsFragment;
import com.telranix.android.sealink.fragments.UploadFragmentNew;
import com.telranix.android.sealink.materialshowcase.MaterialShowcaseSequence;
import com.telranix.android.sealink.materialshowcase.MaterialShowcaseView;
import com.telranix.android.sealink.materialshowcase.ShowcaseConfig;
import com.telranix.android.sealink.model.WritingTestBean;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements the click listener so the help view can start the showcase, and CommunicationManager
 * so each showcase view can report a close or a dismissal back here.
 */
public class TestPhasesTabs extends AppCompatActivity implements View.OnClickListener , MaterialShowcaseView.CommunicationManager{

    private ViewPager viewPager;
    /**
     * Public and static, so it can be reached without an instance; it stays null until
     * setupActivity runs, and each new setupActivity call overwrites it.
     */
    public static TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    ImageView help_screen;
    TextView text_header;
    ImageView home;
    Toolbar mToolbar;
    /**
     * The four fragment fields are assigned only in setupViewPager, so they are null before
     * permissions lead to setupActivity.
     */
    UploadFragmentNew uploadFragmentNew;
    WritingTestBean bean;
    DownloadFragment downloadFragment;
    ReportsFragment reportsFragment;
    SolutionsFragment solutionsFragment;
    String phase;
    /**
     * phase is only stored in preferences; phase1 chooses which tab opens first in setupActivity.
     */
    private String phase1;
    /**
     * Guards ShowHelp against starting a second showcase sequence while one is on screen;
     * dismissed() clears it.
     */
    boolean isOverlayShown = false;
    private MaterialShowcaseSequence sequence;
    /**
     * -1 marks a credit extra that was absent from the launching intent.
     */
    public int download_credits = -1;
    public int upload_credits = -1;
    DBHelper dbHelper;
    private Dialog customProcessing;
    boolean isProceeded = false;

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtilities.hideKeyboard(TestPhasesTabs.this);

        // askper starts true so the first resume checks permissions; clearing it stops later
        // resumes from asking again, unless the Settings dialog sets it back to true.
        if (askper) {
            askPermission();
            askper = false;
        }
    }

    /**
     * Field initializer, so this runs before onCreate; the same array is both checked and
     * requested.
     */
    private final String[] requiredPermissions = CommonUtilities.get_permission_array(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_phases_activity);
        // Created up front so loding() always has a dialog to show or hide.
        customProcessing = new Dialog(TestPhasesTabs.this);

        // The containsKey checks keep the -1 default when an extra is missing; getExtras() is
        // dereferenced directly, so the activity must be started with extras.
        if(getIntent().getExtras().containsKey("download_credits")) download_credits = getIntent().getIntExtra("download_credits", -1);
        if(getIntent().getExtras().containsKey("upload_credits")) upload_credits = getIntent().getIntExtra("upload_credits", -1);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        help_screen = findViewById(R.id.help_screen);
        bean = new WritingTestBean();

        LayoutInflater mInflater = LayoutInflater.from(this);
        ViewGroup mCustomView = (ViewGroup) mInflater.inflate(R.layout.action_bar, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        // Concatenating with "" turns a missing test_name into the text "null" instead of a null
        // title.
        getSupportActionBar().setTitle("" + getIntent().getStringExtra("test_name"));
        setTitle(SharedPrefManager.getPrefVal(TestPhasesTabs.this, "topic_name"));
        // The header text, help view and home view are looked up inside the custom layout inflated
        // above, not in the activity layout.
        text_header = (TextView) mCustomView.findViewById(R.id.header_txt);
        CommonUtilities._Log(CommonUtilities.logs.e, "Toolbar title", " toolbar = " + SharedPrefManager.getPrefVal(TestPhasesTabs.this, "topic_name"));
        CommonUtilities.setTypeface(TestPhasesTabs.this, text_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        text_header.setText("" + getIntent().getStringExtra("test_name"));
        CommonUtilities._Log(CommonUtilities.logs.e, "taran", "" + getIntent().getStringExtra("test_name"));
        View img_help = mCustomView.findViewById(R.id.help);
        img_help.setVisibility(View.GONE);
        home = mCustomView.findViewById(R.id.home);
        home.setOnClickListener(v -> {
            Intent intent = new Intent(TestPhasesTabs.this, B2bDashboard.class);
            // CLEAR_TOP with NEW_TASK brings the dashboard forward and removes the activities
            // above it, including this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        dbHelper = CommonUtilities.getDBObject(TestPhasesTabs.this);
        CommonUtilities.changeStatusbar(TestPhasesTabs.this);

        phase = getIntent().getExtras().getString("phase");
        phase1 = getIntent().getExtras().getString("phase1");
        // Copies the launch extras into preferences under tab_ keys; a missing int or long extra
        // is stored as 0, because getInt and getLong default to 0.
        SharedPrefManager.setPrefVal(TestPhasesTabs.this, "tab_test_name", getIntent().getExtras().getString("test_name"));
        SharedPrefManager.setIntPrefVal(TestPhasesTabs.this, "tab_test_id", getIntent().getExtras().getInt("test_id"));
        SharedPrefManager.setIntPrefVal(TestPhasesTabs.this, "tab_que_count", getIntent().getExtras().getInt("que_count"));
        SharedPrefManager.setIntPrefVal(TestPhasesTabs.this, "tab_lot_id", getIntent().getExtras().getInt("lot_id"));
        SharedPrefManager.setPrefVal(TestPhasesTabs.this, "tab_phase", phase);
        SharedPrefManager.setPrefVal(TestPhasesTabs.this, "tab_topic_name", getIntent().getStringExtra("topic_name"));
        SharedPrefManager.setLongPrefVal(TestPhasesTabs.this, "tab_topic_id", getIntent().getExtras().getLong("topic_id"));

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The bean is handed to the Upload fragment as its arguments in setupViewPager; taken id
        // and upload status both start at "0".
        bean.setTest_id("" + getIntent().getExtras().getInt("test_id"));
        bean.setTest_name(getIntent().getExtras().getString("test_name"));
        bean.setTest_taken_id("0");
        bean.setUpload_status("0");
        bean.setPaper_lot_id("" + getIntent().getExtras().getInt("lot_id"));
        bean.setOrder_id(SharedPrefManager.getPrefVal(TestPhasesTabs.this, "order_id"));
        CommonUtilities.setToolbarWithHomeIcon(SharedPrefManager.getPrefVal(TestPhasesTabs.this, "topic_name"), TestPhasesTabs.this, B2bDashboard.class);
    }

    // Asking for the required permissions
    int count = 0;

    public void askPermission() {
        // Proceeds when the permissions are already granted, or on pre-Marshmallow devices where
        // permissions are not requested at runtime.
        if (CommonUtilities.checkGrantResults(TestPhasesTabs.this, requiredPermissions) || CommonUtilities.isOSLowerThanMarshmallow()) {
            setupActivity();
        } else {
            count++;
            // Request code 191 is matched in onRequestPermissionsResult before setupActivity runs.
            ActivityCompat.requestPermissions(this, requiredPermissions, 191);
        }
    }

    boolean permissionGranted = true;
    boolean askper = true;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A single denied entry marks the whole result as denied; an empty grantResults array
        // leaves it true.
        permissionGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
                break;
            }
        }
        if (permissionGranted) {
            // Re-checks the returned permissions and runs setup only for the 191 request.
            if (requestCode == 191 && CommonUtilities.checkGrantResults(TestPhasesTabs.this, permissions))
                setupActivity();
        } else if (count > 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TestPhasesTabs.this);
            alertDialog.setMessage("My Coach app needs permissions to work efficiently. For smooth functioning, please click OK and give My Coach app the permissions under the Permissions option.");
            alertDialog.setTitle("Request for Permissions");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Ok", (dialog, which) -> {
                dialog.dismiss();
                // Setting askper makes onResume run askPermission again when the user returns from
                // the app's Settings page.
                askper = true;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            });

            alertDialog.setNegativeButton("No", (dialog, which) -> {
                dialog.dismiss();
                // Refusing closes the screen, since the tabs are never set up without the
                // permissions.
                finish();
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        } else {
            askPermission();
        }
    }

    /**
     * Runs only after permissions pass. setupWithViewPager must follow setAdapter so the four tabs
     * exist before setupTabIcons calls getTabAt(0..3).
     */
    void setupActivity() {
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        int tab_position = 0;
        // Mapping: "Downloaded" opens tab 0, "uploaded" tab 1, "Solutions Available" or the
        // exact-case "Result Awaited" tab 2, "Result Available" tab 3, and anything else tab 0.
        // phase1 must not be null here.
        if (phase1.equalsIgnoreCase("Downloaded")) {
            tab_position = 0;
            // The listener is registered in setupViewPager before this, so moving to a non-zero
            // tab also triggers that tab's load in onPageSelected.
            viewPager.setCurrentItem(0);
        } else if (phase1.equalsIgnoreCase("uploaded")) {
            tab_position = 1;
            viewPager.setCurrentItem(1);
        } else if (phase1.equalsIgnoreCase("Solutions Available") || phase1.equals("Result Awaited")) {
            tab_position = 2;
            viewPager.setCurrentItem(2);
        } else if (phase1.equalsIgnoreCase("Result Available")) {
            tab_position = 3;
            viewPager.setCurrentItem(3);
            CommonUtilities._Log(CommonUtilities.logs.e, "Selected Position ", "Position = 3");
        } else {
            tab_position = 0;
            viewPager.setCurrentItem(0);
        }
        // The overlay appears only when the screen opens on the Upload tab, and the saved flag
        // keeps it from ever appearing again.
        if (!SharedPrefManager.getBooleanPrefVal(TestPhasesTabs.this, "overlay_direct_test_phases_tab") && tab_position == 1) {
            help_screen.setVisibility(View.VISIBLE);
            Glide.with(TestPhasesTabs.this).load(R.drawable.overlay_test_phases_tabs).override(640, 960).into(help_screen);
            SharedPrefManager.setBooleanPrefVal(TestPhasesTabs.this, "overlay_direct_test_phases_tab", true);
        }
        // Tapping the overlay image hides it.
        help_screen.setOnClickListener(v -> help_screen.setVisibility(View.GONE));

    }

    // setting back on toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sends the toolbar up arrow through onBackPressed, so the fragments' services are
                // cancelled the same way as on a hardware back press.
                onBackPressed();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // adding custom tab icons
    private void setupTabIcons() {
        // Each tab gets a custom TextView with its label and a top drawable selector; positions 0
        // to 3 must match the addFrag order in setupViewPager.
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText("Download");
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_tab_selector, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText("Upload");
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.upload_tab_selector, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText("Solutions");
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.solution_tab_selector, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tabThree);

        TextView tabFour = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabFour.setText("Reports");
        tabFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.report_tab_selector, 0, 0);
        tabLayout.getTabAt(3).setCustomView(tabFour);
    }

    // adding view pager
    private void setupViewPager(ViewPager viewPager) {
        // The order of the addFrag calls defines the tab positions that every other method
        // indexes.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        downloadFragment = new DownloadFragment();
        uploadFragmentNew = new UploadFragmentNew();
        solutionsFragment = new SolutionsFragment();
        reportsFragment = new ReportsFragment();

        adapter.addFrag(downloadFragment, "Download");
        adapter.addFrag(uploadFragmentNew, "Upload");
        adapter.addFrag(solutionsFragment, "Solutions");
        adapter.addFrag(reportsFragment, "Reports");

        // Only the Upload fragment (index 1) gets the bean, under "data"; its arguments are set
        // before setAdapter, before the fragment is attached.
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("data", bean);
        Fragment mFragment = adapter.getItem(1);
        mFragment.setArguments(mBundle);
        viewPager.setAdapter(adapter);
        // With only four pages, a limit of 3 or more keeps every page created, so fragments keep
        // their loaded state while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);

        viewPager.addOnPageChangeListener(mPageChangeListener);
    }

    public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Download reloads only while its dataLoaded flag is false; Solutions and Reports
            // below fetch again every time their tab is selected.
            if (viewPager.getCurrentItem() == 0) {
                if (!downloadFragment.dataLoaded) {
                    downloadFragment.getDownloadLink();
                }
            }
            if (position == 2) {
                try {
                    ((SolutionsFragment) adapter.instantiateItem(viewPager, position)).getSolution(TestPhasesTabs.this);
                } catch (Exception exception) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Test Phases Tab", Log.getStackTraceString(exception));
                }
            } else if (position == 3) {
                try {
                    ((ReportsFragment) adapter.instantiateItem(viewPager, position)).getReportsLink(TestPhasesTabs.this);
                } catch (Exception exception) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Test Phases Tab", Log.getStackTraceString(exception));
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    /**
     * Returns the prebuilt fragment instances rather than creating new ones, with a parallel list
     * of titles that setupWithViewPager uses as tab labels.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {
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

        public void addFrag(Fragment fragment, String title) {
            // Both lists are appended together so a fragment and its title share the same index.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    // Tab OnClick
    @Override
    public void onClick(View v) {
        // Only the help view's id is handled; any other click does nothing.
        switch (v.getId()) {
            case R.id.help:
                ShowHelp();
                break;
        }
    }


    private void UploadFragmentCommunication(String messageType) {
        if (messageType.equalsIgnoreCase("take_picture")) {
            // A "take_picture" message opens the Upload fragment's picture dialog; other message
            // types are ignored.
            UploadFragmentNew fragment = (UploadFragmentNew) (adapter.getItem(1));
            fragment.showTakePictureDialog(true);
        }
    }

    // Implementing showcase view to the layout
    public void ShowHelp() {
        // Returns while a sequence is already on screen, so repeated help taps don't stack
        // overlays.
        if (isOverlayShown)
            return;
        // The showcase runs only while the Download tab is current.
        if (viewPager.getCurrentItem() == 0) {
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500); // half second between each showcase view

            sequence = new MaterialShowcaseSequence(this);

            sequence.setConfig(config);

            // requireNonNull throws if the tabs are missing, so help must not run before
            // setupActivity.
            MaterialShowcaseView showcase1 = new MaterialShowcaseView.Builder(TestPhasesTabs.this)
                    .setTarget(Objects.requireNonNull(tabLayout.getTabAt(0)).getCustomView())
                    .setContentText("Download/Email Question Paper")
                    .setDelay(500)
                    .setDismissOnTouch(true)
                    .build();

            MaterialShowcaseView showcase2 = new MaterialShowcaseView.Builder(TestPhasesTabs.this)
                    .setTarget(Objects.requireNonNull(tabLayout.getTabAt(1)).getCustomView())
                    .setContentText("Attempt Paper & Upload Sheets")
                    .setDelay(500)
                    .setDismissOnTouch(true)
                    .build();

            MaterialShowcaseView showcase3 = new MaterialShowcaseView.Builder(TestPhasesTabs.this)
                    .setTarget(Objects.requireNonNull(tabLayout.getTabAt(2)).getCustomView())
                    .setContentText("Get Solutions after uploading")
                    .setDelay(500)
                    .setDismissOnTouch(true)
                    .build();

            MaterialShowcaseView showcase4 = new MaterialShowcaseView.Builder(TestPhasesTabs.this)
                    .setTarget(Objects.requireNonNull(tabLayout.getTabAt(3)).getCustomView())
                    .setContentText("Get Corrective Action Report and Answer Sheets")
                    .setDelay(500)
                    .setDismissOnTouch(true)
                    .build();

            // Each view reports close and dismiss events back to closeClicked and dismissed.
            showcase1.setCommunicationManager(this);
            showcase2.setCommunicationManager(this);
            showcase3.setCommunicationManager(this);
            showcase4.setCommunicationManager(this);
            sequence.addSequenceItem(showcase1);
            sequence.addSequenceItem(showcase2);
            sequence.addSequenceItem(showcase3);
            sequence.addSequenceItem(showcase4);

            sequence.start();

            // Set after start so the guard above blocks further calls until dismissed() resets it.
            isOverlayShown = true;
        }
    }

    @Override
    public void closeClicked() {
        // Passes false to the sequence's continue flag when a showcase's close control is clicked.
        sequence.setIscontinue(false);
    }

    @Override
    public void dismissed() {
        // Clearing the guard lets ShowHelp start a fresh sequence.
        isOverlayShown = false;
    }

    @Override
    public void onBackPressed() {
        // Cancels the Download and Reports fragments' running services, with interruption allowed,
        // before finishing.
        if (downloadFragment.service != null)
            downloadFragment.service.cancel(true);
        if (reportsFragment.service != null)
            reportsFragment.service.cancel(true);
        finish();
    }

    public void setIsProceeded(boolean isProceeded) {
        this.isProceeded = isProceeded;
    }

    public void setTab(int Tab) {
        // The bounds check ignores calls made before the adapter exists or with a position past
        // the last tab; the move is smooth-scrolled.
        if (adapter != null && adapter.getCount() > Tab)
            viewPager.setCurrentItem(Tab, true);
    }





    // Loaded flags for the download, solutions and reports tabs
    public boolean downloadLoaded = false;
    /**
     * Each flag is expected to be set to true once its tab has loaded.
     */
    public boolean solutionsLoaded = false;
    public boolean reportsLoaded = false;

    public void loding() {
        // Hides the dialog only when all three flags are true; for example, download and solutions
        // loaded but reports not shows it. Call this again after each flag changes.
        if((downloadLoaded)&&(solutionsLoaded)&&(reportsLoaded)){
            CommonUtilities.hideLoading(customProcessing);
        } else {
            CommonUtilities.showLoading(customProcessing,getApplicationContext(),"",false);
        }
    }
}
