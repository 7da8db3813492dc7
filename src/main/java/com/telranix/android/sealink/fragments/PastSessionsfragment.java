/*
 * Shows the past sessions passed to the constructor in a RecyclerView, or an empty-state message
 * when that list has no entries. The list survives fragment recreation because it is written to
 * the saved-instance Bundle under "sessions" and read back in onCreate. onCreateView binds the
 * views, and onResume then calls getPAstSessionList to set which view is visible and attach a new
 * adapter; that method needs the views already bound.
 */
package com.telranix.android.sealink.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.PastSessionAdapter;
import com.telranix.android.sealink.models.SessionHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class PastSessionsfragment extends Fragment implements View.OnClickListener {
    RecyclerView rec_pastSession;
    CallAddr servicePastSession;
    TextView no_item;
    View root;
    String userId;
    public List<SessionHandler> pastsessionList = new ArrayList<>();
    PastSessionAdapter adapter;
    ImageView no_network;
    SessionHandler sessionHandler;


    /**
     * Keeps the caller's list itself, not a copy; the no-argument constructor leaves the empty
     * ArrayList, which is what the system uses when it recreates the fragment.
     */
    public PastSessionsfragment(List<SessionHandler> pastsessionList) {
        this.pastsessionList = pastsessionList;
    }

    public PastSessionsfragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved list replaces the constructor's list; the unchecked cast relies
        // on onSaveInstanceState having stored a list of SessionHandler.
        if (savedInstanceState != null)
            pastsessionList = (List<SessionHandler>) savedInstanceState.getSerializable("sessions");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying into an ArrayList makes the stored value Serializable whatever List type was
        // passed in; the elements must also be serializable.
        outState.putSerializable("sessions", new ArrayList<>(pastsessionList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.past_session_fragment, container, false);
        rec_pastSession = root.findViewById(R.id.rec_pastSession);
        no_item = root.findViewById(R.id.no_item);
        no_network = root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        return root;
    }


    public void getPAstSessionList(final Context context) {

        // For example, 0 sessions hides the recycler and no_network and shows only no_item.
        if (pastsessionList.size() == 0) {

            no_network.setVisibility(View.GONE);
            rec_pastSession.setVisibility(View.GONE);
            no_item.setVisibility(View.VISIBLE);
        } else {

            no_network.setVisibility(View.GONE);
            rec_pastSession.setVisibility(View.VISIBLE);
            no_item.setVisibility(View.GONE);

            try {

                CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside getweb");
                // A new adapter is built on each call, so every resume redraws from the current
                // pastsessionList.
                adapter = new PastSessionAdapter(getActivity(), pastsessionList);

                rec_pastSession.setLayoutManager(new LinearLayoutManager(getActivity()));

                rec_pastSession.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                CommonUtilities._Log(CommonUtilities.logs.e, "sub_course=", e.toString());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.no_network) {

        } else if (view.getId() == no_network.getId()) {


        }
    }

    @Override
    public void onResume() {
       // Runs after onCreateView has bound the views, so the visibility calls find them set.
       getPAstSessionList(getActivity());
        super.onResume();
    }
}
