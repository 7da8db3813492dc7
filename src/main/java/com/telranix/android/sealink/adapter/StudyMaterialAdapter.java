/*
 * Lists study materials in a RecyclerView, one row per item, with its name, date range, a type
 * icon drawn from an icon font and a status button. onBindViewHolder picks the icon text from the
 * material type and styles the button from its status. An enabled button opens the material's link
 * through CommonUtilities.openChrome, or shows a toast if the link is missing.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.StudyMaterialHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class StudyMaterialAdapter extends RecyclerView.Adapter<StudyMaterialAdapter.viewHolder> {

    Context context;
    List<StudyMaterialHandler> handler;
    LayoutInflater inflater;

    public StudyMaterialAdapter(Context context, List<StudyMaterialHandler> handler) {
        this.context = context;
        this.handler = handler;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.study_meterial_list_row, parent, false);
        return new viewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {

        holder.tv_topic.setText(handler.get(position).getMaterial_name());
        // Joined as the start value, the word "to", then the end value, with no formatting applied
        // to either.
        holder.tv_date.setText(handler.get(position).getStart_date() + " to " + handler.get(position).getEnd_date());

        holder.btn_status.setText(handler.get(position).getStaus());
        // The icon is a TextView set in the category icon font, so its text is a glyph string
        // resource, not an image.
        CommonUtilities.setTypeface(context, holder.iv_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, 0);
        holder.iv_icon.setTextColor(ContextCompat.getColor(context, R.color.blue));

        // The type must be non-null, because switching on a null String throws
        // NullPointerException. Any type other than the four listed falls back to the generic
        // icon.
        switch (handler.get(position).getType()) {

            case "Video":
                holder.iv_icon.setText(R.string.study_video);
                break;

            case "Audio":
                holder.iv_icon.setText(R.string.study_audio);
                break;

            case "PDF":
                holder.iv_icon.setText(R.string.study_pdf);
                break;

            case "DOC":
                holder.iv_icon.setText(R.string.study_doc);
                break;

            default:
                holder.iv_icon.setText(R.string.study_other);
                break;
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "STATUS", "" + handler.get(position).getStaus());

        // The status must be non-null for equals to be called. Only Expired, Upcoming and
        // Available change the button; any other value leaves whatever enabled state and colours
        // the recycled view already had.
        if (handler.get(position).getStaus().equals("Expired")) {
            // Expired and Upcoming disable the button, so its click listener never fires for them;
            // the two differ only in text colour.
            holder.btn_status.setEnabled(false);
            holder.btn_status.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.btn_status.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else if (handler.get(position).getStaus().equals("Upcoming")) {
            holder.btn_status.setEnabled(false);
            holder.btn_status.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.btn_status.setTextColor(Color.parseColor("#666666"));
        } else if (handler.get(position).getStaus().equals("Available")) {
            holder.btn_status.setEnabled(true);
            holder.btn_status.setBackgroundResource(R.drawable.new_blue_btn_states);
            holder.btn_status.setTextColor(Color.parseColor("#ffffff"));
        }

        // The listener captures the position from this bind and is replaced on every rebind, so it
        // reads the item the row currently shows.
        holder.btn_status.setOnClickListener(view -> {
            String url = handler.get(position).getMaterial_link();
            if (url == null || url.isEmpty()) {
                Toast.makeText(context, "Error in link...", Toast.LENGTH_SHORT).show();
            } else {
                CommonUtilities.openChrome(context, url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return handler.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class viewHolder extends RecyclerView.ViewHolder {

        TextView tv_topic, tv_date;
        Button btn_status;
        TextView iv_icon;

        public viewHolder(@NonNull View itemView) {
            super(itemView);

            tv_topic = itemView.findViewById(R.id.tv_topic);
            tv_date = itemView.findViewById(R.id.tv_date);
            btn_status = itemView.findViewById(R.id.btn_status);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }

}
