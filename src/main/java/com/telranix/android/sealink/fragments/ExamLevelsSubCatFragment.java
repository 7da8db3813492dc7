/*
 * Loads the products of one category, sub category and exam level from the server and shows them
 * as a tappable list. A host calls getProductList with the ids, which are kept in fields; the
 * request is sent in the background and its reply comes back through getWebResponse. setResult
 * then turns the JSON into ProductListHandler rows in model, and those rows back the adapter.
 * Tapping a row opens the Tests screen using the stored ids. When the device is offline, the
 * no_network image is shown and tapping it repeats the request with the same ids.
 */
package com.telranix.android.sealink.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.adapter.SubcategoriesTopicsAdapter;
import com.telranix.android.sealink.classes.Tests;
import com.telranix.android.sealink.customViews.DividerItemDecoration;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.ProductListHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevelsSubCatFragment extends Fragment implements OnWebServiceResult, SubcategoriesTopicsAdapter.ClickListener, View.OnClickListener {
    /**
     * Sub category id from the last getProductList call, reused for the retry and forwarded to
     * Tests.
     */
    String subcat;
    ImageView no_network;
    TextView no_item;
    RecyclerView mRecycler;
    private Dialog customProcessing;
    SubcategoriesTopicsAdapter adapter;
    String category_name, category_id;
    /**
     * Rows behind the adapter; ItemClicked indexes into it with the adapter position, so it must
     * hold the same rows the adapter was built from.
     */
    List<ProductListHandler> model = new ArrayList<>();
    String exam_level_id;
    RelativeLayout parent;
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.subcat_inner_view, container, false);
        // One dialog per view, shared by the show and hide loading calls in this class.
        customProcessing = new Dialog(getContext());

        mRecycler = (RecyclerView) root.findViewById(R.id.exam_level);
        // Starting with an empty list means an offline getProductList made before any reply takes
        // the branch that shows the retry image instead of a snackbar-style notice.
        model.clear();
        mRecycler.setVisibility(View.GONE);
        parent = (RelativeLayout) root.findViewById(R.id.parent);
        no_item = root.findViewById(R.id.no_item);
        no_network = root.findViewById(R.id.no_network);
        // The no-network image doubles as a retry button handled in onClick.
        no_network.setOnClickListener(this);
        return root;
    }

    /**
     * Call after onCreateView so the views exist; the null checks below only guard against views
     * not yet created. A null context returns at once, leaving the stored ids unchanged.
     */
    public void getProductList(Context context, String sub_cat_id,String category_name,String category_id,String exam_level_id) {
        if (context == null) {
            return;
        }
        try {
            this.category_name = category_name;
            this.category_id = category_id;
            this.subcat = sub_cat_id;
            this.exam_level_id = exam_level_id;

            FormBody.Builder params;
            params = new FormBody.Builder();
            // The user id is read from shared preferences on each call rather than stored.
            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            params.add("category_id", category_id);
            params.add("exam_level_id", exam_level_id);
            params.add("sub_cat_id", sub_cat_id);
            // The request always sends "false" here, while ItemClicked forwards the host
            // activity's own ischallenge extra.
            params.add("ischallenge", "false");


            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                // TEST_LIST tags the request so getWebResponse routes the reply to setResult;
                // passing this makes the fragment the result listener.
                CallAddr com = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products", params, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
                if (mRecycler != null) {
                    mRecycler.setVisibility(View.GONE);
                }
                if (no_network != null) {
                    no_network.setVisibility(View.GONE);
                }
                if (no_item != null) {
                    no_item.setVisibility(View.GONE);
                }
                // The loading dialog is shown before execute and is hidden again at the top of
                // getWebResponse.
                CommonUtilities.showLoading(customProcessing, getActivity(), com, "Loading..", false, false);
                com.execute();
            } else {
                // Offline with rows already listed: the list stays and only a no-network notice is
                // shown on parent. Offline with no rows: the list and message are hidden and the
                // retry image is shown.
                if (model.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    CommonUtilities.hideLoading(customProcessing);
                    if (mRecycler != null) {
                        mRecycler.setVisibility(View.GONE);
                    }

                    if (no_item != null) {
                        no_item.setVisibility(View.GONE);
                    }

                    if (no_network != null) {
                        no_network.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building or sending the request shows a dialog whose button closes
            // the host activity.
            try {
                CommonUtilities.showDialog(context, "", "Something went wrong. Please try later", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtilities.hideDialog();
                        Objects.requireNonNull(getActivity()).finish();
                    }
                }, 1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCYClassrooms.getmInstance().trackScreenView("Exam Level Subcats Fragment");
    }

    @Override
    public void ItemClicked(View v, int position) {
        Intent intent = new Intent(getActivity(), Tests.class);
        intent.putExtra("test_name", model.get(position).getProductName());
        intent.putExtra("product_id", model.get(position).getProductId());
        // Taken from the host activity's launching intent, not from the request parameters.
        intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));
        intent.putExtra("category_id", category_id);
        intent.putExtra("main_cat_name",category_name);
        intent.putExtra("exam_level_id", exam_level_id);
        intent.putExtra("sub_cat_id", subcat);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean status) {
        // The dialog is hidden first, so it closes for every reply, including empty ones.
        CommonUtilities.hideLoading(customProcessing);
        // An empty reply shows a generic error in no_item in place of the list.
        if (result.isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setText("Something went wrong. Please try later");
            no_item.setVisibility(View.VISIBLE);
        } else {
            // Only TEST_LIST replies are handled; any other service type is ignored.
            switch (service_type) {
                case TEST_LIST:
                    setResult(result, service_type);
                    break;
            }
        }
    }

    private void setResult(String result, CommonUtilities.SERVICE_TYPE service_type) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            // A success value of 0 shows the server's message and hides the list.
            if (jsonObject.getInt("success") == 0) {
                no_item.setText(jsonObject.getString("message"));
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
            } else {
                // Clearing first makes a retry replace the old rows rather than append to them.
                model.clear();
                no_item.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                JSONArray jsonArray = jsonObject.getJSONArray("product_list");
                // looping through All product
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    ProductListHandler testHandler = new ProductListHandler();

                    testHandler.setProductName(object.getString("name"));
                    testHandler.setProductId(object.getString("id"));
                    testHandler.setTotalAttempted(object.getInt("total_attempted"));
                    testHandler.setTotalTests(object.getInt("total_tests"));
                    model.add(testHandler);
                }

                // update list
                try {
                    // A new adapter is built from model on each successful reply.
                    adapter = new SubcategoriesTopicsAdapter(getActivity(), model);

                    mRecycler.setVisibility(View.VISIBLE);
                    mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.line_horizontal), false, false));
                    adapter.SetClickListener(this);
                    mRecycler.setAdapter(adapter);
                    mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "exam_level=", e.toString());
                }
            }
        } catch (JSONException e) {
            // Parse failures are reported along with the raw reply text.
            CommonUtilities.sendErrorReport(getActivity(), service_type, result, e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Retries with the ids stored by the last getProductList call.
        if (v.getId() == no_network.getId()) {
            getProductList(getActivity(), subcat, category_name, category_id, exam_level_id);
        }
    }
}
