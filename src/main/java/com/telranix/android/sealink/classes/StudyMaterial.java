/*
 * Fetches the user's study material list and shows it in a RecyclerView through
 * StudyMaterialAdapter. getStudyMaterial posts the user_id pref. A tap on the no_network view
 * calls it again. getWebResponse turns the "data" array into StudyMaterialHandler rows or shows
 * the server or error message.
 */
package com.telranix.android.sealink.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.StudyMaterialAdapter;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.models.StudyMaterialHandler;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/** The student's study material (dashboard tile show_study_material): StudyMaterialAdapter's rows, Available ones open. */
public class StudyMaterial extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    /**
     * These are the empty-state text, the list and the retry view from the reused courses_main
     * layout.
     */
    TextView no_itm_txt;
    RecyclerView recyclerView;
    View no_network;
    private Dialog customProcessing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courses_main);
        // The header comes from the common_header view in the layout.
        setSupportActionBar(findViewById(R.id.common_header));
        setTitle("Study Material");
        customProcessing = new Dialog(this);
        no_itm_txt = findViewById(R.id.courses_no_itm_txt);
        recyclerView = findViewById(R.id.courses_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        // The first fetch happens here. onClick repeats it.
        getStudyMaterial();
    }

    /**
     * When offline, only the retry view is shown. The loader and the request are skipped.
     */
    public void getStudyMaterial() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder body = new FormBody.Builder();
            body.add("action", "study_material");
            body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            CallAddr service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php",
                    body, CommonUtilities.SERVICE_TYPE.STUDY_MATERIAL, this);
            CommonUtilities.showLoading(customProcessing, this, "Loading Study Material...", false);
            // The retry view is hidden as the request goes out.
            no_network.setVisibility(View.GONE);
            service.execute();
        } else {
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean success) {
        CommonUtilities.hideLoading(customProcessing);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // With "success" 0, the message is shown and any adapter set by an earlier load is
            // left in place.
            if (jsonObject.getInt("success") == 0) {
                no_itm_txt.setText(jsonObject.getString("message"));
                no_itm_txt.setVisibility(View.VISIBLE);
                return;
            }
            List<StudyMaterialHandler> list = new ArrayList<>();
            JSONArray data = jsonObject.getJSONArray("data");
            // Every element needs all six keys. A missing key throws JSONException, so the whole
            // list is dropped and the error text is shown.
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                StudyMaterialHandler handler = new StudyMaterialHandler();
                handler.setMaterial_name(obj.getString("material_name"));
                handler.setMaterial_link(obj.getString("material_link"));
                handler.setType(obj.getString("type"));
                handler.setStart_date(obj.getString("start_date"));
                handler.setEnd_date(obj.getString("end_date"));
                // The raw status string is stored. StudyMaterialAdapter receives it with the other
                // fields.
                handler.setStaus(obj.getString("status"));
                list.add(handler);
            }
            no_itm_txt.setVisibility(View.GONE);
            // Each successful load sets a fresh adapter, replacing the previous one.
            recyclerView.setAdapter(new StudyMaterialAdapter(this, list));
        } catch (JSONException e) {
            // JSON failures show the generic text and report the raw reply.
            no_itm_txt.setText("Something went wrong. Please try later");
            no_itm_txt.setVisibility(View.VISIBLE);
            CommonUtilities.sendErrorReport(this, type, result, e);
        }
    }

    @Override
    public void onClick(View view) {
        // Only no_network registers this listener, so every click here is a retry.
        getStudyMaterial();
    }
}
