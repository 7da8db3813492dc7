/*
 * Shows the vocabulary list. It fetches every word for the stored user and builds rows with a
 * letter header before each run of words sharing a first letter. A clicked word opens
 * VocketDetailPager with that word's id. loadWords and readWords are shared with
 * VocketDetailPager, which reads the same answer without headers. Being offline, a server error or
 * a parse failure each end as text in noItemText.
 */
package com.telranix.android.sealink.vocket;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/** The vocabulary tile: the words A to Z under letter headers; a word opens its meaning in VocketDetailPager. */
public class VocketList extends AppCompatActivity implements OnWebServiceResult, AlphabetListAdapter.OnItemClick {
    private Dialog customProcessing;
    private ListView wordList;
    private TextView noItemText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vocket_list);
        customProcessing = new Dialog(this);
        setSupportActionBar((Toolbar) findViewById(R.id.vocket_header));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vocabulary");
        wordList = findViewById(R.id.vocket_word_list);
        noItemText = findViewById(R.id.noItemText);
        loadWords(this, customProcessing, this);
    }

    /** Asks the server for every word (VOCKET_WORD_LIST); VocketDetailPager asks the same. */
    static void loadWords(AppCompatActivity activity, Dialog customProcessing, OnWebServiceResult listener) {
        // Offline, the listener is called at once with an empty result and no dialog is shown, so
        // callers read an empty result as no connection.
        if (NetworkStatus.getInstance(activity).isConnectedToInternet()) {
            FormBody.Builder body = new FormBody.Builder();
            body.add("user_id", SharedPrefManager.getPrefVal(activity, "user_id"));
            CallAddr callAddr = new CallAddr(activity, CommonUtilities.getDomainTwoUrl(activity) + "/api/api_init.php?api=vocket&action=getvocketlist",
                    body, CommonUtilities.SERVICE_TYPE.VOCKET_WORD_LIST, listener);
            CommonUtilities.showLoading(customProcessing, activity, "Please wait...", callAddr, false);
            callAddr.execute();
        } else {
            listener.getWebResponse("", CommonUtilities.SERVICE_TYPE.VOCKET_WORD_LIST, false);
        }
    }

    /** The words of a VOCKET_WORD_LIST answer in its order, with a header row before each new first letter when withHeaders. */
    static List<AlphabetHandler> readWords(String result, boolean withHeaders) throws Exception {
        List<AlphabetHandler> rows = new ArrayList<>();
        JSONArray data = new JSONObject(result).getJSONArray("data");
        // Letter of the last header added. It starts empty, so with headers the first word always
        // gets one.
        String letter = "";
        for (int i = 0; i < data.length(); i++) {
            JSONObject word = data.getJSONObject(i);
            // Throws on an empty word, which fails the whole parse. Headers compare only with the
            // previous word, so apple, bean, axe gives a second A header. Sorted apple, avocado,
            // bean gives five rows with headers (A, apple, avocado, B, bean) and three rows
            // without.
            String first = word.getString("word").substring(0, 1).toUpperCase();
            if (withHeaders && !first.equals(letter)) {
                letter = first;
                AlphabetHandler header = new AlphabetHandler();
                header.setWord(first);
                header.setHeader(true);
                // Header rows get the letter and alphabetId, but no id.
                header.setAlphabetId(first.charAt(0));
                rows.add(header);
            }
            AlphabetHandler row = new AlphabetHandler();
            row.setWord(word.getString("word"));
            // getInt throws if id is missing or not numeric.
            row.setId(word.getInt("id"));
            row.setAlphabetId(first.charAt(0));
            rows.add(row);
        }
        return rows;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        CommonUtilities.hideLoading(customProcessing);
        try {
            if (result.isEmpty()) {
                noItemText.setText(getString(R.string.error_connectivity_details));
            } else if (new JSONObject(result).getInt("success") == 1) {
                wordList.setAdapter(new AlphabetListAdapter(this, readWords(result, true), this));
                noItemText.setVisibility(View.GONE);
            } else {
                noItemText.setText(CommonUtilities.checkErrorMessage(result));
            }
        } catch (Exception e) {
            noItemText.setText("Something went wrong. Please try later");
        }
    }

    @Override
    public void rowClick(View view, int position, AlphabetHandler item) {
        // The id goes as a string and VocketDetailPager compares it as a string.
        startActivity(new Intent(this, VocketDetailPager.class).putExtra("wordId", String.valueOf(item.getId())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
