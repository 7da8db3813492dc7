/*
 * Binds a list of past orders to RecyclerView rows. Each row shows the product image, name, bought
 * text, address and display price. Glide loads the image using the Context passed to the
 * constructor. Each ViewHolder looks up its child views once, and onBindViewHolder only fills them
 * in.
 */
package com.telranix.android.sealink.taran.ProductCart.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.ProductCart.Model.OrderHistoryModel;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {

    private final ArrayList<OrderHistoryModel> orderHistoryList;

    Context ctx;

    /**
     * The list is kept by reference. Changes to it are not redrawn until a notify method is called
     * on this adapter.
     */
    public OrderHistoryAdapter(ArrayList<OrderHistoryModel> orderHistoryList, Context ctx) {
        this.orderHistoryList = orderHistoryList;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Glide loads the image into courseImage asynchronously, using ctx and not the parent
        // view's context.
        Glide.with(ctx)
                .load(orderHistoryList.get(position).getProduct_image())
                .into(holder.courseImage);

        holder.courseTitle.setText(orderHistoryList.get(position).getProduct_name());
        holder.bought.setText(orderHistoryList.get(position).getProduct_bought());
        holder.address.setText(orderHistoryList.get(position).getAddress());
        holder.price.setText(orderHistoryList.get(position).getDisplay_price());

    }


    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return orderHistoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView courseImage;
        TextView courseTitle;

        TextView bought;
        TextView address;
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            courseImage = itemView.findViewById(R.id.image_ic);
            courseTitle = itemView.findViewById(R.id.tittle_tv);
            bought = itemView.findViewById(R.id.bought);
            address = itemView.findViewById(R.id.address);
            // The price shown is the display price, even though the view id is discount_price.
            price = itemView.findViewById(R.id.discount_price);

        }
    }

}
