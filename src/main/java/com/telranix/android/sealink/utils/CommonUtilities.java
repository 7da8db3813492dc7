/*
 * Static helpers shared by the app's screens: opening files in outside viewers, loading and alert
 * dialogs, snackbars and toasts, date and duration formatting, JSON reply checks, server base URLs
 * from saved preferences, encrypted form bodies, permission checks and the in-app review prompt.
 * Most methods stand alone, but the dialog helpers share static fields. A show method stores its
 * dialog in dialog, progress, mProgressDialog or customProcessing1, and the matching hide method
 * dismisses it and sets the field back to null so the next show builds a fresh one. URL helpers
 * read domain overrides through SharedPrefManager, and error reports go out through CallAddr to
 * the getDomainTwoUrl base. The review prompt needs getReviewInfo to finish before startReviewFlow
 * or appLaunched can show anything.
 */
package com.telranix.android.sealink.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.CallAddrGet;
import com.telranix.android.sealink.network.CallAddrwithDialog;
import com.telranix.android.sealink.network.NetworkStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtilities {
    /**
     * Loading dialog built by glideLoad only while this is null and reused after that. The
     * matching no-argument hide method dismisses it and nulls it, so the next glideLoad rebuilds
     * it against the caller's current Context instead of a stale one.
     */
    public static Dialog mProgressDialog;
    /**
     * Holds the most recent dialog created by showGifLoadingAsync or showSVGLoading. Each of those
     * calls overwrites it with a new Dialog, so this reference only ever points at the newest one.
     */
    public static Dialog customProcessing1;
    /**
     * The one alert tracked by the showDialog overloads, showCustomDefaultDialog and hideDialog.
     * The showDialog overloads dismiss whatever this holds before storing their new dialog.
     * showCustomDefaultDialog refuses to run while it is showing, so these helpers keep at most
     * one such alert on screen.
     */
    public static AlertDialog dialog;
    static String TAG = "CommonUtilities";
    /**
     * ProgressDialog for the text loading helper. showGifLoading(Context, String) does not create
     * a new one while this is showing, and hide_loading dismisses it and resets it to null.
     */
    public static ProgressDialog progress;
    /**
     * Frame animation taken from the background of the most recently inflated loading layout.
     * Every loading helper overwrites it, so only the latest dialog's animation can be reached
     * through this field.
     */
    public static AnimationDrawable loadingGifViewAnim;
    public static AlertDialog.Builder customProcessing2;

    public static AsyncTask<String, Void, String> asnservice;
    public static ProgressDialog processing;

    public static final String EXTRA_MESSAGE = "message";
    /**
     * Preference keys read by getRegistrationId. A stored ID only counts while the version saved
     * under PROPERTY_APP_VERSION equals the installed version code.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String SENDER_ID = "";
    public static final String ID = "";
    public static final String TYPE = "type";
    public static final String TITLE_ALERT = "title";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    public static void openFile(Context context, String path) {

        try {

            File file = new File(path);

            Intent intent;
            if (isAboveM()) {
                _Log(logs.e, "here ", "" + isAboveM());
                final Uri uri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        file);
                intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // FLAG_GRANT_READ_URI_PERMISSION gives the receiving viewer temporary read access
                // to the content URI. Without it, the other app cannot open the file behind the
                // provider URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(com.telranix.android.sealink.R.layout.alert_dialog, null);
            TextView title = dialogView.findViewById(com.telranix.android.sealink.R.id.title);
            TextView text = dialogView.findViewById(com.telranix.android.sealink.R.id.text);
            TextView positive = dialogView.findViewById(com.telranix.android.sealink.R.id.dialog_pos_btn);
            TextView negative = dialogView.findViewById(com.telranix.android.sealink.R.id.dialog_neg_btn);
            CustomTextviews cross = dialogView.findViewById(com.telranix.android.sealink.R.id.cross);
            CommonUtilities.setTypeface(context, cross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);
            title.setText("No File Reader Found");
            text.setText("Please install a file from Google Play");
            positive.setText("Install Now");
            negative.setText("Later");

            builder.setView(dialogView);
            positive.setEms(6);
            final AlertDialog alertDialog = builder.create();

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // The market: scheme is handled by the Play Store app. This click runs after
                    // openFile has returned, so if nothing handles it, the
                    // ActivityNotFoundException is thrown inside the listener and is not caught by
                    // either catch block of this method.
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=microsoft%20office"));
                    context.startActivity(i);
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();

        } catch (Exception e) {
            // Any other failure lands here and is only printed. This includes getUriForFile
            // rejecting a file that lies outside the provider's configured paths.
            e.printStackTrace();
        }
    }

    /**
     * Returns the app's display label. It uses the label resource when one is set.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the manifest label is a literal string rather than a resource, so
        // nonLocalizedLabel is used in that case.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Passes the value straight through EDProcess.newdecryptKey. The _Log call has an empty body,
     * so it produces no output.
     */
    public static String getDecVal(String val) {
        String val1;
        val1 = EDProcess.newdecryptKey(val);
        _Log(logs.e, "getDecVal", val1 + "");
        return val1;
    }

    /**
     * Same flow as the String overload, but takes a File directly. The no-handler prompt uses
     * lambdas instead of anonymous listener classes, with the same dismiss and Play Store
     * behaviour.
     */
    public static void openFile(Context context, File file) {
        try {

            Intent intent;
            if (isAboveM()) {
                _Log(logs.e, "here ", "" + isAboveM());
                final Uri uri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        file);
                intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(com.telranix.android.sealink.R.layout.alert_dialog, null);
            TextView title = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.title);
            TextView text = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.text);
            TextView positive = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.dialog_pos_btn);
            TextView negative = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.dialog_neg_btn);
            CustomTextviews cross = (CustomTextviews) dialogView.findViewById(com.telranix.android.sealink.R.id.cross);
            CommonUtilities.setTypeface(context, cross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);
            title.setText("No File Reader Found");
            text.setText("Please install a file from Google Play");
            positive.setText("Install Now");
            negative.setText("Later");

            builder.setView(dialogView);
            positive.setEms(6);
            final AlertDialog alertDialog = builder.create();

            positive.setOnClickListener(view -> {
                alertDialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=microsoft%20office"));
                context.startActivity(i);
            });

            negative.setOnClickListener(view -> alertDialog.dismiss());

            cross.setOnClickListener(view -> alertDialog.dismiss());

            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path-based PDF opener with its own no-handler prompt: PDF-reader wording, a Play Store
     * search for a PDF reader, and a show that happens only for an Activity context. The intent
     * flags and the FileProvider choice by API level match openFile.
     */
    public static void openPdfIntent(Context context, String pdfPath) {
        try {
            _Log(logs.e,"alexdev",pdfPath);
            File file = new File(pdfPath);
            Intent intent;
            if (isAboveM()) {
                _Log(logs.e,"alexdev","");
                _Log(logs.e, "here ", "" + isAboveM());
                final Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                _Log(logs.e,"alexdev", uri.toString());
                intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                _Log(logs.e,"alexdev","message()");
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(com.telranix.android.sealink.R.layout.alert_dialog, null);
            TextView title = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.title);
            TextView text = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.text);
            // This prompt looks up R.id.positive and R.id.negative in alert_dialog. If either
            // lookup returns null, the setText calls below throw a NullPointerException that the
            // generic catch only prints.
            TextView positive = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.positive);
            TextView negative = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.negative);
            CustomTextviews cross = (CustomTextviews) dialogView.findViewById(com.telranix.android.sealink.R.id.cross);
            CommonUtilities.setTypeface(context, cross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);
            title.setText("No PDF Reader Found");
            text.setText("Please install a pdf reader from Google Play.");
            positive.setText("Install Now");
            negative.setText("Later");

            builder.setView(dialogView);
            positive.setEms(6);

            final AlertDialog alertDialog = builder.create();

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Runs later from the click, outside this method's try, so a missing store app
                    // surfaces as an uncaught ActivityNotFoundException.
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pdf%20reader"));
                    context.startActivity(i);
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // A dialog needs an Activity window token, so the prompt is built for any context but
            // only shown when context is an Activity.
            if (context != null) {
                if (context instanceof Activity) {
                    alertDialog.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an indefinite snackbar that stays until it is dismissed or replaced. It has a red
     * RETRY action that calls retryCallback. The message view is found by the Material
     * snackbar_text id and its text is set to white.
     */
    public static void noNetworkRetry(View root, View.OnClickListener retryCallback) {
        Snackbar snackbar = Snackbar
                .make(root, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", retryCallback);

        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Same as noNetworkRetry, with a message supplied by the caller.
     */
    public static void snackErrorRetry(View root, String msg, View.OnClickListener retryCallback) {
        Snackbar snackbar = Snackbar
                .make(root, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", retryCallback);

        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Returns a fixed base address. It does not depend on the domain preferences that
     * getDomainOneUrl through getDomainFourUrl consult.
     */
    public static String getServerAddr() {
        return "https://www.vendor-portal.example";
    }

    /**
     * Maps a TYPE_FACE to a file name under the fonts asset folder. CALIBRI has no case and takes
     * the default branch. Typeface.createFromAsset builds a new Typeface on every call, with no
     * caching here, and throws if the asset is missing.
     */
    public static Typeface getTypeface(Context context, TYPE_FACE font_name) {
        String font = "";
        switch (font_name) {
            case CATEGORY_FONT:
                font = "";
                break;
            case SESSION_FONT:
                font = "";
                break;
            case SESSION_FONT1:
                font = "";
                break;
            case AWESOME:
                font = "";
                break;
            case ICON_FONT:
                font = "";
                break;
            case ICON_FONT_LOGIN:
                font = "";
                break;
            case BEBAS:
                font = "";
                break;
            case WEBLYSLEEK_BOLD:
                font = "";
                break;
            case BEBAS_NUE:
                font = "";
                break;
            case ICOMOON_TEST_PLATFORM:
                font = "";
                break;
            case B2B_ICONS:
                font = "";
                break;
            case ICON_FONT_EXAMPREP:
                font = "";
                break;
            case ICON_FONT_K12:
                font = "";
                break;
            case ICON_FONT1:
                font = "";
                break;
            case ICON_FONT2:
                font = "";
                break;
            case OSWALD:
                font = "";
                break;
            default:
                break;
        }

        // When the name chosen by the switch is empty, fonts/placeholder.ttf is loaded instead.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + (font.isEmpty() ? "placeholder.ttf" : font));
    }


    /**
     * Casts view to the widget class named by view_type and applies the typeface with the given
     * style (0 is Typeface.NORMAL). A view_type that does not match the real view class throws
     * ClassCastException. CUSTOMTEXTVIEW has no case, so such views are left unchanged.
     */
    public static void setTypeface(Context context, View view, VIEW_TYPE view_type, TYPE_FACE font_face, int style) {
        Typeface typeface = getTypeface(context, font_face);
        switch (view_type) {
            case TEXTVIEW:
                ((TextView) view).setTypeface(typeface, style);
                break;
            case BUTTON:
                ((Button) view).setTypeface(typeface, style);
                break;
            case EDITTEXT:
                ((EditText) view).setTypeface(typeface, style);
                break;
            case RADIOBUTTON:
                ((RadioButton) view).setTypeface(typeface, style);
                break;
            case CHECKBOX:
                ((CheckBox) view).setTypeface(typeface, style);
                break;
            case CHECKEDTEXTVIEW:
                ((CheckedTextView) view).setTypeface(typeface, style);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a string count of seconds into an hours and minutes label. Leftover seconds are
     * dropped by integer division.
     */
    public static String convertTime(String time) {
        try {
            int timeToInt = Integer.parseInt(time);
            // Example: "5400" gives 90 minutes, which is over 60, so the result is "1 hr(s) 30
            // min(s)". "3600" gives exactly 60 and becomes "1 hr(s)". "7200" gives 120 and becomes
            // "2 hr(s) 0 min(s)". "150" gives "2 min(s)".
            timeToInt = timeToInt / 60;
            if (timeToInt == 60)    // exactly one hour
                time = (timeToInt / 60) + " hr(s)";
            else if (timeToInt > 60) // more than one hour
                time = (timeToInt / 60) + " hr(s) " + timeToInt % 60 + " min(s)";
            else
                time = timeToInt + " min(s)";
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            // parseInt throws NumberFormatException for both non-numeric text and null, so either
            // input returns null.
            time = null;
        }

        return time;
    }


    /**
     * Builds a path under the app-specific external files directory. The folder is appended after
     * a slash, and file_name after a separator when it is not empty.
     */
    public static String getPath(Context context, String folder, String file_name) {
        String pathName = null;

        // getExternalFilesDir can return null when shared storage is unavailable. String
        // concatenation then gives a path that starts with the text "null".
        pathName = context.getExternalFilesDir(null) + "/" + folder;

        // An empty file_name returns the folder path alone. A null file_name throws
        // NullPointerException here.
        if (file_name.equals(""))
            return pathName;
        else
            return pathName + File.separator + file_name;
    }

    /**
     * Creates the directory, with any missing parents, when path does not already name a
     * directory. The boolean result of mkdirs is not passed back to the caller.
     */
    public static void dirChecker(String path) {
        File directory = new File(path);

        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
    }


    /**
     * Shows a long snackbar only when the view and its context are non-null. Snackbar.make also
     * throws if it finds no suitable parent in the view hierarchy.
     */
    public static void showSnack(View myView, String msg) {
        if (myView != null && myView.getContext() != null)
            Snackbar.make(myView, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. When nothing has focus,
     * nothing happens. Any exception, such as from a null activity, is swallowed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            // Check if no view has focus:
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Called to retrieve the registration ID
     */
    public static String getRegistrationId(Context context) {
        // Gets the stored push registration ID, or "" when it is missing or was saved under
        // another app version.
        String registrationId = "";

        final SharedPreferences prefs = getGcmPreferences(context);

        registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId == null || registrationId.isEmpty())
            return "";

        // Integer.MIN_VALUE is the default, so an ID saved without a version differs from any
        // ordinary installed version code and is treated as stale.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A version mismatch returns "", so callers must register again after every app update
        // before an ID is available here.
        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    /**
     * The preference file name is the simple class name of the Context passed in. Calls made from
     * different Activity classes therefore read and write different files, so writing and reading
     * the ID need the same Context class.
     */
    public static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(context.getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Tries the market: scheme first, then the web store page in any app that handles it, and
     * shows a toast only when both fail. The same Intent object is reused with its data replaced.
     */
    public static void rateAppOnClick(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        // initActivity converts a missing handler into false, so the web fallback runs instead of
        // an exception propagating.
        if (!initActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            if (!initActivity(context, intent)) {
                Toast.makeText(context, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false instead of throwing when no app handles the intent. Other exceptions from
     * startActivity still propagate to the caller.
     */
    public static boolean initActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The lookup is for this app's own package, so NameNotFoundException is rethrown as an
            // unchecked exception rather than handled.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's version name from the {@code PackageManager}.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID for this device. Any exception is printed and turns into
     * "", so the caller gets a string instead of an exception.
     */
    public static String deviceID(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
            androidId = "";
        }
        return androidId;
    }

    /**
     * Ignores msg and cancelable. It shows the shared mProgressDialog through glideLoad with no
     * call to cancel.
     */
    public static void showLoadingAdarsh(Context ctx, String msg, boolean cancelable) {
        glideLoad(ctx, null, false, false);
    }

    /**
     * Builds mProgressDialog from loading_layout with a transparent window and the frame
     * animation, and wires cancel to call.cancel(true) when a call is given. The dialog is only
     * built while the field is null, so the Context, cancel flags and call of the first caller
     * stay in effect until the hide method clears the field.
     */
    public static void glideLoad(Context ctx, CallAddr call, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        // Skipped when the dialog already exists. Later callers' arguments are then ignored apart
        // from the show at the end.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(ctx);
            View view = LayoutInflater.from(ctx).inflate(com.telranix.android.sealink.R.layout.loading_layout, null);
            mProgressDialog.setContentView(view);
            LinearLayout loadingGifView = view.findViewById(com.telranix.android.sealink.R.id.loading_layout);
            loadingGifView.setVisibility(View.VISIBLE);
            ImageView img = (ImageView) loadingGifView.findViewById(com.telranix.android.sealink.R.id.loading_icon);
            img.setBackgroundResource(com.telranix.android.sealink.R.drawable.loading_anim);
            loadingGifViewAnim = (AnimationDrawable) img.getBackground();
            try {
                mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mProgressDialog.setCancelable(isCancelable);
                mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (call != null)
                            call.cancel(true);
                    }
                });
                // Shows the dialog and starts the animation only for an Activity that is not
                // finishing. Otherwise show is still attempted without the animation, and failures
                // such as a missing window token are ignored.
                if (ctx instanceof Activity && !((Activity) ctx).isFinishing()
                        && mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                    loadingGifViewAnim.start();
                } else {
                    try {
                        mProgressDialog.show();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mProgressDialog.isShowing();
        // Runs on every call, including the first, so the dialog ends up non-cancelable whatever
        // isCancelable was.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Routes to the private showGifLoading with the caller's Dialog and the call to cancel. msg is
     * not used, and touches outside do not cancel.
     */
    public static void showLoading(Dialog progress, Context ctx, String msg, final CallAddr call, boolean isCancelable) {
        showGifLoading(progress, ctx, call, isCancelable, false);
    }


    /**
     * Same as the overload above but with no call to cancel, so cancelling only closes the dialog.
     */
    public static void showLoading(Dialog progress, Context ctx, String msg, boolean isCancelable) {
        showGifLoading(progress, ctx, null, isCancelable, false);
    }

    /**
     * Null-safe dismiss of a ProgressDialog. It only dismisses while the dialog is showing.
     */
    public static void hideLoadingfromAsync(ProgressDialog pd) {
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Full variant that passes both cancel flags and the call through to showGifLoading. msg is
     * not used.
     */
    public static void showLoading(Dialog progress, Context ctx, CallAddr call, String msg, boolean isCancelable, boolean
            isCanceledOnTouchOutside) {
        showGifLoading(progress, ctx, call, isCancelable, isCanceledOnTouchOutside);
    }

    /**
     * Creates a new untitled Dialog on each call and stores it in customProcessing1. Cancelling
     * forwards to call.cancel(true) when a CallAddrGet is given. A null ctx returns before
     * anything is built.
     */
    public static void showGifLoadingAsync(Context ctx, CallAddrGet call, boolean isCancelable,
                                           boolean isCanceledOnTouchOutside) {

        if (ctx == null)
            return;

        customProcessing1 = new Dialog(ctx);
        View view = LayoutInflater.from(ctx).inflate(com.telranix.android.sealink.R.layout.loading_layout, null);
        LinearLayout loadingGifView = (LinearLayout) view.findViewById(com.telranix.android.sealink.R.id.loading_layout);
        loadingGifView.setVisibility(View.VISIBLE);
        ImageView img = (ImageView) loadingGifView.findViewById(com.telranix.android.sealink.R.id.loading_icon);
        img.setBackgroundResource(com.telranix.android.sealink.R.drawable.loading_anim);
        loadingGifViewAnim = (AnimationDrawable) img.getBackground();
        try {
            // requestWindowFeature must come before setContentView, otherwise Android throws
            // AndroidRuntimeException.
            customProcessing1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customProcessing1.setContentView(view);
            customProcessing1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customProcessing1.setCancelable(isCancelable);
            customProcessing1.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            customProcessing1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (call != null)
                        call.cancel(true);
                }
            });
            // The animation starts before the dialog is shown, so it is already running when the
            // window appears.
            loadingGifViewAnim.start();
            // Only an Activity that is not finishing shows the dialog. With any other context it
            // is built and stored but never displayed.
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing())
                if (customProcessing1 != null && !customProcessing1.isShowing()) {
                    customProcessing1.show();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a Dialog owned by the caller with loading_layout and shows it. The caller keeps that
     * Dialog and must pass it to hideLoading to close it. Calling this again on the same Dialog
     * replaces its content view and cancel listener.
     */
    private static void showGifLoading(Dialog progress, Context ctx, final CallAddr call, boolean isCancelable,
                                       boolean isCanceledOnTouchOutside) {

        if (ctx == null)
            return;

        View view = LayoutInflater.from(ctx).inflate(com.telranix.android.sealink.R.layout.loading_layout, null);
        // Replaces any previous content of the caller's Dialog, so the same Dialog can be reused
        // across requests.
        progress.setContentView(view);
        LinearLayout loadingGifView = (LinearLayout) view.findViewById(com.telranix.android.sealink.R.id.loading_layout);
        loadingGifView.setVisibility(View.VISIBLE);
        ImageView img = (ImageView) loadingGifView.findViewById(com.telranix.android.sealink.R.id.loading_icon);
        img.setBackgroundResource(com.telranix.android.sealink.R.drawable.loading_anim);
        loadingGifViewAnim = (AnimationDrawable) img.getBackground();
        try {
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progress.setCancelable(isCancelable);
            progress.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (call != null)
                        call.cancel(true);
                }
            });

            // The animation starts only on the Activity path. The fallback show leaves the frames
            // still, and any exception it throws is ignored.
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing()
                    && progress != null && !progress.isShowing()) {
                progress.show();
                loadingGifViewAnim.start();
            } else {
                try {
                    progress.show();
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the text loading dialog. Its counterpart is hide_loading.
     */
    public static void showLoading(Context ctx, String msg) {
        showGifLoading(ctx, msg);
    }


    /**
     * Keeps one ProgressDialog in the static progress field. While it is showing, further calls
     * return at once, so a second message does not replace the first.
     */
    private static void showGifLoading(Context ctx, String msg) {
        if (ctx == null)
            return;
        if (progress != null && progress.isShowing())
            return;

        // The dialog cannot be cancelled by the back key or an outside touch, so hide_loading is
        // the only way to close it.
        progress = new ProgressDialog(ctx);
        progress.setMessage(msg);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.setTitle("One Moment Please...");
        progress.setCanceledOnTouchOutside(false);

        if (ctx != null) {
            // ctx is non-null by now. What decides whether it shows is a live Activity, because
            // show from other contexts throws and is ignored.
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing())
                try {
                    progress.show();
                } catch (Exception ignored) {
                }
        }

    }

    /**
     * Loading dialog that displays an SVG inside a WebView with JavaScript enabled. The HTML comes
     * from a string with a null base URL, and the image is fetched from a remote host. Cancelling
     * forwards to call.cancel(true).
     */
    public static void showSVGLoading(Context ctx, CallAddr call, boolean isCancelable, boolean isCanceledOnTouchOutside) {

        if (ctx == null)
            return;

        customProcessing1 = new Dialog(ctx);
        WebView wv = new WebView(ctx);
        wv.setBackgroundColor(Color.TRANSPARENT);
        // A software layer plus a transparent background lets the dialog's transparent window show
        // through behind the image.
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadDataWithBaseURL(null,

                "<!DOCTYPE html><html><body " +
                        "style = \"text-align:center\"><img src=" +
                        " http://vendor-portal.example/site_images/mailerImages/app_lod-1.svg " +
                        "alt=\"pageNo\" width=\"35%\"></body></html>",
                "text/html", "UTF-8", null);

        // Any navigation the page triggers is loaded in this same WebView instead of being handed
        // to another app.
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };

        wv.setWebViewClient(webViewClient);

        try {
            customProcessing1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customProcessing1.setContentView(wv);
            customProcessing1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customProcessing1.setCancelable(isCancelable);
            customProcessing1.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

            customProcessing1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {

                    if (call != null)
                        call.cancel(true);

                }
            });

            // show is called unconditionally here, so the Activity check below only guards a
            // second show, which normally does nothing because the dialog is already showing.
            customProcessing1.show();

            if (ctx instanceof Activity && !((Activity) ctx).isFinishing())
                if (customProcessing1 != null && !customProcessing1.isShowing()) {
                    customProcessing1.show();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the text loading dialog created by showLoading(Context, String).
     */
    public static void hide_loading() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if dismiss threw, for instance after its Activity went away, so the next
            // showLoading(Context, String) always starts with a fresh dialog.
            progress = null;
        }

    }

    /**
     * Counterpart of glideLoad.
     */
    public static void hideLoadingAdarsh() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing the field here makes the next glideLoad rebuild the dialog with the new
            // Context and arguments.
            mProgressDialog = null;
        }
    }

    /**
     * Closes a Dialog that was filled by one of the showLoading overloads.
     */
    public static void hideLoading(Dialog progress) {
        hideGifLoading(progress);
    }

    /**
     * A null Dialog or a detached window makes dismiss throw. The exception is only printed.
     */
    public static void hideGifLoading(Dialog progress) {
        try {
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a one- or two-button alert from alert_dialog. It is not cancelable by the back key
     * and is stored in the shared dialog field. A null positiveBtn makes the positive button just
     * dismiss. The negative button and the close icon always dismiss.
     */
    public static void showDialog(final Context ctx, String title, String msg, final View.OnClickListener positiveBtn, final int type,
                                  String posBtnTxt, String negBtnTxt) {
        if (ctx == null)
            return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        final View dialog_view = LayoutInflater.from(ctx).inflate(com.telranix.android.sealink.R.layout.alert_dialog, null);

        //initialize views
        TextView txtTitle = (TextView) dialog_view.findViewById(com.telranix.android.sealink.R.id.title);
        View header_separator = (View) dialog_view.findViewById(com.telranix.android.sealink.R.id.header_separator);
        TextView txtCross = (TextView) dialog_view.findViewById(com.telranix.android.sealink.R.id.cross);
        TextView txtMesage = (TextView) dialog_view.findViewById(com.telranix.android.sealink.R.id.text);
        TextView txtPositiveBtn = (TextView) dialog_view.findViewById(com.telranix.android.sealink.R.id.positive);
        TextView txtNegativeBtn = (TextView) dialog_view.findViewById(com.telranix.android.sealink.R.id.negative);
        CommonUtilities.setTypeface(ctx, txtCross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);

        String positiveTxt = "", negativeTxt = "";

        // An empty title hides the title, its separator and the close icon. A null title throws
        // NullPointerException here, before anything is shown.
        if (title.equals("")) {
            txtTitle.setVisibility(View.GONE);
            header_separator.setVisibility(View.GONE);
            txtCross.setVisibility(View.GONE);
        }

        txtTitle.setText(title);
        txtMesage.setText(msg);


        // Empty or null button labels fall back to OK and Cancel.
        positiveTxt = TextUtils.isEmpty(posBtnTxt) ? "OK" : posBtnTxt;
        txtPositiveBtn.setText(positiveTxt);
        // Only type 2 keeps the negative button. Any other type hides it and sizes the positive
        // button with the button_height dimension and a weight of 0.5.
        if (type != 2) {
            int height = ctx.getResources().getDimensionPixelSize(com.telranix.android.sealink.R.dimen.button_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 0.5f);
            params.setMargins(0, 0, 0, 0);
            txtPositiveBtn.setLayoutParams(params);
            txtNegativeBtn.setVisibility(View.GONE);
        }
        negativeTxt = TextUtils.isEmpty(negBtnTxt) ? "Cancel" : negBtnTxt;
        txtNegativeBtn.setText(negativeTxt);

        builder.setCancelable(false);
        builder.setView(dialog_view);


        // The previous alert is dismissed before the field is overwritten, so hideDialog never
        // loses track of a visible one.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        dialog = builder.create();
        if (positiveBtn == null) {
            // The listeners read the static field at click time, so each dismisses whatever dialog
            // the field holds when it is tapped.
            txtPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            txtPositiveBtn.setOnClickListener(positiveBtn);
        }
        txtNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            // Shown only for an Activity that is not finishing. Other contexts build the dialog
            // but never display it.
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing())
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Richer alert built from dialog_view with an HTML message, a separate negative listener, and
     * cross controlling the close icon (0 hides it). It clears the shared dialog first. show is
     * then called without checking ctx, so a null ctx or a finishing Activity makes this method
     * throw.
     */
    public static void showDialog(final Context ctx, String title, String msg, final View.OnClickListener positiveBtn,
                                  final View.OnClickListener negativeBtn, final int type,
                                  String posTxt, String negTxt, final int cross) {

        // The old alert is always dropped, even if dismiss fails, before the new one is built.
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dialog = null;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View dialog_view = LayoutInflater.from(ctx).inflate(com.telranix.android.sealink.R.layout.dialog_view, null);

        //title layout
        View txtTitleLayout = dialog_view.findViewById(com.telranix.android.sealink.R.id.dialog_view_title);
        CustomTextviews txtTitle = (CustomTextviews) txtTitleLayout.findViewById(com.telranix.android.sealink.R.id.dialog_title_text);
        CustomTextviews cross_button = (CustomTextviews) txtTitleLayout.findViewById(com.telranix.android.sealink.R.id
                .cross_icon);
        txtTitle.setCustomTypeface(TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        //message layout
        TextView txtMesage = (TextView) dialog_view.findViewById(com.telranix.android.sealink.R.id.dialog_message);

        //button layout
        Button txtPositiveBtn = (Button) dialog_view.findViewById(com.telranix.android.sealink.R.id.dialog_pos_btn);
        Button txtNegativeBtn = (Button) dialog_view.findViewById(com.telranix.android.sealink.R.id.dialog_neg_btn);
        // CALIBRI has no case in getTypeface, so these views get the fallback font.
        CommonUtilities.setTypeface(ctx, txtMesage, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(ctx, txtPositiveBtn, VIEW_TYPE.BUTTON, TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(ctx, txtNegativeBtn, VIEW_TYPE.BUTTON, TYPE_FACE.CALIBRI, 0);
        cross_button.setCustomTypeface(TYPE_FACE.ICON_FONT, 0);
        txtTitle.setCustomTypeface(TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        // Any non-zero cross shows the close icon. Its click always dismisses the shared dialog.
        if (cross == 0) {
            cross_button.setVisibility(View.GONE);
        } else {
            cross_button.setVisibility(View.VISIBLE);
        }

        //if title is not set, the remove the parent layout
        if (title.equals("")) {
            // Hides the whole title row, which includes the close icon, so cross has no effect
            // when title is empty.
            txtTitleLayout.setVisibility(View.GONE);
        }

        txtTitle.setText(title);

        Spanned spanned;
        // The flagged fromHtml exists from API 24. Older devices use the single-argument form.
        // Because msg is parsed as HTML, a literal < or & in plain text has to be escaped by the
        // caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(msg);
        }

        txtMesage.setText(spanned);


        String positiveTxt = "", negativeTxt = "";

        // Unlike the 7-argument version, an empty posTxt has no default label here.
        positiveTxt = TextUtils.isEmpty(posTxt) ? "" : posTxt;
        txtPositiveBtn.setText(positiveTxt);
        // Only type 2 keeps the negative button visible.
        if (type != 2) {
            txtNegativeBtn.setVisibility(View.GONE);
        }

        negativeTxt = TextUtils.isEmpty(negTxt) ? "Cancel" : negTxt;
        txtNegativeBtn.setText(negativeTxt);

        builder.setView(dialog_view);
        dialog = builder.create();
        // The dialog cannot be dismissed by the back key or an outside touch, so one of its
        // buttons or hideDialog must close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (positiveBtn == null) {
            txtPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            txtPositiveBtn.setOnClickListener(positiveBtn);
        }


        if (negativeBtn == null) {
            txtNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            txtNegativeBtn.setOnClickListener(negativeBtn);
        }

        cross_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The new alert is stored in dialog before show, so hideDialog can close it later.
        dialog.show();
    }

    /**
     * One-button alert with the default labels. Type 1 is not 2, so the negative button is hidden
     * and OK just dismisses.
     */
    public static void showDialog(final Context ctx, String title, String msg) {
        if (ctx == null)
            return;
        showDialog(ctx, title, msg, null, 1);
    }

    /**
     * cross is not passed on. This routes to the alert_dialog version, where the close icon
     * depends only on whether title is empty.
     */
    public static void showDialog(final Context ctx, String title, String msg, final View.OnClickListener positiveBtn, final int type, int
            cross) {
        showDialog(ctx, title, msg, positiveBtn, type);
    }

    /**
     * Null-checks ctx and then uses the default labels OK and Cancel.
     */
    public static void showDialog(final Context ctx, String title, String msg, final View.OnClickListener positiveBtn, final int type) {
        if (ctx == null)
            return;

        showDialog(ctx, title, msg, positiveBtn, type, null, null);
    }

    /**
     * Dismisses whatever the shared dialog field holds, whichever helper created it. The field is
     * cleared in finally, so it is null afterwards even if dismiss threw.
     */
    public static void hideDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dialog = null;
        }
    }

    /**
     * Last toast created. showToast cancels it first so rapid messages replace each other instead
     * of queuing up.
     */
    private static Toast toast;

    /**
     * The toast is created for any context but shown only when c is an Activity. Toast.makeText
     * with a null context throws, and the catch only prints it.
     */
    public static void showToast(final Context c, final String msg) {
        try {
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
            if (c != null)
                if (c instanceof Activity)
                    toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns false regardless of the device.
     */
    public static boolean isOSLowerThanMarshmallow() {
        return false;
    }

    /**
     * True on API 24 and above, since M is 23. openFile and openPdfIntent use it to choose
     * FileProvider URIs over file URIs.
     */
    public static boolean isAboveM() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    public static int currentSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Empty body, so every _Log call in this class produces no output. Arguments are still
     * evaluated before the call.
     */
    public static void _Log(logs l, String tag, String message) {
    }

    public static void exportDB(Context ctx) {
    }

    /**
     * Passes the value through EDProcess.encVal. getEncryptedBody and getEncryptedBodyPostDoubt
     * encrypt their fields with this.
     */
    public static String getEncVal(String s) {
        String enc;
        enc = EDProcess.encVal(s);
        _Log(logs.e, "getEncVal", enc + "");
        return enc;
    }


    /**
     * Level tags passed to _Log.
     */
    public enum logs {
        e, v, i, w, wtf
    }

    /**
     * Returns whatever DBHelper.getInstance gives for ctx. genUploadData and deleteTestAllTables
     * get their database through this.
     */
    public static DBHelper getDBObject(Context ctx) {
        return DBHelper.getInstance(ctx);
    }

    /**
     * Same base directory as getPath, with a trailing slash so callers can append a file name
     * directly.
     */
    public static String externalPath(Context ctx) {
        return ctx.getExternalFilesDir(null) + "/";
    }

    /**
     * Shrinks the view's height linearly to 0 and then sets it GONE on the last frame.
     */
    public static void collapse(final View v) {
        // Taken from the last layout pass, so the view must already be laid out. Otherwise this is
        // 0 and the animation has nothing to shrink.
        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to GONE instead of setting height 0, so the space is
                // released and later layouts skip the view.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Example: initialHeight 200 at interpolatedTime 0.25 sets the height to 200 -
                    // 50 = 150 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // roughly 1dp per millisecond
        animation.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        // With the duration set to the height in dp, a 300 px view at density 2.0 collapses in 150
        // ms.
        v.startAnimation(animation);
    }

    /**
     * Measures the full content height, starts the view at height 0 but VISIBLE, and grows it
     * linearly to that height.
     */
    public static void expand(final View v) {
        // Measured before the height is set to 0, so targetHeight reflects the content rather than
        // the collapsed state.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: targetHeight 300 at time 0.5 gives 150 px. On the last frame the height
                // becomes WRAP_CONTENT, so later content changes still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // roughly 1dp per millisecond
        animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // The duration follows the same rule as collapse: a 240 px target at density 3.0 expands
        // in 80 ms.
        v.startAnimation(animation);
    }

    public static String getGoogleAccount(Context context) {
        return "";
    }

    /**
     * Tells setTypeface which widget class to cast to. CUSTOMTEXTVIEW is not handled there.
     */
    public enum VIEW_TYPE {
        TEXTVIEW, BUTTON, EDITTEXT, RADIOBUTTON, CHECKBOX, CHECKEDTEXTVIEW, CUSTOMTEXTVIEW
    }

    /**
     * Font keys resolved to asset names by getTypeface. CALIBRI has no case there and uses the
     * default.
     */
    public enum TYPE_FACE {

        CALIBRI, ICON_FONT, BEBAS, AWESOME, BEBAS_NUE, ICON_FONT_LOGIN, ICOMOON_TEST_PLATFORM, B2B_ICONS, WEBLYSLEEK_BOLD, ICON_FONT_EXAMPREP,
        OSWALD, ICON_FONT_K12, ICON_FONT1, ICON_FONT2, CATEGORY_FONT, SESSION_FONT1, SESSION_FONT
    }

    /**
     * True only when the JSON reply has a success value equal to 1.
     */
    public static boolean checkSuccess(String str, final Context ctx, SERVICE_TYPE s_type) {
        boolean isSuccess = false;
        try {
            JSONObject js = new JSONObject(str);
            // org.json's getInt also accepts a numeric string, so "success":"1" counts as well. A
            // missing key or non-numeric value throws and is handled below.
            int success = js.getInt("success");

            if (success == 1)
                isSuccess = true;
            else
                isSuccess = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any parse failure the raw reply and the exception are reported for s_type, so
            // callers should pass the unmodified server string.
            sendErrorReport(ctx, s_type, str, ex);

        }
        return isSuccess;

    }

    /**
     * Same check against 2. Parse failures return false and go only to the no-op _Log, with no
     * report.
     */
    public static boolean checkSuccess2Case(String str) {
        boolean isSuccess = false;
        try {
            JSONObject js = new JSONObject(str);
            int success = js.getInt("success");

            if (success == 2)
                isSuccess = true;
            else
                isSuccess = false;
        } catch (Exception ex) {
            _Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(ex));

        }
        return isSuccess;
    }

    /**
     * Same test as the reporting version. Failures are only printed and return false.
     */
    public static boolean checkSuccess(String str) {
        boolean isSuccess = false;
        try {
            JSONObject js = new JSONObject(str);
            int success = js.getInt("success");

            if (success == 1)
                isSuccess = true;
            else
                isSuccess = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSuccess;

    }

    /**
     * Returns the message field of a JSON reply. Unparseable input or a missing key gives the
     * generic "Something went wrong" text instead.
     */
    public static String checkErrorMessage(String str) {
        String msg = "";
        try {
            JSONObject js = new JSONObject(str);
            msg = js.getString("message");
        } catch (Exception ex) {
            msg = "Something went wrong";
            ex.printStackTrace();
        }
        return msg;

    }

    /**
     * setStatusBarColor only takes effect when the window draws system bar backgrounds and is not
     * translucent, so the two flag changes must come first. The colour comes from
     * dark_status_bar_color.
     */
    public static void changeStatusbar(Activity ctx) {
        // clear FLAG_TRANSLUCENT_STATUS flag:
        Window window = ctx.getWindow();
        // Adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which is needed before the colour set below can
        // have any effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color

        window.setStatusBarColor(ContextCompat.getColor(ctx, com.telranix.android.sealink.R.color.dark_status_bar_color));

    }

    /**
     * Reformats "yyyy-MM-dd HH:mm:ss" text as "MMM dd, yyyy" with English month abbreviations,
     * dropping the time.
     */
    public static String dateFormatter(String date) {
        try {
            SimpleDateFormat fullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date1 = fullDate.parse(date);
            SimpleDateFormat newDate = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            date = newDate.format(date1);
        } catch (Exception ex) {
            // Any failure returns null: text in another shape, a null input, or an unparseable
            // value.
            return null;
        }
        return date;
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds with integer division, each part
     * taken after the larger ones are removed.
     */
    public static String timeCalculate(long miliSeconds) {
        String timeStr = "";
        // Example: 90,061,000 ms gives 1 day. It is 25 total hours, minus 24, so 1 hour; then 1
        // minute and 1 second.
        int days = (int) (Math.round(miliSeconds) / (1000 * 60 * 60 * 24));
        int hrs = (int) (Math.round(miliSeconds) / (1000 * 60 * 60) - days * 24);
        int min = (int) (Math.round(miliSeconds) / (1000 * 60) - days * 24 * 60 - hrs * 60);
        int sec = (int) (Math.round(miliSeconds) / 1000 % 60);

        // One day uses the singular word and more than one uses the plural. Zero days adds
        // nothing.
        if (days == 1) {
            timeStr = String.format(Locale.ENGLISH, "%d day ", days);
        }

        if (days > 1) {
            timeStr += String.format(Locale.ENGLISH, "%d days ", days);
        }
        if (hrs > 0)
            timeStr += String.format(Locale.ENGLISH, "", hrs, min, sec);
        else {
            timeStr += String.format(Locale.ENGLISH, "", min, sec);
        }

        return timeStr;
    }

    /**
     * Builds the upload JSON for one test of the current user from local tables. Header fields
     * come from preferences and test_info, and a questions array holds one object per test_details
     * row. Any failure returns "", because str is only assigned after the whole object is built.
     */
    public static String genUploadData(Context ctx, final String testID, int testType, String challengeID, String testTaken, String comment) {
        String str = "";
        try {
            JSONObject js = new JSONObject();
            /* Get User Details */
            String user_name = SharedPrefManager.getPrefVal(ctx, "user_id");
            /* Get Questions And other test Details */
            DBHelper db = CommonUtilities.getDBObject(ctx);
            // Both IDs are escaped by sqlQuote. test_id is matched with LIKE, so a % or _ inside
            // testID acts as a wildcard.
            String testWhere = "test_id like " + sqlQuote(testID) + " AND user_id = " + sqlQuote(user_name);
            Cursor detailCursor = db.getTableRecords("test_details", new String[]{"question_id", "time", "answer_given", "result", "correct",
                    "section_no", "ques_type"}, testWhere, "");
            /* Test Info */
            String name = SharedPrefManager.getPrefVal(ctx, "name");
            String test_name = db.getValue("test_info", "test_name", testWhere);
            String date = db.getValue("test_info", "stamptime", testWhere);
            String rating = db.getValue("test_info", "rating", testWhere);
            String clientComment = db.getValue("test_info", "comment", testWhere);
            // An empty comment becomes "0". A null comment throws, and the method returns "".
            comment = (!comment.equalsIgnoreCase("") && !comment.equalsIgnoreCase("")) ? comment : "0";
            String challengeIdStr = "";
            // For test type 3, the type, test-taken value and challenge ID are appended as
            // attribute-style text to the WhichCategory value.
            if (testType == 3) {
                challengeIdStr = " test_type = \"" + testType + "\" test_taken = \"" + testTaken + "\" challenge_id = \"" + challengeID +
                        "\"";
            }
            js.put("username", name);
            js.put("name", test_name);
            js.put("test_id", testID);
            js.put("", "");
            js.put("starttime", date);
            js.put("WhichCategory", comment + challengeIdStr);
            // Rating and client comment are added only for type 1 tests whose ID does not contain
            // "gen", and only when both stored values are non-empty.
            if (!testID.contains("gen")) {
                if (testType == 1 && (!TextUtils.isEmpty(clientComment) && !TextUtils.isEmpty(rating)) && (!clientComment.equalsIgnoreCase("")
                        && !rating.equalsIgnoreCase(""))) {
                    js.put("comment", clientComment);
                    js.put("rating", rating);
                }
            }
            JSONArray details = new JSONArray();

            if (detailCursor != null)
                detailCursor.moveToFirst();
            // The body runs before the first moveToNext check, so the cursor must have at least
            // one row. With none, or a null cursor, the reads throw and the method returns "".
            do {
                JSONObject object = new JSONObject();
                object.put("sec_no", detailCursor.getInt(detailCursor.getColumnIndex("section_no")));
                object.put("type", detailCursor.getInt(detailCursor.getColumnIndex("ques_type")));
                object.put("question_id", detailCursor.getInt(detailCursor.getColumnIndex("question_id")));
                object.put("useranswer", detailCursor.getString(detailCursor.getColumnIndex("answer_given")));
                object.put("correctanswer", detailCursor.getString(detailCursor.getColumnIndex("correct")));
                object.put("result", detailCursor.getInt(detailCursor.getColumnIndex("result")));
                object.put("time", detailCursor.getInt(detailCursor.getColumnIndex("time")));
                Log.e("", detailCursor.getInt(detailCursor.getColumnIndex("time")) + "");
                details.put(object);

            } while (detailCursor.moveToNext());

            js.put("questions", details);
            // Serialized only after every row is added, so callers get either the complete JSON or
            // "".
            str = js.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into the two-digit day, a newline, and the short month name. It
     * uses the default locale, so month names follow the device language.
     */
    public static String getRequiredDate(String stamptime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatterDate;
        SimpleDateFormat formatterMonth;
        formatterDate = new SimpleDateFormat("dd");
        formatterMonth = new SimpleDateFormat("MMM");
        String time = "";
        Date date;
        try {
            // A parse failure leaves time empty and returns "". A null stamptime throws
            // NullPointerException, which this catch does not handle.
            date = formatter.parse(stamptime);
            time = formatterDate.format(date) + "\n" + formatterMonth.format(date);
        } catch (ParseException e) {
            _Log(logs.e, "CommonUtil", Log.getStackTraceString(e));
        }
        return time;
    }

    /**
     * Parses a yyyy-MM-dd string to epoch milliseconds for midnight of that day in the default
     * time zone.
     */
    public static long convertDate(String getDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date;
        try {
            date = format.parse(getDate);
            return date.getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any failure, including null or malformed input, returns 0.
        return 0;
    }

    /**
     * Formats today as yyyy-MM-dd and parses it back, which drops the time of day and gives local
     * midnight in epoch milliseconds.
     */
    public static long getCurrDate() {
        String getDate = getCurrentDate();
        return convertDate(getDate);

    }

    /**
     * Today's date as yyyy-MM-dd in the default time zone.
     */
    public static String getCurrentDate() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(date);
    }

    /**
     * Long snackbar with the fixed no-connection message in white text and no action.
     */
    public static void noNetwork(View root) {
        Snackbar snackbar = Snackbar
                .make(root, "No internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Parses "MMM dd,yyyy" with English months and returns yyyy-MM-dd. Any failure returns null.
     */
    public static String simpleDateFormatterNewReverse(String date) {
        try {
            SimpleDateFormat fullDate = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
            Date date1 = fullDate.parse(date);

            SimpleDateFormat newDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            date = newDate.format(date1);


        } catch (Exception ex) {
            return null;
        }
        return date;
    }

    /**
     * Deletes one user's rows for a test from six local tables, with both IDs escaped by sqlQuote.
     */
    public static void deleteTestAllTables(Context context, String test_id, String user_id, boolean isDetailDeleted) {
        DBHelper dbHelper = CommonUtilities.getDBObject(context);
        String detailflag = "";
        // When isDetailDeleted is false, the test_info row is only removed if its DTflag is 'Y'.
        // When true, it is removed regardless of the flag.
        if (!isDetailDeleted)
            detailflag = "DTflag = 'Y'  AND ";
        String testClause = "test_id = " + sqlQuote(test_id);
        String userClause = "user_id= " + sqlQuote(user_id);
        dbHelper.deleteRecords("test_json", testClause + " AND " + userClause, null);
        dbHelper.deleteRecords("test_info", testClause + "  AND " + detailflag + userClause, null);
        dbHelper.deleteRecords("resume_test", testClause + " AND " + userClause, null);
        dbHelper.deleteRecords("ttaken_table", testClause + " AND " + userClause, null);
        dbHelper.deleteRecords("resume_question", testClause + " AND " + userClause, null);
        dbHelper.deleteRecords("question_not_visited", testClause + " AND " + userClause, null);
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles embedded ones, so a'b becomes
     * 'a''b'. String.valueOf turns null into the text null, which is then quoted as a literal and
     * not treated as SQL NULL.
     */
    private static String sqlQuote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * @return true if connected to network else return false
     */
    public static boolean _isNetworkAvailable(Context context) {
        // Delegates to the NetworkStatus singleton for the given context.
        return NetworkStatus.getInstance(context).isConnectedToInternet();
    }

    /**
     * Posts the service type, the raw reply and the stack trace to the crash_report endpoint under
     * getDomainTwoUrl through CallAddr. The reply is ignored. Failures while building or sending
     * are only printed.
     */
    public static void sendErrorReport(Context ctx, SERVICE_TYPE s_type, String jsonStr, Exception ex) {
        try {
            if (ex != null) {
                // Nothing is sent for a null exception, without a connection, or when the
                // exception text contains "activity running?".
                if (!ex.toString().toLowerCase().contains("activity running?") && _isNetworkAvailable(ctx)) {
                    FormBody.Builder body = new FormBody.Builder();
                    body.add("type", "" + s_type);
                    body.add("result", jsonStr);
                    body.add("exception", Log.getStackTraceString(ex));
                    // The report is sent with SERVICE_TYPE.ERROR_REPORT, and the empty callback
                    // discards whatever the server answers.
                    CallAddr call = new CallAddr(ctx, CommonUtilities.getDomainTwoUrl(ctx) + "/app/exam_prep_app_upgraded/exam_prep.php/crash_report", body
                            , SERVICE_TYPE.ERROR_REPORT, new OnWebServiceResult() {
                        @Override
                        public void getWebResponse(String result, SERVICE_TYPE serviceType, boolean successful) {

                        }
                    });
                    call.execute();
                }
            }
        } catch (Exception rx) {
            rx.printStackTrace();
        }
    }

    /**
     * Same report, but the fields are appended to a form body supplied by the caller, so its extra
     * fields go along. The passed builder is changed in place.
     */
    public static void sendErrorReport(Context ctx, SERVICE_TYPE s_type, FormBody.Builder body, String jsonStr, Exception ex) {
        try {
            if (ex != null) {
                if (!ex.toString().toLowerCase().contains("activity running?") && _isNetworkAvailable(ctx)) {
                    // A null body starts a new builder, which makes this behave like the overload
                    // above.
                    if (body == null)
                        body = new FormBody.Builder();
                    body.add("type", "" + s_type);
                    body.add("result", jsonStr);
                    body.add("exception", Log.getStackTraceString(ex));
                    CallAddr call = new CallAddr(ctx, CommonUtilities.getDomainTwoUrl(ctx) + "/app/exam_prep_app_upgraded/exam_prep.php/crash_report", body
                            , SERVICE_TYPE.ERROR_REPORT, new OnWebServiceResult() {
                        @Override
                        public void getWebResponse(String result, SERVICE_TYPE serviceType, boolean successful) {

                        }
                    });
                    call.execute();

                }
            }
        } catch (Exception rx) {
            rx.printStackTrace();
        }
    }

    /**
     * Request identifiers passed to CallAddr and its callbacks. The value's name is sent as the
     * type field of error reports, and COMMON_URL selects the short timeouts in
     * getUnsafeOkHttpClientTimeSmall.
     */
    public enum SERVICE_TYPE {

        CHECK_EMAIL, RESEND_EMAIL, DELETE_PRODUCT, APPLY_COUPON, GET_CART_PRODUCT, ORDER_HISTORY, SCAN_OMR, NEW_DASHBOARD,
        LOGIN, LOGIN_1, TEST_HISTORY, EBOOK_LIST, MONTHLY_STAT, VIEW_ATTENDANCE, MY_ASSIGNED_TESTS,
        STUDENT_BATCH, FACULTY_LIST, POST_FEEDBACK, SEND_REG_ID, DOWNLOAD_SERVICE, GET_PDF_LINK, TYPES, TYPED_TESTS,
        COURSES, GET_SUBCOURSE, GET_VIDEOS, GET_TESTS, GET_NOTES, LOAD_TEST, GET_FILE_DOWNLOADLINK, BRIEF_ANALYSIS, TEST_ATTEMTED, GENERATE_TTAKEN,
        CHANGE_PASSWORD, LOGOUT, SCORE_CARD_GMAT, FRIENDS_COMPARISON, GET_SECTIONAL_ANALYSIS, TEST_ATTEMPTED, TEST_TYPE, GET_TIME_ANALYSIS,
        GENERATE_NEW_TTAKEN, GK_UPDATES, GET_TOPICS, ERROR_REPORT, OPEN_TESTS, EXAM_LEVEL_ID, GET_SUBCATS, TEST_LIST, SERVICE_LEAVE_RECORDS,
        SERVICE_FEED_BACK_BATCH, GET_COURSE_ATTENDANCE, SERVICE_APPLY_LEAVE, SUB_GK_UPDATES, MARK_AS_CORRECT, REMEDIAL_TAB_LIST,
        REMEDIAL_OVERALL, REMEDIAL_GENERATE, REMEDIAL_TESTWISE, COMMON_URL, COMMON_URL_CLOUD, QUESTION_DETAIL,
        HISTORY_TAB, CHECK_LOGIN_CLIENT, GET_ALL_NOTIFICATION, GET_NOTIFICATION_DETAIL,
        GET_NOTIFICATION_COUNTER, DELETE_USER, USER_LOGIN_LINK, FEEDBACK_OPTIONS, SUBMIT_FEEDBACK, MARK_ERROR_QUES
        , BARCODE_BOOK, FORGOT_PASSWORD, GMAIL_LOGIN, FACEBOOK_LOGIN, SIGNUP_SERVICE, VERIFY_CODE, SEND_VERIFICATION_CODE, MAIN_CAT_LIST,
        COURSE_ENROLLMENT, MOBILE_VERIFY_FCM, POST_DOUBT, VOCKET_WORD_LIST, PDF_LIST_SERVICE, SEARCH_TEST, GET_COMMENTS,
        TEST_LIST_SERVICE, VIDEO_LIST_SERVICE, FREE_TEST_SERVICE, BANNER_SERVICE, EXAM_SUB_LEVEL_SERVICE, EXAM_LEVEL_TOPIC_SERVICE,
        EXAM_LEVEL_SERVICE, ENABLE_SOLUTION, ONLINE_SESSIONS, STUDY_MATERIAL, TUTOR_UPCOMING_TESTS, TUTOR_MISSED_TESTS, USER_REQUEST_TEST,
        ASSIGNED_PPT, GET_MISSED_PPT, USER_REQUEST_PPT, STUDENT_SCHEDULE_TOPICS, USERNAME_CHANGE, PROFILE_ATTENDANCE_DETAILS, STUDENT_PROFILE,
        PHOTO_CHANGE, SEND_FILE, GET_TRANCE_SCRIPT, GET_RUBRICS, BARCODE_PRACTICE_CREATE_JSON, GET_REPORT, DASHBOARD_RATING, REPORT_TAB, GET_SOLUTION,
        GET_CERTIFICATE_LINK, CHECK_UPLOAD_PERMISSION, UPLOAD_STATUS, RESULT_STATUS, PAPER_PROCEEDED, DOWNLOAD_TAB, EMAIL_TEST, GET_EMAIL_SEND_FILE
    }

    /**
     * Non-cancelable prompt that names the app and the permissions it needs. The positive button
     * opens this app's page in system settings. The negative button finishes ctx, so ctx must be
     * an Activity or the cast throws ClassCastException.
     */
    public static void showPermissionDialog(final Context ctx, String inner_msg) {


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctx);
        builder.setMessage(CommonUtilities.getApplicationName(ctx) + " app needs " + inner_msg + " permissions to work efficiently. For " +
                "smooth functioning," + " please click OK and give " + CommonUtilities.getApplicationName(ctx) + " app the permissions under the" +
                " Permissions option.");
        builder.setTitle("Request for Permissions");
        builder.setCancelable(false);
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent();
                // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI opens the settings page
                // for exactly this app, where the user can grant permissions.
                i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", ctx.getPackageName(), null));
                ctx.startActivity(i);
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity) ctx).finish();
            }
        });

        androidx.appcompat.app.AlertDialog permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * Same prompt, but the negative button only finishes ctx when killActivity is true, so a
     * non-Activity ctx is acceptable when it is false.
     */
    public static void showPermissionDialog(final Context ctx, String inner_msg, final boolean killActivity) {


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctx);
        builder.setMessage(CommonUtilities.getApplicationName(ctx) + " app needs " + inner_msg + " permissions to work efficiently. For " +
                "smooth functioning," + " please click OK and give " + CommonUtilities.getApplicationName(ctx) + " app the permissions under the" +
                " Permissions option.");
        builder.setTitle("Request for Permissions");
        builder.setCancelable(false);
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent();
                i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", ctx.getPackageName(), null));
                ctx.startActivity(i);
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The cast happens only on this branch, so with killActivity false the button just
                // closes the prompt.
                if (killActivity)
                    ((Activity) ctx).finish();
            }
        });

        androidx.appcompat.app.AlertDialog permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * Reads a whole asset into a String decoded as UTF-8.
     */
    public static String loadJSONFromAsset(String jsonfilename, Context context) {//To read JSON file
        String json = null;
        try {
            InputStream is = context.getAssets().open(jsonfilename);

            // The buffer is sized from available() and filled with a single read. An IOException,
            // including a missing asset, returns null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    /**
     * Flag 0 returns only the basic package fields. NameNotFoundException for the app's own
     * package is rethrown as an unchecked exception.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            String pkgName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Sets a ListView's height to the sum of all item heights plus the dividers between them. A
     * null adapter leaves the view unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int width = listView.getWidth();
        int totalHeight = 0;
        // The width spec is UNSPECIFIED, so the list's current width only acts as a hint and items
        // are measured at their natural width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each item view comes from the adapter, with the previous view passed back as
            // convertView, and is measured with an unlimited height.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three items of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * isShort picks LENGTH_SHORT; otherwise the snackbar uses LENGTH_LONG.
     */
    public static void ShowSnackBar(View view, String msg, boolean isShort) {

        Snackbar.make(view, msg, isShort ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Joins the manufacturer, model, release, the name of the VERSION_CODES field whose array
     * index equals SDK_INT, and the build ID. If the index is past the end of the field array, the
     * exception is caught before the assignment completes and "" is returned.
     */
    public static String deviceDetails() {
        String req_string = "";
        try {
            req_string += Build.MANUFACTURER
                    + " MODEL=" + Build.MODEL
                    + " RELEASE=" + Build.VERSION.RELEASE
                    + " SDK=" + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName()
                    + "Device Id " + Build.ID;

            _Log(CommonUtilities.logs.e, "req_string=", req_string);

        } catch (Exception ex) {
            _Log(CommonUtilities.logs.e, "Exception req_string=", ex.toString());
        }
        return req_string;
    }


    /**
     * True when the given permission is currently granted to this context.
     */
    public static boolean checkPermission(Context activity, final String permission) {
        return (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the permissions that are not yet granted, in input order. An empty list means all
     * are granted.
     */
    public static List<String> getNeededGrantPermissionsList(Context activity,
                                                                   final String[] permissions) {
        List<String> neededGrantPermissionsList = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                neededGrantPermissionsList.add(permission);
            }
        }
        return neededGrantPermissionsList;
    }

    /**
     * True when every listed permission is currently granted. The grant state is queried again
     * rather than read from a request callback.
     */
    public static boolean checkGrantResults(Context activity,
                                            final String[] permissions) {
        List<String> neededGrantPermissionsList = getNeededGrantPermissionsList(activity, permissions);
        // size() is never negative, so this is true exactly when the list is empty.
        return (neededGrantPermissionsList.size() <= 0);
    }

    /**
     * Set 0 asks for image access and the camera, and set 1 for image access only.
     */
    public static String[] get_permission_array(int num) {
        String[] permissions = new String[]{};
        // From API 33, image access is READ_MEDIA_IMAGES. Below that, the external storage
        // permissions are requested instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            switch (num) {
                case 0: {
                    permissions = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES,
                            android.Manifest.permission.CAMERA};
                    break;
                }
                case 1: {
                    permissions = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES};
                    break;
                }
            }
        } else {
            switch (num) {
                case 0: {
                    permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA};
                    break;
                }
                case 1: {
                    permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    break;
                }
            }
        }
        // Any other num leaves the empty array from the start.
        return permissions;
    }

    /**
     * Indefinite snackbar with a RETRY action, styled like noNetworkRetry, asking the user to
     * grant permissions.
     */
    public static void noPermissionRetry(View root, View.OnClickListener retryCallback) {
        Snackbar snackbar = Snackbar
                .make(root, "Acme needs some permissions in order to work.", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", retryCallback);

        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Builds the request token by encoding, through EDProcess.encKey, the first non-blank
     * preference among beta_id, user_name and temp_username. When all three are blank, it encodes
     * an empty string.
     */
    public static String getToken(Context mContext, String tokenKey) {
        CommonUtilities._Log(CommonUtilities.logs.e, "", "getToken="+tokenKey);

        String user = SharedPrefManager.getPrefVal(mContext, "user_name");
        String beta = SharedPrefManager.getPrefVal(mContext, "beta_id");
        CommonUtilities._Log(CommonUtilities.logs.e, "", "user="+user+" beta="+beta);
        if(user == null || user.trim().isEmpty() || beta == null || beta.trim().isEmpty()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "", "getToken= 0");
        }

        String token="";
        if(token.trim().isEmpty())
        {

            // beta_id takes priority over user_name, so a logged-in user with a beta ID always
            // gets the beta-based token.
            if ((SharedPrefManager.getPrefVal(mContext, "beta_id") != null) && !(SharedPrefManager.getPrefVal(mContext, "beta_id").trim().isEmpty())) {
                token = EDProcess.encKey(SharedPrefManager.getPrefVal(mContext, "beta_id"));
                CommonUtilities._Log(CommonUtilities.logs.e, "", "getToken= 1");
            } else if ((SharedPrefManager.getPrefVal(mContext, "user_name") != null) && (!SharedPrefManager.getPrefVal(mContext,
                    "user_name").trim().isEmpty())) {
                token = EDProcess.encKey(SharedPrefManager.getPrefVal(mContext, "user_name"));
                CommonUtilities._Log(CommonUtilities.logs.e, "", "getToken= 2");
            } else if (SharedPrefManager.getPrefVal(mContext, "temp_username") != null && !(SharedPrefManager.getPrefVal(mContext,
                    "temp_username").trim().isEmpty())) {
                token = EDProcess.encKey(SharedPrefManager.getPrefVal(mContext, "temp_username"));
                // A temp_username is used only once. It is cleared after encoding, so the next
                // call falls through to the other branches.
                SharedPrefManager.setPrefVal(mContext, "temp_username", "");
                CommonUtilities._Log(CommonUtilities.logs.e, "", "getToken= 3");
            } else {
                token = EDProcess.encKey("");
                CommonUtilities._Log(CommonUtilities.logs.e, "", "getToken= 4");
            }
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "", "getToken--token="+token);
        return token;
    }

    /**
     * Checks a token against the stored user_name and beta_id through EDProcess.decKey.
     */
    public static boolean isValidEnc(Context mContext, String tokenKey) {
        String user = SharedPrefManager.getPrefVal(mContext, "user_name");
        String beta = SharedPrefManager.getPrefVal(mContext, "beta_id");
        // Returns true at once when either stored value is blank, so users without both values
        // pass without any token check.
        if(user == null || user.trim().isEmpty() || beta == null || beta.trim().isEmpty())
            return true;
        try {
            // A blank tokenKey is replaced by the encoding of beta_id, which is non-blank at this
            // point.
            if (tokenKey == null || tokenKey.trim().isEmpty()) {
                if (!beta.trim().isEmpty())
                    tokenKey = EDProcess.encKey(beta);
                else
                    tokenKey = EDProcess.encKey(user);
                CommonUtilities._Log(CommonUtilities.logs.e, "", "inside if token=" + tokenKey);
            }
            // Any exception from encoding or decoding returns false.
            return EDProcess.decKey(tokenKey,user,beta);
        }catch (Exception ex2)
        {
            ex2.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "", "Exception="+ex2);
            return false;
        }
    }

    /**
     * Rewrites a test JSON so each section's questions field holds the length of its
     * question_array, and totalquestions holds the sum over all sections.
     */
    public static String getModifiedJson(String jsonStr) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getModifiedJson()", "inside");
        try {
            JSONObject testJson= new JSONObject(jsonStr);
            JSONArray sections=testJson.getJSONArray("sections");
            CommonUtilities._Log(CommonUtilities.logs.e, "getModifiedJson()", "length="+sections.length());
            int totQues=0;
            for(int section=0;section<sections.length();section++)
            {
                // Example: sections with 10 and 15 entries in question_array get questions 10 and
                // 15, and totalquestions becomes 25.
                int numOFQuesInSec=sections.getJSONObject(section).getJSONArray("question_array").length();
                totQues=totQues+numOFQuesInSec;
                sections.getJSONObject(section).remove("questions");
                sections.getJSONObject(section).put("questions",numOFQuesInSec);
                CommonUtilities._Log(CommonUtilities.logs.e, "getModifiedJson()", "tot_ques_per_sec="+numOFQuesInSec);

            }
            testJson.remove("totalquestions");
            testJson.put("totalquestions",totQues);
            CommonUtilities._Log(CommonUtilities.logs.e, "getModifiedJson()", "TOTAL QUESTIONS="+totQues);

            // A missing sections array or question_array throws, and the method returns "" instead
            // of the JSON.
            return testJson.toString();
        }catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Collects each extra as key:value followed by a comma inside brackets. The result only
     * reaches the no-op _Log.
     */
    public static void getIntentValueLog(Bundle extras) {
        if (extras != null) {
            String values = "";
            for (String key : extras.keySet()) {
                values = values + key + ":" + extras.get(key) + ",";
            }
            String result = "[" + values + "]";
            CommonUtilities._Log(CommonUtilities.logs.e, "getIntentValueLog", "extras=" + result);
        }
    }


    /**
     * True as soon as any character is a letter, so "12a" is true while "123" and "" are false.
     * Digits are not required. A null argument throws NullPointerException.
     */
    public static boolean checkAlphaNumeric(String tokenKey) {
        for (int i = 0; i < tokenKey.length(); i++) {
            if (Character.isLetter(tokenKey.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new OkHttpClient on each call, each with its own connection pool.
     */
    public static OkHttpClient getUnsafeOkHttpClientTimeSmall(SERVICE_TYPE s_type) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // COMMON_URL gets 10-second connect, read and write timeouts. Every other type gets
            // 120 seconds for all three.
            if (s_type == SERVICE_TYPE.COMMON_URL) {
                builder.connectTimeout(10, TimeUnit.SECONDS);
                builder.readTimeout(10, TimeUnit.SECONDS);
                builder.writeTimeout(10, TimeUnit.SECONDS);
            } else {
                builder.connectTimeout(120, TimeUnit.SECONDS);
                builder.readTimeout(120, TimeUnit.SECONDS);
                builder.writeTimeout(120, TimeUnit.SECONDS);
            }
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 120-second connect and read timeouts. The write timeout keeps the library default.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Converts a string count of seconds to HH:MM:SS. Hours are not wrapped at 24. Non-numeric
     * input throws NumberFormatException to the caller.
     */
    public static String timeConversionSeconds(String time) {
        int totSecond=Integer.parseInt(time);
        int secs=totSecond%60;
        int mins=(totSecond/60)%60;
        int hours=(totSecond/60)/60;

        // Example: "3725" gives 1 hour, 2 minutes and 5 seconds, so "01:02:05". "90000" gives
        // "25:00:00".
        return twoDigitString(hours)+":"+twoDigitString(mins)+":"+twoDigitString(secs);
    }

    /**
     * Pads 0 to 9 with a leading zero. 10 and above pass through unchanged.
     */
    private static String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        // Integer division leaves 0 for -9 to 9 as well, so -5 becomes "0-5".
        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Base URL for the first service domain.
     */
    public static String getDomainOneUrl(Context ctx){
        String url;
        // When the dummy_toggle flag is set, a fixed alternate host wins over the domain1
        // preference. Otherwise a non-empty domain1 is used, with a built-in default as fallback.
        if (SharedPrefManager.getBooleanPrefVal(ctx, "dummy_toggle")) {
            url = "https://profile.vendor-portal.example";
        }else {
            if (!SharedPrefManager.getPrefVal(ctx, "domain1").equalsIgnoreCase(""))
                url = SharedPrefManager.getPrefVal(ctx, "domain1");
            else
                url = "https://services.vendor-portal.example";
        }
        return url;
    }

    /**
     * Same choice for domain2, also overridden by dummy_toggle. sendErrorReport posts to this
     * base.
     */
    public static String getDomainTwoUrl(Context ctx){
        String url;
        if (SharedPrefManager.getBooleanPrefVal(ctx, "dummy_toggle")) {
            url = "https://profile.vendor-portal.example";
        }else {
            if (!SharedPrefManager.getPrefVal(ctx, "domain2").equalsIgnoreCase(""))
                url = SharedPrefManager.getPrefVal(ctx, "domain2");
            else
                url = "https://www.vendor-portal.example";
        }
        return url;
    }

    /**
     * Like getDomainOneUrl for domain3, but without the dummy_toggle override.
     */
    public static String getDomainThreeUrl(Context ctx){
        String url;
        if (!SharedPrefManager.getPrefVal(ctx, "domain3").equalsIgnoreCase(""))
            url = SharedPrefManager.getPrefVal(ctx, "domain3");
        else
            url = "https://cms.vendor-portal.example";
        return url;
    }

    /**
     * Like getDomainThreeUrl for domain4, with its own built-in default.
     */
    public static String getDomainFourUrl(Context ctx){
        String url;
        if (!SharedPrefManager.getPrefVal(ctx, "domain4").equalsIgnoreCase(""))
            url = SharedPrefManager.getPrefVal(ctx, "domain4");
        else
            url = "https://app.vendor-portal.example";
        return url;
    }



    /**
     * Copies the elements of a JSON array into an int array. A null array throws
     * NullPointerException when it is logged.
     */
    public static int[] getIntArrayFromJSONArray(JSONArray jsonArray) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getIntArrayFromJSONArray", "jsonArray=" + jsonArray.toString());

        int arr[] = new int[jsonArray.length()];

        try {
            // The first element that cannot be read as an int ends the loop through the catch, so
            // it and all later positions stay 0.
            for (int i = 0; i < jsonArray.length(); i++)
                arr[i] = jsonArray.getInt(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "getIntArrayFromJSONArray", "arr=" + Arrays.toString(arr));

        return arr;

    }

    /**
     * Same as getIntArrayFromJSONArray for strings. Positions after a failed read stay null.
     */
    public static String[] getStringArrayFromJSONArray(JSONArray jsonArray) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getStringArrayFromJSONArray", "jsonArray=" + jsonArray.toString());

        String arr[] = new String[jsonArray.length()];

        try {
            for (int i = 0; i < jsonArray.length(); i++)
                arr[i] = jsonArray.getString(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "getStringArrayFromJSONArray", "arr=" + Arrays.toString(arr));

        return arr;

    }

    /**
     * Sends an Intent that carries only the action, with no extras or target package.
     */
    public static void sendBroadCast(Context mContext, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Form body of four fields, each encrypted with getEncVal: the stored user_id, user_name and
     * password, then the url argument.
     */
    public static FormBody.Builder getEncryptedBody(Context mContext, String url) {
        String username = SharedPrefManager.getPrefVal(mContext, "user_name");
        String pwd = SharedPrefManager.getPrefVal(mContext, "password");

        FormBody.Builder body = new FormBody.Builder();
        body.add("", CommonUtilities.getEncVal(SharedPrefManager.getPrefVal(mContext, "user_id")));
        body.add("", CommonUtilities.getEncVal(username));
        body.add("", CommonUtilities.getEncVal(pwd));
        body.add("", CommonUtilities.getEncVal(url));
        return body;
    }


    /**
     * Extracts the video ID from a URL with a watch?v=, /videos/ or embed/ segment.
     */
    public static String splitUrlToVideoCode(String youtubeUrl) {
        if (youtubeUrl != null) {
            // The lookbehind starts the match right after the marker, and the match runs up to the
            // next #, & or ?. For a watch?v= URL with the ID abc123 followed by &t=10, it returns
            // abc123. No match or a null URL returns "".
            Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");

            Matcher matcher = pattern.matcher(youtubeUrl);
            if (matcher.find()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "matcher v=", matcher.group());
                return matcher.group();
            }
        }
        return "";
    }

    /**
     * Opens the URL with any app that handles ACTION_VIEW.
     */
    public static void watchYoutubeVideo(Context mContext, String url) {
        splitUrlToVideoCode(url);
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            mContext.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            // The retry names a browser package. If that also fails, a plain view intent is tried
            // once more, and its ActivityNotFoundException reaches the caller.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            webIntent.setPackage("com.android.chrome");
            try {
                mContext.startActivity(webIntent);
            } catch (ActivityNotFoundException ex2) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    /**
     * Long snackbar with the warning drawable at the start of the message in white text.
     * Exceptions only reach the no-op _Log.
     */
    public static void showSnackIcon(View coordinatorLayoutView, String msg) {
        if (coordinatorLayoutView != null && coordinatorLayoutView.getContext() != null) {
            try {
                final Snackbar snackbar = Snackbar.make(coordinatorLayoutView, msg, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                TextView txtMsg = (TextView) snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
                // The relative variant puts the icon at the start edge, which is the right side in
                // right-to-left layouts.
                txtMsg.setCompoundDrawablesRelativeWithIntrinsicBounds(com.telranix.android.sealink.R.drawable.warning, 0, 0, 0);
                txtMsg.setCompoundDrawablePadding(10);
                txtMsg.setTextColor(Color.WHITE);
                snackbar.show();
            } catch (Exception ex) {
                _Log(logs.e, "ShowSnack ", "Exception= " + ex);
            }

        }
    }

    /**
     * Reads a text asset line by line with InputStreamReader's default charset. IOException goes
     * to the caller.
     */
    public static String readFromAssets(Context mContext, String file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(file)));

        StringBuilder sb = new StringBuilder();
        String mLine = reader.readLine();
        // readLine strips line endings and nothing is added back, so a file holding "a", a
        // newline, then "b" comes back as "ab".
        while (mLine != null) {
            sb.append(mLine);
            mLine = reader.readLine();
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Opens the link in a specific browser package, in a new task.
     */
    public static void openChrome(Context context, String link) {
        _Log(logs.e, "Link", link + "");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the package first means the browser is chosen without a chooser. Clearing it
        // in the catch lets any handler take the link.
        browserIntent.setPackage("com.android.chrome");
        try {
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            browserIntent.setPackage(null);
            context.startActivity(browserIntent);
        }
    }

    /**
     * Like getEncryptedBody, but the last field is named action and holds url unencrypted.
     */
    public static FormBody.Builder getEncryptedBodyPostDoubt(Context mContext, String url) {
        String username = SharedPrefManager.getPrefVal(mContext, "user_name");
        String pwd = SharedPrefManager.getPrefVal(mContext, "password");

        FormBody.Builder body = new FormBody.Builder();
        body.add("", CommonUtilities.getEncVal(SharedPrefManager.getPrefVal(mContext, "user_id")));
        body.add("", CommonUtilities.getEncVal(username));
        body.add("", CommonUtilities.getEncVal(pwd));
        body.add("action", url);
        return body;
    }

    /**
     * Current local date and time as yyyy-MM-dd HH:mm:ss in the default locale.
     */
    public static String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Current local time shifted by whole days. Negative values go back.
     */
    public static String getDateTime(int daysToAdd) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add on DATE keeps the time of day, so a shift across a clock change still gives
        // the same wall-clock time.
        cal.add(Calendar.DATE, daysToAdd);
        Date shiftedDate = cal.getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return dateFormat.format(shiftedDate);
    }

    /**
     * Returns a new array of the objects sorted by the string at key. Any JSONException while
     * copying the objects returns an empty array.
     */
    public static JSONArray getSortedJSONArray(JSONArray array, final String key) {

        try {
            JSONArray result = new JSONArray();
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            // Collections.sort is stable, so objects that compare equal keep their original order.
            Collections.sort(list, new Comparator<JSONObject>() {

                public int compare(JSONObject a, JSONObject b) {
                    String valA = "";
                    String valB = "";
                    try {
                        valA = (String) a.get(key);
                        valB = (String) b.get(key);
                        // Only the first letter is upper-cased, so "banana", "apple", "Cherry"
                        // compare as "Banana", "Apple", "Cherry" and sort to apple, banana,
                        // Cherry. A non-string value throws ClassCastException, which is not
                        // caught and leaves the method.
                        valA = valA.substring(0, 1).toUpperCase() + valA.substring(1);
                        valB = valB.substring(0, 1).toUpperCase() + valB.substring(1);
                    } catch (JSONException | IndexOutOfBoundsException e) {
                    }

                    return valA.compareTo(valB);
                }
            });

            // Rebuilds the array in sorted order. The original array is not reordered.
            for (int i = 0; i < array.length(); i++) {
                result.put(list.get(i));
            }

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * The fixed ENGLISH locale avoids locale-specific lower-casing, such as the Turkish dotless i.
     */
    public static String caseSmall(String var) {
        return var.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Shows the view unless the white_lable preference equals "1".
     */
    public static void checkFooter(Context mContext, View progress_bar_settings) {
        if (!SharedPrefManager.getPrefVal(mContext, "white_lable").equals("1")) {
            progress_bar_settings.setVisibility(View.VISIBLE);
        } else {
            progress_bar_settings.setVisibility(View.GONE);
        }

    }

    /**
     * Loads url as a bitmap, center-crops it and shows it as a circle. The profile placeholder is
     * shown while loading.
     */
    public static void imageGlide(Context mContext, ImageView profileImage, String url) {

        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .centerCrop()
                .placeholder(com.telranix.android.sealink.R.drawable.no_image_icon_profile)
                .into(new BitmapImageViewTarget(profileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Wraps the loaded bitmap in a circular RoundedBitmapDrawable instead of
                        // letting the target set it directly.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileImage.setImageDrawable(circularBitmapDrawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The superclass applies the failure to the image view. The extra line
                        // only goes to logcat.
                        super.onLoadFailed(errorDrawable);
                        Log.e("alexddd", "Image load failed");
                    }
                });
    }

    /**
     * isEnc true encodes the text's bytes as Base64 without line breaks, so "hi" becomes "aGk=".
     * false decodes. Invalid Base64 input throws IllegalArgumentException to the caller.
     */
    public static String encodeBase64(String txt, boolean isEnc) {

        byte[] txt_byte = null;

        if (isEnc) {
            txt_byte = Base64.encode(txt.getBytes(), Base64.NO_WRAP);
        } else {
            txt_byte = Base64.decode(txt, Base64.NO_WRAP);
        }


        // Bytes are turned back into text with the default charset in both directions.
        return new String(txt_byte);
    }

    /**
     * Casts to Activity, so any other Context throws ClassCastException.
     */
    public static String getClassName(Context mContext)    {
        String className = ((Activity) mContext).getClass().getSimpleName();
        CommonUtilities._Log(logs.e, "getClassName", "=" + className);
        return className;

    }

    /**
     * Offers an image share to every app except the one whose package equals pkgName. If no other
     * app accepts the share, nothing is started.
     */
    public static void shareExludingApp(Context context, String pkgName, Uri imageUri, String shareContent) {
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        File file = new File(imageUri.getPath());
        // The File is rebuilt from imageUri.getPath(), so imageUri must carry a file path that the
        // FileProvider can map.
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(createShareIntent(context, shareContent, file), 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                Intent sharedIntent = createShareIntent(context, shareContent, file);
                // Each target gets its own intent pinned to its package, so only the listed apps
                // appear in the chooser.
                if (!(resInfo.activityInfo.packageName.equalsIgnoreCase(pkgName))) {
                        sharedIntent.setPackage(resInfo.activityInfo.packageName);
                        targetShareIntents.add(sharedIntent);
                }
            }
            if (!targetShareIntents.isEmpty()) {
                // createChooser needs one base intent, so the first target is taken out of the
                // list and the rest go into EXTRA_INITIAL_INTENTS. Leaving it in the list would
                // show that app twice.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        }
    }

    /**
     * Builds an image share intent carrying the file as a content URI with a read grant. Text is
     * added only when shareContent is non-null.
     */
    private static Intent createShareIntent(Context context, String shareContent, File file) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (shareContent!= null) {
            share.putExtra(Intent.EXTRA_TEXT, shareContent);
        }

        // The authority is a literal string, not packageName + ".provider" as in openFile. It must
        // match the provider declared for this app or getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.telranix.android.sealink.provider", file));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return share;
    }

    /**
     * Installs a custom action-bar view with the title and a home icon, and tints the up arrow
     * white.
     */
    public static void setToolbarWithHomeIcon(String title, AppCompatActivity activity, Class className)
    {
        try {
            ViewGroup actionBar = (ViewGroup) activity.getLayoutInflater().inflate(com.telranix.android.sealink.R.layout.action_bar, null);
            // A missing support action bar throws NullPointerException here. The catch only passes
            // it to the no-op _Log.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Drawable backButton = ContextCompat.getDrawable(activity, com.telranix.android.sealink.R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            // tint the back arrow white
            backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            activity.getSupportActionBar().setHomeAsUpIndicator(backButton);

            activity.getSupportActionBar().setCustomView(actionBar);

            TextView header_txt = actionBar.findViewById(com.telranix.android.sealink.R.id.header_txt);
            header_txt.setText(title);

            ImageView home = actionBar.findViewById(com.telranix.android.sealink.R.id.home);
            // Tapping home hides the keyboard and starts className.
            home.setOnClickListener(v -> {
                CommonUtilities.hideKeyboard(activity);
                Intent intent = new Intent(activity, className);
                // CLEAR_TOP returns to an existing instance of className in the task, finishing
                // the activities above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            });
        }catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Alert built from alert_dialog_custom_default, with labels taken straight from the arguments
     * and no defaults. It is stored in the shared dialog field.
     */
    public static void showCustomDefaultDialog(final Context context, String description, View.OnClickListener positiveBtn, String posBtnTxt
            , String negBtnTxt, boolean isNegative) {

        // Returns without doing anything while the shared dialog is showing, so it never replaces
        // another alert.
        if (dialog != null && dialog.isShowing())
            return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View dialogView = LayoutInflater.from(context)
                .inflate(com.telranix.android.sealink.R.layout.alert_dialog_custom_default, null);

        //initialize views
        TextView description_tv = dialogView.findViewById(com.telranix.android.sealink.R.id.description);
        TextView positive_tv = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.positive);
        TextView negative_tv = (TextView) dialogView.findViewById(com.telranix.android.sealink.R.id.negative);

        description_tv.setTypeface(getTypeface(context, TYPE_FACE.CALIBRI));
        positive_tv.setTypeface(getTypeface(context, TYPE_FACE.CALIBRI));
        negative_tv.setTypeface(getTypeface(context, TYPE_FACE.CALIBRI));

        description_tv.setText(description);
        positive_tv.setText(posBtnTxt);
        negative_tv.setText(negBtnTxt);

        builder.setCancelable(false);
        builder.setView(dialogView);

        dialog = builder.create();

        if (positiveBtn == null) {
            positive_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.dismiss();
            positive_tv.setOnClickListener(positiveBtn);
        }

        // With isNegative true and positiveBtn given, the negative view also runs positiveBtn, so
        // that handler must tell the views apart, for example by v.getId(). With isNegative true
        // and no positiveBtn, the negative view gets no listener.
        if (isNegative) {
            if (positiveBtn != null) {
                negative_tv.setOnClickListener(positiveBtn);
                builder.setCancelable(true);
            }
        } else {
            negative_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Routes to showGifLoadingAsync with no call to cancel, so cancelling only closes the dialog.
     */
    public static void showLoadingfromAsync(Context ctx, CallAddrwithDialog call, String msg, boolean isCancelable, boolean
            isCanceledOnTouchOutside) {
        showGifLoadingAsync(ctx, null, isCancelable, isCancelable);
    }

    //checks that the file extension is one of the allowed ones
    public static boolean checkFileExtension(File file_to_upload, String[] file_extentions) {
        String fileExtension = null;
        int dotIndex = file_to_upload.getName().lastIndexOf('.');
        // getName contains no separators, so the right side is -1 and any dot qualifies.
        // "report.PDF" does not match "pdf", "a." yields "", and a name without a dot also yields
        // "".
        if (file_to_upload.getName().lastIndexOf('.') > Math.max(file_to_upload.getName().lastIndexOf('/'), file_to_upload.getName().lastIndexOf('\\'))) {
            fileExtension = file_to_upload.getName().substring(dotIndex + 1);
        } else fileExtension = "";
        return Arrays.asList(file_extentions).contains(fileExtension);
    }

    /**
     * Same check as isAboveM.
     */
    public static boolean isNougat() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }   // min API level 24

    /**
     * Base for the mode_test_questions service under getDomainOneUrl. The trailing slash lets
     * callers append the method name directly.
     */
    public static String getBookSolutionBaseUrl(Context ctx) {
        return getDomainOneUrl(ctx)+ "/app/common_services/mode_test_questions.php/";
    }

    /**
     * Base for the exam_prep service under getDomainOneUrl. The same call path under
     * getDomainTwoUrl receives crash reports.
     */
    public static String getExamPrepBaseUrl(Context ctx) {
        return getDomainOneUrl(ctx)+ "/app/exam_prep_app_upgraded/exam_prep.php/";
    }

    /**
     * Writes a fixed value into Constants.Center_ID_Val and saves the same value under the
     * center_id preference.
     */
    public static void setCenterID(Context ctx,String s_id) {
        Constants.Center_ID_Val = "6404";
        SharedPrefManager.setPrefVal(ctx, "center_id", Constants.Center_ID_Val);
    }

    /**
     * Review client and the info from the last successful requestReviewFlow. startReviewFlow does
     * nothing until reviewInfo is set.
     */
    public static ReviewManager reviewManager;
    public static ReviewInfo reviewInfo;

    /**
     * Requests review info asynchronously. The result is stored in reviewInfo later, when the
     * listener runs, so an immediate startReviewFlow may still find it null.
     */
    public static void getReviewInfo()
    {
        // Uses the Facebook SDK's application context, so that SDK must be initialised before this
        // runs.
        reviewManager = ReviewManagerFactory.create(FacebookSdk.getApplicationContext());
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "getReviewInfo",task.getException().getMessage());
            }
        });
    }

    /**
     * Launches the in-app review only once reviewInfo exists.
     */
    public static void startReviewFlow(Activity activity, SharedPreferences.Editor editor) {
        if (reviewInfo == null)
            return;
        Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
        // On completion, whether or not the review sheet was shown, both counters are reset to 0
        // through the caller's editor and applied.
        flow.addOnCompleteListener(task -> {
            editor.putLong("dateFirstLaunch", 0L);
            editor.putLong("launchCount", 0L);
            editor.apply();
        });
    }
    /**
     * Counts launches in the appRater preferences, records the first launch time, and may start
     * the review flow.
     */
    public static void appLaunched(Context ctx, Activity activity) {
        SharedPreferences prefs = ctx.getSharedPreferences("appRater", 0);
        // A true dontShowAgain flag stops all counting and prompting.
        if (prefs.getBoolean("dontShowAgain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launchCount", 0) ;

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("dateFirstLaunch", 0);
        // The first launch stores the current time as the reference for the 7-day wait.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("dateFirstLaunch", date_firstLaunch);
        }
        _Log(CommonUtilities.logs.e, "", " current"+System.currentTimeMillis()+"AND "+date_firstLaunch);

        // Compares a new currentTimeMillis with the stored first-launch time. A match starts the
        // review flow at once.
        if(System.currentTimeMillis() == date_firstLaunch)
        {
            startReviewFlow(activity, editor);
        }
        else if (System.currentTimeMillis() >= date_firstLaunch +
                (7 * 24 * 60 * 60 * 1000)) {

             // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int. Once that
             // much time has passed since the first launch, the review flow is started.
             startReviewFlow(activity, editor);
         }

        // Increment launch counter
        editor.putLong("launchCount", launch_count + 1);
        // Applied before any review completion runs. A completed flow later writes zeros through
        // the same editor, so both counters end at 0 despite this increment.
        editor.apply();
    }
}
