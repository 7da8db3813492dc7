/*
 * Shows ebook categories as a row of tabs in a RecyclerView. The tab at selectedPos is drawn with
 * the selected shape and white text, and every other tab with the plain shape and the header
 * colour. Taps go to the registered OnEbookTabClickListener with the adapter position. The adapter
 * never moves the highlight itself, so the caller calls setSelection to redraw with a new
 * highlighted tab. notifyData swaps in a new list and rebinds every row.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.EbookCategoryHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class EbookTabListAdapter extends RecyclerView.Adapter<EbookTabListAdapter.MyViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    private List<EbookCategoryHandler> list;
    /**
     * Index of the highlighted tab. It starts at 0, so the first category looks selected until
     * setSelection is called. A value outside the list range highlights no tab.
     */
    private int selectedPos;

    private OnEbookTabClickListener onEbookTabClickListener;

   public class MyViewHolder extends RecyclerView.ViewHolder {
       private final TextView category_name;

       public MyViewHolder(View itemView) {
           super(itemView);
           category_name = (TextView) itemView.findViewById(R.id.ebook_tab);
           // The listener is read at click time, so a listener set after the holders were created
           // still gets clicks. getAdapterPosition gives the row's current position, which can be
           // RecyclerView.NO_POSITION while a layout is pending.
           itemView.setOnClickListener(v -> {
            if(onEbookTabClickListener!=null){
                onEbookTabClickListener.onEbookTabAction(v,getAdapterPosition());
            }
           });
       }
    }

    public EbookTabListAdapter(Context context, List<EbookCategoryHandler> list) {
        this.context = context;
        this.list = list;
        this.mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPos=0;
    }

    @NonNull
    @Override
    public EbookTabListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.ebook_tab_list_row,parent,false);
        return new EbookTabListAdapter.MyViewHolder(view);
    }

    @Override
   public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e,"vategoryName",""+list.toString());
        EbookCategoryHandler handler=list.get(position);
        holder.category_name.setText(handler.getCategory_name());
        CommonUtilities._Log(CommonUtilities.logs.e,"vategoryName",handler.getCategory_name());
        // Background and text colour are set on every bind, in both branches, because a recycled
        // holder may still carry the selected look from an earlier position.
        holder.category_name.setBackground(ContextCompat.getDrawable(context,position==selectedPos?
                R.drawable.ebook_tab_list_shape_selected:R.drawable.ebook_tab_list_shape));
        holder.category_name.setTextColor(ContextCompat.getColor(context,position==selectedPos? R.color.white:R.color.header_color));
    }

    public void notifyData(List<EbookCategoryHandler> list) {
        this.list=list;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, so both the old and the new highlight are redrawn. For example,
     * setSelection(2) after 0 makes tab 0 plain and tab 2 selected.
     */
    public void setSelection(int position) {
        selectedPos=position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(OnEbookTabClickListener onEbookTabClickListener) {
        this.onEbookTabClickListener=onEbookTabClickListener;
    }

    public interface OnEbookTabClickListener {
        void onEbookTabAction(View view, int pos);
    }
}
