/*
 * Shows a paged list of courses from a server endpoint, with a horizontal category strip, a filter
 * sheet, a toolbar search box and a cart badge. getData loads page 1 and rebuilds both adapters.
 * Scrolling to the bottom calls hit_service_lord_more, which asks for the next page and appends
 * it. checkData sets the static flags allData_lord_done and allData_LordForOneCat_done once the
 * last page is held, and those flags decide whether category, filter and search changes are
 * applied locally by ProductAdapter or fetched again through getData. Buying a course posts to the
 * cart endpoint and opens checkout, whose returned count refreshes the badge.
 */
package com.telranix.android.sealink.taran.ProductCart.Classes;

import static com.telranix.android.sealink.utils.CommonUtilities._Log;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.ProductCart.Dialogs.FilterSheetDialog;
import com.telranix.android.sealink.taran.ProductCart.Model.Category;
import com.telranix.android.sealink.taran.ProductCart.Model.Product;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FilterSheetDialog.SelectFilter, so the filter sheet reports the chosen filter back
 * through selected_filter.
 */
public class NewProductCourseListActivity extends AppCompatActivity implements FilterSheetDialog.SelectFilter {


    private RecyclerView catSliderRec, listRec;
    private TextView cat_title, filterTv;
    private Dialog customProcessing;
    /**
     * Holds the first element of the "filters" array from the latest list or next-page response.
     * It is passed to the filter sheet as a JSON string, so it is only set after a response with
     * success "1" has been parsed.
     */
    private JSONObject filters;
    private ProductAdapter newDashbordProductAdapter;
    /**
     * These flags are static, so values left by an earlier instance persist until onCreate resets
     * the first two. allData_lord_done means every page of the unrestricted list is held.
     * allData_LordForOneCat_done also covers a single category under the "All" filter.
     * lord_more_bul is cleared before a list or next-page request and set again after a successful
     * response.
     */
    public static boolean allData_lord_done = false, allData_LordForOneCat_done = false, lord_more_bul = false;
    private TextView error, titleName, cancel_search, error_message;
    private SearchView searchView;
    private LinearLayout search_query, linearLayout2, cpL, searchBarLinear, errorLayout;
    private LottieAnimationView lottie_anim;

    /**
     * current_page and total_pages are overwritten from each successful response and drive both
     * paging and checkData. cart_count is drawn on the toolbar badge.
     */
    private int cart_count = 0, current_page = 1, total_pages = 0;

    /**
     * Sent with every list request. An empty string means no restriction. search_product also
     * selects which empty-state text setAnimation writes.
     */
    private String product_type = "", category_id = "", search_product = "";
    ProgressBar lord_more;
    private View v1;

    /**
     * Binds the views and installs the filter and cancel-search handlers. It then chooses the
     * starting category from the intent, loads page 1 and attaches the paging scroll listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product_course_list);
        // This one Dialog serves as the loading overlay for every showLoading/hideLoading call,
        // including the one started from a product row's buy button.
        customProcessing = new Dialog(this);
        // Both flags are reset here so the first load decides local or server filtering from fresh
        // state.
        allData_lord_done = false;
        allData_LordForOneCat_done = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Courses");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        }

        search_query = findViewById(R.id.search_query);
        linearLayout2 = findViewById(R.id.linearLayout2);
        cpL = findViewById(R.id.cp_l);
        cat_title = findViewById(R.id.cat_title);
        filterTv = findViewById(R.id.filter_tv);
        catSliderRec = findViewById(R.id.cat_slider_rec);
        listRec = findViewById(R.id.list_rec);
        error = findViewById(R.id.error);
        error_message = findViewById(R.id.error_message);
        titleName = findViewById(R.id.titleName);
        cancel_search = findViewById(R.id.cancel_search);
        lord_more = findViewById(R.id.lord_more);
        v1 = findViewById(R.id.v1);
        errorLayout = findViewById(R.id.errorLayout);
        lottie_anim = findViewById(R.id.lottie_anim);

        // The sheet receives the current product_type plus the last filters JSON under the "data"
        // argument key.
        filterTv.setOnClickListener(v -> {

            FilterSheetDialog filterSheetDialog = new FilterSheetDialog(NewProductCourseListActivity.this, product_type);
            Bundle bundle = new Bundle();
            bundle.putString("data", filters.toString());
            filterSheetDialog.setArguments(bundle);
            filterSheetDialog.show(getSupportFragmentManager(), "FilterSheetDialog");

        });
        // Collapses the search box if it is expanded, drops the search term, and reloads page 1
        // from the server without it.
        cancel_search.setOnClickListener(v -> {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }
            search_query.setVisibility(View.GONE);
            search_product = "";
            getData();
        });

        // When "isMore" is missing or 0, the "data" extra must hold a Category, and its id
        // preselects the category. Otherwise category_id stays empty, meaning all categories. Both
        // paths then load page 1.
        if (getIntent().getIntExtra("isMore", 0) == 0) {
            category_id = (((Category) getIntent().getSerializableExtra("data")).getId());
            getData();
        } else {
            getData();
        }

        // Only downward scrolls are checked. Example: 10 rows attached, first visible position 40,
        // 50 items in total. Since 10 + 40 >= 50, if current_page 1 is below total_pages 3 and
        // lord_more_bul is set, the flag is cleared, the spinner is shown and page 2 is requested.
        // The cleared flag keeps further scroll events from sending duplicate requests until the
        // response sets it again.
        listRec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    int visibleItemCount = listRec.getLayoutManager().getChildCount();
                    int totalItemCount = listRec.getLayoutManager().getItemCount();
                    // The cast relies on the LinearLayoutManager that getData installs on listRec.
                    int pastVisibleItems = ((LinearLayoutManager) listRec.getLayoutManager()).findFirstVisibleItemPosition();
                    if (current_page < total_pages && lord_more_bul) {
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            lord_more_bul = false;
                            lord_more.setVisibility(View.VISIBLE);
                            hit_service_lord_more();
                        } else {
                            lord_more.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
    }

    /**
     * Requests the page after current_page with the same category, type and search term, then
     * appends the result to the existing ProductAdapter. When offline, it hides the spinner and
     * shows a Yes/No dialog: Yes reloads from page 1 through getData, No closes the activity.
     */
    private void hit_service_lord_more() {
        if (!NetworkStatus.getInstance(getApplicationContext()).isConnectedToInternet()) {
            lord_more.setVisibility(View.GONE);
            CommonUtilities.showDialog(this, "", getString(R.string.error_connectivity_details), view -> {
                CommonUtilities.hideDialog();
                getData();
            }, view -> {
                CommonUtilities.hideDialog();
                finish();
            }, 2, "Yes", "No", 0);
            return;
        }
        final FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("category_id", category_id);
        formBody.add("product_type", product_type);
        // The pre-increment advances the local page before sending it, for example from 1 to 2.
        // The response then overwrites current_page with the server's own value.
        formBody.add("current_page", "" + (++current_page));
        formBody.add("search_product", search_product);
        final CallAddr caller = new CallAddr(this, CommonUtilities.getDomainTwoUrl(getApplicationContext()) + "/app/common_services/module_newb2b_dashboard.php/getonlineproducts", formBody, CommonUtilities.SERVICE_TYPE.NEW_DASHBOARD, (result, serviceType, success) -> {
            if (!result.trim().isEmpty()) {
                try {
                    final JSONObject mainObject = new JSONObject(result);
                    if (mainObject.getString("success").equals("1")) {
                        listRec.setVisibility(View.VISIBLE);
                        error.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        lord_more.setVisibility(View.GONE);

                        JSONObject products = mainObject.getJSONObject("products");
                        cart_count = products.optInt("cart");

                        total_pages = products.optInt("total_pages");
                        // The server's counters replace the local ones, and lord_more_bul is
                        // re-armed so the next scroll to the bottom can ask for another page.
                        current_page = products.optInt("current_page");
                        lord_more_bul = true;

                        _Log(CommonUtilities.logs.e, "cart", "" + cart_count);
                        // Makes the framework run onCreateOptionsMenu again, which redraws the
                        // cart badge with the new cart_count.
                        invalidateOptionsMenu();

                        JSONArray filters_list = mainObject.getJSONArray("filters");
                        // getJSONArray and getJSONObject throw JSONException when "filters" is
                        // missing or empty, which sends control to the catch block below.
                        filters = filters_list.getJSONObject(0);

                        Gson gson = new Gson();

                        if (products.getString("success").equals("1")) {
                            Type listType = new TypeToken<ArrayList<Product>>() {
                            }.getType();
                            ArrayList<Product> list = gson.fromJson(products.getString("productsList"), listType);

                            // addMoreData grows the master list and shows all of it, so any
                            // locally filtered view is replaced by the full list.
                            newDashbordProductAdapter.addMoreData(list);
                        } else {
                            CommonUtilities.hideLoading(customProcessing);
                            listRec.setVisibility(View.GONE);
                            error.setVisibility(View.VISIBLE);
                            setAnimation();
                            errorLayout.setVisibility(View.VISIBLE);
                            error.setText(products.getString("message"));
                        }

                        // Re-evaluated after every appended page, because reaching the last page
                        // can switch filtering to local mode.
                        checkData();

                    } else {
                        // A top-level failure hides the list and shows the empty state with its
                        // animation.
                        lord_more.setVisibility(View.GONE);
                        listRec.setVisibility(View.GONE);
                        error.setVisibility(View.VISIBLE);
                        setAnimation();
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                } catch (final JSONException e) {
                    lord_more.setVisibility(View.GONE);
                    CommonUtilities.sendErrorReport(this, serviceType, formBody, result, e);
                    _Log(CommonUtilities.logs.e, "JSONException", e.getMessage());
                }
            } else {
                lord_more.setVisibility(View.GONE);
                Toast.makeText(NewProductCourseListActivity.this, getString(R.string.error_somethign_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
        caller.execute();
    }

    /**
     * Runs on first display and after every invalidateOptionsMenu. searchView is re-read from the
     * freshly inflated menu each time, and its listeners are installed again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_menu, menu);
        // The cart item's icon is replaced with a bitmap that draws cart_count over the cart
        // drawable.
        menu.findItem(R.id.action_cart).setIcon(buildCounterDrawable(cart_count, R.drawable.shopping_cart_ic));

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        searchAutoComplete.setTextColor(ContextCompat.getColor(NewProductCourseListActivity.this, R.color.white));
        searchAutoComplete.setHintTextColor(Color.parseColor("#dddddd"));
        searchAutoComplete.setHint("Search..");

        // Sets TextView's private mCursorDrawableRes through reflection to give the search text a
        // custom cursor. Any exception, such as NoSuchFieldException, is caught and printed, and
        // the default cursor stays.
        try {
            // Replace the cursor drawable through the hidden TextView field
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchAutoComplete, R.drawable.search_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The SearchView's internal views are found by appcompat's own ids and restyled one by
        // one.
        View search_plate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        search_plate.setBackgroundResource(R.drawable.search_edittext);

        ImageView search_go_btn = searchView.findViewById(androidx.appcompat.R.id.search_button);
        search_go_btn.setImageResource(R.drawable.searchicon);

        ImageView search_close_btn = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        search_close_btn.setImageResource(R.drawable.search_close_icon);

        ImageView search_mag_icon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        search_mag_icon.setImageResource(R.drawable.searchicon);

        // A large maximum width lets the expanded search box span the toolbar instead of being
        // capped at the default width.
        searchView.setMaxWidth(10000);

        // The listener has two modes. Until either flag is set, submitting a query triggers a
        // server search through getData. Once either flag is set, every keystroke filters locally
        // and submitting only stores the query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // In server mode, a blank or whitespace-only query shows a "write keyword" dialog.
            // Otherwise it clears and collapses the box, shows the "Search for :" bar and requests
            // page 1 with search_product.
            @Override
            public boolean onQueryTextSubmit(String query) {
                search_product = query;
                if (!allData_lord_done && !allData_LordForOneCat_done) {
                    if (search_product.trim().length() == 0) {
                        CommonUtilities.showDialog(NewProductCourseListActivity.this, "", NewProductCourseListActivity.this.getString(R.string.write_keyword));
                    } else {
                        search_query.setVisibility(View.VISIBLE);
                        searchView.setQuery("", false);
                        searchView.setIconified(true);
                        titleName.setText("Search for : " + search_product.trim());
                        getData();
                    }
                }
                return true;
            }

            // In local mode, search_product tracks the typed text so onBackPressed and
            // setAnimation see the active term.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (allData_lord_done || allData_LordForOneCat_done) {
                    search_product = newText;
                    newDashbordProductAdapter.setSearchFilter(newText.trim());
                }

                return true;
            }
        });

        return true;
    }

    /**
     * Inflates the badge layout over the given background and hides the count panel when count is
     * 0. For example, a count of 3 shows the panel with "3". The view is then laid out and
     * captured as a bitmap for use as a menu icon.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.new_b2b_noti_count_layout, null);
        view.setBackgroundResource(backgroundImageId);

        View counterTextPanel = view.findViewById(R.id.counterValuePanel);
        if (count == 0) {
            counterTextPanel.setVisibility(View.GONE);
        } else {
            counterTextPanel.setVisibility(View.VISIBLE);
            TextView textView = view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        // UNSPECIFIED specs let the detached view take its natural size, and layout is then set to
        // exactly that size so the drawing cache has bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // createBitmap copies the cached bitmap, so the snapshot survives the cache being disabled
        // on the next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Home finishes the activity. Cart opens checkout under request code 101, whose result is read
     * in onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The cart case has no return, so after starting checkout, control continues into default
        // and returns the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_cart:
                startActivityForResult(new Intent(getApplicationContext(), ProductCheckoutActivity.class), 101);
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back works in three levels: first it collapses an open search box, then it clears an active
     * search term and reloads page 1, and only then does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        } else if (!search_product.isEmpty()) {
            search_product = "";
            search_query.setVisibility(View.GONE);
            getData();
        } else
            super.onBackPressed();
    }

    /**
     * Resets paging to page 1, disarms scroll paging, and shows the blocking overlay before
     * posting the current category, type and search term. On success it rebuilds the category
     * strip and a new ProductAdapter, then runs checkData.
     */
    private void getData() {
        current_page = 1;
        lord_more_bul = false;
        CommonUtilities.showLoading(customProcessing, this, null, false);

        // When offline, the overlay is hidden first and the same Yes/No dialog as next-page
        // loading is shown. Yes calls getData again, No finishes the activity.
        if (!NetworkStatus.getInstance(getApplicationContext()).isConnectedToInternet()) {
            CommonUtilities.hideLoading(customProcessing);
            CommonUtilities.showDialog(this, "", getString(R.string.error_connectivity_details), view -> {
                CommonUtilities.hideDialog();
                getData();
            }, view -> {
                CommonUtilities.hideDialog();
                finish();
            }, 2, "Yes", "No", 0);
            return;
        }
        final FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("category_id", category_id);
        formBody.add("product_type", product_type);
        formBody.add("current_page", "" + current_page);
        formBody.add("search_product", search_product);
        final CallAddr caller = new CallAddr(this, CommonUtilities.getDomainTwoUrl(getApplicationContext()) + "/app/common_services/module_newb2b_dashboard.php/getonlineproducts", formBody, CommonUtilities.SERVICE_TYPE.NEW_DASHBOARD, (result, serviceType, success) -> {
            if (!result.trim().isEmpty()) {
                try {
                    final JSONObject mainObject = new JSONObject(result);
                    if (mainObject.getString("success").equals("1")) {
                        listRec.setVisibility(View.VISIBLE);
                        error.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        cpL.setVisibility(View.VISIBLE);
                        v1.setVisibility(View.VISIBLE);
                        filterTv.setVisibility(View.VISIBLE);

                        CommonUtilities.hideLoading(customProcessing);

                        JSONObject categories = mainObject.getJSONObject("categories"), products = mainObject.getJSONObject("products");
                        cart_count = products.optInt("cart");

                        total_pages = products.optInt("total_pages");
                        // As in next-page loading, the server's page counters are adopted and
                        // scroll paging is re-armed only after a successful response.
                        current_page = products.optInt("current_page");
                        lord_more_bul = true;

                        _Log(CommonUtilities.logs.e, "cart", "" + cart_count);
                        invalidateOptionsMenu();

                        JSONArray filters_list = mainObject.getJSONArray("filters");
                        filters = filters_list.getJSONObject(0);

                        cat_title.setText(categories.optString("title"));

                        Gson gson = new Gson();
                        final Type listType = new TypeToken<ArrayList<Category>>() {
                        }.getType();
                        final ArrayList<Category> list = gson.fromJson(categories.getString("categoriesList"), listType);
                        // A synthetic "All" entry with an empty id is inserted at index 0. Tapping
                        // it sets category_id to empty, meaning all categories, and CatListAdapter
                        // highlights position 0 whenever category_id is empty.
                        list.add(0, new Category("", "All", "", "", ""));
                        // The strip is rebuilt on every load and given the current category_id so
                        // the selected chip is highlighted.
                        CatListAdapter catListAdapter = new CatListAdapter(list, category_id);
                        catSliderRec.setAdapter(catListAdapter);
                        catSliderRec.setHasFixedSize(false);
                        catSliderRec.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));


                        if (products.getString("success").equals("1")) {
                            Type listType1 = new TypeToken<ArrayList<Product>>() {
                            }.getType();
                            ArrayList<Product> list1 = gson.fromJson(products.getString("productsList"), listType1);

                            // The new adapter replaces any earlier one, discarding previously
                            // appended pages and any local filtered view.
                            newDashbordProductAdapter = new ProductAdapter(list1);
                            listRec.setAdapter(newDashbordProductAdapter);
                            listRec.setHasFixedSize(false);
                            listRec.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            checkData();
                        } else {
                            CommonUtilities.hideLoading(customProcessing);
                            allData_lord_done = false;
                            allData_LordForOneCat_done = false;
                            listRec.setVisibility(View.GONE);
                            error.setVisibility(View.VISIBLE);
                            setAnimation();
                            errorLayout.setVisibility(View.VISIBLE);
                            error.setText(products.getString("message"));
                        }

                    } else {
                        // If the strip already has chips from an earlier load, the header stays
                        // visible but the filter button is hidden. Otherwise the whole header is
                        // hidden, and the texts below replace those that setAnimation just wrote.
                        CommonUtilities.hideLoading(customProcessing);
                        listRec.setVisibility(View.GONE);
                        error.setVisibility(View.VISIBLE);
                        setAnimation();
                        errorLayout.setVisibility(View.VISIBLE);
                        if (catSliderRec.getChildCount() > 0) {
                            cpL.setVisibility(View.VISIBLE);
                            v1.setVisibility(View.VISIBLE);
                            filterTv.setVisibility(View.GONE);
                        } else {
                            cpL.setVisibility(View.GONE);
                            v1.setVisibility(View.GONE);

                            error.setText("No Courses Found");
                            error_message.setText("There are no Courses for the moment. Check back soon for new arrivals!");
                        }
                    }
                } catch (final JSONException e) {
                    CommonUtilities.hideLoading(customProcessing);
                    CommonUtilities.sendErrorReport(this, serviceType, formBody, result, e);
                    _Log(CommonUtilities.logs.e, "JSONException", e.getMessage());
                }
            } else {
                CommonUtilities.hideLoading(customProcessing);
                Toast.makeText(NewProductCourseListActivity.this, getString(R.string.error_somethign_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
        caller.execute();

    }

    /**
     * Decides whether later changes can be handled locally. Example: product_type "", category_id
     * "", total_pages 2, current_page 2 makes allData_lord_done true. With category_id "5", the
     * last page reached and the label "Filter: All", splitting on ":" gives " All", which trims to
     * "All", so only allData_LordForOneCat_done becomes true.
     */
    private void checkData() {

        // product_type is compared to "all_courses" ignoring case, so the "All_Courses" value set
        // by the adapter also counts as unrestricted.
        allData_lord_done = (((product_type.isEmpty() || product_type.equalsIgnoreCase("all_courses")) && category_id.isEmpty() && (total_pages == current_page)));
        _Log(CommonUtilities.logs.e, "allData_lord_done", category_id + " " + total_pages + " " + current_page + " allData_lord_done: " + (category_id.isEmpty() && (total_pages == current_page)));
        // This reads the filter button's label, so the "Filter: name" format written by
        // selected_filter must contain a colon followed by the name.
        allData_LordForOneCat_done = ((!category_id.isEmpty() && (total_pages == current_page) && filterTv.getText().toString().split(":")[1].trim().equals("All")) || allData_lord_done);
    }

    /**
     * Callback from the filter sheet. It records the type and relabels the button. When the held
     * data already covers the current category under "All", it filters locally by type; otherwise
     * it reloads page 1 with the new type.
     */
    @Override
    public void selected_filter(String filter_name, String filter_type) {
        product_type = filter_type;
        filterTv.setText("Filter: " + filter_name);

        if (allData_LordForOneCat_done)
            newDashbordProductAdapter.setCatSubFilter(filter_name, filter_type);
        else
            getData();
    }

    /**
     * Called from CatListAdapter when a chip is tapped. It drops any search term, collapses the
     * search box and records the category. Filtering stays local only when the whole unrestricted
     * list is held; otherwise page 1 of that category is fetched.
     */
    public void selected_CatFilter(String category_id) {
        search_query.setVisibility(View.GONE);
        search_product = "";
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
        this.category_id = category_id;
        if (allData_lord_done) {
            newDashbordProductAdapter.setCatFilter(category_id);
        } else {
            getData();
        }
    }

    /**
     * Keeps productsArrayListMain as every loaded product and productsArrayList as what is
     * displayed. Each filter method builds a new list from the master list and displays it only if
     * non-empty, while addMoreData points the display back at the master list.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
        private final ArrayList<Product> productsArrayListMain;
        private ArrayList<Product> productsArrayList;


        public ProductAdapter(ArrayList<Product> productsArrayList) {

            // Both fields start as the same ArrayList object that was passed in, so addAll in
            // addMoreData also grows the list the caller handed over.
            this.productsArrayListMain = productsArrayList;
            this.productsArrayList = productsArrayList;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.course_list_item, parent, false);

            return new ViewHolder(view);
        }

        /**
         * Binds one row: the image via Glide, the name, the duration, the list price with a
         * strikethrough and the offer price. The click handlers capture the bind-time position and
         * read the product from the displayed list.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Glide.with(holder.itemView.getContext()).load(productsArrayList.get(position).getProduct_image()).into(holder.imageIc);

            holder.titleTv.setText(productsArrayList.get(position).getProduct_name());
            holder.validity.setText(productsArrayList.get(position).getProduct_duration());
            holder.price.setText(productsArrayList.get(position).getDisplay_price());
            // The strikethrough flag is ORed into the existing flags, so it is applied on every
            // bind, including to recycled holders.
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discountPrice.setText(productsArrayList.get(position).getDisplay_offer_price());
            // When online, this shows the overlay and posts the product to the cart, and addToCart
            // hides the overlay in every response branch. When offline, it only shows a toast.
            holder.buyNowButton.setOnClickListener(v -> {
                if (NetworkStatus.getInstance(holder.itemView.getContext()).isConnectedToInternet()) {
                    CommonUtilities.showLoading(customProcessing, holder.itemView.getContext(), null, false);
                    addToCart(productsArrayList.get(position));
                } else
                    Toast.makeText(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.error_connectivity_details), Toast.LENGTH_SHORT).show();
            });
            // Opens CourseDetailsActivity with the product under "data" and the current
            // cart_count.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(holder.itemView.getContext(), CourseDetailsActivity.class);
                intent.putExtra("data", productsArrayList.get(position));
                intent.putExtra("cart_count", cart_count);
                holder.itemView.getContext().startActivity(intent);
            });


        }

        @Override
        public int getItemCount() {
            return productsArrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private CardView cardView;
            private ConstraintLayout constraint1;
            private ImageView imageIc;
            private TextView titleTv, validity, discountPrice, price;
            private final Button buyNowButton;

            public ViewHolder(View view) {
                super(view);

                cardView = (CardView) view.findViewById(R.id.cardView);
                constraint1 = (ConstraintLayout) view.findViewById(R.id.constraint1);
                imageIc = (ImageView) view.findViewById(R.id.image_ic);

                titleTv = (TextView) view.findViewById(R.id.tittle_tv);

                validity = (TextView) view.findViewById(R.id.validity);
                discountPrice = (TextView) view.findViewById(R.id.discount_price);
                price = (TextView) view.findViewById(R.id.price);
                buyNowButton = (Button) view.findViewById(R.id.buy_now_button);
            }
        }

        /**
         * Appends a page to the master list and displays the whole master list, so an active local
         * filter view is dropped.
         */
        public void addMoreData(final ArrayList<Product> list) {
            productsArrayListMain.addAll(list);
            this.productsArrayList = productsArrayListMain;
            notifyDataSetChanged();
        }

        /**
         * Filters locally by category and type. A product is kept when its filter text contains
         * product_type, ignoring case, and its category id equals the given id; an empty id means
         * any category.
         */
        public void setCatFilter(String category_id) {
            // product_type is the activity's field, so replacing an empty value with "All_Courses"
            // also changes what later server requests send.
            if (product_type.isEmpty())
                product_type = "All_Courses";
            final ArrayList<Product> list = new ArrayList<>();

            if (!category_id.isEmpty()) {
                for (Product product : productsArrayListMain) {
                    if (product.getCategory_id().equals(category_id) && product.getProduct_filter().toLowerCase().contains(product_type.toLowerCase())) {
                        list.add(product);
                    }
                }
            } else {
                for (Product product : productsArrayListMain) {
                    if (product.getProduct_filter().toLowerCase().contains(product_type.toLowerCase())) {
                        list.add(product);
                    }
                }
            }
            // On no match, the previous displayed list is kept but hidden, and the empty state is
            // shown instead. notifyDataSetChanged still runs in both cases.
            if (!list.isEmpty()) {
                productsArrayList = list;
                listRec.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            } else {
                listRec.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                setAnimation();
            }
            notifyDataSetChanged();
        }

        /**
         * Matches products by the filter_type argument rather than the product_type field,
         * restricted to the activity's category_id when one is set. The empty-result handling is
         * the same as in setCatFilter.
         */
        public void setCatSubFilter(String filter_name, String filter_type) {
            final ArrayList<Product> list = new ArrayList<>();

            for (Product product : productsArrayListMain) {
                _Log(CommonUtilities.logs.e, "setCatSubFilter", product.getProduct_filter().toLowerCase() + " " + filter_type.toLowerCase());
                if (category_id.isEmpty()) {
                    if (product.getProduct_filter().toLowerCase().contains(filter_type.toLowerCase())) {
                        list.add(product);
                    }
                } else {
                    if (product.getCategory_id().equals(category_id) && product.getProduct_filter().toLowerCase().contains(filter_type.toLowerCase())) {
                        list.add(product);
                    }
                }
            }
            if (!list.isEmpty()) {
                productsArrayList = list;
                listRec.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            } else {
                listRec.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                setAnimation();
            }
            notifyDataSetChanged();
        }

        /**
         * Live local search. With non-empty text, a product must pass the type and category checks
         * and contain the text, ignoring case, in either its filter text or its name. For example,
         * "java" keeps a course named "Java Basics".
         */
        public void setSearchFilter(String filter_name) {
            if (product_type.isEmpty())
                product_type = "All_Courses";
            final ArrayList<Product> list = new ArrayList<>();
            if (!filter_name.isEmpty()) {
                search_query.setVisibility(View.VISIBLE);
                titleName.setText("Search for : " + filter_name.trim());
                for (Product product : productsArrayListMain) {
                    _Log(CommonUtilities.logs.e, "setCatSubFilter", product.getProduct_filter().toLowerCase() + " " + filter_name.toLowerCase());
                    if (category_id.isEmpty()) {
                        if (product.getProduct_filter().toLowerCase().contains(product_type.toLowerCase()) && (product.getProduct_filter().toLowerCase().contains(filter_name.toLowerCase()) || product.getProduct_name().toLowerCase().contains(filter_name.toLowerCase()))) {
                            list.add(product);
                        }
                    } else {
                        if (product.getCategory_id().equals(category_id) && product.getProduct_filter().toLowerCase().contains(product_type.toLowerCase()) && (product.getProduct_filter().toLowerCase().contains(filter_name.toLowerCase()) || product.getProduct_name().toLowerCase().contains(filter_name.toLowerCase()))) {
                            list.add(product);
                        }
                    }
                }
            } else {
                // Empty text falls back to the type and category filter alone and hides the search
                // bar.
                for (Product product : productsArrayListMain) {
                    if (category_id.isEmpty()) {
                        if (product.getProduct_filter().toLowerCase().contains(product_type.toLowerCase())) {
                            list.add(product);
                        }
                    } else {
                        if (product.getCategory_id().equals(category_id) && product.getProduct_filter().toLowerCase().contains(product_type.toLowerCase())) {
                            list.add(product);
                        }
                    }
                }
                search_query.setVisibility(View.GONE);
                titleName.setText("Search for : " + search_product.trim());
            }

            if (!list.isEmpty()) {
                productsArrayList = list;
                listRec.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            } else {
                listRec.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                setAnimation();
            }
            notifyDataSetChanged();
        }

    }


    /**
     * Renders the category chips. Its own copy of category_id tracks the highlighted chip and is
     * updated on tap before the redraw.
     */
    public class CatListAdapter extends RecyclerView.Adapter<CatListAdapter.ViewHolder> {
        private final ArrayList<Category> categoriesArrayList;
        private String category_id;

        public CatListAdapter(ArrayList<Category> categoriesArrayList, String category_id) {
            this.categoriesArrayList = categoriesArrayList;
            this.category_id = category_id;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cat_list, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.catname.setText(categoriesArrayList.get(position).getCategory_name());
            // Records the tapped id for highlighting, lets the activity filter or reload, then
            // redraws every chip so only the new selection is highlighted.
            holder.itemView.setOnClickListener(v -> {
                category_id = categoriesArrayList.get(position).getId();
                selected_CatFilter(categoriesArrayList.get(position).getId());
                notifyDataSetChanged();
            });

            // Position 0 is the "All" chip, highlighted when no category is selected. Any other
            // chip is highlighted when its id matches. Typeface.create(family, weight, italic)
            // gives weight 700 to the selected chip and 400 to the rest.
            if (category_id.isEmpty() && position == 0) {
                holder.card.setCardBackgroundColor(Color.parseColor("#3E89CC"));
                holder.catname.setTextColor(Color.parseColor("#ffffff"));
                holder.catname.setTypeface(Typeface.create(null, 700, false));
            } else if (categoriesArrayList.get(position).getId().equals(category_id)) {
                holder.card.setCardBackgroundColor(Color.parseColor("#3E89CC"));
                holder.catname.setTextColor(Color.parseColor("#ffffff"));
                holder.catname.setTypeface(Typeface.create(null, 700, false));
            } else {
                holder.card.setCardBackgroundColor(Color.parseColor("#ffffff"));
                holder.catname.setTextColor(Color.parseColor("#000000"));
                holder.catname.setTypeface(Typeface.create(null, 400, false));
            }

            // Once bound, the shimmer placeholder is hidden and the category name is shown.
            holder.shimmerFrameLayout.setVisibility(View.GONE);
            holder.catname.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return categoriesArrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView catname;
            CardView card;
            ShimmerFrameLayout shimmerFrameLayout;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                catname = itemView.findViewById(R.id.catname);
                card = itemView.findViewById(R.id.card);
                shimmerFrameLayout = itemView.findViewById(R.id.pp);
            }
        }
    }


    /**
     * Posts the product id with the device id as session id. On success it hides the overlay and
     * opens checkout with the product under request code 101. A server failure shows the returned
     * message; malformed JSON is reported.
     */
    private void addToCart(Product product) {

        final FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("productid", product.getProduct_id());
        formBody.add("sessionid", CommonUtilities.deviceID(getApplicationContext()));
        final CallAddr caller = new CallAddr(this, CommonUtilities.getDomainTwoUrl(getApplicationContext()) + "/app/common_services/module_newb2b_dashboard.php/addtocart", formBody, CommonUtilities.SERVICE_TYPE.NEW_DASHBOARD, (result, serviceType, success) -> {
            if (!result.trim().isEmpty()) {
                try {
                    final JSONObject mainObject = new JSONObject(result);
                    if (mainObject.getString("success").equals("1")) {
                        CommonUtilities.hideLoading(customProcessing);
                        Intent intent = new Intent(getApplicationContext(), ProductCheckoutActivity.class);
                        intent.putExtra("data", product);
                        startActivityForResult(intent, 101);

                    } else {
                        CommonUtilities.hideLoading(customProcessing);
                        Toast.makeText(NewProductCourseListActivity.this, mainObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (final JSONException e) {
                    CommonUtilities.hideLoading(customProcessing);
                    CommonUtilities.sendErrorReport(this, serviceType, formBody, result, e);
                    _Log(CommonUtilities.logs.e, "JSONException", e.getMessage());
                }
            } else {
                CommonUtilities.hideLoading(customProcessing);
                Toast.makeText(NewProductCourseListActivity.this, getString(R.string.error_somethign_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
        caller.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 101 is used by both the cart menu item and addToCart. The returned "count"
        // extra, defaulting to 0, becomes the new badge count.
        if (requestCode == 101) {
            _Log(CommonUtilities.logs.e, "Cart Count", "" + data.getIntExtra("count", 0));
            cart_count = data.getIntExtra("count", 0);
            invalidateOptionsMenu();
        }
    }

    /**
     * Chooses empty-state wording by whether a search term is active. Without one, it shows the
     * no-courses-in-category message and plays the animation.
     */
    void setAnimation() {
        if (search_product.isEmpty()) {
            error.setText("No Course in this Category");
            error_message.setText("Sorry, there are no Course in this category. Please check if any other Course meet your criteria.");
            lottie_anim.playAnimation();
        } else {
            error.setText("Oops! No Results Found");
            error_message.setText("Please check your spelling or try different keywords.");
            // With a search term, the animation is skipped only when both flags are true.
            if (!allData_lord_done || !allData_LordForOneCat_done)
                lottie_anim.playAnimation();
        }
    }

}
