/*
 * Full-screen dialog that shows the items of every dashboard tab together in one three-column grid
 * through View_All_Adapter, with a toolbar menu that closes it. The tab lists and footer models
 * come from the two-argument constructor. When the dialog is re-created after a state save, both
 * are read again from the host B2bDashboard, which must then be the activity.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.view_all_tab_bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.Rc_Footer_Model;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter.View_All_Adapter;

import java.util.ArrayList;
import java.util.List;

public class View_All_Tab_BottomSheet extends DialogFragment {


    private RecyclerView rc;
    /**
     * Each element is one tab's item list, and the raw type lets any item type through to the
     * adapter.
     */
    private List<List> list_main=new ArrayList<>();
    private List<Rc_Footer_Model> rc_footer_models=new ArrayList<>();

    /**
     * The system uses this constructor on re-creation, so the lists start empty until
     * onViewCreated fills them from the activity.
     */
    public View_All_Tab_BottomSheet() {
        this.list_main=new ArrayList<>();
        this.rc_footer_models=new ArrayList<>();
    }

    public View_All_Tab_BottomSheet( List<List> list_main,List<Rc_Footer_Model> rc_footer_models) {
        this.list_main=new ArrayList<>();
        this.list_main=list_main;
        this.rc_footer_models=rc_footer_models;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialogTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.view_all_tab_bottomsheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Every menu item closes the dialog, and returning true marks the click as handled.
        toolbar.setOnMenuItemClickListener(item -> {
            dismiss();
            return true;
        });

        rc=view.findViewById(R.id.rc);
        // The bundle is non-null only when the system re-creates the dialog, when the
        // constructor's arguments are gone.
        if (savedInstanceState != null) {
            // recreated by the system: the tabs and the sections are the dashboard's
            list_main = ((B2bDashboard) requireActivity()).tabs;
            rc_footer_models = ((B2bDashboard) requireActivity()).rc_footer_models;
        }
        // all tabs' items flattened into one grid
        List list=new ArrayList<>();
        // Keeps tab order, then item order: tabs of 4 and 2 items give 6 items, which fill two
        // full rows of 3.
        for(int i=0;i<list_main.size();i++){
            list.addAll(list_main.get(i));
        }

        rc.setAdapter(new View_All_Adapter(list,rc_footer_models));
        rc.setHasFixedSize(true);

        rc.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }


}
