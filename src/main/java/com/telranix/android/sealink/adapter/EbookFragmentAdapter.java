/*
 * Shows e-books as rows with a title and a cover image and, on tap, opens the book's link in
 * WebViewClass. The list can be grown with addItem or replaced with notifyData, and both redraw
 * every row. A tap is handled only once a listener has been set through setClickListener; the
 * adapter then builds and starts the intent itself, passing document links through an embedded
 * online viewer and other links unchanged.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.WebViewClass;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.models.EbookListHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class EbookFragmentAdapter extends RecyclerView.Adapter<EbookFragmentAdapter.MyViewHolder> {

    private List<EbookListHandler> mModels;
    /**
     * Rewritten on each bind and each tap; the tap handler takes the link from the tapped model,
     * not from a previous bind.
     */
    private String book_link = "";
    Context context;
    DBHelper dbHelper;
    private OnBookListItemClickListener onBookListItemClickListener;

    /**
     * Leaves the list and the database helper unset, so a list must be supplied through notifyData
     * before the adapter reports its count.
     */
    public EbookFragmentAdapter(Context context) {
        this.context = context;
    }

    public EbookFragmentAdapter(Context context, List<EbookListHandler> mModels) {
        // The database helper is obtained from CommonUtilities with the given context.
        dbHelper = CommonUtilities.getDBObject(context);
        this.context = context;
        this.mModels = mModels;
    }

    public void addItem(EbookListHandler ebook) {
        // Appends at the end and redraws every row rather than notifying a single insertion.
        mModels.add(ebook);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.ebook_row_final, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        EbookListHandler item = mModels.get(i);
        viewHolder.book_name.setText(item.getBook_name());
        CommonUtilities._Log(CommonUtilities.logs.e, "bookName", item.getBook_name());

        // Covers are cached on disk in both original and transformed form (DiskCacheStrategy.ALL),
        // with splash_loading shown while loading and no fade animation when the image arrives.
        Glide.with(context).load(item.getBook_logo())
                .placeholder(R.drawable.splash_loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate().into(viewHolder.book_logo);
        book_link = item.getBook_link();
    }

    public void notifyData(List<EbookListHandler> mModels) {
        this.mModels = mModels;
        this.notifyDataSetChanged();
    }

    public void SetClickListener(ClickListener clickListener) {
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView book_name;
        RelativeLayout book_row;
        ImageView book_logo;
        String book_title = "";

        MyViewHolder(View view) {
            super(view);
            book_name = view.findViewById(R.id.book_name);
            book_row = view.findViewById(R.id.book_row);
            book_logo = view.findViewById(R.id.book_logo);
            book_row.setOnClickListener(v -> {
                // A tap is ignored until a listener has been set; the intent itself is built here
                // from the tapped model.
                if (onBookListItemClickListener != null) {
                    // The model is read at click time by adapter position, so it reflects the
                    // row's current item.
                    EbookListHandler model = mModels.get(getAdapterPosition());
                    book_link = model.getBook_link();
                    book_title = model.getBook_name();
                    Intent intent = new Intent(context, WebViewClass.class);

                    // documents are shown through an embedded online viewer
                    if(book_link.contains(".pdf") || book_link.contains(".doc")){
                        // Links containing ".pdf" or ".doc", which also matches ".docx", are
                        // appended to the viewer URL as they are; all other links go to the web
                        // view directly.
                        intent.putExtra("link", "https://docs.google.com/viewer?embedded=true&url=" + book_link);

                    }else {
                        intent.putExtra("link", book_link);
                    }
                    // Sends for_video as false and the book name under headertitle alongside the
                    // link.
                    intent.putExtra("for_video", false);
                    intent.putExtra("headertitle", model.getBook_name());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Setting this listener is what enables taps on book rows.
     */
    public void setClickListener(OnBookListItemClickListener onBookListItemClickListener) {
        this.onBookListItemClickListener = onBookListItemClickListener;
    }


    public interface ClickListener {
        void ItemClicked(View view, int position);

        void ItemClicked2(View view, int position);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public interface OnBookListItemClickListener {
        void OnBookListItemClicked(int mPostion, int id);
    }

}
