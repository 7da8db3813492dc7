/*
 * Runs a test-result analysis screen in which a row of buttons drives a non-swipeable pager of up
 * to five pages: brief, question-wise test view, sectional, time and comparative. The pages are
 * built from the launching intent's extras. Selecting a page asks the matching fragment to load
 * its data. Whether the non-brief buttons can be used depends on the DTflag column of this test's
 * test_info row. That check runs in onCreate when the row exists, and again on each TEST_UPLOADED
 * broadcast, which is received only between onStart and onStop.
 */
package com.telranix.android.sealink.analytics;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.GeneralAnalysisAdapter;
import com.telranix.android.sealink.customViews.NonSwipeableViewPager;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.testplatform.TestViewFragmentNew;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GeneralAnalysisRemedial extends AppCompatActivity implements View.OnClickListener,
    ViewPager.OnPageChangeListener, BriefAnalysisFragment.AnalysisCallback, TestViewFragmentNew.TVFragCallbacks {
  Button brief_btn, que_wise_btn, sectional_btn, time_btn, comparative_btn;
  String path;
  DBHelper dbHelper;
  ProgressDialog pd;
  GeneralAnalysisAdapter adapter;
  SectionalAnalysisFragment sectionalAnalysisFragment;
  TimeAnalysisFragment timeAnalysisFragment;
  BriefAnalysisFragment briefAnalysisFragment;
  ComparativeAnalysisFragment comparativeAnalysisFragment;
  TestViewFragmentNew testFrag;
  Bundle testBundle;
  public static String testattempted_res = "";
  public static LinearLayout generalAnalysis;
  public static NonSwipeableViewPager analysisPager;
  Toolbar analysis_toolbar;
  /**
   * Pages in the order getFragments adds them, so index 0 is brief and 4 is comparative; onClick
   * and onPageSelected rely on these same indices.
   */
  private final List<Fragment> fragments = new ArrayList<>();
  /**
   * Starts true and is rewritten only by setButtons; setButtonColors reads it to decide whether
   * the non-brief buttons get their enabled styling back.
   */
  boolean test_uploaded = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.general_analysis);
    testBundle = new Bundle();
    path = CommonUtilities.externalPath(this);
    dbHelper = CommonUtilities.getDBObject(this);
    analysisPager = findViewById(R.id.analysisPager);
    analysis_toolbar = findViewById(R.id.analysis_toolbar);
    generalAnalysis = findViewById(R.id.general_analysis_page);
    setSupportActionBar(analysis_toolbar);
    // A missing extras bundle or missing keys are caught here, so the toolbar simply keeps its
    // default title and no subtitle.
    try {
      setTitle(getIntent().getExtras().getString("test_name"));
      analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
    analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));
    Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
    Objects.requireNonNull(backArrow).setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
    Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(backArrow);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    brief_btn = findViewById(R.id.brief_analysis);
    que_wise_btn = findViewById(R.id.que_wise);
    sectional_btn = findViewById(R.id.section_wise);
    time_btn = findViewById(R.id.time_wise);
    comparative_btn = findViewById(R.id.comparative_btn);
    // Test ids containing "gen" get no comparative button; getFragments tests the same condition
    // and leaves out the comparative page, so the pager then has four pages.
    if (getIntent().getExtras().getString("test_id").contains("gen")) {
      comparative_btn.setVisibility(View.GONE);
    }
    // A missing show_sectional_analysis extra reads as false, so the sectional button is hidden by
    // default.
    if (getIntent().getExtras().getBoolean("show_sectional_analysis")) {
      sectional_btn.setVisibility(View.VISIBLE);
    } else {
      sectional_btn.setVisibility(View.GONE);
    }
    fragments.addAll(getFragments());
    adapter = new GeneralAnalysisAdapter(getSupportFragmentManager(), fragments);
    analysisPager.setAdapter(adapter);
    // A limit of 5 keeps every page's fragment alive while the user moves between pages, so
    // switching does not rebuild them.
    analysisPager.setOffscreenPageLimit(5);
    pd = new ProgressDialog(this);
    brief_btn.setOnClickListener(this);
    que_wise_btn.setOnClickListener(this);
    sectional_btn.setOnClickListener(this);
    time_btn.setOnClickListener(this);
    comparative_btn.setOnClickListener(this);
    // The listener is attached only after this call, so opening on page 0 does not trigger
    // onPageSelected.
    analysisPager.setCurrentItem(0);
    analysisPager.addOnPageChangeListener(this);
    // Without a test_info row for this test and user, setButtons is skipped, the buttons keep
    // their layout state and test_uploaded stays true.
    if (dbHelper.getFullCount("test_info", testInfoWhere()) > 0) {
      setButtons();
    }
  }

  /**
   * Builds the WHERE clause for test_info, with each value quoted by sqlEscapeString; for test_id
   * abc and user_id 7 it yields test_id= 'abc' AND user_id= '7'. String.valueOf turns a missing
   * value into the text null rather than throwing.
   */
  String testInfoWhere() {
    return "test_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(getIntent().getStringExtra("test_id")))
        + " AND user_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(this, "user_id")));
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Unregistering a receiver that is not registered throws, so the exception is caught and only
    // printed.
    try {
      unregisterReceiver(receiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * A DTflag of N, in any case, disables and greys out the four non-brief buttons and clears
   * test_uploaded; any other value enables them with the normal styling. The brief button is never
   * disabled.
   */
  public void setButtons() {
    if (dbHelper.getValue("test_info", "DTflag", testInfoWhere()).equalsIgnoreCase("N")) {
      test_uploaded = false;
      que_wise_btn.setEnabled(false);
      comparative_btn.setEnabled(false);
      sectional_btn.setEnabled(false);
      time_btn.setEnabled(false);
      comparative_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
      time_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
      sectional_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
      que_wise_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
      comparative_btn.setTextColor(Color.parseColor("#BEBBBA"));
      que_wise_btn.setTextColor(Color.parseColor("#BEBBBA"));
      sectional_btn.setTextColor(Color.parseColor("#BEBBBA"));
      time_btn.setTextColor(Color.parseColor("#BEBBBA"));
    } else {
      test_uploaded = true;
      que_wise_btn.setEnabled(true);
      comparative_btn.setEnabled(true);
      sectional_btn.setEnabled(true);
      time_btn.setEnabled(true);
      comparative_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
      time_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
      sectional_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
      que_wise_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
      que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
      time_btn.setTextColor(Color.parseColor("#0086c5"));
      sectional_btn.setTextColor(Color.parseColor("#0086c5"));
      comparative_btn.setTextColor(Color.parseColor("#0086c5"));
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Pairing registration here
    // with removal in onStop means upload notices update the buttons only while the screen is
    // started.
    registerReceiver(receiver, new IntentFilter("TEST_UPLOADED"), Context.RECEIVER_NOT_EXPORTED);
  }

  /**
   * On each TEST_UPLOADED action it re-reads DTflag through setButtons, so the buttons unlock once
   * the upload has marked the row.
   */
  BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "received....");

      if (intent.getAction().equals("TEST_UPLOADED")) {
        setButtons();
      }
    }
  };

  /**
   * Builds the pages in their fixed order. The four analysis fragments share one argument bundle
   * holding the test, attempt and category ids and isMock, which defaults to 0. The test view gets
   * its own bundle with language settings, test_mode 1 and boolFlag false.
   */
  private List<Fragment> getFragments() {
    List<Fragment> fList = new ArrayList<>();
    briefAnalysisFragment = new BriefAnalysisFragment();
    Bundle bBrief = new Bundle();
    bBrief.putString("test_id", getIntent().getStringExtra("test_id"));
    bBrief.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
    bBrief.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
    bBrief.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
    bBrief.putInt("isMock", getIntent().getIntExtra("isMock", 0));
    briefAnalysisFragment.setArguments(bBrief);
    testFrag = new TestViewFragmentNew();
    testBundle.putString("test_id", getIntent().getStringExtra("test_id"));
    testBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
    testBundle.putInt("lang", getIntent().getExtras().getInt("lang"));
    testBundle.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
    testBundle.putInt("test_mode", 1);
    testBundle.putBoolean("boolFlag", false);
    testBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
    testBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
    testBundle.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
    testFrag.setArguments(testBundle);
    sectionalAnalysisFragment = new SectionalAnalysisFragment();
    // The same bBrief instance is handed to the sectional, time and comparative fragments, so all
    // three read identical arguments.
    sectionalAnalysisFragment.setArguments(bBrief);
    timeAnalysisFragment = new TimeAnalysisFragment();
    timeAnalysisFragment.setArguments(bBrief);
    comparativeAnalysisFragment = new ComparativeAnalysisFragment();
    comparativeAnalysisFragment.setArguments(bBrief);
    fList.add(briefAnalysisFragment);
    fList.add(testFrag);
    fList.add(sectionalAnalysisFragment);
    fList.add(timeAnalysisFragment);
    // Mirrors the button check in onCreate so that the page list and the visible buttons agree on
    // whether index 4 exists.
    if (!getIntent().getExtras().getString("test_id").contains("gen")) {
      fList.add(comparativeAnalysisFragment);
    }

    return fList;
  }

  /**
   * Resets buttons to the unselected look before onClick highlights one. When the test is not
   * uploaded it returns after the brief button's background, so the disabled buttons keep their
   * grey styling.
   */
  private void setButtonColors() {
    brief_btn.setBackgroundResource(R.drawable.analysis_option_selected);

    // Below this point, text colours go back to the normal blue only when the test is uploaded.
    if (!test_uploaded) return;

    comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
    time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
    sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
    que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);
    brief_btn.setTextColor(Color.parseColor("#0086c5"));
    que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
    time_btn.setTextColor(Color.parseColor("#0086c5"));
    sectional_btn.setTextColor(Color.parseColor("#0086c5"));
    comparative_btn.setTextColor(Color.parseColor("#0086c5"));
  }

  /**
   * Each case first resets all button styling, then marks the tapped button as selected and moves
   * the pager to that button's page index. A disabled button sends no clicks, so a test that is
   * not uploaded stays on the brief page.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.brief_analysis:
        setButtonColors();
        brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
        brief_btn.setTextColor(Color.WHITE);
        // When the page actually changes, setCurrentItem calls onPageSelected, which loads that
        // fragment's data.
        analysisPager.setCurrentItem(0);
        break;
      case R.id.que_wise:
        setButtonColors();
        que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
        que_wise_btn.setTextColor(Color.WHITE);
        analysisPager.setCurrentItem(1);
        break;
      case R.id.section_wise:
        setButtonColors();
        sectional_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
        sectional_btn.setTextColor(Color.WHITE);
        analysisPager.setCurrentItem(2);
        break;
      case R.id.time_wise:
        setButtonColors();
        time_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
        time_btn.setTextColor(Color.WHITE);
        analysisPager.setCurrentItem(3);
        break;
      case R.id.comparative_btn:
        setButtonColors();
        comparative_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
        comparative_btn.setTextColor(Color.WHITE);
        analysisPager.setCurrentItem(4);
        break;
    }
  }

  /**
   * The up arrow goes back with a slide-out animation. The home action opens the dashboard with
   * CLEAR_TOP, so an existing dashboard instance is brought forward rather than stacked. Both
   * paths still fall through to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        break;
      case R.id.action_home:
        Intent dashIntent = new Intent(this, B2bDashboard.class);
        dashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(dashIntent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Sets the shared isReloadRem flag before finishing, so whichever screen reads that flag can
    // tell it should reload.
    Constants.isReloadRem = true;
    super.onBackPressed();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  /**
   * Asks the fragment for the newly selected index to fetch its data each time its page is
   * selected, so returning to a page reloads it. Index 4 occurs only when the comparative page
   * exists.
   */
  @Override
  public void onPageSelected(int position) {
    switch (position) {
      case 0:
        briefAnalysisFragment.setData();
        CommonUtilities._Log(CommonUtilities.logs.e, "briefAnalysisFragment ", "briefAnalysisFragment ");
        break;
      case 1:
        testFrag.getInfo();
        CommonUtilities._Log(CommonUtilities.logs.e, "testFrag ", "testFrag ");
        break;
      case 2:
        sectionalAnalysisFragment.getSectionalAnalysis();
        CommonUtilities._Log(CommonUtilities.logs.e, "sectionalAnalysisFragment ", "sectionalAnalysisFragment ");
        break;
      case 3:
        timeAnalysisFragment.getTimeAnalysis();
        CommonUtilities._Log(CommonUtilities.logs.e, "timeAnalysisFragment ", "timeAnalysisFragment ");
        break;
      case 4:
        comparativeAnalysisFragment.getData();
        break;
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * These callbacks are required by the two implemented fragment interfaces and have no effect on
   * this screen.
   */
  @Override
  public void OnInternetDisconnected() {

  }

  @Override
  public void lockAnalysis(String txt) {

  }

  @Override
  public void unlockAnalysis() {

  }

  @Override
  public void onImagesCached() {

  }
}
