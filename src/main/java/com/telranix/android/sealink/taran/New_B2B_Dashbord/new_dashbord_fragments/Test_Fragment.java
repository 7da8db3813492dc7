/*
 * Shows one dashboard tab's items in a three-column grid backed by New_Dashbord_Rc_Adapter. The
 * items, their count and the footer models normally arrive through the three-argument constructor.
 * The system re-creates fragments through the empty constructor, so onSaveInstanceState stores the
 * tab's position in the host B2bDashboard's tabs list and onCreate reads it back. onViewCreated
 * then reloads the list, its size and the footer models from the activity, which must be a
 * B2bDashboard or the casts fail.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.Rc_Footer_Model;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.View_Pager_Model;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter.New_Dashbord_Rc_Adapter;

import java.util.ArrayList;
import java.util.List;

public class Test_Fragment extends Fragment {
    List<View_Pager_Model> list=new ArrayList<>();
    RecyclerView recyclerView;
    private List<Rc_Footer_Model> rc_footer_models=new ArrayList<>();
    /**
     * Passed to the adapter unchanged; after a restore it is recomputed as list.size().
     */
    int size=0;
    /**
     * -1 means no saved position, and only a value of 0 or more makes onViewCreated reload from
     * the activity.
     */
    int tab=-1;

    public Test_Fragment() {
    }

    public Test_Fragment(List list,int size,List<Rc_Footer_Model>  rc_footer_models) {
        this.rc_footer_models=new ArrayList<>();
        this.list=list;
        this.rc_footer_models=rc_footer_models;
        this.size=size;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means a re-creation, so the index written by onSaveInstanceState is
        // present.
        if (savedInstanceState != null)
            tab = savedInstanceState.getInt("tab");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // indexOf matches each tab by equals, so a list the activity does not hold saves -1, and
        // the restored fragment keeps its default empty fields.
        outState.putInt("tab", ((B2bDashboard) requireActivity()).tabs.indexOf(list));
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_test_, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        New_Dashbord_Rc_Adapter adapter=null;
        // Runs before the adapter is built so that the adapter gets the reloaded data and not the
        // empty defaults.
        if (tab >= 0) {
            // recreated by the system: the tab's tiles and the sections are the dashboard's
            list = ((B2bDashboard) requireActivity()).tabs.get(tab);
            size = list.size();
            rc_footer_models = ((B2bDashboard) requireActivity()).rc_footer_models;
        }

        recyclerView=view.findViewById(R.id.rc);

        adapter=new New_Dashbord_Rc_Adapter(list,size,rc_footer_models);
        recyclerView.setHasFixedSize(true);
        // With 3 columns, a tab of 7 items fills rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        recyclerView.setAdapter(adapter);
   }

}
