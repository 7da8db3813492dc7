/*
 * Binds a list of comments to RecyclerView rows showing the commenter's name, the comment text, a
 * date line and a profile image loaded with Glide. Each row reads its fields from the
 * CommentDataSet at the bound position, and the stored date is split into a formatted date part
 * and the raw time part.
 */
package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.models.CommentDataSet;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class CommentsAdapterNew extends RecyclerView.Adapter<CommentsAdapterNew.MyViewHolder> {
    /**
     * Used for Glide requests and resources; the inflater is built from it once in the
     * constructor.
     */
    Context mContext;
    LayoutInflater inflater;
    List<CommentDataSet> lvCommentData;

    public CommentsAdapterNew(Context mContext, List<CommentDataSet> lvCommentData) {
        this.mContext = mContext;
        this.lvCommentData = lvCommentData;
        inflater = LayoutInflater.from(mContext);

    }

    @NonNull
    @Override
    public CommentsAdapterNew.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(inflater.inflate(R.layout.comment_list_new, null));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentsAdapterNew.MyViewHolder myViewHolder, int position) {
        // Concatenating with "" turns a null text into the literal "null" instead of passing null
        // to setText.
        myViewHolder.cmntr_comment.setText("" + lvCommentData.get(position).getCommentText());
        myViewHolder.cmntr_name.setText("" + lvCommentData.get(position).getUname());
        // The stored date must contain a space: the token after the first space becomes the time
        // shown after the bar, and a date with no space makes date[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] date = lvCommentData.get(position).getDate().split(" ");
        // The whole date string goes to CommonUtilities.dateFormatter to produce the left part of
        // "date | time".
        String date1 = CommonUtilities.dateFormatter(lvCommentData.get(position).getDate());
        String date2 = date[1];
        myViewHolder.cmntr_date.setText(date1 + " | " + date2);
        // The image is center-cropped, with no_image_icon shown while loading and when the load
        // fails.
        Glide.with(mContext).load(lvCommentData.get(position).getImage()).centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(myViewHolder.cmntr_image) {
            // Wraps a delivered bitmap in a drawable clipped to a circle; returns without drawing
            // when the context is null.
            @Override
            protected void setResource(Bitmap resource) {
                if (mContext == null) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                myViewHolder.cmntr_image.setImageDrawable(circularBitmapDrawable);
            }
        }.getView());
    }

    @Override
    public int getItemCount() {
        return lvCommentData.size();
    }

    /**
     * Static, so holders keep no reference to the adapter; each one caches the four views found
     * once per row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cmntr_comment, cmntr_name, cmntr_date;
        ImageView cmntr_image;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cmntr_comment = itemView.findViewById(R.id.cmntr_comment);
            cmntr_name = itemView.findViewById(R.id.cmntr_name);
            cmntr_date = itemView.findViewById(R.id.cmntr_date);
            cmntr_image = itemView.findViewById(R.id.cmntr_image);
        }
    }
}
