/*
 * Receives Firebase Cloud Messaging events: new tokens are stored in shared preferences, and data
 * messages are turned into system notifications. For each data message, onMessageReceived opens
 * the dashboard's shared static DBHelper chosen by the stored user_type. It then drops messages
 * addressed to another user and may save the message to the Notifications table. Next it raises a
 * static flag and sends a broadcast, and passes the payload to generateNotification. That method
 * picks the activity a tap opens from the numeric type, builds the notification on CHANNEL_ID, and
 * on Android N and later posts a group summary.
 */
package com.telranix.android.sealink.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.ClassroomDashboard;
import com.telranix.android.sealink.classes.GkDailyPost;
import com.telranix.android.sealink.classes.Notifications;
import com.telranix.android.sealink.classes.NotificationsNew;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.new_category_design_1.main_classes.New_Category_Detail;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;
import com.telranix.android.sealink.vocket.VocketDetailPager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Shared by every builder here and by createNotifyChannel, so all notifications post to the
     * channel that method registers.
     */
    public static final String CHANNEL_ID = "TCY_CHANNEL_0";
    public static final String CHANNEL_NAME = "TCY Notifications";
    /**
     * Static and overwritten by every message; it decides which dashboard's DBHelper is opened and
     * used for saving.
     */
    static int user_type;

    /**
     * Ties each posted notification to the summary from sendSummary so the system can bundle them.
     */
    public static final String NOTIFICATION_GROUP_KEY = "group_mytcy_key";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Kept under "fcm_token" in shared preferences for other code to read.
        SharedPrefManager.setPrefVal(this, "fcm_token", token);
        CommonUtilities._Log(CommonUtilities.logs.e, "token=", "refreshed");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Map<String, String> data = remoteMessage.getData();
        // Value 0 selects the B2b dashboard's DBHelper and 1 the Classroom one; any other value
        // opens neither.
        user_type=SharedPrefManager.getIntPrefVal(MyFcmListenerService.this, "user_type");

        if(user_type==0){
            if (B2bDashboard.dbhelper==null) {
                B2bDashboard.dbhelper = new DBHelper(getApplicationContext());
            }
            if (!B2bDashboard.dbhelper.dbOpenCheck()) {
                B2bDashboard.dbhelper.open();
            }
        }else if(user_type==1){
            if (ClassroomDashboard.dbhelper==null) {
                ClassroomDashboard.dbhelper = new DBHelper(getApplicationContext());
            }
            if (!ClassroomDashboard.dbhelper.dbOpenCheck()) {
                ClassroomDashboard.dbhelper.open();
            }
        }


        String user_id;
        // Used as both the saved and the extra value when the payload has no notification_id.
        String notification_id = "0";

        // Only the data payload is read; a message with an empty data map does nothing here.
        if (!data.isEmpty()) {
            String message = data.get("message");
            String title = data.get("title");
            String type = data.get("type");
            // The user filter runs only when the payload has user_id, compared with the stored
            // "beta_id" value.
            if (data.containsKey("user_id")) {
                String stored_user_id = SharedPrefManager.getPrefVal(MyFcmListenerService.this, "beta_id");
                user_id = data.get("user_id");
                CommonUtilities._Log(CommonUtilities.logs.e, "FCM", "user_id=" + stored_user_id + " received_user_id=" + user_id);

                // type 0 goes to every user, other types only to the addressed one
                if (type.equalsIgnoreCase("0")) {

                } else {
                    // A mismatch ends handling before saving, broadcasting or notifying.
                    if (!stored_user_id.equalsIgnoreCase(user_id)) {
                        return;
                    }
                }
            }

            if (data.containsKey("notification_id")) {
                notification_id = data.get("notification_id");
                CommonUtilities._Log(CommonUtilities.logs.e, "FCM", "notification_id=" + notification_id);
            }

            if (data.containsKey("save")) {
                // Saving happens only for the exact value "1".
                if (data.get("save").equals("1")) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "is save", "should save");
                    // the legacy list (classes.Notifications) reads the stored ones
                    DBHelper dbhelper = user_type == 1 ? ClassroomDashboard.dbhelper : B2bDashboard.dbhelper;
                    // If user_type is neither 0 nor 1 and no other code has created the B2b
                    // helper, it is null and saving is skipped.
                    if (dbhelper != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("notification_id", notification_id);
                        cv.put("title", title);
                        cv.put("message", message);
                        cv.put("url", data.get("url"));
                        cv.put("date", CommonUtilities.getDateTime());
                        cv.put("type", type);
                        // The stored user_id comes from preferences, not from the payload.
                        cv.put("user_id", SharedPrefManager.getPrefVal(MyFcmListenerService.this, "user_id"));
                        dbhelper.insertContentVals("Notifications", cv);
                    }
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "is save", "not done");
                }
            }

            // The static flag covers screens created later; the broadcast reaches receivers
            // already registered.
            Constants.NEW_NOTIFICATION_RECEIVED = true;
            CommonUtilities.sendBroadCast(MyFcmListenerService.this, "NEW_NOTIFICATION_RECEIVED_LISTENER");

            // The type must be a decimal integer string; otherwise parseInt throws after the save
            // and broadcast have already happened.
            generateNotification(MyFcmListenerService.this, Integer.parseInt(type), title, message, data, notification_id);

        }

    }

    /**
     * Builds the tap intent from type and the payload, then the notification. Most intent-building
     * failures return without posting anything.
     */
    private static void generateNotification(Context context, int type, String title, String message, Map<String, String> data, String notification_id) {

        int notificationCode;
        long time= System.currentTimeMillis();

        Intent notifyIntent;
        NotificationManager notificationManager;
        String preff_user_id= SharedPrefManager.getPrefVal(context,"user_id");

        // Type 0 is posted even with an empty stored user_id; every other type needs a non-empty
        // one.
        if (type!=0&&preff_user_id.equals("")) {
            return;
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Called before each notify; on Android O and later, registering an existing channel ID
        // again does not create a second channel.
        createNotifyChannel(notificationManager);

        // Intent for the activity
        PendingIntent pendingIntent;

        // The app name is the title whenever the payload title is null or empty.
        String notificationTitle=context.getString(R.string.app_name);
        if(title!=null&&title.length()>0){
            notificationTitle=title;
        }

        switch (type) {
            case 0: //type:0=Update
                /** if type is 0, typically url from Google play will come **/
                try {
                    Uri uri;
                    try {
                        // If parsing throws, for example when url is absent, the intent falls back
                        // to this app's Play Store page.
                        uri = Uri.parse(data.get("url"));

                    }catch (Exception e){
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());

                    }
                    notifyIntent = new Intent(Intent.ACTION_VIEW, uri);

                } catch (Exception e) {
                    return;
                }
                break;
            // Types 1, 3, 5, 6 and 7 all open NotificationsNew; type 2 also passes the url. Types
            // such as 4 and 10 reach default.
            case 1: //type:1=General
                try {notifyIntent = new Intent(context, NotificationsNew.class);}
                catch (Exception e) {return;}
                //default: redirect to notifications section of the app
            break;

            case 2: //type: 2=Url
                try {
                    notifyIntent = new Intent(context, NotificationsNew.class);
                    notifyIntent.putExtra("url",data.get("url"));
                } catch (Exception e) {
                    return;
                }
                break;

            case 3: //type:3=Tag
                try {notifyIntent = new Intent(context, NotificationsNew.class);}
                catch (Exception e) {return;}
                break;

            case 5: //type:5=Personal
                try {notifyIntent = new Intent(context, NotificationsNew.class);}
                catch (Exception e) {return;}
                break;

            case 6: //type:6=New Category [Classroom]
                try {notifyIntent = new Intent(context, NotificationsNew.class);}
                catch (Exception e) {return;}
                break;

            case 7: //type:7=New Plan [Classroom]
                try {notifyIntent = new Intent(context, NotificationsNew.class);}
                catch (Exception e) {return;}
                break;

            case 8: //type:8=Tarangs
                try {
                    // more_info must be a JSON object; every value is read as a string into
                    // details, and a parse failure opens the Notifications list instead.
                    String more_info=data.get("more_info");
                    Map<String, String> details = new HashMap<String, String>();
                    Iterator<String> iter;
                    try {
                        JSONObject moreInfo = new JSONObject(more_info);
                        iter = moreInfo.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            String value = moreInfo.getString(key);
                            details.put(key, value);
                        }
                        notifyIntent = new Intent(context, GkDailyPost.class);
                        notifyIntent.putExtra("postId", details.get("postId"));
                        notifyIntent.putExtra("date", details.get("date"));
                        notifyIntent.putExtra("title", details.get("title"));
                        notifyIntent.putExtra("notification", true);}
                    catch (Exception e1){
                        notifyIntent = new Intent(context, Notifications.class);
                    }
                } catch (Exception e) {
                    return;
                }
                break;
            case 9: //type:9=QA [Tarang]
                try {
                    String more_info=data.get("more_info");
                    Map<String, String> details = new HashMap<String, String>();
                    Iterator<String> iter;
                    try {
                        JSONObject moreInfo = new JSONObject(more_info);
                        iter = moreInfo.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            String value = moreInfo.getString(key);
                            details.put(key, value);
                        }
                        notifyIntent = new Intent(context, New_Category_Detail.class);
                        // The category is written to preferences and read back, so those keys hold
                        // it for the opened screen as well as the extras.
                        SharedPrefManager.setPrefVal(context, "main_cat_id", details.get("cat_id"));
                        SharedPrefManager.setPrefVal(context, "main_cat_name", details.get("cat_name"));
                        notifyIntent.putExtra("cat_id",  SharedPrefManager.getPrefVal(context,"main_cat_id"));
                        notifyIntent.putExtra("cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                        notifyIntent.putExtra("exam_level_id", details.get("exam_level_id"));
                        notifyIntent.putExtra("subcategory", details.get("subcategory"));
                        notifyIntent.putExtra("notification", true); }

                    catch (Exception e1){
                        notifyIntent = new Intent(context, Notifications.class);
                    }
                } catch (Exception e) {
                    return;
                }
                break;
            case 11: //type:11=Vockets
                try {
                    String more_info=data.get("more_info");
                    Map<String, String> details = new HashMap<String, String>();
                    Iterator<String> iter;
                    try {
                        JSONObject moreInfo = new JSONObject(more_info);
                        iter = moreInfo.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            String value = moreInfo.getString(key);
                            details.put(key, value);
                        }
                        // A missing wordId key only yields a null extra, not the fallback.
                        notifyIntent = new Intent(context, VocketDetailPager.class);
                        notifyIntent.putExtra("wordId", details.get("wordId"));
                        notifyIntent.putExtra("notification", true);

                    } catch (Exception e1) {
                        notifyIntent = new Intent(context, Notifications.class);
                    }
                } catch (Exception e) {
                    return;
                }
                break;

            default: //other
                notifyIntent = null;
                break;
        }

        try {
            // Every type gets these common extras; for default the intent is null and the
            // exception skips posting.
            notifyIntent.putExtra("type",type);
            notifyIntent.putExtra("title",notificationTitle);
            notifyIntent.putExtra("message",message);
            notifyIntent.putExtra("notification_id",notification_id);
            // If the target activity is already in the task, the activities above it are cleared.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Millisecond time cast to int keeps its low 32 bits and may be negative; it is also
            // the notification ID, so each message gets its own notification rather than replacing
            // the last.
            notificationCode = (int) time;
            // each notification its own request code, so that a tap opens its own extras
            pendingIntent = PendingIntent.getActivity( context, notificationCode, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);

            Notification notification;
            // Only this branch sets the group key, so grouping and the summary below apply to
            // Android N and later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                CommonUtilities._Log(CommonUtilities.logs.e,"INSIDE","VERSION_CODES.N");
                notification  = notificationBuilder
                        .setContentTitle(notificationTitle)
                        .setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                        .setGroup(NOTIFICATION_GROUP_KEY)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(time)
                        .setLights(0xFFFF0000, 300, 100)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .build();
            } else {
                // Below N the message is parsed with the one-argument Html.fromHtml and a
                // different color resource is used.
                notification = notificationBuilder
                        .setContentTitle(notificationTitle)
                        .setContentText(Html.fromHtml(message))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(time)
                        .setColor(ContextCompat.getColor(context, R.color.notification_color))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setLights(0xFFFF0000, 300, 100)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .build();
            }

            /** FLAG_AUTO_CANCEL=Will make notification disappear automatically on opening the notification **/
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // add sound and vibration
            notification.defaults |= Notification.DEFAULT_SOUND;
            // Defaults and the auto-cancel flag are ORed into the built notification, keeping what
            // the builder set.
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            // Posted under notificationCode, the same value used as the PendingIntent request
            // code.
            notificationManager.notify(notificationCode, notification);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // Called after each notification so the group always has a summary; pre-N
                // notifications carry no group.
                sendSummary(context,notificationManager);
            }
        } catch (Exception e) {
            // unknown types leave no intent; no notification is shown then
        }

    }

    /**
     * Uses the fixed ID 100, so each call replaces the one summary rather than adding another.
     */
    public static void sendSummary(Context context, NotificationManager notificationManager) {
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText("")
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setGroupSummary(true)
                .build();

        notificationManager.notify(100, notification);
    }

    /**
     * For creating channel in android phones
     */
    private static void createNotifyChannel(NotificationManager notificationManager){

        // NotificationChannel can only be used in VERSION_CODES.O
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Creates a channel for the app notification
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            // Adds the channel to the system
            notificationManager.createNotificationChannel(mChannel);
        }

    }

}
