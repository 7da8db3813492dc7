/*
 * Shows the institutes from a login response passed in the launching Intent and signs the user
 * into the one they tap. onCreate reads the "id", "pass" and "data" extras. set_Data then parses
 * "data" and gives the institute objects to the inner adapter. A row tap calls set_data with that
 * institute's JSON object. For user_type 0, set_data writes the account fields to shared
 * preferences and calls init, which records the app version. continueToDashboard then opens mobile
 * or email verification, category selection or the dashboard and finishes this activity.
 */
package com.telranix.android.sealink.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.taran.New_B2B_Dashbord.B2bDashboard;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Select_Your_Institute extends AppCompatActivity {

    ImageView logo;
    RecyclerView recyclerView;
    Institute_Adapter instituteAdapter;

    /**
     * Filled from the "id" and "pass" extras. They are saved as user_name and password only when a
     * user_type 0 institute is chosen.
     */
    String userNameString, passwordString;
    String center_name;
    int user_type;
    String name;
    String colour;
    String center_logo;
    String user_id;
    int success;
    String profile_pic;
    String assign_course;
    String beta_id = "";
    /**
     * These fields are set by set_data from the tapped institute's object and are read only within
     * that call.
     */
    int course_assigned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_your_institute);
        logo = findViewById(R.id.logo);
        recyclerView = findViewById(R.id.rc);
        Glide.with(this).load(R.drawable.inst_logo).into(new BitmapImageViewTarget(logo).getView());
        // The adapter is attached while still empty; set_Data fills it from the Intent data at the
        // end of onCreate.
        instituteAdapter = new Institute_Adapter();
        recyclerView.setAdapter(instituteAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        userNameString = getIntent().getStringExtra("id");
        passwordString = getIntent().getStringExtra("pass");
        set_Data(getIntent().getStringExtra("data"));

    }

    /**
     * A success of 0 shows the server message in a dialog; any other value reads the "data" array.
     * Malformed JSON or a missing key shows a generic toast instead.
     */
    private void set_Data(String string) {

        try {

            JSONObject jsonObject = new JSONObject(string);
            success = jsonObject.getInt("success");
            if (success == 0) {
                CommonUtilities.showDialog(this, "", jsonObject.getString("message"));
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<JSONObject> jsonObjects = new ArrayList<>();
                for (int i =0; i< jsonArray.length(); i++){
                    jsonObjects.add(jsonArray.getJSONObject(i));
                }
                // add swaps in this list as the adapter's data rather than appending to it.
                instituteAdapter.add(jsonObjects);
            }
        } catch (Exception e) {
            CommonUtilities.showToast(Select_Your_Institute.this, getString(R.string.error_somethign_went_wrong));
        }
    }
    /**
     * user_id and beta_id are stored first, behind has() checks. The required reads that follow
     * throw if a key is missing, so those two values can stay stored even when the catch shows the
     * error toast.
     */
    void set_data(final JSONObject jsonObject){

        try {
            if (jsonObject.has("user_id")) {
                SharedPrefManager.setPrefVal(this, "user_id", jsonObject.getString("user_id"));
                CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " " + SharedPrefManager.getPrefVal(this, "user_id"));
            }
            if (jsonObject.has("beta_id")) {
                SharedPrefManager.setPrefVal(this, "beta_id", jsonObject.getString("beta_id"));
                CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " " + SharedPrefManager.getPrefVal(this, "beta_id"));
            }
            user_type = jsonObject.getInt("user_type");
            name = jsonObject.getString("name");
            colour = jsonObject.getString("colour");
            center_logo = jsonObject.getString("center_logo");
            user_id = jsonObject.getString("user_id");
            center_name = jsonObject.getString("center_name");
            beta_id = jsonObject.getString("beta_id");
            profile_pic = jsonObject.getString("profile_pic");
            assign_course = jsonObject.getString("assign_course");
            course_assigned = jsonObject.getInt("course_assigned");
            String client_id = jsonObject.getString("client_id");

            // Optional flags are written only when present, so an absent key keeps any value
            // stored earlier.
            if (jsonObject.has("home_menu")) {
                SharedPrefManager.setIntPrefVal(this, "home_menu", jsonObject.getInt("home_menu"));
            }
            if (jsonObject.has("show_gk")) {
                SharedPrefManager.setIntPrefVal(this, "show_gk", jsonObject.getInt("show_gk"));
            }
            if (jsonObject.has("show_scan")) {
                SharedPrefManager.setIntPrefVal(this, "show_scan", jsonObject.getInt("show_scan"));
            }

            if (jsonObject.has("show_e_book")) {
                SharedPrefManager.setIntPrefVal(this, "show_e_book", jsonObject.getInt("show_e_book"));
            }
            if (jsonObject.has("show_cz")) {
                SharedPrefManager.setIntPrefVal(this, "show_cz", jsonObject.getInt("show_cz"));
            }
            if (jsonObject.has("assign_ppt")) {
                SharedPrefManager.setIntPrefVal(this, "assign_ppt", jsonObject.getInt("assign_ppt"));
            }
            if (jsonObject.has("show_user_profile")) {
                SharedPrefManager.setIntPrefVal(this, "show_user_profile", jsonObject.getInt("show_user_profile"));
            }
            if (jsonObject.has("show_study_material")) {
                SharedPrefManager.setIntPrefVal(this, "show_study_material", jsonObject.getInt("show_study_material"));
            }

            if (jsonObject.has("attendance")) {
                SharedPrefManager.setPrefVal(this, "attendance", jsonObject.getString("attendance"));
            }
            if (jsonObject.has("upload_sheets")) {
                SharedPrefManager.setIntPrefVal(this, "upload_sheets", jsonObject.getInt("upload_sheets"));
            }
            if (jsonObject.has("allow_delete_account")) {
                SharedPrefManager.setPrefVal(this, "allow_delete_account", jsonObject.getString("allow_delete_account"));
            }
            if (jsonObject.has("show_online_sesion")) {
                SharedPrefManager.setIntPrefVal(this, "show_online_sesion", jsonObject.getInt("show_online_sesion"));
            }
            if (jsonObject.has("show_doubt")) {
                SharedPrefManager.setIntPrefVal(this, "show_doubt", jsonObject.getInt("show_doubt"));
            }
            if (jsonObject.has("e_vocket")) {
                SharedPrefManager.setIntPrefVal(this, "e_vocket", jsonObject.getInt("e_vocket"));
            }

            // Only user_type 0 stores the session and moves on. For any other type the screen
            // stays open with only the flags above written.
            if (user_type == 0) {

                SharedPrefManager.setPrefVal(this, "logo", center_logo);
                SharedPrefManager.setPrefVal(this, "center_name", center_name);
                SharedPrefManager.setPrefVal(this, "name", name);
                SharedPrefManager.setPrefVal(this, "color", colour);
                SharedPrefManager.setPrefVal(this, "user_id", user_id);
                SharedPrefManager.setPrefVal(this, "profile_pic", profile_pic);
                SharedPrefManager.setIntPrefVal(this, "user_type", user_type);
                SharedPrefManager.setPrefVal(this, "assign_course", assign_course);
                SharedPrefManager.setIntPrefVal(this, "course_assigned", course_assigned);
                // A missing cat_assigned or mobile_verification is stored as 0. With
                // mobile_verification 0, continueToDashboard sends the user to a verification
                // screen.
                SharedPrefManager.setIntPrefVal(this, "cat_assigned", jsonObject.has("cat_assigned") ? jsonObject.getInt("cat_assigned") : 0);
                SharedPrefManager.setIntPrefVal(this, "mobile_verification", jsonObject.has("mobile_verification") ? jsonObject.getInt("mobile_verification") : 0);
                // the stored user id is replaced by the beta id
                SharedPrefManager.setPrefVal(this,"user_id", beta_id);
                CommonUtilities.setCenterID(this, jsonObject.getString("client_id"));
                // The same client_id is stored under both client_id and client_id_for_multiple,
                // and is also passed to setCenterID.
                SharedPrefManager.setPrefVal(this, "client_id",client_id);
                SharedPrefManager.setPrefVal(this, "client_id_for_multiple",jsonObject.getString("client_id"));
                SharedPrefManager.setPrefVal(this, "user_name", userNameString);
                SharedPrefManager.setPrefVal(this, "password", passwordString);
                init();
            }



        }catch (Exception e){

            CommonUtilities.showToast(Select_Your_Institute.this, getString(R.string.error_somethign_went_wrong));
        }





    }
    /**
     * Stores the current app version code under appVersion before routing.
     */
    private void init() {
        CommonUtilities._Log(CommonUtilities.logs.e, "SplashScreen", "init called");
        int versionCode = CommonUtilities.getAppVersion(getApplicationContext());
        SharedPrefManager.setIntPrefVal(getApplicationContext(), "appVersion", versionCode);
        continueToDashboard();
    }

    /**
     * With mobile_verification 0, is_overseas "1" opens email verification with fromSignUp 0, and
     * any other value opens code verification. When verified, cat_assigned 0 opens SelectMainCat;
     * otherwise the dashboard opens with the back stack cleared. This activity finishes in every
     * case.
     */
    private void continueToDashboard() {
        Intent intent;
        if (SharedPrefManager.getIntPrefVal(this, "mobile_verification") == 0) {
            if (SharedPrefManager.getPrefVal(this, "is_overseas").equals("1")) {
                intent = new Intent(this, EmailVarificationActivity.class);
                intent.putExtra("fromSignUp", 0);
            } else {
                intent = new Intent(this, CodeVarificationActivity.class);
            }
        } else {
            if (SharedPrefManager.getIntPrefVal(this, "cat_assigned") == 0) {
                intent = new Intent(this, SelectMainCat.class);
            } else {
                intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
        startActivity(intent);
        finish();
    }
    /*-********************************* ADAPTER*********************************************-*/
    class Institute_Adapter extends RecyclerView.Adapter<Institute_Adapter.ViewHolder> {

        /**
         * Row backgrounds cycle through these three drawables by position modulo 3; for example,
         * position 4 uses the second one.
         */
        int[] background = {R.drawable.institute_adapter_item_bg1, R.drawable.institute_adapter_item_bg2, R.drawable.institute_adapter_item_bg3};
    private List<JSONObject> jsonObjects = new ArrayList<>();
       public class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, textView;

            public ViewHolder(View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.textView);
                name = itemView.findViewById(R.id.name);


            }
        }

        @Override
        public Institute_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.institute_adapter_item, parent, false);

            return new Institute_Adapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Institute_Adapter.ViewHolder holder, final int position) {

            // optString yields an empty string when center_name is missing, so the row shows a
            // blank name.
            holder.name.setText(jsonObjects.get(position).optString("center_name"));

            holder.textView.setBackground(getResources().getDrawable(background[position%3]));

            // The badge shows the first character of the name, and only when the name is
            // non-empty.
            if (holder.name.getText().length() >= 1) {
                holder.textView.setText("" + holder.name.getText().toString().charAt(0));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole JSON object at this position is handed to set_data, which decides
                    // whether to sign in and navigate.
                    set_data(jsonObjects.get(position));
                }
            });

        }

        @Override
        public int getItemCount() {
             return jsonObjects.size();
        }

        /**
         * Replaces the adapter's list reference with the given list; getItemCount then reports its
         * size.
         */
        public void add(List<JSONObject> jsonObjects) {

            this.jsonObjects = jsonObjects;

        }
    }
    /*-********************************* ADAPTER*********************************************-*/


}
