/*
 * Drives the app's real activities under Robolectric against a local Backend server that each test
 * starts, so every screen makes genuine HTTP calls. startBackend resets static app state, points
 * both domain preferences at the server and gives the device storage and an id. stopBackend first
 * waits until every AsyncTask call the screens started has finished and been delivered, and only
 * then stops the server. The screen helpers chain together: logIn and launch build activities,
 * follow and created pick up the Intent a screen recorded and build that activity, and waitFor
 * turns the main looper while polling, since server replies arrive from AsyncTask threads.
 * submitAttempt and post call the server directly with OkHttp, without the UI.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telranix.android.sealink.Jsinterfaces.JavaScriptInterfaceNew;
import com.telranix.android.sealink.classes.LoginActivity;
import com.telranix.android.sealink.classes.NotificationsNew;
import com.telranix.android.sealink.classes.SelectMainCat;
import com.telranix.android.sealink.classes.Tests;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.models.NotificationHandler;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.new_category_design_1.main_classes.New_Category_Detail;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telranix.android.sealink.testplatform.TestInfo;
import com.telranix.android.sealink.testplatform.TestPlatform;
import com.telranix.android.sealink.testplatform.TestViewFragmentNew;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import sealink.backend.Backend;

/** Runs the app's own screens under Robolectric against the backend stand-in, as the host would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Started fresh for every test and stopped in stopBackend; its baseUrl is what the domain
     * preferences point at.
     */
    protected Backend backend;
    /**
     * The Robolectric application, used for preferences, the content resolver and system services.
     */
    protected Context ctx;

    @Before
    public void startBackend() {
        // Port 0 lets the server take any free port, so its address is only known from baseUrl
        // after it has started.
        backend = Backend.start(0, Paths.get("stubs/backend/data.json"));
        // waitForMessage polls this static field, so a dialog left from an earlier test would pass
        // for this test's message.
        CommonUtilities.dialog = null;
        // each test is a fresh app process: no database handle of an earlier test's app
        DBHelper.dbhelper = null;
        B2bDashboard.dbhelper = null;
        // FileProvider keeps each authority's roots for the process; each test's app has its own directories
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ctx = RuntimeEnvironment.getApplication();
        // the device has free storage (Robolectric's StatFs reports none), which downloads check first
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // A fixed, non-empty ANDROID_ID, so code that reads the device id gets the same value in
        // every test.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // Both domains name this test's server, so either domain the app uses reaches it.
        SharedPrefManager.setPrefVal(ctx, "domain1", backend.baseUrl());
        SharedPrefManager.setPrefVal(ctx, "domain2", backend.baseUrl());
    }

    /** A device on which only this user was saved before. */
    protected void saveUser(String user, String password) {
        // Drops everything in sealink_prefs, and the two domain values are written again at once
        // so the app still calls this test's server.
        ctx.getSharedPreferences("sealink_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        SharedPrefManager.setPrefVal(ctx, "domain1", backend.baseUrl());
        SharedPrefManager.setPrefVal(ctx, "domain2", backend.baseUrl());
        SharedPrefManager.setPrefVal(ctx, "user_name", user);
        SharedPrefManager.setPrefVal(ctx, "password", password);
    }

    @After
    public void stopBackend() {
        // the calls this test's screens started, queued or running, finish and are delivered while its own stand-in answers:
        // the AsyncTask executors idle, the main looper run, and no call run in between
        long[] last = {-1};
        // last[0] keeps the previous poll's completed count. The wait ends only when two polls in
        // a row see the executors idle with the same count. Example: a poll returns 7 against -1
        // and goes on; the next returns 7 again and the wait ends. If a delivered result started
        // another call, the count moves to 8 and one more round is needed.
        waitFor("the background calls", () -> {
            long before = last[0];
            return (last[0] = asyncTasksDone()) >= 0 && last[0] == before;
        });
        // Stopped only after that wait, so no late call finds the server gone.
        backend.stop();
    }

    /** The number of AsyncTask calls finished, once none is queued or running; -1 while one is. */
    private static long asyncTasksDone() {
        // SERIAL_EXECUTOR hands tasks one at a time to THREAD_POOL_EXECUTOR; its private mTasks
        // queue and mActive task are read by reflection.
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The serial executor's execute and scheduleNext methods are synchronized on it, so
        // holding its lock keeps a task from moving between its queue and the pool while these
        // checks run.
        synchronized (serial) {
            boolean idle = ((ArrayDeque<?>) ReflectionHelpers.getField(serial, "mTasks")).isEmpty() && ReflectionHelpers.getField(serial, "mActive") == null
                    && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            // The completed count only grows, so the same value over two idle polls means no task
            // ran in between.
            return idle ? pool.getCompletedTaskCount() : -1;
        }
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds (server calls run on AsyncTask threads). */
    protected void waitFor(String what, BooleanSupplier condition) {
        // A 15-second wall-clock limit; a condition still false after that fails the test with the
        // given description.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks due within the next 20 ms and advances the looper clock
            // by that much, so postDelayed work becomes due at about the pace real time passes
            // during the sleep.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean())
                return;
            try {
                // The sleep gives AsyncTask threads and the server time to progress, and the next
                // loop delivers whatever they posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Opens LoginActivity and logs in with a user name and password. */
    protected LoginActivity logIn(String user, String password) {
        // launch runs the whole setup, so the fields and the button exist and are laid out before
        // the text is set.
        LoginActivity login = launch(LoginActivity.class, new Intent(ctx, LoginActivity.class));
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click only starts the log-in; callers wait for its outcome through follow or
        // loggedIn.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Takes the device off the network (false) or puts it back (true). */
    protected void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default-network flag and the active NetworkInfo change together; offline there is no
        // active NetworkInfo at all (null), online a connected Wi-Fi one.
        shadowOf(cm).setDefaultNetworkActive(online);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Logs asha in and answers the dashboard she lands on. */
    protected B2bDashboard openDashboard() {
        // follow fails unless the next activity the log-in starts is B2bDashboard.
        return follow(logIn("asha", "asha@123"), B2bDashboard.class);
    }

    /** The dashboard tile with this title, going through the tabs until one shows it. */
    protected RecyclerView.ViewHolder tile(B2bDashboard dashboard, String title) {
        ViewPager pager = dashboard.findViewById(R.id.view_pager);
        // One-element arrays carry results out of the lambda, which can only capture effectively
        // final locals; the same pattern recurs below.
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        waitFor(title, () -> {
            // Fragments whose views are not yet created have a null view and are skipped.
            for (Fragment f : dashboard.getSupportFragmentManager().getFragments())
                if (f.getView() != null && f.getView().findViewById(R.id.rc) != null
                        && (found[0] = itemWithText(f.getView().findViewById(R.id.rc), R.id.name, title)) != null)
                    return true;
            // No fragment shows the title yet, so the pager moves one tab on and wraps around:
            // with 3 tabs, item 2 goes to (2 + 1) % 3 = 0. The cycle repeats until the title
            // appears or the wait times out.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
            return false;
        });
        return found[0];
    }

    /** Taps the dashboard tile with this title and answers the screen it opens. */
    protected <T extends Activity> T openTile(B2bDashboard dashboard, String title, Class<T> screen) {
        tile(dashboard, title).itemView.performClick();
        // The tap only records an Intent; follow builds the activity it names.
        return follow(dashboard, screen);
    }

    /** asha's notifications, opened by the dashboard's bell (she allowed notifications). */
    protected NotificationsNew openNotifications() {
        B2bDashboard dashboard = openDashboard();
        // Granted on the shadow application before the bell is tapped, as if the user had allowed
        // it earlier.
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        dashboard.findViewById(R.id.notification_bell).performClick();
        return follow(dashboard, NotificationsNew.class);
    }

    /** Waits for the notification list's pages and taps the notification with this title; answers it. */
    protected NotificationHandler tapNotification(NotificationsNew screen, String title) {
        ListView list = screen.findViewById(R.id.common_list);
        NotificationHandler[] found = new NotificationHandler[1];
        int[] at = new int[1];
        waitFor("the notification " + title, () -> {
            // The adapter is null until the list is filled. When a row matches, at[0] is left at
            // its index and found[0] holds it.
            for (at[0] = 0; list.getAdapter() != null && at[0] < list.getAdapter().getCount(); at[0]++)
                if (title.equals((found[0] = (NotificationHandler) list.getAdapter().getItem(at[0])).getTitle()))
                    return true;
            return false;
        });
        // performItemClick needs the row's view; getView with no convertView builds a fresh one,
        // and the index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        return found[0];
    }

    /** Presses Start on a TestInfo once its paper is in, and runs the TestPlatform it starts. */
    protected ActivityController<TestPlatform> startTest(TestInfo info) {
        // Start is enabled only once the paper has loaded, which is why the wait comes before the
        // click.
        waitFor("the paper", () -> info.findViewById(R.id.test_info_start).isEnabled());
        info.findViewById(R.id.test_info_start).performClick();
        // getNextStartedActivity removes the recorded Intent from the shadow; setup runs the
        // activity up to resumed and visible.
        return Robolectric.buildActivity(TestPlatform.class, shadowOf(info).getNextStartedActivity()).setup();
    }

    /** The player TestPlatform hosts. */
    protected static TestViewFragmentNew player(TestPlatform activity) {
        // The cast fails if any other fragment fills test_platform_container.
        return (TestViewFragmentNew) activity.getSupportFragmentManager().findFragmentById(R.id.test_platform_container);
    }

    /** The bridge the engine page calls (Robolectric runs no JavaScript: the test calls it as the page would). */
    protected static JavaScriptInterfaceNew page(TestViewFragmentNew player) {
        // The interface is looked up under the name "Android" on the shadow of the fragment's
        // passageWV WebView.
        return (JavaScriptInterfaceNew) shadowOf(player.passageWV).getJavascriptInterface("Android");
    }

    /** asha's category page, opened from the dashboard's Practice Tests tile (her main category is Banking Exams). */
    protected New_Category_Detail openCategory() {
        New_Category_Detail page = follow(tapPracticeTests(), New_Category_Detail.class);
        // The topics are in once the topic list's adapter has at least one item.
        waitFor("the topics", () -> ((RecyclerView) page.findViewById(R.id.v_topic_list_recycler_view)).getAdapter().getItemCount() > 0);
        return page;
    }

    /** Taps the dashboard's Practice Tests tile with Banking Exams as the main category; the dashboard starts New_Category_Detail. */
    protected B2bDashboard tapPracticeTests() {
        // External storage is marked mounted before the dashboard opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both category values are written before openDashboard logs in, so they are already set
        // when the dashboard opens.
        SharedPrefManager.setPrefVal(ctx, "main_cat_id", "11");
        SharedPrefManager.setPrefVal(ctx, "main_cat_name", "Banking Exams");
        B2bDashboard dashboard = openDashboard();
        tile(dashboard, "Practice Tests").itemView.performClick();
        return dashboard;
    }

    /** Waits for SelectMainCat's list, chooses the category with this name and submits it. */
    protected SelectMainCat chooseCategory(SelectMainCat select, String name) {
        RecyclerView list = select.findViewById(R.id.rv_main_cat);
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        // The null check matters because itemWithText reads the adapter's item count.
        waitFor("the category " + name, () -> list.getAdapter() != null && (found[0] = itemWithText(list, R.id.cat_name, name)) != null);
        // The row's rel_row child gets the click, then submit sends the choice.
        found[0].itemView.findViewById(R.id.rel_row).performClick();
        select.findViewById(R.id.submit).performClick();
        return select;
    }

    /** Opens the first of the two products of the category page's sub-category (ExamLevelsSubCatFragment): its Tests. */
    protected Tests openProduct(New_Category_Detail page) {
        RecyclerView products = page.findViewById(R.id.exam_level);
        // Waits for exactly two products; any other count keeps waiting until the time runs out.
        waitFor("the products", () -> products.getAdapter() != null && products.getAdapter().getItemCount() == 2);
        row(products, 0).itemView.findViewById(R.id.mRow).performClick();
        return follow(page, Tests.class);
    }

    /** Logs a user in through LoginActivity and waits until the app holds the account and opens its next screen (not launched). */
    protected void loggedIn(String user, String password) {
        LoginActivity login = logIn(user, password);
        // The wait needs both a saved beta_id and a started activity. getNextStartedActivity
        // removes the Intent, so a later follow on this LoginActivity would not find it.
        waitFor("the log-in", () -> !SharedPrefManager.getPrefVal(ctx, "beta_id").isEmpty() && shadowOf(login).getNextStartedActivity() != null);
    }

    /**
     * Makes a spinner call its listener as on a device. Robolectric's spinner calls the listener on every
     * setSelection(int), also on the listener's own re-selection of the current item, which a device does not:
     * that re-entry is left out. Call it before the activity is first laid out.
     */
    protected static void spinnerAsOnDevice(Spinner spinner) {
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        // inside[0] is true while the wrapped listener runs, and any selection it triggers itself
        // is dropped.
        boolean[] inside = new boolean[1];
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (!inside[0]) {
                    inside[0] = true;
                    listener.onItemSelected(parent, view, pos, id);
                    inside[0] = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing-selected calls pass through unguarded.
                listener.onNothingSelected(parent);
            }
        });
    }

    /**
     * Touches the middle of a view as a finger would, once it is scrolled into sight: fails if the view stays 0 px or off
     * the screen. A view under another control does not get the touch, which the caller's next step finds.
     */
    protected void touch(String what, View view) {
        Rect seen = new Rect();
        View root = view.getRootView();
        // At least 1 x 1, because Bitmap.createBitmap rejects a width or height of 0, which a root
        // not yet laid out has.
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        waitFor(what + " on the screen", () -> {
            // a frame drawn as on the device's display, which moves animations such as a pager's scroll on
            root.draw(new Canvas(screen));
            // immediate = true scrolls the parents at once rather than animating, so the view's
            // place is settled by the visibility check.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            // The whole view must be visible: a 200 x 100 px view with only 60 px showing keeps
            // waiting.
            return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                    && seen.width() == view.getWidth() && seen.height() == view.getHeight();
        });
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one time as down and event time, at the centre of the visible
            // rectangle, which is in screen coordinates.
            MotionEvent event = MotionEvent.obtain(now, now, action, seen.centerX(), seen.centerY(), 0);
            // Sent to the root, so the normal hit-testing decides which view gets the touch.
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs what the touch posted, such as the click a view performs after ACTION_UP.
        ShadowLooper.idleMainLooper();
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible in turn.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another one and launches it, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The same steps setup would run after create.
        return created(from, expected).start().postCreate(null).resume().visible().get();
    }

    /** As follow, but only creates the activity (setup's first step): it is neither started nor resumed. */
    protected <T extends Activity> ActivityController<T> created(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Compares full class names from the Intent's component; another screen fails at once
        // rather than being built.
        if (!expected.getName().equals(next[0].getComponent().getClassName()))
            fail("expected " + expected.getSimpleName() + " but started " + next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).create();
    }

    protected Dialog waitForDialog() {
        Dialog[] d = new Dialog[1];
        // The latest dialog must also be showing, so one already dismissed does not count.
        waitFor("a dialog", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        return d[0];
    }

    /** The message of the app's own dialog (CommonUtilities.showDialog). */
    protected String waitForMessage() {
        waitFor("a message dialog", () -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing());
        // The text view with id text inside the dialog's window.
        return textOf(CommonUtilities.dialog.getWindow().getDecorView(), R.id.text);
    }

    protected String waitForToast() {
        // Robolectric keeps the text of the latest toast, so any toast shown so far in the test
        // satisfies this.
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the snackbar shown under the given root. */
    protected String waitForSnackbar(Activity activity) {
        TextView[] t = new TextView[1];
        // snackbar_text is the Material library's own id for the snackbar's message view, found
        // anywhere in the decor view.
        waitFor("a snackbar", () -> (t[0] = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        return t[0].getText().toString();
    }

    /** Lays the list out on a phone-sized screen and answers the item whose view id shows text; null if none. */
    protected static RecyclerView.ViewHolder itemWithText(RecyclerView list, int id, String text) {
        // An exact 1080 x 1920 px layout makes the RecyclerView bind holders for the positions
        // that fit; positions beyond the first screen have no holder and are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text.equals(textOf(holder.itemView, id)))
                return holder;
        }
        return null;
    }

    /**
     * Takes a test as user userId through the stand-in's API the app calls (test_json, then SubmitTestJson): for each question
     * in order the answer given ("u" for none) and the seconds spent. Returns the attempt's ttakenid.
     */
    protected String submitAttempt(String userId, String testId, String[] answers, int[] seconds) {
        // The paper's reply carries the sections, their questions and the attempt's test_taken_id.
        JsonObject paper = post(userId, "test_json", new FormBody.Builder().add("test_id", testId));
        JsonArray given = new JsonArray();
        for (JsonElement section : paper.getAsJsonArray("sections")) {
            for (JsonElement q : section.getAsJsonObject().getAsJsonArray("question_array")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("question_id", q.getAsJsonObject().get("question_id").getAsString());
                // given.size() is the running index over every section's questions in order, so
                // answers and seconds need at least as many entries as the paper has questions.
                answer.addProperty("useranswer", answers[given.size()]);
                answer.addProperty("time", seconds[given.size()]);
                given.add(answer);
            }
        }
        JsonObject result = new JsonObject();
        result.add("questions", given);
        String ttakenId = paper.get("test_taken_id").getAsString();
        post(userId, "SubmitTestJson", new FormBody.Builder().add("uid", userId).add("ttakenid", ttakenId).add("lang_id", "1")
                .add("json", URLEncoder.encode(result.toString(), StandardCharsets.UTF_8)));
        return ttakenId;
    }

    private JsonObject post(String userId, String action, FormBody.Builder form) {
        // The token header comes from Backend.encodeToken for this user id, and the action name is
        // the last path segment.
        Request request = new Request.Builder().url(backend.baseUrl() + "/app/exam_prep_app_upgraded/exam_prep.php/" + action)
                .header("token", Backend.encodeToken(userId)).post(form.build()).build();
        // try-with-resources closes the response; each call uses a new OkHttpClient.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // The body must parse as a JSON object, otherwise getAsJsonObject throws.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lays the list out (in its own size once it has one, else phone-sized), scrolled to position if needed, and answers that row. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A list that has never been laid out has width and height 0, so the phone size is used.
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        int height = list.getHeight() > 0 ? list.getHeight() : 1920;
        // At most two passes: the first lays the list out as it stands, the second scrolls to the
        // position first. Example: row 15 is below the first screen, so pass 0 binds no holder for
        // it, and pass 1 scrolls and binds it.
        for (int i = 0; i < 2 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            if (i > 0)
                list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            // The list keeps its own left and top, and only its size is applied.
            list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row still not bound after both passes fails the test with its position.
        assertNotNull("no row " + position, holder);
        return holder;
    }

    protected static String textOf(View root, int id) {
        TextView v = root.findViewById(id);
        assertNotNull(v);
        return v.getText().toString();
    }
}
