/*
 * Robolectric tests of the course shop reached from the dashboard: browsing by category, filter
 * sheet, search and paging, course details, the cart with removal, undo and coupons, and checkout
 * to the payment web page. Each test starts from the dashboard opened in logInAsha. Most reach the
 * cart through cartWith, which clicks Buy Now on first-page rows chosen by product id. Robolectric
 * runs no JavaScript, so the payment page is fetched over HTTP with openPage and its bridge
 * methods are called directly. The orders and cart contents are then read from the backend.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beastwall.localisation.model.Country;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.new_dashbord_adapter.New_Dashbord_CatListAdapter;
import com.telranix.android.sealink.taran.ProductCart.Classes.CourseDetailsActivity;
import com.telranix.android.sealink.taran.ProductCart.Classes.PaymentWebview;
import com.telranix.android.sealink.taran.ProductCart.Classes.ProductCheckoutActivity;
import com.telranix.android.sealink.taran.ProductCart.Model.Product;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.taran.ProductCart.Classes.NewProductCourseListActivity;
import com.telranix.android.sealink.taran.ProductCart.Model.Category;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

public class ShopTest extends AppTest {

    /**
     * Opened before every test; the tiles, the store strip and the shop are all reached from it.
     */
    private B2bDashboard dashboard;

    @Before
    public void logInAsha() {
        dashboard = openDashboard();
    }

    /** The dashboard's store strip (is_ecommerce): its category chips or its featured courses. */
    private RecyclerView strip(int id) {
        // Returns the dashboard list with the given id once it has an adapter.
        RecyclerView list = dashboard.findViewById(id);
        waitFor("the store strip", () -> list.getAdapter() != null);
        return list;
    }

    /** The whole shop, as the "+N More" chip and the cart's "Add More" open it. */
    private NewProductCourseListActivity openShop() {
        NewProductCourseListActivity shop = openTile(dashboard, "Buy Courses", NewProductCourseListActivity.class);
        // The shop counts as ready once its product list has an adapter.
        waitFor("the products", () -> ((RecyclerView) shop.findViewById(R.id.list_rec)).getAdapter() != null);
        return shop;
    }

    @Test
    public void browseCategoriesFilterSearchAndPages() {
        NewProductCourseListActivity shop = openShop();
        RecyclerView cats = shop.findViewById(R.id.cat_slider_rec);
        RecyclerView list = shop.findViewById(R.id.list_rec);
        // There are four chips with All first and four products on page 1. Row 0 shows the
        // discounted price 1,499 and the list price 1,999.
        assertEquals(4, cats.getAdapter().getItemCount());
        assertEquals("All", textOf(row(cats, 0).itemView, R.id.catname));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("IBPS PO Complete Test Series", textOf(row(list, 0).itemView, R.id.tittle_tv));
        assertEquals("₹ 1,499", textOf(row(list, 0).itemView, R.id.discount_price));
        assertEquals("₹ 1,999", textOf(row(list, 0).itemView, R.id.price));

        // The Test Series filter goes to getonlineproducts as product_type Test_Series and cuts
        // the list to three; chip 3 then narrows it to one.
        chooseFilter(shop, "Test Series");
        waitFor("test series", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Test_Series", backend.lastRequest("/getonlineproducts").get("product_type"));
        assertEquals("Filter: Test Series", textOf(shop.getWindow().getDecorView(), R.id.filter_tv));
        row(cats, 3).itemView.performClick();
        waitFor("engineering test series", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("JEE Main Mock Tests", textOf(row(list, 0).itemView, R.id.tittle_tv));

        // No book exists, so the empty layout replaces the list.
        chooseFilter(shop, "Books");
        waitFor("no course", () -> shop.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals("No Course Found", textOf(shop.getWindow().getDecorView(), R.id.error));
        assertEquals(View.GONE, list.getVisibility());

        // Chip 0 plus the All filter restore the four products. The search "ssc" then matches two
        // and sets the title line.
        row(cats, 0).itemView.performClick();
        chooseFilter(shop, "All");
        waitFor("all again", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 4);
        search(shop, "ssc");
        waitFor("the search", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("SSC CGL Test Series", textOf(row(list, 0).itemView, R.id.tittle_tv));
        assertEquals("Search for : ssc", textOf(shop.getWindow().getDecorView(), R.id.titleName));

        // After the search is cancelled, scrolling far past the end loads page 2, taking the list
        // from 4 rows to 7 and sending current_page 2.
        shop.findViewById(R.id.cancel_search).performClick();
        waitFor("all again", () -> list.getAdapter().getItemCount() == 4);
        list.scrollBy(0, 10000);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 7);
        assertEquals("2", backend.lastRequest("/getonlineproducts").get("current_page"));
    }

    /** Rotated while the filter sheet is open, the sheet comes back and its choice still filters the list. */
    @Test
    public void theFilterSheetOutlivesARotation() {
        // The tile click lets the dashboard record the intent, and the shop is then built from it
        // through a controller so it can be recreated while the filter sheet is open. pickFilter
        // then finds the restored sheet in the new fragment manager.
        tile(dashboard, "Buy Courses").itemView.performClick();
        ActivityController<NewProductCourseListActivity> shop = created(dashboard, NewProductCourseListActivity.class).start().postCreate(null).resume().visible();
        waitFor("the products", () -> ((RecyclerView) shop.get().findViewById(R.id.list_rec)).getAdapter() != null);
        shop.get().findViewById(R.id.filter_tv).performClick();
        shop.recreate();
        pickFilter(shop.get(), "Test Series");
        RecyclerView list = shop.get().findViewById(R.id.list_rec);
        waitFor("test series", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void courseDetailsOpenFromTheListTheStripAndTheCart() {
        NewProductCourseListActivity shop = openShop();
        // Row 0 opens its details. 1,499 against 1,999 is 500 off, and 500 / 1999 ≈ 0.25 shows as
        // "25% OFF".
        row(shop.findViewById(R.id.list_rec), 0).itemView.performClick();
        CourseDetailsActivity details = follow(shop, CourseDetailsActivity.class);
        View page = details.getWindow().getDecorView();
        assertEquals("IBPS PO Complete Test Series", textOf(page, R.id.course_title));
        assertEquals("₹ 1,999", textOf(page, R.id.old_price));
        assertEquals("₹ 1,499", textOf(page, R.id.new_price));
        assertEquals("25% OFF", textOf(page, R.id.course_discount));
        assertEquals("Prelims and mains mock tests with all-India rank and detailed solutions.", textOf(page, R.id.course_description).trim());
        assertEquals(View.VISIBLE, page.findViewById(R.id.preview_button).getVisibility());

        // Strip item 3 on the dashboard starts details for the SSC course with cart_count 0.
        row(strip(R.id.store_product_rc), 3).itemView.performClick();
        Intent fromStrip = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), fromStrip.getComponent().getClassName());
        assertEquals(0, fromStrip.getIntExtra("cart_count", -1));
        details = launch(CourseDetailsActivity.class, fromStrip);
        assertEquals("SSC CGL Test Series", textOf(details.getWindow().getDecorView(), R.id.course_title));

        // A row of the cart opens details again, this time without the preview button.
        ProductCheckoutActivity cart = buyNow(details);
        row(cart.findViewById(R.id.order_list_recyclerView), 0).itemView.performClick();
        details = follow(cart, CourseDetailsActivity.class);
        assertEquals("SSC CGL Test Series", textOf(details.getWindow().getDecorView(), R.id.course_title));
        assertEquals(View.GONE, details.findViewById(R.id.preview_button).getVisibility());
    }

    @Test
    public void dashboardChipsOpenTheShopAtTheirCategoryOrAllOfIt() {
        RecyclerView chips = strip(R.id.store_cat_rc);
        // Makes chip 1 exist. Its click listener may be attached after binding, so the test waits
        // until it has one.
        row(chips, 1);
        waitFor("the chip", () -> chips.findViewHolderForAdapterPosition(1).itemView.hasOnClickListeners());
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chip = shadowOf(dashboard).getNextStartedActivity();
        // A category chip sends isMore 0 and opens the shop at its category, which requests
        // category_id 52 and lists two courses.
        assertEquals(0, chip.getIntExtra("isMore", -1));
        NewProductCourseListActivity ssc = launch(NewProductCourseListActivity.class, chip);
        waitFor("ssc courses", () -> ((RecyclerView) ssc.findViewById(R.id.list_rec)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) ssc.findViewById(R.id.list_rec)).getAdapter().getItemCount());
        assertEquals("52", backend.lastRequest("/getonlineproducts").get("category_id"));

        // Rebuilds the chips with a width of the first two chips plus 17, which the next checks
        // expect to show "+1 More" at position 2. That chip sends isMore 1.
        int first = chips.findViewHolderForAdapterPosition(0).itemView.getWidth();
        int second = chips.findViewHolderForAdapterPosition(1).itemView.getWidth();
        chips.setAdapter(new New_Dashbord_CatListAdapter(shopPage().categories, first + second + 17, true));
        row(chips, 2);
        waitFor("the more chip", () -> textOf(chips.findViewHolderForAdapterPosition(2).itemView, R.id.catname).equals("+1 More"));
        chips.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(1, shadowOf(dashboard).getNextStartedActivity().getIntExtra("isMore", 0));
    }

    @Test
    public void buyNowPutsTheCourseInTheCartAndTheBadgeCountsIt() {
        NewProductCourseListActivity shop = openShop();
        // Buy Now on row 1 starts the cart, which shows the SBI Clerk course at ₹2,499.00.
        row(shop.findViewById(R.id.list_rec), 1).itemView.findViewById(R.id.buy_now_button).performClick();
        Intent toCart = waitForNext(shop);
        ProductCheckoutActivity cart = launch(ProductCheckoutActivity.class, toCart);
        waitFor("the cart", () -> cart.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        View page = cart.getWindow().getDecorView();
        assertEquals("(1 Item Selected)", textOf(page, R.id.item_selected_tv));
        assertEquals("SBI Clerk Video Course", textOf(row(cart.findViewById(R.id.order_list_recyclerView), 0).itemView, R.id.course_title));
        assertEquals("₹2,499.00/-", textOf(page, R.id.final_amount));
        // Back finishes the cart with a result, which is handed to the shop by hand with result
        // code 101. The badge then reads 1, and so does a freshly opened shop.
        cart.onBackPressed();
        shadowOf(shop).receiveResult(toCart, 101, shadowOf(cart).getResultIntent());
        assertEquals(1, badge(shop));
        assertEquals(1, badge(openShop()));
    }

    @Test
    public void removeACourseFromTheCartAndUndo() {
        // The cart holds 101 (1,499) and 104 (799), 2,298 in all. Deleting row 0 leaves 799, and
        // the server cart holds only 104.
        ProductCheckoutActivity cart = cartWith("101", "104");
        RecyclerView rows = cart.findViewById(R.id.order_list_recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        row(rows, 0).itemView.findViewById(R.id.deleteBtn).performClick();
        assertEquals("Item removed from cart", waitForSnackbar(cart));
        View page = cart.getWindow().getDecorView();
        assertEquals("(1 Item Selected)", textOf(page, R.id.item_selected_tv));
        assertEquals("₹799.00/-", textOf(page, R.id.final_amount));
        assertEquals("104", String.join(",", cartOnServer()));

        // The snackbar's Undo puts the course back, both on screen and on the server.
        page.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor("the undo", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals("₹2,298.00/-", textOf(page, R.id.final_amount));
        assertEquals(2, cartOnServer().size());

        // the server out of reach: the loading closes and the course stays
        SharedPrefManager.setPrefVal(ctx, "domain2", "http://127.0.0.1:1");
        row(rows, 0).itemView.findViewById(R.id.deleteBtn).performClick();
        // mProgressDialog turns null once the loading has closed.
        waitFor("the loading closed", () -> CommonUtilities.mProgressDialog == null);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void aCouponDiscountsEachCourseAndCanBeRemoved() {
        ProductCheckoutActivity cart = cartWith("101", "104");
        View page = cart.getWindow().getDecorView();
        // An unknown code only gives a toast. BANK200 applies to row 0 alone: 2,298 − 200 = 2,098.
        applyCoupon(cart, "NOPE");
        assertEquals("Invalid coupon code", waitForToast());

        applyCoupon(cart, "BANK200");
        waitFor("the coupon", () -> page.findViewById(R.id.couponAppliedLayout).getVisibility() == View.VISIBLE);
        RecyclerView rows = cart.findViewById(R.id.order_list_recyclerView);
        assertEquals("PROMO CODE APPLIED (-200.00)", textOf(row(rows, 0).itemView, R.id.promo_code_applied));
        assertEquals(View.GONE, row(rows, 1).itemView.findViewById(R.id.promo_code_applied).getVisibility());
        assertEquals("₹2,298.00/-", textOf(page, R.id.price_amount));
        assertEquals("-₹200.00/-", textOf(page, R.id.discount_amount));
        assertEquals("₹2,098.00/-", textOf(page, R.id.final_amount));

        // Removing the coupon restores the 2,298 total and hides row 0's promo line.
        page.findViewById(R.id.removeCoupon).performClick();
        waitFor("the coupon removed", () -> page.findViewById(R.id.couponAppliedLayout).getVisibility() == View.GONE);
        assertEquals("₹2,298.00/-", textOf(page, R.id.final_amount));
        assertEquals(View.GONE, row(rows, 0).itemView.findViewById(R.id.promo_code_applied).getVisibility());
    }

    @Test
    public void checkOutValidatesTheBuyerThenPaysOnThePaymentPage() throws Exception {
        ProductCheckoutActivity cart = cartWith("103");
        View page = cart.getWindow().getDecorView();
        // Course 103 shows an address field, which 104 does not, and the country defaults to India
        // with +91.
        assertEquals(View.VISIBLE, page.findViewById(R.id.address_edittext).getVisibility());
        assertEquals("+91", textOf(page, R.id.country_code_tv));
        assertEquals("India", ((Country) ((Spinner) page.findViewById(R.id.country)).getSelectedItem()).getName());
        page.findViewById(R.id.checkOut_btn).performClick();
        // Checks go one field at a time: the empty address is flagged first, then a five-digit
        // number is refused as a mobile number.
        assertEquals("This field cannot be empty", ((EditText) page.findViewById(R.id.address_edittext)).getError().toString());
        ((EditText) page.findViewById(R.id.address_edittext)).setText("12 Marine Drive");
        ((EditText) page.findViewById(R.id.cityEt)).setText("Mumbai");
        ((EditText) page.findViewById(R.id.pinEt)).setText("400001");
        ((EditText) page.findViewById(R.id.number_edittext)).setText("12345");
        page.findViewById(R.id.checkOut_btn).performClick();
        assertEquals("Invalid mobile number", ((EditText) page.findViewById(R.id.number_edittext)).getError().toString());
        ((EditText) page.findViewById(R.id.number_edittext)).setText("9876500001");
        ((EditText) page.findViewById(R.id.nameEt)).setText("आशा राव");
        selectState(cart, "Mahārāshtra");
        // With a ten-digit number, a name and a state filled in, checkout opens the payment page.
        page.findViewById(R.id.checkOut_btn).performClick();

        PaymentWebview payment = follow(cart, PaymentWebview.class);
        String url = shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page URL carries the order as a Base64 "data" query parameter. Decoded as UTF-8, it
        // gives key=value pairs joined by &, with the Devanagari name unchanged.
        String data = new String(Base64.getDecoder().decode(Uri.parse(url).getQueryParameter("data")), StandardCharsets.UTF_8);
        assertTrue(data, data.startsWith("name=आशा राव&app_type=mycoach&email=asha.r@example.com&mobile=9876500001&phoneCountry=+91&country_name=India&address=12 Marine Drive"));
        assertTrue(data, data.contains("&productid[]=103&state_name=Mahārāshtra&city_name=Mumbai&currency_code=INR&pincode=400001&user_id=500101"));
        assertTrue(data, data.endsWith("&finalamount=499.00&cartamount=499.00&discount=0.00"));
        // Fetching the page, as the WebView would, leaves the backend holding one order marked
        // unpaid.
        assertTrue(openPage(url).contains("Payment status: unpaid"));
        Map<String, String> order = backend.orders().get(0);
        assertEquals("unpaid", order.get("status"));

        // Back on an unpaid page finishes it and leaves the course in the server cart.
        bridge(payment).BACKBUTTONPRESS();
        assertTrue(payment.isFinishing());
        assertEquals(List.of("103"), cartOnServer());

        // A second checkout creates order 1. Marking it paid and calling the bridge's success
        // methods leads to the dashboard and empties the server cart, after which buying 103 again
        // is refused.
        page.findViewById(R.id.checkOut_btn).performClick();
        payment = follow(cart, PaymentWebview.class);
        openPage(shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
        backend.markPaid(backend.orders().get(1).get("order_id"));
        bridge(payment).SUCCESS_STATUS(1);
        bridge(payment).PAYMENTSUCCESS();
        follow(payment, B2bDashboard.class);
        assertTrue(payment.isFinishing());
        assertEquals(List.of(), cartOnServer());
        NewProductCourseListActivity shop = openShop();
        row(shop.findViewById(R.id.list_rec), 2).itemView.findViewById(R.id.buy_now_button).performClick();
        assertEquals("You have already purchased this course", waitForToast());
    }

    @Test
    public void onceEveryPageIsLoadedCategoriesAndFiltersApplyOnTheDevice() {
        NewProductCourseListActivity shop = openShop();
        RecyclerView list = shop.findViewById(R.id.list_rec);
        // Loading page 2 gives all seven products. After that, chip 3 and the filter work on the
        // device: the last request is still page 2 with an empty category_id.
        list.scrollBy(0, 10000);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 7);
        row(shop.findViewById(R.id.cat_slider_rec), 3).itemView.performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("JEE Main Mock Tests", textOf(row(list, 0).itemView, R.id.tittle_tv));
        // With every page loaded, an empty Books filter shows "No Course in this Category" instead
        // of "No Course Found".
        chooseFilter(shop, "Books");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.errorLayout).getVisibility());
        assertEquals("No Course in this Category", textOf(shop.getWindow().getDecorView(), R.id.error));
        assertEquals("", backend.lastRequest("/getonlineproducts").get("category_id"));
        assertEquals("2", backend.lastRequest("/getonlineproducts").get("current_page"));
    }

    @Test
    public void theCartHoldsACourseOnceAndAnEmptyCartSaysSo() {
        NewProductCourseListActivity shop = openShop();
        // The cart menu on an empty cart shows the no-item layout and hides the scroll view.
        shadowOf(shop).clickMenuItem(R.id.action_cart);
        ProductCheckoutActivity empty = loaded(launch(ProductCheckoutActivity.class, waitForNext(shop)));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noItemLayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.scroll).getVisibility());

        // Buying 102 twice leaves one row and one server entry.
        ProductCheckoutActivity cart = cartWith("102", "102");
        assertEquals(1, ((RecyclerView) cart.findViewById(R.id.order_list_recyclerView)).getAdapter().getItemCount());
        assertEquals(List.of("102"), cartOnServer());
    }

    @Test
    public void couponsTheServerRefusesShowItsMessage() {
        ProductCheckoutActivity cart = cartWith("104");
        // An expired code and a code for other courses each show the server's message, and both
        // leave the total at 799.
        applyCoupon(cart, "OLD50");
        assertEquals("This coupon code has expired", waitForToast());
        applyCoupon(cart, "BANK200");
        waitFor("the refusal", () -> "This coupon code is not valid for the courses in your cart".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, cart.findViewById(R.id.couponAppliedLayout).getVisibility());
        assertEquals("₹799.00/-", textOf(cart.getWindow().getDecorView(), R.id.final_amount));
    }

    @Test
    public void theOrderCarriesTheCouponAndTheDiscountedAmount() throws Exception {
        ProductCheckoutActivity cart = cartWith("101", "104");
        // The order carries the code in upper case. 10% of 2,298 is 229.80, so 2,068.20 is sent,
        // with productid 101,104.
        applyCoupon(cart, "sealink10");
        waitFor("the coupon", () -> cart.findViewById(R.id.couponAppliedLayout).getVisibility() == View.VISIBLE);
        assertEquals("₹2,068.20/-", textOf(cart.getWindow().getDecorView(), R.id.final_amount));
        cart.findViewById(R.id.checkOut_btn).performClick();
        PaymentWebview payment = follow(cart, PaymentWebview.class);
        String url = shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(openPage(url).contains("Payment status: unpaid"));
        Map<String, String> order = backend.orders().get(0);
        assertEquals("SEALINK10", order.get("coupon"));
        assertEquals("2068.20", order.get("finalamount"));
        assertEquals("2298.00", order.get("cartamount"));
        assertEquals("229.80", order.get("discount"));
        assertEquals("101,104", order.get("productid"));
    }

    @Test
    public void theMobileNumberIsCheckedForTheChosenCountryAndTheEmailForItsForm() throws Exception {
        ProductCheckoutActivity cart = cartWith("104");
        View page = cart.getWindow().getDecorView();
        // Course 104 needs no address. An email without a dotted domain part is refused, and a
        // .co.uk address passes.
        assertEquals(View.GONE, page.findViewById(R.id.address_edittext).getVisibility());
        ((EditText) page.findViewById(R.id.emailEt)).setText("asha.r@example");
        page.findViewById(R.id.checkOut_btn).performClick();
        assertEquals("Invalid email address", ((EditText) page.findViewById(R.id.emailEt)).getError().toString());
        ((EditText) page.findViewById(R.id.emailEt)).setText("asha.r@example.co.uk");

        // Selecting United Kingdom changes the code to +44. The number as it stands is then
        // refused, and 7400123456 passes, so the order carries the UK country, state and number.
        Spinner countries = cart.findViewById(R.id.country);
        for (int i = 0; i < countries.getCount(); i++)
            if (((Country) countries.getItemAtPosition(i)).getName().equals("United Kingdom"))
                countries.setSelection(i);
        waitFor("the country code", () -> textOf(page, R.id.country_code_tv).equals("+44"));
        selectState(cart, "Scotland");
        page.findViewById(R.id.checkOut_btn).performClick();
        assertEquals("Invalid mobile number", ((EditText) page.findViewById(R.id.number_edittext)).getError().toString());
        ((EditText) page.findViewById(R.id.number_edittext)).setText("7400123456");
        page.findViewById(R.id.checkOut_btn).performClick();

        PaymentWebview payment = follow(cart, PaymentWebview.class);
        openPage(shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
        Map<String, String> order = backend.orders().get(0);
        assertEquals("+44", order.get("phoneCountry"));
        assertEquals("United Kingdom", order.get("country_name"));
        assertEquals("Scotland", order.get("state_name"));
        assertEquals("7400123456", order.get("mobile"));
        assertEquals("asha.r@example.co.uk", order.get("email"));
    }

    @Test
    public void backOnALaterPaymentPageOnlyClosesItAfterAnEarlierPaidOne() {
        // The first page is marked successful through the bridge, so back there goes to the
        // dashboard. A later page that was never paid only finishes on back and starts nothing.
        ProductCheckoutActivity cart = cartWith("104");
        cart.findViewById(R.id.checkOut_btn).performClick();
        PaymentWebview paid = follow(cart, PaymentWebview.class);
        bridge(paid).SUCCESS_STATUS(1);
        paid.onBackPressed();
        follow(paid, B2bDashboard.class);

        cart.findViewById(R.id.checkOut_btn).performClick();
        PaymentWebview next = follow(cart, PaymentWebview.class);
        next.onBackPressed();
        assertTrue(next.isFinishing());
        assertEquals(null, shadowOf(next).getNextStartedActivity());
    }

    /** The shop's first page as the dashboard's store strip gets it (getonlineproducts through the app's CallAddr). */
    private ShopPage shopPage() {
        // Posts the form the strip sends through CallAddr and waits for its reply, so a chip
        // adapter can be built from the real categories.
        String[] reply = new String[1];
        FormBody.Builder form = new FormBody.Builder().add("category_id", "").add("product_type", "").add("current_page", "1").add("search_product", "");
        new CallAddr(ctx, CommonUtilities.getDomainTwoUrl(ctx) + "/app/common_services/module_newb2b_dashboard.php/getonlineproducts", form,
                CommonUtilities.SERVICE_TYPE.NEW_DASHBOARD, (result, type, ok) -> reply[0] = result).execute();
        waitFor("the shop's first page", () -> reply[0] != null);
        try {
            JSONObject o = new JSONObject(reply[0]);
            ShopPage page = new ShopPage();
            // The categories and products arrive as JSON strings inside their objects, hence
            // getString and then Gson with Guava's TypeToken. A malformed reply fails the test.
            page.categories = new Gson().fromJson(o.getJSONObject("categories").getString("categoriesList"), new TypeToken<ArrayList<Category>>() {
            }.getType());
            page.products = new Gson().fromJson(o.getJSONObject("products").getString("productsList"), new TypeToken<ArrayList<Product>>() {
            }.getType());
            return page;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The two lists parsed from the shop's first page.
     */
    private static class ShopPage {
        ArrayList<Category> categories;
        ArrayList<Product> products;
    }

    private Intent waitForNext(Activity from) {
        // getNextStartedActivity removes the intent it returns, so the one found inside the wait
        // is kept in the array and returned.
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private ProductCheckoutActivity loaded(ProductCheckoutActivity cart) {
        // The cart's main layout turns visible once its contents have loaded.
        waitFor("the cart", () -> cart.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        return cart;
    }

    private ProductCheckoutActivity buyNow(CourseDetailsActivity details) {
        // Buy Now on details leads to the cart, which is returned once loaded.
        details.findViewById(R.id.buy_now_button).performClick();
        return loaded(follow(details, ProductCheckoutActivity.class));
    }

    /** Buys Now each course (by product id, from the first page of the shop) and opens the cart the last one leads to. */
    private ProductCheckoutActivity cartWith(String... productIds) {
        // Product ids map to rows as id − 101, so "103" is row 2. Only the last intent is
        // launched, and the cart then lists every course bought, as the server cart holds them.
        NewProductCourseListActivity shop = openShop();
        Intent toCart = null;
        for (String id : productIds) {
            row(shop.findViewById(R.id.list_rec), Integer.parseInt(id) - 101).itemView.findViewById(R.id.buy_now_button).performClick();
            toCart = waitForNext(shop);
        }
        return loaded(launch(ProductCheckoutActivity.class, toCart));
    }

    private List<String> cartOnServer() {
        // The backend's cart for the logged-in user_id, as product ids.
        return backend.cartOf(SharedPrefManager.getPrefVal(ctx, "user_id"));
    }

    private void applyCoupon(ProductCheckoutActivity cart, String code) {
        ((EditText) cart.findViewById(R.id.coupon_ed)).setText(code);
        // Fills in the code, then presses apply.
        cart.findViewById(R.id.applyCoupon_btn).performClick();
    }

    private void selectState(ProductCheckoutActivity cart, String name) {
        Spinner states = cart.findViewById(R.id.state);
        // Compares each adapter item with the name using equals, so the items must be the strings
        // themselves; the assertion fails if none matched.
        for (int i = 0; i < states.getAdapter().getCount(); i++)
            if (states.getAdapter().getItem(i).equals(name))
                states.setSelection(i);
        assertEquals(name, states.getSelectedItem());
    }

    /** The number on the toolbar's cart badge. */
    private static int badge(Activity activity) {
        try {
            // getDeclaredField sees only fields the activity's own class declares, not inherited
            // ones, and setAccessible lets a private one be read.
            Field count = activity.getClass().getDeclaredField("cart_count");
            count.setAccessible(true);
            return count.getInt(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The JS bridge the payment page calls (Robolectric runs no JavaScript). */
    private static PaymentWebview.AndroidJSInterface bridge(PaymentWebview payment) {
        // Returns the object registered under the name ANDROID_FUNCTION, so tests can call its
        // methods as the page's script would.
        return (PaymentWebview.AndroidJSInterface) shadowOf((WebView) payment.findViewById(R.id.webview)).getJavascriptInterface("ANDROID_FUNCTION");
    }

    /** Fetches the page as the WebView would. */
    private static String openPage(String url) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws on an error status, so a body with status 400 or above is read
        // from the error stream instead.
        try (InputStream in = page.getResponseCode() < 400 ? page.getInputStream() : page.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void chooseFilter(NewProductCourseListActivity shop, String label) {
        // Opens the sheet from filter_tv, then picks the option.
        shop.findViewById(R.id.filter_tv).performClick();
        pickFilter(shop, label);
    }

    /** Picks an option of the filter sheet the shop shows. */
    private void pickFilter(NewProductCourseListActivity shop, String label) {
        // Waits for both the fragment and its Dialog, since the dialog exists only once the
        // fragment has been created. It then clicks the radio button whose text equals the label
        // and waits for the sheet to be removed.
        waitFor("the filter sheet", () -> shop.getSupportFragmentManager().findFragmentByTag("FilterSheetDialog") != null
                && ((DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("FilterSheetDialog")).getDialog() != null);
        Dialog sheet = ((DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("FilterSheetDialog")).getDialog();
        RadioGroup options = sheet.findViewById(R.id.dataRc);
        for (int i = 0; i < options.getChildCount(); i++)
            if (((RadioButton) options.getChildAt(i)).getText().toString().equals(label))
                options.getChildAt(i).performClick();
        waitFor("the sheet to close", () -> shop.getSupportFragmentManager().findFragmentByTag("FilterSheetDialog") == null);
    }

    private void search(NewProductCourseListActivity shop, String words) {
        Toolbar toolbar = shop.findViewById(R.id.toolbar);
        // Expands the search action view and submits the query, as typing and pressing search
        // would.
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setIconified(false);
        searchView.setQuery(words, true);
    }
}
