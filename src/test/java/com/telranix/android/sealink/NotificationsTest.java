/*
 * Exercises the notification list and push handling against the test backend that AppTest
 * provides. One test opens the list and taps an unread item. It checks the item's dialog text and
 * read flag, relaunches the list to see that the flag is kept, then taps a word item and follows
 * it to the word screen with its id. The other test feeds pushes straight to the messaging service
 * and inspects the shadowed NotificationManager for what was posted and where a tap on it leads.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.telranix.android.sealink.classes.NotificationsNew;
import com.telranix.android.sealink.fcm.MyFcmListenerService;
import com.telranix.android.sealink.models.NotificationHandler;
import com.telranix.android.sealink.vocket.VocketDetailPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowDialog;

public class NotificationsTest extends AppTest {

    @Test
    public void theBellOpensTheListAndOpeningOneMarksItReadAndActsByItsType() {
        NotificationsNew list = openNotifications();

        // tapNotification gives back the tapped item's model, so its read status can be polled
        // after the tap without looking the item up again.
        NotificationHandler unread = tapNotification(list, "New study material");
        waitFor("its dialog", () -> {
            // getLatestDialog is null until some dialog has been shown, so it is checked before
            // findViewById is called on it.
            TextView text = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.text);
            return text != null && "Quant notes for chapter 4 are up.".equals(text.getText().toString());
        });
        waitFor("read in the list", () -> "1".equals(unread.getRead_status()));
        // A new instance loads the list afresh; read status "1" on its first row shows the read
        // state survives a fresh load, not just the in-memory object.
        NotificationsNew again = launch(NotificationsNew.class, new Intent());
        ListView fresh = again.findViewById(R.id.common_list);
        // all 8: the first page (5) leaves the list's end in view, so its onScroll loads the second
        waitFor("the list again", () -> fresh.getAdapter() != null && fresh.getAdapter().getCount() == 8);
        assertEquals("1", ((NotificationHandler) fresh.getAdapter().getItem(0)).getRead_status());

        // The tap goes to the first list instance, not the relaunched one.
        tapNotification(list, "Word of the day");
        assertEquals("304", follow(list, VocketDetailPager.class).getIntent().getStringExtra("wordId"));
    }

    /** A push for the user shows a notification whose tap opens the screen of its type; one for another user shows nothing. */
    @Test
    public void aPushShowsANotificationThatOpensTheScreenOfItsType() {
        openDashboard();
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        // This user_id differs from the logged-in user's 500101, so nothing may be posted; the
        // zero count below checks that.
        service.onMessageReceived(new RemoteMessage.Builder("sealink@fcm.googleapis.com").addData("type", "11").addData("title", "Word of the day")
                .addData("message", "Learn a new word").addData("user_id", "500199").addData("notification_id", "611").build());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(0, notifications.size());

        service.onMessageReceived(new RemoteMessage.Builder("sealink@fcm.googleapis.com").addData("type", "11").addData("title", "Word of the day")
                .addData("message", "Learn a new word").addData("user_id", "500101").addData("notification_id", "610")
                .addData("more_info", "{\"wordId\":\"304\"}").build());
        assertEquals(2, notifications.size()); // the notification and its group's summary (id 100)
        // Which of the two posted notifications is the group summary is not assumed from list
        // order; the one carrying a content intent is taken as the shown notification.
        Notification shown = notifications.getAllNotifications().get(0).contentIntent != null ? notifications.getAllNotifications().get(0)
                : notifications.getAllNotifications().get(1);
        // The PendingIntent's saved Intent tells which activity a tap would start and with which
        // extras, here the wordId taken from more_info.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(VocketDetailPager.class.getName(), tap.getComponent().getClassName());
        assertEquals("304", tap.getStringExtra("wordId"));

        // a push without a title is shown under the app's name
        service.onMessageReceived(new RemoteMessage.Builder("sealink@fcm.googleapis.com").addData("type", "11")
                .addData("message", "Learn another word").addData("user_id", "500101").addData("notification_id", "612").build());
        assertTrue(notifications.getAllNotifications().stream().anyMatch(n -> "SeaLink".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE, ""))));
    }
}
