/*
 * Shows a given list of upcoming sessions and advances each session's current time once a second.
 * The list comes through the constructor or is restored from saved state, and onViewCreated either
 * shows the empty message or binds the adapter and starts a Handler loop. The loop adds one to
 * every session's current time and refreshes the adapter every 1000 ms. stop_handler cancels it
 * before it is restarted and in onDestroy. Join taps are handed to ZoomMeetingHelper, and link
 * taps open in an external viewer.
 */
package com.telranix.android.sealink.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.UpcomingSessionAdapter;
import com.telranix.android.sealink.models.SessionHandler;
import com.telranix.android.sealink.taran.ZoomMeetingHelper.ZoomMeetingHelper;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class UpcomingSessionsfragment extends Fragment implements UpcomingSessionAdapter.MeetingItemClickListener {

    RecyclerView rec_pastSession;
    TextView no_item;
    ImageView no_network;
    List<SessionHandler> upcomingSessionList;

    UpcomingSessionAdapter adapter;
    /**
     * Created with no looper argument, so it runs its posts on the looper of the thread that
     * builds the fragment.
     */
    public final Handler handler = new Handler();
    public Runnable myRunnable = null;
    public UpcomingSessionsfragment() {

    }

    /**
     * Keeps the caller's list reference, so the timer changes the same SessionHandler objects the
     * caller holds.
     */
    public UpcomingSessionsfragment(List<SessionHandler> upcomingSessionList) {
        this.upcomingSessionList = upcomingSessionList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the framework recreates the fragment through the empty constructor, this is the
        // only way the list comes back.
        if (savedInstanceState != null)
            upcomingSessionList = (List<SessionHandler>) savedInstanceState.getSerializable("sessions");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (upcomingSessionList != null)
            outState.putSerializable("sessions", new ArrayList<>(upcomingSessionList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (inflater.inflate(R.layout.past_session_fragment, container, false));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rec_pastSession = view.findViewById(R.id.rec_pastSession);
        no_item = view.findViewById(R.id.no_item);
        no_network = view.findViewById(R.id.no_network);

        getUpcomingSessionList(getContext());
    }

    public void getUpcomingSessionList(Context context) {

        CommonUtilities._Log(CommonUtilities.logs.e, "USFragment", "USList: " + upcomingSessionList);
        // A null or empty list shows only the no_item text and starts no timer.
        if (upcomingSessionList == null || upcomingSessionList.size() == 0) {
            no_network.setVisibility(View.GONE);
            rec_pastSession.setVisibility(View.GONE);
            no_item.setVisibility(View.VISIBLE);

        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "USFragment", "inside else");
            CommonUtilities._Log(CommonUtilities.logs.e, "USFragment", "about to enter try block");

            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside getweb");
                adapter = new UpcomingSessionAdapter(context,upcomingSessionList,this);
                rec_pastSession.setLayoutManager(new LinearLayoutManager(context));
                rec_pastSession.setAdapter(adapter);


                 // Cancels any earlier loop first; two running loops would each add 1, advancing
                 // times by 2 per second.
                 stop_handler();
                 myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each tick adds one to every session's current time, and the full refresh
                        // that follows redraws all rows.
                        for (int i=0; i<upcomingSessionList.size(); i++){
                            upcomingSessionList.get(i).setCurrentTime(upcomingSessionList.get(i).getCurrentTime()+1);
                        }
                        adapter.notifyDataSetChanged();

                        // Re-run this handler/timer after specified amount of time
                        // 1000 = 1 second
                        handler.postDelayed(this, 1000);
                    }
                };
                // The first tick runs right away, and each run re-posts itself 1000 ms later until
                // removeCallbacks stops it.
                handler.post(myRunnable);

            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "sub_course=", e.toString());
            }
        }

    }

    public void stop_handler(){
        // Removes only pending posts of the current runnable; a replaced runnable must be removed
        // before myRunnable is reassigned.
        if (handler!=null && myRunnable!=null) handler.removeCallbacks(myRunnable);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop so it no longer re-posts and refreshes the adapter after the fragment is
        // destroyed.
        stop_handler();

    }

    @Override
    public void onJoinMeetingClick(int position, SessionHandler session) {
        ZoomMeetingHelper zoomMeetingHelper = new ZoomMeetingHelper();
        zoomMeetingHelper.JoinMeetingClick(getContext(),position,session);
    }

    @Override
    public void onOpenLinkClick(String openLink) {
        // The link is parsed as given and handed to whatever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openLink));
        startActivity(browserIntent);
    }
}
