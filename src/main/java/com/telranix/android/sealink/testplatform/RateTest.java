/*
 * Screen where the user gives a finished test a star rating and an optional comment with a live
 * count out of 250, or skips. Changing the stars swaps a smiley image and label. Submit checks the
 * rating and comment length, then submitFeedback stores the rating in the local test_info row and
 * posts it to the server, and getWebResponse opens GeneralAnalysis on success. Skip writes "NA" to
 * the same row and opens GeneralAnalysis directly. Both exits forward the test id, name, taken id,
 * language, category and sectional-analysis extras and finish this screen.
 */
package com.telranix.android.sealink.testplatform;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.analytics.GeneralAnalysis;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RateTest extends AppCompatActivity implements
		View.OnTouchListener,
		View.OnClickListener,
		OnWebServiceResult,
		RatingBar.OnRatingBarChangeListener {

	/**
	 * Loading dialog shown during the rating upload; getWebResponse hides it before anything else.
	 */
	private Dialog customProcessing;
	/**
	 * Both arrays are indexed by star count minus one, so 1 star maps to index 0 and 5 stars to
	 * index 4; they must keep five entries in matching order.
	 */
	int[] rating_img = {R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5};
	String[] rating_text_array = {"Poor", "Not Good", "Average", "Good", "Great"};
	Button submit;
	TextView skip, test_name;
	String testId;
	RatingBar qualRel;
	TextView text_char_count;
	/**
	 * Star value captured when Submit is pressed and read later by submitFeedback.
	 */
	float QaR = 0;
	ImageView rate_img;
	TextView rating_text;
	RelativeLayout rate_test;
	EditText test_comment;
	/**
	 * Trimmed comment captured in onClick; submitFeedback reuses it, so it must run after that
	 * capture.
	 */
	String comment;
	ScrollView scrollView;
	Toolbar toolbar;
	/**
	 * The counter is updated only while the length is at most 250, so longer text leaves the last
	 * count shown, e.g. "250/250".
	 */
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		@SuppressLint("SetTextI18n")
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() <= 250) {
				text_char_count.setText(s.length() + "/250");
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_test);
		customProcessing = new Dialog(this);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		CommonUtilities.setTypeface(this, submit = (Button) findViewById(R.id.save_rating), CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
		qualRel = (RatingBar) findViewById(R.id.qual_rel);
		qualRel.setOnRatingBarChangeListener(this);
		skip = findViewById(R.id.skip_rating);
		rate_test = findViewById(R.id.rate_test);
		test_comment = findViewById(R.id.comment_test);
		text_char_count = findViewById(R.id.comment_char_count);
		rating_text = findViewById(R.id.rating_text);
		rate_img = findViewById(R.id.rate_img);
		rate_img.setVisibility(View.GONE);
		CommonUtilities.setTypeface(this, skip, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
		CommonUtilities.setTypeface(this, text_char_count, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
		CommonUtilities.setTypeface(this, test_comment, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(RateTest.this, R.color.title_color));
		setTitle("Rate this test");
		test_name = (TextView) findViewById(R.id.test_name);
		// getExtras() is used without a check, so the launching Intent must carry extras,
		// including test_name.
		test_name.setText(getIntent().getExtras().getString("test_name"));
		submit.setOnClickListener(this);
		skip.setOnClickListener(this);
		test_comment.addTextChangedListener(mTextEditorWatcher);
		testId = getIntent().getStringExtra("test_id");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		try {
			// A rating of 0 (cleared bar) hides the image and restores the default label.
			if (rating <= 0) {
				rating_text.setText("Rate Us");
				rate_img.setImageDrawable(null);
				rate_img.setVisibility(View.GONE);
			} else {
				// Fractional ratings are truncated: 3.5 becomes 3, index 2, "Average". Any index
				// outside the arrays ends in the catch below, which restores the default label.
				rating_text.setText(rating_text_array[(int) rating - 1]);
				rate_img.setVisibility(View.VISIBLE);
				rate_img.setImageResource(rating_img[(int) rating - 1]);
			}
		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e, "FeedbackFormNew", Log.getStackTraceString(e));
			rating_text.setText("Rate Us");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so default key handling, including back, does not
		// run; each key press that reaches the activity only shows this prompt.
		CommonUtilities.showToast(RateTest.this, "Please rate this test to continue.");
		return false;
	}

	@Override
	public void onBackPressed() {
		// back navigation is blocked until the test is rated or skipped
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Maps the touch x to a star as x divided by the bar width, times 5, truncated, plus 1.
		// Example: width 500 and x 230 give 2.3, so rating 3. Returning false leaves the touch to
		// the bar's own handling.
		float xPos = event.getX();
		if (v.getId() == R.id.qual_rel) {
			float r = xPos / qualRel.getWidth() * 5;
			qualRel.setRating((int) r + 1);
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save_rating) {
			QaR = qualRel.getRating();
			comment = test_comment.getText().toString().trim();
			// Rounded star value for the checks below, e.g. 2.5 rounds to 3.
			int rate_qual = Math.round(QaR);
			// Both halves require zero stars, so the comment does not matter here; the user gets a
			// dialog and a toast, and nothing is saved.
			if ((rate_qual <= 0 && comment.length() <= 0) ||
					(rate_qual <= 0 && comment.length() > 0)) {
				CommonUtilities.showDialog(RateTest.this, "", "Please rate this test to continue");
				CommonUtilities.showToast(RateTest.this, getString(R.string.error_star_rating));
			} else if ((rate_qual > 0 && rate_qual <= 3) && comment.length() < 10) {
				CommonUtilities.showDialog(RateTest.this, "Confirmation", "Are You sure you want to submit without feedback?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitFeedback();
						CommonUtilities.dialog.dismiss();
					}
				}, 2, "Yes", "No");
			} else if (((QaR <= 3) && comment.length() >= 9) || (QaR > 3)) {
				submitFeedback();
			}
		} else if (id == R.id.skip_rating) {
			// Offline, skipping shows only the no-network notice on the root layout and stays on
			// this screen.
			if (!CommonUtilities._isNetworkAvailable(RateTest.this)) {
				CommonUtilities.noNetwork(rate_test);
			} else {
				ContentValues cValue = new ContentValues();
				cValue.put("rating", "NA");
				cValue.put("comment", "NA");
				// "NA" in both columns records the skip; the row is matched with LIKE against the
				// test id.
				CommonUtilities.getDBObject(this).updateRecords("test_info", cValue, "test_id like ?", new String[]{testId});
				Intent intent = new Intent(RateTest.this, GeneralAnalysis.class);
				intent.putExtra("test_id", testId);
				intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
				// Date in the device's default locale as abbreviated month, two-digit day and
				// four-digit year.
				intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
				intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
				intent.putExtra("no_entry_in_database", false);
				intent.putExtra("boolFlag", false);
				intent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
				intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
				intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(RateTest.this, "main_cat_id"));
				intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));

				// With CLEAR_TOP, any activities above an existing GeneralAnalysis are removed;
				// finish() then closes this screen either way.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	void submitFeedback() {
		// The rating is stored and sent as the float's text, e.g. 4.0 becomes "4.0".
		String star = QaR + "";
		if (NetworkStatus.getInstance(RateTest.this).isConnectedToInternet()) {
			//insert in local database..
			ContentValues cValue = new ContentValues();
			cValue.put("rating", star);
			cValue.put("comment", comment);
			// The local row is updated before the upload starts, so it keeps the rating whatever
			// the server later answers.
			CommonUtilities.getDBObject(this).updateRecords("test_info", cValue, "test_id like ?", new String[]{testId});
			//----------------------------server call----------------------------------
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("test_id", getIntent().getExtras().getString("test_id"));
			formBuilder.add("category_id", SharedPrefManager.getPrefVal(RateTest.this, "main_cat_id"));
			formBuilder.add("user_id", SharedPrefManager.getPrefVal(RateTest.this, "user_id"));
			formBuilder.add("ttakenid", getIntent().getExtras().getString("ttakenId"));
			formBuilder.add("rating", star);
			formBuilder.add("comment", comment);

			// This activity is passed as the listener, so the server's answer arrives in
			// getWebResponse.
			CallAddr callAddr = new CallAddr(RateTest.this, CommonUtilities.getDomainOneUrl(RateTest.this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_rating", formBuilder, CommonUtilities.SERVICE_TYPE.TEST_TYPE, this);
			// The form is hidden while loading. getWebResponse shows it again on a failure message
			// or an empty body; success and JSON parse errors finish the activity instead.
			scrollView.setVisibility(View.GONE);
			CommonUtilities.showLoading(customProcessing, RateTest.this, callAddr, "Loading..", false, false);
			callAddr.execute();
		} else {
			CommonUtilities.noNetwork(rate_test);
		}
	}

	@Override
	public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean status) {
		CommonUtilities.hideLoading(customProcessing);
		// An empty body is treated as a failed call and the form is restored for another try.
		if (!result.isEmpty()) {
			try {
				JSONObject response = new JSONObject(result);
				// Only success == 1 counts as accepted; a missing key makes getInt throw
				// JSONException, which closes the screen.
				if (response.getInt("success") == 1) {
					// The message may contain HTML; fromHtml turns it into styled text, and the
					// concatenation keeps only the plain characters for the toast.
					CommonUtilities.showToast(RateTest.this, "" + Html.fromHtml(response.getString("message")));
					Intent intent = new Intent(RateTest.this, GeneralAnalysis.class);
					intent.putExtra("test_id", testId);
					intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(RateTest.this, "main_cat_id"));
					intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
					intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
					intent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
					intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
					intent.putExtra("no_entry_in_database", false);
					intent.putExtra("boolFlag", false);
					intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
					intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					scrollView.setVisibility(View.VISIBLE);
					CommonUtilities.showToast(RateTest.this, response.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			}
		} else {
			scrollView.setVisibility(View.VISIBLE);
			CommonUtilities.showSnack(rate_test, "Something went wrong. Please try later");
		}
	}
}
