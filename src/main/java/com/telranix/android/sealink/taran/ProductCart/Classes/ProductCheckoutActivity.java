/*
 * Runs the checkout screen for a product cart: it fetches the cart from a web service, lists the
 * products, works out price, coupon discount and payable total, and collects buyer details before
 * opening a payment web page. All network replies arrive in getWebResponse, which stores the cart
 * or coupon result in shared fields and then calls updateAddressVisibilityAndBasicData to
 * recompute totals and decide whether address fields are needed. The product adapter reports
 * removals, additions and coupon changes back through the listener methods, and each one re-runs
 * the same recompute. The checkout button validates the form, builds a query string from those
 * fields and totals, Base64-encodes it, and passes it to PaymentWebview as the data parameter of
 * the payment_url returned with the cart.
 */
package com.telranix.android.sealink.taran.ProductCart.Classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.beastwall.localisation.model.Country;
import com.beastwall.localisation.model.State;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.ProductCart.Adapter.CountrySpinnerAdapter;
import com.telranix.android.sealink.taran.ProductCart.Adapter.ProductAdapter;
import com.telranix.android.sealink.taran.ProductCart.Model.ApplyCouponModel;
import com.telranix.android.sealink.taran.ProductCart.Model.Product;
import com.telranix.android.sealink.taran.ProductCart.Model.PromoCodeModel;
import com.telranix.android.sealink.taran.ProductCart.Utils.CountryUtil;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own web-service callback, click handler and adapter listener, so every click and
 * every adapter event lands in methods of this class.
 */
public class ProductCheckoutActivity extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, ProductAdapter.OnItemRemovedListener {

    /**
     * Product type values are compared with equalsIgnoreCase; only PHYSICAL is checked, and a
     * physical item makes the address fields required.
     */
    private static final String DIGITAL = "digital";
    private static final String PHYSICAL = "physical";
    private ConstraintLayout mainLayout;
    private Toolbar toolbar;
    private ImageButton homeButton;
    private ScrollView scrollView;
    private ConstraintLayout constraintLayout1;
    private LinearLayout cartLinearLayout;
    private TextView itemSelectedTextView;
    private RecyclerView orderListRecyclerView;
    private TextView productViewAllTextView;
    /**
     * Static, so the value is shared by every instance of this activity. It is reset and
     * recomputed on each totals update and read at checkout to choose which fields to validate.
     */
    private static boolean showAddress = false;
    private LinearLayout addressLinearLayout;
    private TextView enterDetailsTextView;
    private EditText nameEditText, emailEditText;
    private LinearLayout stateCountryLinearLayout;
    private Spinner countrySpinner, stateSpinner;
    private LinearLayout mobileLinearLayout;
    private TextView countryCodeTextView;
    private EditText numberEditText;
    private EditText addressEditText;
    private LinearLayout cityPinLinearLayout;
    private EditText cityEditText, pinEditText;
    private LinearLayout couponLinearLayout;
    private TextView haveCouponTextView;
    private EditText couponEditText;
    private Button applyCouponButton;
    private ConstraintLayout couponAppliedLayout;
    private TextView couponAppliedTextView;
    private LinearLayout promoLinearLayout;
    private TextView promoCodeAppliedTextView;
    private TextView removeCouponTextView;
    private LottieAnimationView couponApplyAnimation;
    private LinearLayout promoLayout;
    private LinearLayout linearLayout4;
    private TextView priceAmountTextView;
    private TextView discountAmountTextView;
    private TextView finalAmountTextView;
    private AppCompatButton checkOutButton;
    private ConstraintLayout noItemLayout;

    /**
     * Filled from CountryUtil in setBasic; spinner positions map straight onto indexes of this
     * list.
     */
    private List<Country> countryList = new ArrayList<>();
    private ArrayList<Product> productsList = new ArrayList<>();

    private ProductAdapter productAdapter;
    /**
     * Starts as an empty model so totals can be computed before any coupon is applied. Removing a
     * coupon replaces it with a fresh empty model rather than clearing fields.
     */
    private PromoCodeModel promoCodeModel = new PromoCodeModel();
    /**
     * Taken from the products during each totals pass. formatAmount treats its first character as
     * the symbol.
     */
    private String currencySymbol = "";
    private String priceString = "";
    /**
     * Summed per product from the coupon's product-wise discounts. The checkout query sends it as
     * the discount value.
     */
    private float discountVal = 0;
    /**
     * Payable total after product-wise coupon prices. It is sent as finalamount at checkout,
     * separate from what the labels show.
     */
    private float finalPrice = 0;
    String currencyCode = "";

    /**
     * Base address of the payment page, read from the cart response. The encoded checkout data is
     * appended to it as a query parameter.
     */
    String payment_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_checkout);

        // Views must be bound before the other setup methods touch them, so findIds runs first.
        findIds();
        setToolbar();
        setBasic();
        setClick();
        // The request starts before the adapter exists. The cart handler calls productAdapter, so
        // the adapter must already be set when that response is handled.
        hitService();

        // The adapter gets the same list and model objects, plus mainLayout. Later updates are
        // pushed to it with addProductsList and addCouponData.
        productAdapter = new ProductAdapter(productsList, promoCodeModel, this, mainLayout);

        orderListRecyclerView.setHasFixedSize(true);
        orderListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderListRecyclerView.setAdapter(productAdapter);

    }

    private void findIds() {
        mainLayout = findViewById(R.id.main);
        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        homeButton = findViewById(R.id.home_button);

        scrollView = findViewById(R.id.scroll);
        //Cart linear layout
        constraintLayout1 = findViewById(R.id.constraint_layout_1);
        cartLinearLayout = findViewById(R.id.cart_linear_layout);
        itemSelectedTextView = findViewById(R.id.item_selected_tv);

        //Order List
        orderListRecyclerView = findViewById(R.id.order_list_recyclerView);
        productViewAllTextView = findViewById(R.id.product_view_all);

        //Have address and details of person ordering.
        addressLinearLayout = findViewById(R.id.addresssLL);
        enterDetailsTextView = findViewById(R.id.enter_details_tv);
        nameEditText = findViewById(R.id.nameEt);
        emailEditText = findViewById(R.id.emailEt);
        stateCountryLinearLayout = findViewById(R.id.sc_l);
        countrySpinner = findViewById(R.id.country);
        stateSpinner = findViewById(R.id.state);
        mobileLinearLayout = findViewById(R.id.mobile_l);
        countryCodeTextView = findViewById(R.id.country_code_tv);
        numberEditText = findViewById(R.id.number_edittext);
        addressEditText = findViewById(R.id.address_edittext);
        cityPinLinearLayout = findViewById(R.id.cp_l);
        cityEditText = findViewById(R.id.cityEt);
        pinEditText = findViewById(R.id.pinEt);

        //Coupon Layout
        couponLinearLayout = findViewById(R.id.coupon_l);
        haveCouponTextView = findViewById(R.id.hc);
        couponEditText = findViewById(R.id.coupon_ed);
        applyCouponButton = findViewById(R.id.applyCoupon_btn);


        //Coupon apply layout
        couponAppliedLayout = findViewById(R.id.couponAppliedLayout);
        couponAppliedTextView = findViewById(R.id.ca);
        promoLinearLayout = findViewById(R.id.Promo_linear);
        promoCodeAppliedTextView = findViewById(R.id.promo_code_applied);
        removeCouponTextView = findViewById(R.id.removeCoupon);
        couponApplyAnimation = findViewById(R.id.coupon_apply_animation);
        promoLayout = findViewById(R.id.promoLayout);

        //Final amount
        linearLayout4 = findViewById(R.id.linearLayout4);
        priceAmountTextView = findViewById(R.id.price_amount);
        discountAmountTextView = findViewById(R.id.discount_amount);
        finalAmountTextView = findViewById(R.id.final_amount);
        checkOutButton = findViewById(R.id.checkOut_btn);

        noItemLayout = findViewById(R.id.noItemLayout);

    }


    private void setToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitle("Checkout");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.back_arrow);
        // Opens the dashboard with FLAG_ACTIVITY_CLEAR_TOP, so an existing dashboard instance in
        // the task comes to the top and the activities above it are closed.
        homeButton.setOnClickListener(v -> {
            Intent imnt = new Intent(ProductCheckoutActivity.this, B2bDashboard.class);
            imnt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(imnt);
        });
    }

    private void setBasic() {
        // The whole screen stays hidden until isCartEmpty makes mainLayout visible after the cart
        // reply.
        mainLayout.setVisibility(View.GONE);
        // Hides the applied-coupon views and shows the coupon entry row. Because
        // setCouponLoVisibility works through a delayed post, this takes effect about 100 ms
        // later.
        setCouponLoVisibility(View.GONE);

        //allows the text to be clicked
        productViewAllTextView.setText(Html.fromHtml("<u>Add More</u>"));
        SpannableString spannableString = new SpannableString(haveCouponTextView.getText());
        // A URLSpan with an empty address only gives the text link styling. Taps are still handled
        // by onClick through the listener set in setClick.
        ClickableSpan clickableString = new URLSpan("");
        spannableString.setSpan(clickableString, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        haveCouponTextView.setText(spannableString, TextView.BufferType.SPANNABLE);

        // The spinner adapter is built from this same list, so list indexes and spinner positions
        // match. setSpinner and the selection listener depend on that.
        countryList = CountryUtil.loadCountries(this);
        CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(this, R.layout.country_dd_layout, countryList);
        countrySpinner.setAdapter(adapter);

        nameEditText.setText(SharedPrefManager.getPrefVal(this, "name"));
        emailEditText.setText(SharedPrefManager.getPrefVal(this, "email"));
        numberEditText.setText(SharedPrefManager.getPrefVal(this, "phone"));


        // Set an item selection listener on the first spinner
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Retrieve selected country and populate state spinner
                Country selectedCountry = countryList.get(position);
                List<State> states = selectedCountry.getStates();
                List<String> stateNames = new ArrayList<>();

                String countryCode = selectedCountry.getPhone_code();
                // Some phone codes come without a leading plus, so one is added. For example "91"
                // becomes "+91", while "+44" stays as it is.
                if (countryCode.charAt(0) != '+') {
                    countryCode = "+" + countryCode;
                }
                countryCodeTextView.setText(countryCode);

                for (State state : states) {
                    stateNames.add(state.getName());
                }

                // If the country has no states, its own name becomes the only entry. The state
                // spinner is then never empty, and checkout can always read a selected state.
                if (states.size() <= 0) {
                    stateNames.add(selectedCountry.getName());
                }

                // Create an ArrayAdapter for the state spinner
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(ProductCheckoutActivity.this,
                        R.layout.state_spinner, stateNames);
                stateSpinner.setAdapter(stateAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


    }

    private void setClick() {
        productViewAllTextView.setOnClickListener(this);
        removeCouponTextView.setOnClickListener(this);
        applyCouponButton.setOnClickListener(this);
        checkOutButton.setOnClickListener(this);
        haveCouponTextView.setOnClickListener(this);
    }

    //Service Call Methods
    private void hitService() {
        // The loader is hidden only in the reply handler's success branches.
        CommonUtilities.showLoadingAdarsh(this, "Loading", false);
        // The form body is empty; the cart request sends no fields of its own.
        FormBody.Builder formBody = new FormBody.Builder();
        CallAddr ca = new CallAddr(
                ProductCheckoutActivity.this,
                CommonUtilities.getDomainTwoUrl(getApplicationContext()) + "/app/common_services/module_newb2b_dashboard.php/getcartproducts", formBody, CommonUtilities.SERVICE_TYPE.GET_CART_PRODUCT,
                this);
        ca.execute();
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE mPerformServiceType, boolean success) {
        // Only successful calls are handled here. Each branch is chosen by the service type given
        // when its CallAddr was created.
        if (success) {
            switch (mPerformServiceType) {
                case GET_CART_PRODUCT:
                    try {
                        CommonUtilities.hideLoadingAdarsh();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("success").equals("1")) {
                            payment_url = jsonObject.getString("payment_url");
                            // optString returns an empty string when the key is missing. A blank
                            // or missing code falls back to "IN", so setSpinner always gets a
                            // value.
                            String countryCode = jsonObject.optString("countryCode");
                            if (countryCode.trim().isEmpty()) {
                                countryCode = "IN";
                            } else {
                                countryCode = jsonObject.getString("countryCode");
                            }
                            // Preselecting the country also fires the spinner listener, which
                            // fills the states and the dial code.
                            setSpinner(countryCode);

                            Gson gson = new Gson();
                            String productsJsonListString = jsonObject.getString("products");
                            // An anonymous TypeToken subclass keeps the generic type
                            // ArrayList<Product>, so Gson builds Product objects rather than
                            // untyped maps.
                            Type listType = new TypeToken<ArrayList<Product>>() {
                            }.getType();
                            // The list is replaced with a new object. The adapter receives this
                            // new list on the next line through addProductsList.
                            this.productsList = gson.fromJson(productsJsonListString, listType);

                            updateAddressVisibilityAndBasicData(productsList);
                            productAdapter.addProductsList(productsList);
                        } else {
                            // A response code other than "1" shows the empty-cart layout. This is
                            // also how the screen becomes visible when there is nothing to buy.
                            isCartEmpty(true);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, getString(R.string.error_somethign_went_wrong), Toast.LENGTH_SHORT).show();
                        CommonUtilities._Log(CommonUtilities.logs.e, "JSONException", e.getMessage());
                    }
                    break;
                case APPLY_COUPON:
                    try {
                        CommonUtilities.hideLoadingAdarsh();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("success").equals("1")) {
                            setCouponLoVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            // The whole response is mapped onto PromoCodeModel. Its product-wise
                            // prices drive the totals recompute on the next lines.
                            this.promoCodeModel = gson.fromJson(response, PromoCodeModel.class);
                            CommonUtilities._Log(CommonUtilities.logs.e, "Adarsh", "updateAddressVisibilityAndBasicData 1");
                            // The recompute sets discountVal and finalPrice from the product-wise
                            // entries. The price and final labels are then overwritten with the
                            // model's own price and finalprice, so the labels show server totals
                            // while finalPrice keeps the per-product sum.
                            updateAddressVisibilityAndBasicData(productsList);

                            String price = currencySymbol + " " + promoCodeModel.getPrice() + "/-";
                            priceAmountTextView.setText(formatAmount(price));

                            // discountVal is a float, so concatenation yields text like "20.0".
                            // formatAmount then turns this into two decimals.
                            String dis = currencySymbol + " " + discountVal + "/-";
                            discountAmountTextView.setText("-" + formatAmount(dis));

                            String fp = currencySymbol + " " + promoCodeModel.getFinalprice() + "/-";
                            finalAmountTextView.setText(formatAmount(fp));

                            productAdapter.addCouponData(promoCodeModel, true);
                            couponAppliedLayout.forceLayout();

                            // The half-second delay gives the coupon views, shown through a 100 ms
                            // delayed post, time to lay out before scrolling to the bottom.
                            new Handler().postDelayed(() -> {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }, 500);
                        } else {
                            // On rejection the entry row stays visible and the server's message is
                            // shown. optString gives an empty toast if there is no message.
                            setCouponLoVisibility(View.GONE);
                            Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, getString(R.string.error_somethign_went_wrong), Toast.LENGTH_SHORT).show();
                        CommonUtilities._Log(CommonUtilities.logs.e, "JSONException", e.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * Walks the list in order and selects the first country whose ISO2 code equals the given code.
     * If nothing matches, the spinner keeps its current selection.
     */
    private void setSpinner(String countryCode) {
        int position = 0;
        for (Country country : countryList) {
            if (country.getIso2().equals(countryCode)) {
                countrySpinner.setSelection(position);
                break;
            } else {
                position++;
            }

        }
    }

    /**
     * Recomputes every total and the address visibility from the given list and the current
     * promoCodeModel. It updates the labels, priceString, finalPrice, discountVal, currencySymbol,
     * currencyCode and showAddress.
     */
    public void updateAddressVisibilityAndBasicData(ArrayList<Product> productsList) {
        showAddress = false;

        // Only the label's wording changes: 1 gives "(1 Item Selected)", 3 gives "(3 Items
        // Selected)", and 0 uses the singular form.
        if (productsList.size() > 1) {
            itemSelectedTextView.setText("(" + productsList.size() + " Items Selected)");
        } else {
            itemSelectedTextView.setText("(" + productsList.size() + " Item Selected)");
        }

        // pPrice is the cart total before coupons. fPrice is the payable total built up per
        // product.
        float pPrice = 0;
        float fPrice = 0;

        if (productsList.isEmpty()) {
            isCartEmpty(true);
            pPrice = 0;
        } else {
            isCartEmpty(false);
            discountVal = 0;
            // Example: products priced 100 and 50. A coupon entry for the first has discount "20"
            // and final_price "80". The second entry's discount is "", which counts as 0. This
            // gives pPrice 150, discountVal 20 and fPrice 80 + 50 = 130.
            for (Product p : productsList) {
                pPrice += Float.valueOf(p.getOffer_price());
                if (p.getCurrency_symbol() != null) {
                    // The last product with a non-null symbol sets both the symbol and the
                    // currency code used at checkout.
                    currencySymbol = p.getCurrency_symbol();
                    currencyCode = p.getCurrency();
                }
                if (p.getProduct_type().equalsIgnoreCase(PHYSICAL)) {
                    showAddress = true;
                }

                // Check the coupon with all the products
                // double for loop
                if (!this.promoCodeModel.getProductwiseprice().isEmpty()) {
                    for (PromoCodeModel.Productwiseprice pm : this.promoCodeModel.getProductwiseprice()) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "PromoCodeModel", pm.getProduct_id() + " " + p.getProduct_id());
                        float discount = 0;
                        // An empty discount string counts as zero, so Float.parseFloat is never
                        // called on an empty value.
                        if (!pm.getDiscount().isEmpty()) {
                            discount = Float.parseFloat(pm.getDiscount());
                        } else {
                            discount = 0;
                        }
                        CommonUtilities._Log(CommonUtilities.logs.e, "PromoCodeModel", "discount: " + discount);

                        // if both the id found, update the total price from the model
                        if (pm.getProduct_id().equals(p.getProduct_id()) && discount > 0) {
                            discountVal += Float.valueOf(pm.getDiscount());
                            CommonUtilities._Log(CommonUtilities.logs.e, "PromoCodeModel", "discount inside: " + discountVal);
                            fPrice += Float.valueOf(pm.getFinal_price());
                            // The break stops at the first entry matching this product, so a
                            // duplicate entry for the same id is ignored.
                            break;
                        } else if (pm.getProduct_id().equals(p.getProduct_id()) && discount <= 0) {
                            fPrice += Float.valueOf(p.getOffer_price());
                            break;
                        }
                    }
                } else {
                    fPrice += Float.valueOf(p.getOffer_price());
                }
            }
        }

        finalPrice = fPrice;
        // Locale.US forces a dot decimal separator, so formatAmount can parse the number back with
        // Double.parseDouble.
        String priceVal = currencySymbol + " " + String.format(Locale.US, "%.2f", fPrice) + "/-";
        priceString = formatAmount(priceVal);

        if (showAddress) {
            addressEditText.setVisibility(View.VISIBLE);
            cityEditText.setVisibility(View.VISIBLE);
            pinEditText.setVisibility(View.VISIBLE);
            cityPinLinearLayout.setVisibility(View.VISIBLE);
        } else {
            // Address, city and pin are cleared when hidden, so a digital-only checkout sends them
            // as empty values.
            addressEditText.setText("");
            cityEditText.setText("");
            pinEditText.setText("");
            addressEditText.setVisibility(View.GONE);
            cityEditText.setVisibility(View.GONE);
            pinEditText.setVisibility(View.GONE);
            cityPinLinearLayout.setVisibility(View.GONE);
        }

        // This label skips formatAmount and uses the default locale, so it has no grouping
        // separators. The discount and final labels both go through formatAmount.
        priceAmountTextView.setText(currencySymbol + " " + String.format("%.2f", pPrice) + "/-");
        CommonUtilities._Log(CommonUtilities.logs.e, "PromoCodeModel", "discount update: " + discountVal);
        discountAmountTextView.setText("-" + formatAmount((currencySymbol + " " + String.format(Locale.US, "%.2f", discountVal) + "/-")));
        finalAmountTextView.setText(priceString);
    }

    /**
     * Always makes the root layout visible. The flag then switches between the empty-cart view and
     * the scroll area plus totals bar.
     */
    private void isCartEmpty(boolean isCartEmpty) {
        mainLayout.setVisibility(View.VISIBLE);
        if (isCartEmpty) {
            noItemLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            linearLayout4.setVisibility(View.GONE);
        } else {
            noItemLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            linearLayout4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums offer prices with no coupon applied. It is sent as cartamount at checkout and, as a
     * side effect, refreshes currencySymbol.
     */
    public float getTotalPrice() {
        float pPrice = 0;
        for (Product p : productsList) {
            pPrice += Float.valueOf(p.getOffer_price());
            if (p.getCurrency_symbol() != null) {
                currencySymbol = p.getCurrency_symbol();
            }
        }
        return pPrice;
    }

    /**
     * Expects "symbol number/-" with a one-character symbol, or with an empty symbol so the space
     * comes first. Example: "₹ 1234.5/-" gives '₹' plus "1,234.50" plus "/-", which is
     * "₹1,234.50/-" where the default locale groups with commas. A longer symbol leaves letters in
     * the number, and parseDouble then throws NumberFormatException.
     */
    String formatAmount(String val) {
        Character currencySymbol = val.charAt(0);
        String price = val.substring(1, val.length());
        // Removing "/-" and trimming leaves only the number for parsing. The space after the
        // symbol is dropped from the result.
        double d = Double.parseDouble(price.replaceAll("/-", "").trim());
        // Grouping and decimal marks follow the device locale. Setting minimum and maximum
        // fraction digits to 2 always gives exactly two decimals.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        String formattedPrice = numberFormat.format(d);
        formattedPrice = currencySymbol + formattedPrice + "/-";
        return formattedPrice;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_view_all:
                Intent intent = new Intent(getApplicationContext(), NewProductCourseListActivity.class);
                // isMore tells the list screen it was opened from checkout to add more items.
                intent.putExtra("isMore", 1);
                startActivity(intent);
                break;

            case R.id.applyCoupon_btn:
                FormBody.Builder formBody = new FormBody.Builder();
                String couponCode = couponEditText.getText().toString();
                // The emptiness check trims, but the untrimmed text is what gets sent as
                // promocode.
                if (couponEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "Kindly Enter Coupon Code", Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtilities.showLoadingAdarsh(this, "Loading", false);
                    Gson gson = new Gson();
                    ArrayList<ApplyCouponModel> applyCouponList = new ArrayList<>();
                    // Each cart product is sent with its id and offer price. The JSON list is
                    // Base64-encoded and posted as the productlist field.
                    for (Product p : this.productsList) {
                        applyCouponList.add(new ApplyCouponModel(p.getProduct_id(), p.getOffer_price()));
                    }
                    String json = gson.toJson(applyCouponList);
                    json = CommonUtilities.encodeBase64(json, true);
                    CommonUtilities._Log(CommonUtilities.logs.e, "JSON", json);
                    formBody.add("promocode", couponCode);
                    formBody.add("productlist", json);
                    CallAddr ca = new CallAddr(
                            ProductCheckoutActivity.this,
                            CommonUtilities.getDomainTwoUrl(getApplicationContext()) + "/app/common_services/module_newb2b_dashboard.php/applyprocode", formBody, CommonUtilities.SERVICE_TYPE.APPLY_COUPON,
                            this);
                    ca.execute();
                }
                break;

            case R.id.removeCoupon:
                setCouponLoVisibility(View.GONE);
                // A fresh model has no product-wise prices, so the recompute that follows charges
                // every item its offer price.
                this.promoCodeModel = new PromoCodeModel();
                CommonUtilities._Log(CommonUtilities.logs.e, "Adarsh", "updateAddressVisibilityAndBasicData 2");
                updateAddressVisibilityAndBasicData(productsList);
                productAdapter.addCouponData(this.promoCodeModel, false);
                Toast.makeText(this, "Coupon Removed", Toast.LENGTH_SHORT).show();
                break;

            case R.id.hc:
                // The coupon link only scrolls to the bottom, where the coupon entry row is.
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;

            case R.id.checkOut_btn:
                String name = nameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                String mobile = numberEditText.getText().toString();
                String address = addressEditText.getText().toString();
                String countryCode = countryCodeTextView.getText().toString();
                String cityName = cityEditText.getText().toString();
                String pinCode = pinEditText.getText().toString();
                Country selectedCountry = (Country) countrySpinner.getSelectedItem();
                String countryName = selectedCountry.getName();
                String stateName = stateSpinner.getSelectedItem().toString();

                // Each product adds a repeated productid[] parameter. For example, ids 5 and 9
                // give "&productid[]=5&productid[]=9".
                StringBuilder productIds = new StringBuilder("");
                for (Product p : this.productsList) {
                    productIds.append("&productid[]=" + p.getProduct_id());
                }

                // Stays empty when validation fails, and the check before launching then skips
                // opening the payment page.
                String paymentUrl = "";

                if (showAddress) {
                    // The && chain stops at the first invalid field, so only that field shows an
                    // error. Physical carts also require address, city and pin.
                    if (validateEt(nameEditText, "name")
                            && validateEt(emailEditText, "email")
                            && validateEt(addressEditText, "address")
                            && validateEt(cityEditText, "city_name")
                            && validateEt(pinEditText, "pincode")
                            && validateEt(numberEditText, "mobile")) {
                        // Values are joined raw, without per-field URL encoding. The whole string
                        // is Base64-encoded later and URL-encoded once as a single value.
                        paymentUrl = "name=" + name +
                                "&app_type=mycoach" +
                                "&email=" + email +
                                "&mobile=" + mobile +
                                "&phoneCountry=" + countryCode +
                                "&country_name=" + countryName +
                                "&address=" + address +
                                "&coupon=" + this.promoCodeModel.getProcodedetails().getCode() +
                                productIds +
                                "&state_name=" + stateName +
                                "&city_name=" + cityName +
                                "&currency_code=" + this.currencyCode +
                                "&pincode=" + pinCode +
                                "&user_id=" + SharedPrefManager.getPrefVal(this, "user_id") +
                                "&client_id=" + SharedPrefManager.getPrefVal(this, "client_id") +
                                "&finalamount=" + String.format(Locale.US, "%.2f", finalPrice) +
                                "&cartamount=" + String.format(Locale.US, "%.2f", getTotalPrice()) +
                                "&discount=" + String.format(Locale.US, "%.2f", discountVal);
                    }
                } else {
                    if (validateEt(nameEditText, "name")
                            && validateEt(emailEditText, "email")
                            && validateEt(numberEditText, "mobile")) {
                        paymentUrl = "name=" + name +
                                "&app_type=mycoach" +
                                "&email=" + email +
                                "&mobile=" + mobile +
                                "&phoneCountry=" + countryCode +
                                "&country_name=" + countryName +
                                "&address=" + address +
                                "&coupon=" + this.promoCodeModel.getProcodedetails().getCode() +
                                productIds +
                                "&state_name=" + stateName +
                                "&city_name=" + cityName +
                                "&currency_code=" + this.currencyCode +
                                "&pincode=" + pinCode +
                                "&user_id=" + SharedPrefManager.getPrefVal(this, "user_id") +
                                "&client_id=" + SharedPrefManager.getPrefVal(this, "client_id") +
                                "&finalamount=" + String.format(Locale.US, "%.2f", finalPrice) +
                                "&cartamount=" + String.format(Locale.US, "%.2f", getTotalPrice()) +
                                "&discount=" + String.format(Locale.US, "%.2f", discountVal);
                    }
                }

                if (!paymentUrl.isEmpty()) {
                    String url;
                    CommonUtilities._Log(CommonUtilities.logs.e, "URL", payment_url + "?data=" + paymentUrl);
                    paymentUrl = CommonUtilities.encodeBase64(paymentUrl, true);
                    // Uri.encode escapes characters such as +, / and = that Base64 output can
                    // contain, so the data parameter arrives intact.
                    url = payment_url + "?data=" + android.net.Uri.encode(paymentUrl);
                    CommonUtilities._Log(CommonUtilities.logs.e, "URL", url);
                    Intent i = new Intent(this, PaymentWebview.class);
                    i.putExtra("url", url);
                    startActivity(i);
                }

                break;
        }
    }

    /**
     * Shows the applied-coupon views and hides the coupon entry row, or the reverse, after a 100
     * ms delay. Calls made in quick succession take effect in the order they were posted.
     */
    public void setCouponLoVisibility(int visibility) {
        new Handler().postDelayed(() -> {
            couponAppliedLayout.setVisibility(visibility);
            promoLayout.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                couponLinearLayout.setVisibility(View.GONE);
            } else {
                couponLinearLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow goes through onBackPressed, so the item-count result is set there
        // too.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false on the first rule that fails and sets the error on the given field. The mobile
     * rule always reads numberEditText and the selected country, whichever field is passed.
     */
    private boolean validateEt(EditText editText, String fieldType) {
        String text = editText.getText().toString().trim();
        String mobile = numberEditText.getText().toString();
        Country selectedCountry = (Country) countrySpinner.getSelectedItem();
        String countryIso2 = selectedCountry.getIso2();
        if (text.isEmpty()) {
            editText.setError("This field cannot be empty");
            return false;
        } else if (fieldType.equals("email") && !isValidEmail(text)) {
            editText.setError("Invalid email address");
            return false;
        } else if (fieldType.equals("mobile") && !isValidInternationalMobile(mobile, countryIso2)) {
            editText.setError("Invalid mobile number");
            return false;
        } else {
            return true;
        }
    }

    private boolean isValidEmail(String email) {
        String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
        return email.matches(emailPattern);
    }

    private boolean isValidInternationalMobile(String number, String countryCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // The selected country's ISO2 code is the default region. A number typed with a
            // leading + is read by its own dial code instead.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, countryCode);
            return phoneUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            Log.e("PhoneValidation", "NumberParseException was thrown: " + e.toString());
            // An unparsable number counts as invalid, like a number that parses but fails
            // isValidNumber.
            return false;
        }
    }

    /**
     * The adapter passes its updated list and coupon model. The activity adopts both, recomputes
     * totals and hands the list back so both sides share it.
     */
    @Override
    public void onItemRemoved(int position, ArrayList<Product> productsList, PromoCodeModel promoCodeModel) {
        this.productsList = productsList;
        this.promoCodeModel = promoCodeModel;
        CommonUtilities._Log(CommonUtilities.logs.e, "Adarsh", "updateAddressVisibilityAndBasicData 3");
        updateAddressVisibilityAndBasicData(this.productsList);
        productAdapter.addProductsList(productsList);
    }

    @Override
    public void haveCode(boolean hasCode, PromoCodeModel promoCodeModel) {
        // Only the coupon views change when a code exists. Without one, the coupon is reset and
        // totals are recomputed, but the adapter is not told.
        if (hasCode) {
            setCouponLoVisibility(View.VISIBLE);
        } else {
            setCouponLoVisibility(View.GONE);
            this.promoCodeModel = new PromoCodeModel();
            CommonUtilities._Log(CommonUtilities.logs.e, "Adarsh", "updateAddressVisibilityAndBasicData 4");
            updateAddressVisibilityAndBasicData(productsList);
        }
    }

    @Override
    public void onItemAdd(ArrayList<Product> productsList, PromoCodeModel promoCodeModel) {
        this.productsList = productsList;
        this.promoCodeModel = promoCodeModel;
        CommonUtilities._Log(CommonUtilities.logs.e, "Adarsh", "updateAddressVisibilityAndBasicData 5");
        updateAddressVisibilityAndBasicData(this.productsList);
        productAdapter.addProductsList(productsList);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("count", productsList.size());
        // Result code 101 carries the remaining item count, so the caller can refresh its cart
        // badge.
        setResult(101, returnIntent);
        super.onBackPressed();
    }
}
