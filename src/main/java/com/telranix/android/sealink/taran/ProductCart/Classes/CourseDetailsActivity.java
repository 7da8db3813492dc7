/*
 * Shows one shop product from the launching intent and lets the user add it to the server-side
 * cart before going to checkout. onCreate fills the views once from the Product. Buy Now checks
 * connectivity, shows a blocking dialog and calls addToCart, whose callback hides the dialog and
 * opens checkout on success. The toolbar cart badge is drawn from cart_count, which the checkout
 * screen can update through its result under request code 101, followed by a menu rebuild.
 */
package com.telranix.android.sealink.taran.ProductCart.Classes;

import static com.telranix.android.sealink.utils.CommonUtilities._Log;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.ProductCart.Model.Product;
import com.telranix.android.sealink.utils.CommonUtilities;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/** A course of the shop (extras data = Product, cart_count): picture, prices, descriptions and preview; Buy Now puts it in the cart as the list does. */
public class CourseDetailsActivity extends AppCompatActivity {
    private Product product;
    /**
     * Starts from the intent, or 0 when absent, and is replaced by the checkout screen's result.
     */
    private int cart_count;
    /**
     * A single dialog reused for the add-to-cart loading state: it is shown in the click handler
     * and hidden first thing in the request callback.
     */
    private Dialog customProcessing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        customProcessing = new Dialog(this);
        // The activity needs a Product under "data". Without one, product stays null and the
        // toolbar title call below fails.
        product = (Product) getIntent().getSerializableExtra("data");
        cart_count = getIntent().getIntExtra("cart_count", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(product.getProduct_name());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        }

        Glide.with(this).load(product.getProduct_image()).into((ImageView) findViewById(R.id.course_image));
        ((TextView) findViewById(R.id.course_title)).setText(product.getProduct_name());
        ((TextView) findViewById(R.id.course_validity)).setText(product.getProduct_duration());
        TextView oldPrice = findViewById(R.id.old_price);
        oldPrice.setText(product.getDisplay_price());
        // OR-ing in the strike-through flag keeps the paint's existing flags, so the original
        // price is crossed out next to the offer price.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findViewById(R.id.new_price)).setText(product.getDisplay_offer_price());
        TextView discount = findViewById(R.id.course_discount);
        // The label text is always filled, but it is only shown for a positive percentage. For
        // example, 0 hides it and 25 shows it.
        discount.setText(getString(R.string.course_percent_off, product.getDiscount_percentage()));
        discount.setVisibility(product.getDiscount_percentage() > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.course_short_description)).setText(product.getProduct_short_description());
        // Html.fromHtml is only given a non-null description. A null one leaves the layout's own
        // text.
        if (product.getProduct_description() != null)
            ((TextView) findViewById(R.id.course_description)).setText(Html.fromHtml(product.getProduct_description()));

        Button preview = findViewById(R.id.preview_button);
        // A link that is null, empty or only spaces hides the button. Otherwise a click opens the
        // link through the shared video helper.
        if (product.getVideo_link() == null || product.getVideo_link().trim().isEmpty())
            preview.setVisibility(View.GONE);
        else
            preview.setOnClickListener(v -> CommonUtilities.watchYoutubeVideo(this, product.getVideo_link()));

        Button buyNow = findViewById(R.id.buy_now_button);
        // The purchased flag is compared as the string "1". Calling equals on the literal means a
        // null flag keeps Buy Now active instead of throwing.
        if ("1".equals(product.getIs_purchased())) {
            buyNow.setText(R.string.course_purchased);
            buyNow.setEnabled(false);
        } else {
            buyNow.setOnClickListener(v -> {
                // Connectivity is checked before the dialog appears, so an offline tap only
                // produces a toast and leaves no dialog open.
                if (NetworkStatus.getInstance(getApplicationContext()).isConnectedToInternet()) {
                    CommonUtilities.showLoading(customProcessing, this, null, false);
                    addToCart();
                } else
                    Toast.makeText(this, getString(R.string.error_connectivity_details), Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Posts the product id and the device id (as "sessionid") to the addtocart endpoint of the
     * second domain.
     */
    private void addToCart() {
        final FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("productid", product.getProduct_id());
        formBody.add("sessionid", CommonUtilities.deviceID(getApplicationContext()));
        new CallAddr(this, CommonUtilities.getDomainTwoUrl(getApplicationContext()) + "/app/common_services/module_newb2b_dashboard.php/addtocart", formBody, CommonUtilities.SERVICE_TYPE.NEW_DASHBOARD, (result, serviceType, success) -> {
            // Hiding the dialog before anything else means every branch below, including a parse
            // failure, leaves the screen usable.
            CommonUtilities.hideLoading(customProcessing);
            if (!result.trim().isEmpty()) {
                try {
                    JSONObject mainObject = new JSONObject(result);
                    // Success is the string "1". The same Product goes to checkout under request
                    // code 101, so its returned count reaches onActivityResult. Otherwise the
                    // server's message is shown.
                    if (mainObject.getString("success").equals("1")) {
                        Intent intent = new Intent(getApplicationContext(), ProductCheckoutActivity.class);
                        intent.putExtra("data", product);
                        startActivityForResult(intent, 101);
                    } else
                        Toast.makeText(this, mainObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // For malformed JSON, the request form and raw response are reported and the
                    // error is logged. No toast is shown in this case.
                    CommonUtilities.sendErrorReport(this, serviceType, formBody, result, e);
                    _Log(CommonUtilities.logs.e, "JSONException", e.getMessage());
                }
            } else
                Toast.makeText(this, getString(R.string.error_somethign_went_wrong), Toast.LENGTH_SHORT).show();
        }).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_menu, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        // The badge is a layout inflated off-screen and drawn into a bitmap, because a menu item
        // icon takes a Drawable rather than a live view.
        View view = LayoutInflater.from(this).inflate(R.layout.new_b2b_noti_count_layout, null);
        view.setBackgroundResource(R.drawable.shopping_cart_ic);
        // A count of zero hides the counter panel, leaving the bare cart icon.
        view.findViewById(R.id.counterValuePanel).setVisibility(cart_count == 0 ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.count)).setText("" + cart_count);
        // Measuring with UNSPECIFIED gives the view its natural size, and layout then places it at
        // that size. Without both steps, width and height stay 0 and createBitmap throws.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // The icon is regenerated on every menu rebuild, so calling invalidateOptionsMenu is
        // enough to refresh the count.
        menu.findItem(R.id.action_cart).setIcon(new BitmapDrawable(getResources(), bitmap));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_cart) {
            // The cart icon opens checkout without a product, under the same request code, so both
            // paths update the badge.
            startActivityForResult(new Intent(getApplicationContext(), ProductCheckoutActivity.class), 101);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with result data updates the count. A missing "count" extra keeps the
        // current value, and the menu rebuild redraws the badge.
        if (requestCode == 101 && data != null) {
            cart_count = data.getIntExtra("count", cart_count);
            invalidateOptionsMenu();
        }
    }
}
