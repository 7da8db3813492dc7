/*
 * Opens a session's meeting link in whichever app handles it, using an ACTION_VIEW intent, and
 * shows a short toast if the activity cannot be started.
 */
package com.telranix.android.sealink.taran.ZoomMeetingHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.telranix.android.sealink.models.SessionHandler;

public class ZoomMeetingHelper {

    public void JoinMeetingClick(Context context, int position, SessionHandler sessionHandler) {

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(sessionHandler.getLink()));
            context.startActivity(i);
        } catch (Exception e) {
            // Any exception while building or starting the intent lands here, such as no installed
            // app being able to open the link.
            Toast.makeText(context, "Do not have native zoom meetings support...", Toast.LENGTH_SHORT).show();
        }

    }

}
