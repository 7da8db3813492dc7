/*
 * Shows a searchable list of countries in a dialog and passes the dial code of the tapped country
 * to a CountryCodeCallBack. The constructor fills handlerList from the countries.json asset.
 * openDialog builds the view, copies that list into originalList and attaches the adapter. After
 * that, each change of the search text rebuilds handlerList as the filtered subset shown on
 * screen. ItemClicked reads the tapped row from handlerList, so handlerList must match the rows
 * the adapter displays, and openDialog has to run before any search or click callback uses the
 * views and lists it creates.
 */
package com.telranix.android.sealink.utils.commonMobEmailAuth;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.CountryAdapter;
import com.telranix.android.sealink.models.CountryHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.telranix.android.sealink.utils.CommonUtilities.TYPE_FACE;
import static com.telranix.android.sealink.utils.CommonUtilities.VIEW_TYPE;
import static com.telranix.android.sealink.utils.CommonUtilities._Log;
import static com.telranix.android.sealink.utils.CommonUtilities.logs;
import static com.telranix.android.sealink.utils.CommonUtilities.setTypeface;

public class CommonCountryDialog implements SearchView.OnQueryTextListener, CountryAdapter.ClickListener {

    /**
     * Rows the adapter currently shows. Each search replaces this list rather than editing it, so
     * click positions index into the visible rows.
     */
    List<CountryHandler> handlerList = new ArrayList<>();
    RelativeLayout relative_countryCode;
    private View dialogView;
    private TextView noitemfound;
    private RecyclerView country_listview;
    private AlertDialog alertDialog;
    private CountryAdapter countryAdapter;
    /**
     * Full country list, copied when the dialog opens. Every search starts from this copy.
     */
    private ArrayList<CountryHandler> originalList;

    private final CountryCodeCallBack callbackListener;
    private final Context context;

    public CommonCountryDialog(CountryCodeCallBack callbackListener, Context context) {
        this.callbackListener = callbackListener;
        this.context = context;
        handlerList.clear();
        // Parse failures are only logged. If an entry lacks name, dial_code or code, getString
        // throws and the loop stops, but the entries read before it stay in the list.
        try {
            String loadJSONCountry = CommonUtilities.readFromAssets(context, "countries.json");

            JSONArray countryArray = new JSONArray(loadJSONCountry);

            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject countryObject = countryArray.getJSONObject(i);
                CountryHandler handler = new CountryHandler();
                handler.setCountryName(countryObject.getString("name"));
                handler.setCountryAreaCode(countryObject.getString("dial_code"));
                handler.setCountryShortName(countryObject.getString("code"));

                handlerList.add(handler);
                _Log(logs.e, "Adapter ", "count " + handlerList.size());
            }
        } catch (Exception e1) {
            _Log(logs.e, "countries.json ", "Exception " + e1);
        }
    }

    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.country_list_layout, null);

        ImageView cross_icon = dialogView.findViewById(R.id.cross_icon);
        TextView selectText = dialogView.findViewById(R.id.selectText);
        SearchView searchView = dialogView.findViewById(R.id.searchView);
        // The query text is set to 12 in scaled-pixel units.
        setSearchviewTextSize(searchView, 12);
        noitemfound = dialogView.findViewById(R.id.noitemfound);

        setTypeface(context, selectText, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, Typeface.NORMAL);
        // This call must follow the inflate above, because it looks up the RecyclerView inside
        // dialogView.
        setSearchTestResult();
        searchView.setQueryHint("Search..");
        searchView.setOnQueryTextListener(this);

        builder.setView(dialogView);
        alertDialog = builder.create();
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true consumes the submit key without doing anything, since onQueryTextChange
        // already filters on every keystroke.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        updateSearchQuery(newText);
        return true;
    }

    private void setSearchviewTextSize(SearchView sv, int dp) {
        // Any exception from the id-based lookup, such as a cast failure in its child walk, falls
        // back to the plain child walk.
        try {
            searchTextIf(sv, dp);
        } catch (Exception e) {
            searchTextElese(sv, dp);
        }
    }

    private void searchTextIf(SearchView sv, int dp) {
        // Looks up the query field by resource name. If no view is found, it walks the tree: first
        // child, then that child's third child, then its second child, whose first child is cast
        // to the text field.
        int id = sv.getContext().getResources().getIdentifier("app:id/search_src_text", null, null);
        AutoCompleteTextView autoCompleteTextView = sv.findViewById(id);
        if (autoCompleteTextView != null) {
            // The size is applied in sp units, even though the parameter is called dp.
            autoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp);
        } else {
            LinearLayout linearLayout = (LinearLayout) sv.getChildAt(0);
            LinearLayout linearLayout1 = (LinearLayout) linearLayout.getChildAt(2);
            LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(1);
            AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout2.getChildAt(0);
            autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp);
        }
    }

    // Reaches the query text field through the SearchView's internal child layout
    private void searchTextElese(SearchView sv, int dp) {
        LinearLayout linearLayout = (LinearLayout) sv.getChildAt(0);
        LinearLayout linearLayout1 = (LinearLayout) linearLayout.getChildAt(2);
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout2.getChildAt(0);
        autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp);
    }

    private void setSearchTestResult() {
        // The copy is taken here, after the constructor has filled handlerList, so later searches
        // can restore the full list.
        originalList = new ArrayList<>(handlerList);
        country_listview = dialogView.findViewById(R.id.country_listview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        country_listview.setLayoutManager(mLayoutManager);
        _Log(logs.e, "Adapter ", "count " + handlerList.size());
        countryAdapter = new CountryAdapter(context, handlerList);
        countryAdapter.setClickListener(this);
        country_listview.setAdapter(countryAdapter);
    }

    public void updateSearchQuery(String query) {
        _Log(logs.e, "Query Frag=", "search=" + query);
        // Starts from a fresh copy of the full list, so a shorter query after a longer one brings
        // rows back.
        handlerList = new ArrayList<>(originalList);
        // Emptiness is checked on the untrimmed query, but filtering uses the trimmed one. A query
        // of one space passes this check, trims to "", and matches every country, since any name
        // contains "".
        if (query.length() == 0) {
            if (originalList.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                // handlerList was already reset to the full copy above, so click positions match
                // the restored rows.
                countryAdapter.animateTo(originalList);
                country_listview.scrollToPosition(0);
            }
        } else {
            List<CountryHandler> filteredModelList = filter(handlerList, query.trim());
            if (filteredModelList.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                countryAdapter.animateTo(filteredModelList);
                country_listview.scrollToPosition(0);
                handlerList = filteredModelList;
            } else {
                country_listview.setVisibility(View.GONE);
                noitemfound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Matches the country name only, as a case-insensitive substring, and keeps the input order.
     * Dial codes and short codes are not searched, so "ind" would match any name containing it
     * while "+91" matches nothing.
     */
    private List<CountryHandler> filter(List<CountryHandler> msgModels, String query) {
        final String lowerCaseQuery = query.toLowerCase();
        final List<CountryHandler> filteredModelList = new ArrayList<>();
        for (CountryHandler model : msgModels) {
            final String text = model.getCountryName().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void ItemClicked(View view, int position) {
        // position indexes handlerList, which updateSearchQuery keeps in step with the rows on
        // screen.
        _Log(logs.e, "adapter ", "ItemClicked= " + handlerList.get(position).getCountryAreaCode());
        callbackListener.getCountryCode(handlerList.get(position).getCountryAreaCode());
        // The dialog closes only after the callback has received the code.
        alertDialog.dismiss();
    }

    /**
     * Implementers also inherit View.OnClickListener, so they must provide onClick as well.
     */
    public interface CountryCodeCallBack extends View.OnClickListener {
        void getCountryCode(String countryCode);
    }
}
