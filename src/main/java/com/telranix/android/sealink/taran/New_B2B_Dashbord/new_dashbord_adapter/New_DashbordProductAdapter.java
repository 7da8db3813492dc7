/*
 * Binds a list of products to reusable featured-course rows in a RecyclerView, each showing an
 * image, title, duration, a struck-through original price and an offer price. onCreateViewHolder
 * inflates one row layout and the ViewHolder looks up its views once; onBindViewHolder then fills
 * those views from the product at the given position. Tapping a row opens CourseDetailsActivity
 * with that product and the cart count supplied at construction. The isLive flag decides whether
 * rows show a shimmer placeholder or the real content.
 */
package com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.ProductCart.Classes.CourseDetailsActivity;
import com.telranix.android.sealink.taran.ProductCart.Model.Product;

import java.util.ArrayList;

public class New_DashbordProductAdapter extends RecyclerView.Adapter<New_DashbordProductAdapter.ViewHolder> {

    /**
     * Stored by reference, so getItemCount and binding always read the caller's list as it is at
     * that moment.
     */
    private final ArrayList<Product> productsArrayList;
    private final boolean isLive;
    /**
     * Passed unchanged into every detail screen this adapter opens.
     */
    private final int cartCount;

    public New_DashbordProductAdapter(ArrayList<Product> productsArrayList, int cartCount, boolean isLive){
        this.productsArrayList=productsArrayList;
        this.cartCount=cartCount;
        this.isLive=isLive;
    }
    @Override
    public New_DashbordProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull New_DashbordProductAdapter.ViewHolder holder, final int position) {
        // Glide loads the image asynchronously and handles reuse of the ImageView when a recycled
        // holder is bound to a new product.
        Glide.with(holder.itemView.getContext())
                .load(productsArrayList.get(position).getProduct_image())
                .into(holder.courseImage);

        holder.courseTitle.setText(productsArrayList.get(position).getProduct_name());
        holder.courseValidity.setText(productsArrayList.get(position).getProduct_duration());
        holder.oldPrice.setText(productsArrayList.get(position).getDisplay_price());
        // OR-ing the flag keeps any paint flags already set and adds strike-through; it is applied
        // on every bind, so recycled rows always show it.
        holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.newPrice.setText(productsArrayList.get(position).getDisplay_offer_price());

        // The lambda captures the position from bind time and reads the product again when the row
        // is tapped.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(holder.itemView.getContext(), CourseDetailsActivity.class);
            // The product goes into the Intent under the key "data", so Product has to be a
            // Serializable or Parcelable type to match a putExtra overload.
            intent.putExtra("data", productsArrayList.get(position));
            intent.putExtra("cart_count",cartCount);
            holder.itemView.getContext().startActivity(intent);
        });

        // When live, the shimmer placeholder is hidden and the real layout is shown; otherwise it
        // is the other way round.
        if (isLive) {
            holder.pp.setVisibility(View.GONE);
            holder.constraintLayout.setVisibility(View.VISIBLE);
        } else {
            holder.pp.setVisibility(View.VISIBLE);
            holder.constraintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return productsArrayList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView courseImage;

        TextView courseTitle;

        TextView courseValidity;

        TextView oldPrice;

        TextView newPrice;

        ShimmerFrameLayout pp;

        ConstraintLayout constraintLayout;

        public ViewHolder(View view) {
            super(view);
            courseImage = view.findViewById(R.id.course_image);
            courseTitle = view.findViewById(R.id.course_title);
            courseValidity = view.findViewById(R.id.course_validity);
            oldPrice = view.findViewById(R.id.old_price);
            newPrice = view.findViewById(R.id.new_price);
            pp = view.findViewById(R.id.pp);
            constraintLayout = view.findViewById(R.id.lay);
        }
    }
}
