/*
 * Lets the user pick one main category from a list the server sends, then enrolls them in it and
 * opens the dashboard. onCreate starts the category request. Its MAIN_CAT_LIST response fills
 * catListArray and the list view. Tapping a row records catId and catName through
 * selectCatClickedListener, and the submit button sends that id as a COURSE_ENROLLMENT request.
 * getWebResponse dispatches both replies by service type. The enrollment reply is copied into
 * shared preferences before the activity starts the dashboard and finishes. Both requests reuse
 * the catList and param fields, so param always holds the form of the latest request.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.SelectCatSingleAdapter;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.SelectMainCatSingleHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, web-service callback and adapter selection callback, so every
 * request result and row tap arrives back in this instance.
 */
public class SelectMainCat extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, SelectCatSingleAdapter.SelectCatInterface {



    /**
     * Stays empty until a row is tapped; while it is empty the submit button only shows a toast.
     * Once set, it is sent as cat_id and stored as main_cat_id.
     */
    String catId = "";
    String catName = "";

    CallAddr catList;
    private Dialog customProcessing;
    /**
     * Rebuilt by each request and kept as a field so that the error report in getWebResponse can
     * include the parameters of the request that failed.
     */
    FormBody.Builder param;
    Button submit;
    RelativeLayout select_catpage;
    RecyclerView rv_main_cat;
    /**
     * Holds rows in the order the server lists them; the adapter reports taps as indexes into this
     * list.
     */
    ArrayList<SelectMainCatSingleHandler> catListArray;
    /**
     * Shown only when the connectivity check fails before a request; every other path hides it.
     */
    ImageView no_network;
    TextView no_item_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_main_cat);

        // One dialog is created here and reused as the loading indicator for both requests; each
        // response branch hides it first.
        customProcessing = new Dialog(this);
        rv_main_cat = findViewById(R.id.rv_main_cat);
        submit = findViewById(R.id.submit);
        no_network = findViewById(R.id.no_network);
        no_item_text = findViewById(R.id.no_item_text);
        select_catpage = findViewById(R.id.select_catpage);

        // The list must exist before getCatList runs, because the response handler appends to it.
        catListArray = new ArrayList<SelectMainCatSingleHandler>();
        getCatList();

        submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit:
                // An empty catId means no row has been tapped yet, so no enrollment request is
                // sent.
                if (!catId.equals("")
                        && !catId.isEmpty()) {

                    submitCat();
                }else {
                    Toast.makeText(this,"Please select a category",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE ServiceType, boolean isSuccessful) {
        // Both branches hide the loading dialog before reading the result, so it is dismissed even
        // when parsing fails.
        switch (ServiceType) {
            case MAIN_CAT_LIST:
                CommonUtilities.hideLoading(customProcessing);
                // An empty result is treated as a failed call, and only a snackbar is shown.
                if (result.isEmpty()) {
                    CommonUtilities.showSnack(select_catpage, "Something went wrong. Please try later");
                } else {


                    try {
                        CommonUtilities._Log(CommonUtilities.logs.e, "result", result);

                        JSONObject resJsonobj = new JSONObject(result);
                        // success 1 fills the list and success 0 shows the server message. Any
                        // other value changes nothing on screen.
                        if (resJsonobj.getInt("success") == 1) {

                            JSONArray jsonArray = resJsonobj.getJSONArray("categories");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                SelectMainCatSingleHandler catHandler = new SelectMainCatSingleHandler();
                                JSONObject catObj = jsonArray.getJSONObject(i);


                                // A missing name or id becomes an empty string. A row with an
                                // empty id leaves catId empty when tapped, so submit still
                                // refuses.
                                catHandler.setCat_name(catObj.has("name") ? catObj.getString("name") : "");
                                catHandler.setId(catObj.has("id") ? catObj.getString("id") : "");
                                catListArray.add(catHandler);

                                rv_main_cat.setLayoutManager(new LinearLayoutManager(this));
                                rv_main_cat.setAdapter(new SelectCatSingleAdapter(this, catListArray, this));
                            }
                        }else if (resJsonobj.getInt("success") == 0) {
                            rv_main_cat.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);
                            // The message is parsed as HTML before display, so markup in it is
                            // rendered rather than shown as text.
                            no_item_text.setText(Html.fromHtml(resJsonobj.getString("message")));
                            no_network.setVisibility(View.GONE);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(SelectMainCat.this, ServiceType, param, result, e);
                        no_network.setVisibility(View.GONE);
                    }

                }

                break;
            case COURSE_ENROLLMENT:
                CommonUtilities.hideLoading(customProcessing);

                if (result.isEmpty()) {
                    CommonUtilities.showSnack(select_catpage, "Something went wrong. Please try later");
                } else {


                    try {
                        CommonUtilities._Log(CommonUtilities.logs.e, "result", result);
                        JSONObject resJsonobj = new JSONObject(result);
                        if (resJsonobj.getInt("success") == 1) {
                            // These optional flags are written only when present, so an absent key
                            // keeps whatever value was stored earlier.
                            if (resJsonobj.has("home_menu")) {
                                SharedPrefManager.setIntPrefVal(this, "home_menu", resJsonobj.getInt("home_menu"));
                            }
                            if (resJsonobj.has("show_gk")) {
                                SharedPrefManager.setIntPrefVal(this, "show_gk", resJsonobj.getInt("show_gk"));
                            }
                            if (resJsonobj.has("show_scan")) {
                                SharedPrefManager.setIntPrefVal(this, "show_scan", resJsonobj.getInt("show_scan"));
                            }
                            if (resJsonobj.has("show_doubt")) {
                                SharedPrefManager.setIntPrefVal(this, "show_doubt", resJsonobj.getInt("show_doubt"));
                            }
                            if (resJsonobj.has("show_e_book")) {
                                SharedPrefManager.setIntPrefVal(this, "show_e_book", resJsonobj.getInt("show_e_book"));
                            }
                            if (resJsonobj.has("show_online_sesion")) {
                                SharedPrefManager.setIntPrefVal(this, "show_online_sesion", resJsonobj.getInt("show_online_sesion"));
                            }
                            if (resJsonobj.has("show_cz")) {
                                SharedPrefManager.setIntPrefVal(this, "show_cz", resJsonobj.getInt("show_cz"));
                            }
                            if (resJsonobj.has("show_study_material")) {
                                SharedPrefManager.setIntPrefVal(this, "show_study_material", resJsonobj.getInt("show_study_material"));
                            }
                            if (resJsonobj.has("assign_ppt")) {
                                SharedPrefManager.setIntPrefVal(this, "assign_ppt", resJsonobj.getInt("assign_ppt"));
                            }
                            if (resJsonobj.has("show_user_profile")) {
                                SharedPrefManager.setIntPrefVal(this, "show_user_profile", resJsonobj.getInt("show_user_profile"));
                            }
                            if (resJsonobj.has("attendance")) {
                                // attendance is stored as a string, while the flags above are
                                // stored as ints.
                                SharedPrefManager.setPrefVal(this, "attendance", resJsonobj.getString("attendance"));
                            }
                            if (resJsonobj.has("user_id")) {
                                SharedPrefManager.setPrefVal(this, "user_id", resJsonobj.getString("user_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " " + SharedPrefManager.getPrefVal(this, "user_id"));
                            }
                            if (resJsonobj.has("beta_id")) {
                                SharedPrefManager.setPrefVal(this, "beta_id", resJsonobj.getString("beta_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " " + SharedPrefManager.getPrefVal(this, "beta_id"));
                            }

                            // These keys are read without a has() check. If any is missing,
                            // getString or getInt throws, control jumps to the catch, and no
                            // navigation happens.
                            SharedPrefManager.setPrefVal(this, "logo", resJsonobj.getString("center_logo"));
                            SharedPrefManager.setPrefVal(this, "center_name", resJsonobj.getString("center_name"));
                            SharedPrefManager.setPrefVal(this, "name", resJsonobj.getString("name"));
                            SharedPrefManager.setPrefVal(this, "color", resJsonobj.getString("colour"));

                            SharedPrefManager.setPrefVal(this, "user_id", resJsonobj.getString("user_id"));
                            SharedPrefManager.setPrefVal(this, "profile_pic", resJsonobj.getString("profile_pic"));
                            SharedPrefManager.setIntPrefVal(this, "user_type", resJsonobj.getInt("user_type"));
                            SharedPrefManager.setPrefVal(this, "assign_course", resJsonobj.getString("assign_course"));
                            SharedPrefManager.setIntPrefVal(this, "course_assigned", resJsonobj.getInt("course_assigned"));
                            SharedPrefManager.setIntPrefVal(this, "cat_assigned", resJsonobj.getInt("cat_assigned"));
                            SharedPrefManager.setIntPrefVal(this, "mobile_verification", resJsonobj.getInt("mobile_verification"));
                            // The chosen category is stored from this screen's own fields, not
                            // from the response.
                            SharedPrefManager.setPrefVal(this, "main_cat_id", catId);
                            SharedPrefManager.setPrefVal(this, "main_cat_name", catName);
                            // A client_id of "0" leaves the stored client_id unchanged. For
                            // example, after a reply carrying "0", the next request still sends
                            // the old value.
                            if(!resJsonobj.getString("client_id").equals("0")){
                                SharedPrefManager.setPrefVal(this, "client_id",resJsonobj.getString("client_id"));
                            }

                            boolean check1 = SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("");
                            boolean check2 = (SharedPrefManager.getIntPrefVal(this, "user_type") == 0);
                            Intent intent;

                            if (!check1 && check2) {
                                intent = new Intent(this, B2bDashboard.class);
                            } else {
                                intent = new Intent(this, B2bDashboard.class);
                            }
                            // finish() removes this screen, so Back from the dashboard does not
                            // return to category selection.
                            startActivity(intent);
                            finish();
                        } else {
                            // Any success value other than 1 shows the server's message and keeps
                            // the user on this screen.
                            CommonUtilities.showSnack(select_catpage, resJsonobj.getString("message"));
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(SelectMainCat.this, ServiceType, param, result, e);
                        no_network.setVisibility(View.GONE);
                    }

                }

                break;
            default:
                break;

        }
    }


    /**
     * Sends client_id and user_id from preferences to the categories endpoint. The loading dialog
     * is shown before execute so that the MAIN_CAT_LIST branch of getWebResponse can hide it.
     */
    public void getCatList() {
        if (NetworkStatus.getInstance(SelectMainCat.this).isConnectedToInternet()) {
            no_network.setVisibility(View.GONE);

            param = new FormBody.Builder();
            param.add("client_id", SharedPrefManager.getPrefVal(SelectMainCat.this, "client_id"));
            param.add("user_id", SharedPrefManager.getPrefVal(SelectMainCat.this, "user_id"));
            catList = new CallAddr(
                    SelectMainCat.this,
                    CommonUtilities.getDomainOneUrl(this)
                            + "/app/client_services/module_login.php/categories",
                    param, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, SelectMainCat.this);
            CommonUtilities.showLoading(customProcessing, this, null,
                    false);
            catList.execute();
        } else {
            // When offline, only the no-network image is shown; no request is made and no dialog
            // appears.
            no_network.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index is the tapped row's position in catListArray. Each tap overwrites the previous choice,
     * so the last tap before submit wins.
     */
    @Override
    public void selectCatClickedListener(View view, int index) {

        catId = catListArray.get(index).getId();
        catName = catListArray.get(index).getCat_name();
    }

    /**
     * Builds the same form as getCatList plus cat_id and posts it to the course_enrollment
     * endpoint. The reply returns through the COURSE_ENROLLMENT branch.
     */
    public void submitCat() {
        if (NetworkStatus.getInstance(SelectMainCat.this).isConnectedToInternet()) {
            no_network.setVisibility(View.GONE);

            param = new FormBody.Builder();
            param.add("client_id", SharedPrefManager.getPrefVal(SelectMainCat.this, "client_id"));
            param.add("cat_id", catId);
            param.add("user_id", SharedPrefManager.getPrefVal(SelectMainCat.this, "user_id"));

            catList = new CallAddr(
                    SelectMainCat.this,
                    CommonUtilities.getDomainOneUrl(this)
                            + "/app/client_services/module_login.php/course_enrollment",
                    param, CommonUtilities.SERVICE_TYPE.COURSE_ENROLLMENT, SelectMainCat.this);
            CommonUtilities.showLoading(customProcessing, this, null,
                    false);
            catList.execute();
        } else {
            no_network.setVisibility(View.VISIBLE);
        }
    }

}
