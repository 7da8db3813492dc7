/*
 * Binds shopping-cart products to rows that show an image, name, duration, struck-through original
 * price and offer price, plus a promo label when the promo data gives that product a positive
 * discount. Tapping a row opens CourseDetailsActivity with the product. Tapping delete posts a
 * removal to the server; on success it shows an Undo snackbar and drops the item through removeAt,
 * which tells the OnItemRemovedListener. Undo posts an add-to-cart request and, on success, puts
 * the product back at the top through addItem. The adapter keeps the caller's list reference, so
 * removeAt and addItem change that same list.
 */
package com.telranix.android.sealink.taran.ProductCart.Adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.taran.ProductCart.Classes.CourseDetailsActivity;
import com.telranix.android.sealink.taran.ProductCart.Model.Product;
import com.telranix.android.sealink.taran.ProductCart.Model.PromoCodeModel;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private ArrayList<Product> productsArrayList;
    private PromoCodeModel promoCodeModel;
    /**
     * Anchor view for the removal snackbar.
     */
    private final ConstraintLayout main;
    private OnItemRemovedListener listener;

    /**
     * Cleared by addProductsList, set by addCouponData, and set to true during binding when a
     * product matches a positive discount.
     */
    private boolean haveCode;
    /**
     * Holds only the most recent delete request; each tap replaces it.
     */
    private CallAddr deleteProductTask;


    public ProductAdapter(ArrayList<Product> productList, PromoCodeModel data, OnItemRemovedListener listener, ConstraintLayout main) {
        productsArrayList = productList;
        this.promoCodeModel = data;
        this.listener = listener;
        this.main = main;
        this.haveCode = false;
    }

    /**
     * Swaps in the new list and rebinds every row.
     */
    public void addProductsList(ArrayList<Product> arrayList) {
        this.haveCode = false;
        productsArrayList = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Rebinding every row lets each promo label be re-evaluated against the new coupon data.
     */
    public void addCouponData(PromoCodeModel data, boolean haveCode) {
        this.haveCode = haveCode;
        this.promoCodeModel = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoppingcart, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ProductAdapter.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        CommonUtilities._Log(CommonUtilities.logs.e, "ProductAdapter", "product size: " + getItemCount());
        CommonUtilities._Log(CommonUtilities.logs.e, "ProductAdapter", "product image: " + productsArrayList.get(position).getProduct_image());
        Glide.with(context)
                .load(productsArrayList.get(position).getProduct_image())
                .into(holder.courseImage);

        holder.courseTitle.setText(productsArrayList.get(position).getProduct_name());
        holder.courseValidity.setText(productsArrayList.get(position).getProduct_duration());
        holder.oldPrice.setText(productsArrayList.get(position).getDisplay_price());
        // Bitwise OR keeps the view's other paint flags, and repeated binds leave the
        // strike-through set only once.
        holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.newPrice.setText(productsArrayList.get(position).getDisplay_offer_price());
        // promoCodeModel and its product-wise list must be non-null here, because both are
        // dereferenced for every row.
        if (!promoCodeModel.getProductwiseprice().isEmpty()) {
            // An entry that does not match hides the label, and the first matching entry with a
            // positive discount shows it and stops the loop. For example, entries for product 7
            // with "0" and product 9 with "50" give product 9 the text "PROMO CODE APPLIED (-50)"
            // and leave product 7 hidden.
            for (PromoCodeModel.Productwiseprice data : promoCodeModel.getProductwiseprice()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "PromoCodeModel", data.getProduct_id() + " " + productsArrayList.get(position).getProduct_id());
                // An empty discount string counts as 0, so it never shows the label.
                float discount = !data.getDiscount().isEmpty() ? Float.parseFloat(data.getDiscount()) : 0;
                if (data.getProduct_id().equals(productsArrayList.get(position).getProduct_id())) {
                    if (discount > 0) {
                        holder.promo_code_applied.setVisibility(View.VISIBLE);
                        holder.promo_code_applied.setText("PROMO CODE APPLIED (-" + data.getDiscount() + ")");
                        haveCode = true;
                        break;
                    } else {
                        holder.promo_code_applied.setVisibility(View.GONE);
                        holder.promo_code_applied.setText("");
                    }
                } else {
                    holder.promo_code_applied.setVisibility(View.GONE);
                    holder.promo_code_applied.setText("");
                }
            }
        } else {
            // Rows are recycled, so the label must be reset here, or it could keep another
            // product's promo text.
            holder.promo_code_applied.setVisibility(View.GONE);
            holder.promo_code_applied.setText("");
        }

        // The listener reads the product at the position captured when this row was bound.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(holder.itemView.getContext(), CourseDetailsActivity.class);
            intent.putExtra("data", productsArrayList.get(position));
            holder.itemView.getContext().startActivity(intent);
        });

        holder.deleteBtn.setOnClickListener(v -> {
            // The loader stays up until the callback, which hides it first whatever the outcome.
            CommonUtilities.showLoadingAdarsh(context, "Loading", false);
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("productid", productsArrayList.get(position).getProduct_id());
            formBody.add("sessionid", CommonUtilities.deviceID(context));
            // The request identifies the cart by the device ID sent as sessionid and the product
            // by its ID.
            deleteProductTask = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/common_services/module_newb2b_dashboard.php/removefromcart", formBody, CommonUtilities.SERVICE_TYPE.DELETE_PRODUCT, (output, serviceType, success) -> {
                CommonUtilities.hideLoadingAdarsh();
                // A failed call or a "success" value other than "1" changes nothing besides hiding
                // the loader.
                if (success) {
                    try {
                        JSONObject jo = new JSONObject(output);
                        String success1 = jo.getString("success");
                        if (success1.equals("1")) {
                            // The snackbar reads the product before removeAt takes it out of the
                            // list, so Undo still holds the object.
                            showSnackbar(productsArrayList.get(position), promoCodeModel, holder.itemView.getContext());
                            removeAt(position);
                        }
                    } catch (JSONException e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "JSONException", e.getMessage());
                    }
                }
            });
            deleteProductTask.execute();
        });
    }

    /**
     * Nothing here notifies the adapter; the listener gets the removed position and the shortened
     * list.
     */
    public void removeAt(int position) {
        productsArrayList.remove(position);
        listener.onItemRemoved(position, productsArrayList, promoCodeModel);
    }

    /**
     * Index 0 means an undone item comes back at the top, not at its former place.
     */
    public void addItem(Product data, PromoCodeModel item) {
        productsArrayList.add(0, data);
        listener.onItemAdd(productsArrayList, item);
    }

    @Override
    public int getItemCount() {
        return productsArrayList.size();
    }

    /**
     * Implemented by the owner of the cart screen, which is told of each removal and re-add
     * together with the current promo data.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(int position, ArrayList<Product> productsArrayList, PromoCodeModel promoCodeModel);

        void onItemAdd(ArrayList<Product> productsArrayList, PromoCodeModel promoCodeModel);

        void haveCode(boolean haveCode, PromoCodeModel promoCodeModel);
    }

    /**
     * The Undo action re-sends the product to the server instead of restoring it locally.
     */
    private void showSnackbar(Product data, PromoCodeModel item, Context context) {
        Snackbar snackbar = Snackbar
                .make(main, "Item removed from cart", Snackbar.LENGTH_LONG)
                .setAction("Undo", view -> {
                    addToCart(data, item, context);
                });
        snackbar.show();
    }

    /**
     * Uses its own Dialog for the loader, and every branch of the callback hides it.
     */
    private void addToCart(Product product, PromoCodeModel data, Context context) {
        final Dialog dialog = new Dialog(context);
        CommonUtilities.showLoading(dialog, context, null, false);

        FormBody.Builder formBody = new FormBody.Builder()
                .add("productid", product.getProduct_id())
                .add("sessionid", CommonUtilities.deviceID(context));
        new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/common_services/module_newb2b_dashboard.php/addtocart", formBody, CommonUtilities.SERVICE_TYPE.NEW_DASHBOARD, (output, serviceType, success) -> {
            // The result is judged by the response body alone; a blank body gets the generic error
            // toast.
            if (!output.trim().isEmpty()) {
                try {
                    JSONObject jo = new JSONObject(output);
                    String success1 = jo.getString("success");
                    if (success1.equals("1")) {
                        CommonUtilities.hideLoading(dialog);
                        Toast.makeText(context, "Item added to cart", Toast.LENGTH_SHORT).show();
                        addItem(product, data);
                    } else {
                        CommonUtilities.hideLoading(dialog);
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    CommonUtilities.hideLoading(dialog);
                    // The report carries the service type, the form sent and the raw output that
                    // failed to parse.
                    CommonUtilities.sendErrorReport(context, serviceType, formBody, output, e);
                    CommonUtilities._Log(CommonUtilities.logs.e, "JSONException", e.getMessage());
                }
            } else {
                CommonUtilities.hideLoading(dialog);
                Toast.makeText(context, context.getString(R.string.error_somethign_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Looks up each row's views once, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView courseImage, deleteBtn;
        TextView courseTitle, promo_code_applied;
        TextView courseValidity;
        TextView oldPrice;
        TextView newPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            courseImage = itemView.findViewById(R.id.course_image);
            courseTitle = itemView.findViewById(R.id.course_title);
            promo_code_applied = itemView.findViewById(R.id.promo_code_applied);
            courseValidity = itemView.findViewById(R.id.course_validity);
            oldPrice = itemView.findViewById(R.id.old_price);
            newPrice = itemView.findViewById(R.id.new_price);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);
        }
    }
}
