/*
 * Lists the signed-in user's stored notifications, newest first, from the local database's
 * "Notifications" table, and turns a notification's numeric type into a dialog or a new screen.
 * onCreate fills the adapter from a cursor. Tapping a row rebuilds an Intent with type, title,
 * message and url and hands it to showNotification, which onPostCreate also calls with the Intent
 * that launched the activity. A long press stores the row's date and shows a footer whose clear
 * and delete buttons open confirmation dialogs, and a confirmed action restarts this activity so
 * the list is read again. user_type, read from preferences, picks the dashboard helper and target
 * screens.
 */
package com.telranix.android.sealink.classes;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.NotificationAdapter;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.models.NotificationHandler;
import com.telranix.android.sealink.taran.New_Assigned_Courses.main_classes.New_AssignedCourses;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.Objects;

public class Notifications extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Read from preferences in onCreate; the code branches on 0, which uses B2bDashboard, and 1,
	 * which uses ClassroomDashboard.
	 */
	int user_type;
	/**
	 * Bar holding the clear and delete buttons; a long press shows it and the confirmation dialogs
	 * hide it again.
	 */
	View footer;
	TextView no_report, clear, delete;
	TextView name;
	Cursor localCursor;
	DBHelper dbHelper;
	ListView notificationList;
	NotificationAdapter adapter;
	/**
	 * selectedNotificationDate is set only by onItemLongClick and is the key passed to
	 * deleteRecords; it stays null until a row has been long-pressed.
	 */
	String userId, selectedNotificationDate;
	/**
	 * Shared by the type 3 to 6 dialogs so their click lambdas can dismiss it; each
	 * showNotification call overwrites it.
	 */
	AlertDialog dialog;
	
	Toolbar header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		
		header = findViewById(R.id.common_header);
		footer = findViewById(R.id.footer_notification);
		clear = findViewById(R.id.clear);
		delete = findViewById(R.id.delete);
		
		// The toolbar must be installed before getSupportActionBar is called, or the calls below
		// would have no action bar to configure.
		setSupportActionBar(header);
		
		// The inflated header view replaces the default title text, which is turned off below.
		ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
		Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The up arrow reaches onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(viewGroup);
		
		name = viewGroup.findViewById(R.id.name);
		name.setText("Notifications");
		
		clear.setOnClickListener(this);
		delete.setOnClickListener(this);
		
		CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
		
		user_type = SharedPrefManager.getIntPrefVal(this, "user_type");
		dbHelper = CommonUtilities.getDBObject(this);
		userId = SharedPrefManager.getPrefVal(this, "user_id");
		
		no_report = findViewById(R.id.no_itm_txt);
		notificationList = findViewById(R.id.common_list);
		adapter = new NotificationAdapter(this);
		notificationList.setAdapter(adapter);
		
		// Only rows whose user_id matches the stored preference are read, ordered by id descending
		// so the newest notification is first.
		localCursor = dbHelper.getCursorValues("Notifications", null, "user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'", "id DESC");
		// With no rows the list stays empty, the message below is shown, and no item listeners are
		// attached.
		if (localCursor.getCount() > 0) {
			try {
				// The do/while reads the current row before moving, so the cursor has to be placed
				// on the first row beforehand.
				localCursor.moveToFirst();
				
				do {
					NotificationHandler handler = new NotificationHandler();
					handler.setTitle(localCursor.getString(localCursor.getColumnIndex("title")));
					handler.setMessage(localCursor.getString(localCursor.getColumnIndex("message")));
					handler.setUrl(localCursor.getString(localCursor.getColumnIndex("url")));
					handler.setType(localCursor.getString(localCursor.getColumnIndex("type")));
					handler.setDate(localCursor.getString(localCursor.getColumnIndex("date")));
					// The raw date is kept next to the formatted one because the raw value is what
					// the delete action uses as its key.
					handler.setDisplayDate(CommonUtilities.getRequiredDate(handler.getDate()));
					
					adapter.addItems(handler);
				} while (localCursor.moveToNext());
				
				// Click listeners are attached only after every row has loaded without an
				// exception.
				notificationList.setOnItemClickListener(this);
				notificationList.setOnItemLongClickListener(this);
				
				CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Adapter Set");
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtilities._Log(CommonUtilities.logs.e, "Notification", Log.getStackTraceString(e));
			}
		} else {
			no_report.setText("Sorry, no notifications as of now.");
			no_report.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		int itemId = pItem.getItemId();
		
		// Routing the up arrow through onBackPressed sends the user to the dashboard instead of
		// just closing the screen.
		if (itemId == android.R.id.home) {
			onBackPressed();
		}
		
		return super.onOptionsItemSelected(pItem);
	}
	
	/**
	 * Cancels every status-bar notification this app has posted.
	 */
	public void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		notificationManager.cancelAll();
	}
	
	/**
	 * Picks a response by the "type" extra: 1 is a plain message with OK, 2 opens a web page, 3
	 * feedback, 4 an update prompt, 5 assigned courses, 6 assigned tests. Any other value shows
	 * nothing, but status-bar notifications are still cleared first.
	 */
	private void showNotification(Intent pIntent) {
		try {
			// A failure while clearing is only printed, so the dialog for the tapped notification
			// still appears.
			clearNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Notifications.this);
		LayoutInflater inflater = LayoutInflater.from(Notifications.this);
		Button positive, negative;
		
		// A missing "type" extra reads as 0, which matches no case.
		switch (pIntent.getIntExtra("type", 0)) {
			
			case 1:
				
				View normal = inflater.inflate(R.layout.alert_dialog, null);
				TextView cross = normal.findViewById(R.id.cross);
				TextView title = normal.findViewById(R.id.title);
				TextView text = normal.findViewById(R.id.text);
				
				negative = normal.findViewById(R.id.negative);
				
				positive = normal.findViewById(R.id.positive);
				// Hiding the positive button leaves only OK and the cross, both of which just
				// dismiss.
				positive.setVisibility(View.GONE);
				
				title.setText(pIntent.getStringExtra("title"));
				text.setText(pIntent.getStringExtra("message"));
				negative.setText("OK");
				
				CommonUtilities.setTypeface(Notifications.this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
				
				builder.setView(normal);
				
				// Held in a local final variable so the listener lambda below can capture it.
				final AlertDialog normalDialog = builder.create();
				
				View.OnClickListener normalListener = v -> normalDialog.dismiss();
				
				cross.setOnClickListener(normalListener);
				negative.setOnClickListener(normalListener);
				
				normalDialog.show();
				
				break;
			
			case 2:
				String url = pIntent.getStringExtra("url");
				// Only urls containing "?id=" get the user appended, for example "page?id=5" with
				// userId "42" becomes "page?id=5&user_id=42"; other urls pass through unchanged.
				if (url.contains("?id="))
					url = url + "&user_id=" + userId;
				startActivity(new Intent(this, NotificationWebView.class).putExtra("title", pIntent.getStringExtra("title")).putExtra("url", url));
				
				break;
			
			case 6:
				
				View view = inflater.inflate(R.layout.alert_dialog, null);
				TextView crossView = view.findViewById(R.id.cross);
				TextView titleView = view.findViewById(R.id.title);
				TextView textView = view.findViewById(R.id.text);
				
				negative = view.findViewById(R.id.negative);
				
				positive = view.findViewById(R.id.positive);
				
				titleView.setText(pIntent.getStringExtra("title"));
				textView.setText(pIntent.getStringExtra("message"));
				
				CommonUtilities.setTypeface(Notifications.this, crossView, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
				
				builder.setView(view);
				
				// The lambdas below read the dialog field when clicked, so this assignment must
				// happen before any button can be pressed.
				dialog = builder.create();
				
				positive.setOnClickListener(v -> {
					dialog.dismiss();
					
					// Both user types open MyAssignedTests.
					if (user_type == 1) {
						startActivity(new Intent(Notifications.this, MyAssignedTests.class));
					} else {
						startActivity(new Intent(Notifications.this, MyAssignedTests.class));
					}
				});
				
				View.OnClickListener AssignedTestListener = v -> dialog.dismiss();
				
				crossView.setOnClickListener(AssignedTestListener);
				negative.setOnClickListener(AssignedTestListener);
				
				dialog.show();
				
				break;
			
			
			case 5:
				
				View newAssignedView = inflater.inflate(R.layout.alert_dialog, null);
				TextView newAssignedCross = newAssignedView.findViewById(R.id.cross);
				TextView newAssignedTitle = newAssignedView.findViewById(R.id.title);
				TextView newAssignedText = newAssignedView.findViewById(R.id.text);
				
				negative = newAssignedView.findViewById(R.id.negative);
				
				positive = newAssignedView.findViewById(R.id.positive);
				
				newAssignedTitle.setText(pIntent.getStringExtra("title"));
				newAssignedText.setText(pIntent.getStringExtra("message"));
				
				CommonUtilities.setTypeface(Notifications.this, newAssignedCross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
				
				builder.setView(newAssignedView);
				
				dialog = builder.create();
				
				positive.setOnClickListener(v -> {
					dialog.dismiss();
					
					// Both user types open New_AssignedCourses.
					if (user_type == 1) {
						startActivity(new Intent(Notifications.this, New_AssignedCourses.class));
					} else {
						startActivity(new Intent(Notifications.this, New_AssignedCourses.class));
					}
				});
				
				View.OnClickListener newAssignedListener = v -> dialog.dismiss();
				
				newAssignedCross.setOnClickListener(newAssignedListener);
				negative.setOnClickListener(newAssignedListener);
				
				dialog.show();
				
				break;
			
			// This layout's cross view is never looked up, so only Update and Later close the
			// dialog.
			case 4:
				
				View rate = inflater.inflate(R.layout.alert_dialog, null);
				TextView rateTitle = rate.findViewById(R.id.title);
				TextView rateText = rate.findViewById(R.id.text);
				
				positive = rate.findViewById(R.id.positive);
				negative = rate.findViewById(R.id.negative);
				
				rateTitle.setText(pIntent.getStringExtra("title"));
				rateText.setText(pIntent.getStringExtra("message"));
				
				builder.setView(rate);
				
				dialog = builder.create();
				
				positive.setText("Update");
				negative.setText("Later");
				
				positive.setOnClickListener(v -> {
					dialog.dismiss();
					
					// The dialog is dismissed before leaving for the rating/update flow.
					CommonUtilities.rateAppOnClick(Notifications.this);
				});
				
				negative.setOnClickListener(v -> dialog.dismiss());
				
				dialog.show();
				
				break;
			
			case 3:
				
				View feedback = inflater.inflate(R.layout.alert_dialog, null);
				TextView cancelFeedback = feedback.findViewById(R.id.cross);
				TextView feedbackTitle = feedback.findViewById(R.id.title);
				TextView feedbackText = feedback.findViewById(R.id.text);
				
				positive = feedback.findViewById(R.id.positive);
				negative = feedback.findViewById(R.id.negative);
				
				feedbackTitle.setText(pIntent.getStringExtra("title"));
				feedbackText.setText(pIntent.getStringExtra("message"));
				
				CommonUtilities.setTypeface(Notifications.this, cancelFeedback, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
				
				builder.setView(feedback);
				
				dialog = builder.create();
				
				positive.setOnClickListener(v -> {
					dialog.dismiss();
					
					// Type 1 users go to FacultyActivity; every other user_type goes to
					// FeedbackForm.
					if (user_type == 1) {
						startActivity(new Intent(Notifications.this, FacultyActivity.class));
					} else {
						startActivity(new Intent(Notifications.this, FeedbackForm.class));
					}
				});
				
				View.OnClickListener feedbackListener = v -> dialog.dismiss();
				
				cancelFeedback.setOnClickListener(feedbackListener);
				negative.setOnClickListener(feedbackListener);
				
				dialog.show();
				
				break;
		}
	}
	
	@Override
	public void onClick(View pView) {
		// Only the clear and delete views have this activity as their click listener.
		switch (pView.getId()) {
			case R.id.clear:
				
				AlertDialog.Builder clearBuilder = new AlertDialog.Builder(Notifications.this);
				
				View clearView = LayoutInflater.from(Notifications.this).inflate(R.layout.alert_dialog, null);
				
				TextView clearTitle = clearView.findViewById(R.id.title);
				TextView clearCross = clearView.findViewById(R.id.cross);
				TextView clearText = clearView.findViewById(R.id.text);
				TextView clearPositive = clearView.findViewById(R.id.positive);
				TextView clearNegative = clearView.findViewById(R.id.negative);
				
				CommonUtilities.setTypeface(Notifications.this, clearCross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
				
				clearPositive.setText(getString(R.string.message_yes));
				clearNegative.setText(getString(R.string.message_no));
				clearTitle.setText(getString(R.string.delete_notification_heading));
				clearText.setText(getString(R.string.clear_all_notifications));
				
				// With cancelable off, back or an outside tap cannot close the dialog; only its
				// three buttons can.
				clearBuilder.setCancelable(false);
				clearBuilder.setView(clearView);
				
				final AlertDialog clearDialog = clearBuilder.create();
				
				clearPositive.setOnClickListener(v -> {
					clearDialog.dismiss();
					
					// Deletes every notification through the helper of the current user's
					// dashboard; a user_type other than 0 or 1 deletes nothing.
					if (user_type == 0)
						B2bDashboard.dbhelper.deleteAll();
					else if (user_type == 1)
						ClassroomDashboard.dbhelper.deleteAll();
					
					// Starting a new copy of this activity reloads the list from the database;
					// this instance's adapter still holds the rows loaded in onCreate, so the
					// count check below reads that count.
					startActivity(new Intent(Notifications.this, Notifications.class));
					
					if (adapter.getCount() <= 0) {
						no_report.setText("No record found");
						no_report.setVisibility(View.VISIBLE);
						notificationList.setVisibility(View.GONE);
					} else {
						no_report.setVisibility(View.GONE);
						notificationList.setVisibility(View.VISIBLE);
					}
				});
				
				// Declining also hides the footer, ending the selection begun by the long press.
				clearNegative.setOnClickListener(v -> {
					clearDialog.dismiss();
					footer.setVisibility(View.GONE);
				});
				
				clearCross.setOnClickListener(v -> {
					clearDialog.dismiss();
					footer.setVisibility(View.GONE);
				});
				
				clearDialog.show();
				
				break;
			
			case R.id.delete:
				
				AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(Notifications.this);
				
				View deleteView = LayoutInflater.from(Notifications.this).inflate(R.layout.alert_dialog, null);
				
				TextView deleteTitle = deleteView.findViewById(R.id.title);
				TextView deleteCross = deleteView.findViewById(R.id.cross);
				TextView deleteText = deleteView.findViewById(R.id.text);
				TextView deletePositive = deleteView.findViewById(R.id.positive);
				TextView deleteNegative = deleteView.findViewById(R.id.negative);
				
				CommonUtilities.setTypeface(Notifications.this, deleteCross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
				
				deletePositive.setText(getString(R.string.message_yes));
				deleteNegative.setText(getString(R.string.message_no));
				deleteTitle.setText(getString(R.string.delete_notification_heading));
				deleteText.setText(getString(R.string.delete_notification_details));
				
				deleteBuilder.setCancelable(false);
				deleteBuilder.setView(deleteView);
				
				final AlertDialog deleteDialog = deleteBuilder.create();
				
				// Deletes the records matching the date saved by the last long press.
				deletePositive.setOnClickListener(v -> {
					deleteDialog.dismiss();
					
					if (user_type == 0)
						B2bDashboard.dbhelper.deleteRecords(selectedNotificationDate);
					else if (user_type == 1)
						ClassroomDashboard.dbhelper.deleteRecords(selectedNotificationDate);
					
					startActivity(new Intent(Notifications.this, Notifications.class));
					
					// Hides the footer once the selected row has been deleted.
					footer.setVisibility(View.GONE);
					
					if (adapter.getCount() <= 0) {
						no_report.setText(getString(R.string.error_no_record));
						no_report.setVisibility(View.VISIBLE);
						notificationList.setVisibility(View.GONE);
					} else {
						no_report.setVisibility(View.GONE);
						notificationList.setVisibility(View.VISIBLE);
					}
				});
				
				// Declining or closing leaves the data untouched and just hides the footer.
				deleteNegative.setOnClickListener(v -> {
					deleteDialog.dismiss();
					footer.setVisibility(View.GONE);
				});
				
				deleteCross.setOnClickListener(v -> {
					deleteDialog.dismiss();
					footer.setVisibility(View.GONE);
				});
				
				deleteDialog.show();
				break;
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pI, long pL) {
		CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Item Clicked");
		
		NotificationHandler notificationHandler = (NotificationHandler) adapter.getItem(pI);
		
		Intent intent = new Intent();
		// The type is stored as text; a value that is not a number throws NumberFormatException
		// here.
		intent.putExtra("type", Integer.parseInt(notificationHandler.getType()));
		intent.putExtra("title", notificationHandler.getTitle());
		intent.putExtra("message", notificationHandler.getMessage());
		intent.putExtra("url", notificationHandler.getUrl());
		
		showNotification(intent);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// A restart from clear or delete carries no "type" extra, so on that launch only
		// status-bar notifications are cleared.
		showNotification(getIntent());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
		
		Intent intent = null;
		
		if (user_type == 0)
			intent = new Intent(this, B2bDashboard.class);
		else if (user_type == 1)
			intent = new Intent(this, ClassroomDashboard.class);
		
		Objects.requireNonNull(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pI, long pL) {
		CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "On Long Item Clicked");
		
		NotificationHandler notificationHandler = (NotificationHandler) adapter.getItem(pI);
		selectedNotificationDate = notificationHandler.getDate();
		
		footer.setVisibility(View.VISIBLE);
		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}
}
