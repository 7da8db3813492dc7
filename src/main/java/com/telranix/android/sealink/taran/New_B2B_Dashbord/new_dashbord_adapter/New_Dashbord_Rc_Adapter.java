/*
 * Shows dashboard feature tiles from View_Pager_Model, each with an icon and a title. A disabled
 * tile is drawn at half opacity and shows a toast when tapped. Tapping an enabled tile passes its
 * title and the footer sections to B2bDashboard.my_Click.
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

import java.util.ArrayList;
import java.util.List;

public class New_Dashbord_Rc_Adapter extends RecyclerView.Adapter<New_Dashbord_Rc_Adapter.MyViewHolder> {
    int size;
    List<View_Pager_Model> list = new ArrayList<>();
    /**
     * Footer sections passed on to my_Click when a tile is tapped.
     */
    private final List<Rc_Footer_Model> rc_footer_models;

    public New_Dashbord_Rc_Adapter(List<View_Pager_Model> list, int size, List<Rc_Footer_Model> rc_footer_models) {
        this.list = list;
        this.size = size;
        this.rc_footer_models = rc_footer_models;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_dashbord_rc_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Half alpha marks a disabled tile; full alpha is set back explicitly because holders are
        // recycled.
        if (list.get(position).isEnable()) {
            holder.linear_layout.setAlpha(1f);
        } else {
            holder.linear_layout.setAlpha(0.5f);
        }
        // getIcon supplies a numeric character reference, so a value such as 61441 becomes
        // "&#61441;" and renders as the one character at that code point.
        holder.icon.setText(Html.fromHtml("&#" + list.get(position).getIcon() + ";"));
        holder.name.setText(list.get(position).getTitle());

        // Enablement is checked again at click time; only enabled tiles reach my_Click.
        holder.itemView.setOnClickListener(view -> {
            if (list.get(position).isEnable()) {
                B2bDashboard b2bDashboard = new B2bDashboard();
                b2bDashboard.my_Click(list.get(position).getTitle(), rc_footer_models, holder.itemView.getContext(), new Dialog(holder.itemView.getContext()));
            } else {
                Toast.makeText(holder.itemView.getContext(), "This feature is not available for you.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the icon, title and container views for one tile.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView icon, name;
        LinearLayout linear_layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            linear_layout = itemView.findViewById(R.id.linear_layout);
        }
    }
}
