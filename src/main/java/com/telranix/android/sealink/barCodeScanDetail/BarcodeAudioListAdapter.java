/*
 * Displays a list of AudioBarcodeHandler rows in a RecyclerView, each with a title, a coloured
 * strip and either a done indicator or a transcript icon, depending on whether the row has HTML.
 * The list reference passed in is kept, not copied, and the notify methods update entries in it
 * and then redraw every row. Taps on a row, on its audio button or on its menu icon are forwarded
 * to the ClickListener with the row's adapter position.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class BarcodeAudioListAdapter extends RecyclerView.Adapter<BarcodeAudioListAdapter.MyViewHolder> {

    public List<AudioBarcodeHandler> list;
    Context context;
    private Drawable drawableSelector;
    private ClickListener clickListener;
    LayoutInflater inflater ;
    /**
     * Six strip backgrounds cycled by position, loaded once here rather than on every bind.
     */
    private final Drawable[] stripColors;

    public BarcodeAudioListAdapter(Context context, List<AudioBarcodeHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        stripColors = new Drawable[]{ContextCompat.getDrawable(context, R.color.strip_color_first),
                ContextCompat.getDrawable(context, R.color.strip_color_second),
                ContextCompat.getDrawable(context, R.color.strip_color_third),
                ContextCompat.getDrawable(context, R.color.strip_color_fourth),
                ContextCompat.getDrawable(context, R.color.strip_color_fifth),
                ContextCompat.getDrawable(context, R.color.strip_color_sixth)};
    }

    /**
     * Marks the row's transcript as available so its next bind shows the bright transcript icon;
     * position must be a valid index into the list.
     */
    public void notifyData(final int position) {
        list.get(position).setTranscript(true);
        notifyDataSetChanged();
    }

    /**
     * Stores the played value on the row and redraws; a value of 1 shows its done icon in full
     * colour instead of gray, provided local_track is non-zero.
     */
    public void notifyDoneSection(final int position, int played) {
        CommonUtilities._Log(CommonUtilities.logs.e,"BA"," notifyDoneSection pos="+position+" played="+played+"b list="+list.get(position).getPlayed());
        list.get(position).setPlayed(played);
        CommonUtilities._Log(CommonUtilities.logs.e,"BA"," notifyDoneSection pos="+position+" played="+played+"a list="+list.get(position).getPlayed());
        notifyDataSetChanged();
    }
    /**
     * Replaces the held list reference, so later position-based calls act on the new list.
     */
    public void notifyDoneSectionList(List<AudioBarcodeHandler> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void menuIconClicked(View view, int position);

        /**
         * Also receives the row's audio button so the handler can act on that button directly.
         */
        void barcodeAudioItemClicked(View view, int position, ImageButton audioButton);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.barcode_audio_row_new, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.quesName.setText(list.get(position).getQues_title());
        // Colours repeat every six rows, e.g. position 7 gives 7 % 6 = 1, the second colour.
        holder.colView.setBackground(stripColors[position % 6]);
        // Rows without HTML show the done indicator and hide the menu icon; rows with HTML do the
        // reverse. Each branch sets both icons because views are recycled between rows.
        if (TextUtils.isEmpty(list.get(position).getHtml())) {
            holder.menuIc.setVisibility(View.GONE);

            CommonUtilities._Log(CommonUtilities.logs.e, "adapter", "BALA t=" + list.get(position).getLocal_track() + " p=" + list.get(position).getPlayed());

            if (list.get(position).getLocal_track() == 0) {
                // INVISIBLE hides the icon but keeps its space in the layout, unlike GONE.
                holder.ibDone.setVisibility(View.INVISIBLE);

            } else {
                holder.ibDone.setVisibility(View.VISIBLE);
                holder.ibDone.setImageResource(R.drawable.ic_done_all);
                if (list.get(position).getPlayed() == 1) {
                    holder.ibDone.setImageResource(R.drawable.ic_done_all);
                } else {
                    holder.ibDone.setImageResource(R.drawable.ic_done_all_gray);
                }

            }
        } else {
            holder.ibDone.setVisibility(View.GONE);
            holder.menuIc.setVisibility(View.VISIBLE);
            // Unboxes the Boolean, so the row's transcript flag must have been set beforehand.
            if (list.get(position).getTranscript()) {
                holder.menuIc.setImageResource(R.drawable.ic_barcode_trans);
            } else {
                holder.menuIc.setImageResource(R.drawable.ic_barcode_trans_dull);
            }
        }
        // The typeface is applied on each bind, so recycled views receive it again.
        CommonUtilities.setTypeface(context, holder.quesName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView  quesName;
        View colView;
        ImageButton audioIc, menuIc, ibDone;
        RelativeLayout rl;

        public MyViewHolder(final View itemView) {
            super(itemView);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);

            colView = (View) itemView.findViewById(R.id.col_view);
            quesName = (TextView) itemView.findViewById(R.id.ques_name);
            audioIc = (ImageButton) itemView.findViewById(R.id.audio_ic);

            ibDone = (ImageButton) itemView.findViewById(R.id.ib_done);
            menuIc = (ImageButton) itemView.findViewById(R.id.menu_ic);
            menuIc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check here, unlike the item click, so a listener must be
                    // set before a menu icon can be tapped.
                    clickListener.menuIconClicked(v, getAdapterPosition());

                }
            });

            audioIc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes audio button taps through the row's own click handler, so both reach
                    // barcodeAudioItemClicked.
                    itemView.performClick();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position from getAdapterPosition is passed unchanged, so during a
                        // pending layout change it can be RecyclerView.NO_POSITION.
                        clickListener.barcodeAudioItemClicked(v, getAdapterPosition(), audioIc);

                    }

                }
            });
        } }
}
