/*
 * Drives a reorderable grid of uploaded sheet images on top of the drag-and-drop base adapter. The
 * adapter keeps its own list of sheet beans, which addData and clearList change before pushing it
 * to the base through setCustomArray. Each getView numbers its row by position, loads a thumbnail
 * with Glide, and wires up delete, replace and full-screen preview actions. Replace requests and
 * the deletion of the last sheet are reported to an optional ClickListener.
 */
package com.telranix.android.sealink.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.CustomTextviews;
import com.telranix.android.sealink.customViews.TouchImageViewNew2;
import com.telranix.android.sealink.dragdrop.DNDAdapter;
import com.telranix.android.sealink.dragdrop.DNDViewHolder;
import com.telranix.android.sealink.models.UploadSheetBean;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class UploadFragmentNewAdapter extends DNDAdapter {
    Context mContext;
    /**
     * Holds the row contents. getView indexes it directly by position, so a position beyond its
     * size throws.
     */
    ArrayList<UploadSheetBean> list = new ArrayList<>();
    ClickListener clickListener;
    LayoutInflater inflater;
    boolean selectable = false;


    /**
     * Each constructor forwards to the matching base constructor and prepares an inflater. None of
     * them fills list, which starts empty.
     */
    public UploadFragmentNewAdapter(Context context, int resource) {
        super(context, resource);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public UploadFragmentNewAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public UploadFragmentNewAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public UploadFragmentNewAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public UploadFragmentNewAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public UploadFragmentNewAdapter(Context context, int resource, boolean selectable) {
        super(context, resource);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.selectable = selectable;
    }

    public UploadFragmentNewAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MyViewHolder holder;

        if (view == null) {
            view = View.inflate(getContext(), R.layout.upload_grid_item, null);

            holder = new MyViewHolder(position);
            holder.imageView = view.findViewById(R.id.image_view);
            holder.sheetNumber = view.findViewById(R.id.sheet_number);
            holder.close = view.findViewById(R.id.close);
            holder.update_image = view.findViewById(R.id.update_image);

            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }
        holder.close.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        // Numbers are 1-based, follow the current position, and are written back into the bean, so
        // a reorder or deletion renumbers sheets on the next bind; row 0 shows and stores "1".
        holder.sheetNumber.setText(String.valueOf(position + 1));
        list.get(position).setSheetNumber(String.valueOf(position + 1));
        // dontTransform skips Glide's fit or crop transforms, and override(250, 250) requests a
        // 250 by 250 pixel target, keeping grid thumbnails small.
        Glide.with(mContext).load(list.get(position).getImage_url()).dontTransform().override(250, 250).into(holder.imageView);
        holder.close.setOnClickListener(view1 -> new AlertDialog.Builder(mContext)
                .setMessage("Do you want to delete the uploaded image?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Removes the item at the position captured when this row was bound, then
                        // hands the updated list to the base. onAdapterEmpty fires only when this
                        // removal leaves the list empty and a listener is set.
                        list.remove(position);
                        setCustomArray(list);
                        CommonUtilities._Log(CommonUtilities.logs.e, "Position", "" + position);
                        if (list.size() == 0 && clickListener != null)
                            clickListener.onAdapterEmpty();
                    }
                })
                .setNegativeButton("No", null)
                .show());

        // Replacing the image is left to the listener, which receives only the row position.
        holder.update_image.setOnClickListener(view1 -> {
            if (clickListener != null)
                clickListener.clicked(position);

        });
        view.setOnClickListener(view1 -> showImage(list.get(position).getImage_url(), position, holder.imageView));

        CommonUtilities._Log(CommonUtilities.logs.e, "adapter|url", list.get(position).getImage_url());

        // Passes the row and its position to the drag-and-drop base so the row can be dragged.
        setUpDragNDrop(position, view);
        return view;
    }

    /**
     * Appends at the end, refreshes the views, then passes the list to the base. clearList does
     * the same after emptying it.
     */
    public void addData(UploadSheetBean sheetBean) {
        list.add(sheetBean);
        notifyDataSetChanged();
        setCustomArray(list);
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
        setCustomArray(list);
    }

    /**
     * Opens a full-screen dialog with no title and a transparent window background, showing the
     * image at url in a zoomable touch view. It closes on a touch outside or on the cross icon.
     */
    public void showImage(String url, int position, ImageView imageView) {
        final Dialog builder = new Dialog(mContext);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setCanceledOnTouchOutside(true);
        builder.setOnDismissListener(dialogInterface -> {
        });
        View itemView = inflater.inflate(R.layout.full_screen_image_dialog, null);
        final TouchImageViewNew2 image = itemView.findViewById(R.id.touch_image_view);
        CustomTextviews clseIcon = itemView.findViewById(R.id.tv_cross);
        clseIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        clseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        Glide.with(mContext).load(url).into(image);
        // Both the content view and the window are set to match parent, so the preview fills the
        // screen instead of wrapping its content.
        builder.addContentView(itemView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        builder.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        builder.show();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * clicked reports a replace request for a position; onAdapterEmpty reports that a deletion
     * emptied the list.
     */
    public interface ClickListener {
        void clicked(int position);

        void onAdapterEmpty();
    }

    public static class MyViewHolder extends DNDViewHolder {
        ImageView imageView, update_image;
        TextView sheetNumber;

        CustomTextviews close;

        /**
         * The bind position is passed up to the drag-and-drop holder base.
         */
        public MyViewHolder(int position) {
            super(position);
        }
    }

}
