/*
 * Lists every dashboard feature for the View All screen, using the same View_Pager_Model items as
 * the tile grid. Each row shows an icon and a title, and disabled rows are drawn at half opacity.
 * Tapping an enabled row calls B2bDashboard.my_Click with its title and the footer sections;
 * tapping a disabled row shows a toast instead.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter;

import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.Rc_Footer_Model;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.models.View_Pager_Model;

import java.util.List;

/**
 * One row per feature; tapping a row forwards it to a new B2bDashboard instance.
 */
public class View_All_Adapter extends RecyclerView.Adapter<View_All_Adapter.View_Holder> {
    private final List<View_Pager_Model> list;
    /**
     * Footer sections passed on to my_Click so the chosen feature can use them.
     */
    private final List<Rc_Footer_Model> rc_footer_models;

    public View_All_Adapter(List<View_Pager_Model> list, List<Rc_Footer_Model> rc_footer_models) {
        this.list = list;
        this.rc_footer_models = rc_footer_models;
    }

    @NonNull
    @Override
    public View_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_dashbord_view_all_item, parent, false);
        return new View_Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull View_Holder holder, final int position) {
        // Recycled rows get their alpha reset in both branches: 1 for enabled, 0.5 for disabled.
        if (list.get(position).isEnable()) {
            holder.linear_layout.setAlpha(1f);
        } else {
            holder.linear_layout.setAlpha(0.5f);
        }
        // The icon number is wrapped as "&#n;" and decoded by Html.fromHtml into the single
        // character at that code point.
        holder.icon.setText(Html.fromHtml("&#" + list.get(position).getIcon() + ";"));
        holder.name.setText(list.get(position).getTitle());
        // The position is captured when the row is bound, and enablement is read again when it is
        // clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.get(position).isEnable()) {
                    B2bDashboard b2bDashboard = new B2bDashboard();
                    b2bDashboard.my_Click(list.get(position).getTitle(), rc_footer_models, holder.itemView.getContext(), new Dialog(holder.itemView.getContext()));
                } else {
                    // A disabled feature only shows a short toast; no dialog or screen opens.
                    Toast.makeText(holder.itemView.getContext(), "This feature is not available for you.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the icon, title and container views for one row.
     */
    public static class View_Holder extends RecyclerView.ViewHolder {
        TextView icon, name;
        LinearLayout linear_layout;


        public View_Holder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            linear_layout = itemView.findViewById(R.id.linear_layout);
        }
    }
}
