/*
 * Shows a bottom sheet for one filter: it parses a JSON description from the fragment arguments,
 * titles the sheet with the filter name, and adds one radio button per value. Checking a button
 * sends that value and its key to the SelectFilter callback and closes the sheet. The current
 * filter key decides which button starts checked. Only the key is saved across recreation, and
 * after recreation the host activity serves as the callback.
 */
package com.telranix.android.sealink.taran.ProductCart.Dialogs;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telranix.android.sealink.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class FilterSheetDialog extends BottomSheetDialogFragment {
    private String data;
    private TextView name;
    private RadioGroup dataRC;
    private SelectFilter filter;
    private String filterkey;
    /**
     * Paired by index with states: the first color is for the checked state, the second for any
     * other state.
     */
    int[] colors = {Color.parseColor("#478CCC"), Color.parseColor("#000000")};
    /**
     * The empty state set matches every state, so it has to stay last or the checked color would
     * never be picked.
     */
    int[][] states = {new int[]{android.R.attr.state_checked},
            new int[]{}};
    private ArrayList<String> keyslist = new ArrayList<>();
    private ArrayList<String> vallist = new ArrayList<>();


    /**
     * Used when the system recreates the sheet; filter and filterkey are then restored in
     * onCreate.
     */
    public FilterSheetDialog() {
    }

    public FilterSheetDialog(SelectFilter filter, String filterkey) {
        this.filter = filter;
        this.filterkey = filterkey;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // recreated by the system: the host is the screen that showed the sheet
            filter = (SelectFilter) requireActivity();
            filterkey = savedInstanceState.getString("filterkey");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filterkey", filterkey);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_sheet_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        name = view.findViewById(R.id.name);
        dataRC = view.findViewById(R.id.dataRc);
        var mBundle = getArguments();
        // Requires arguments holding a "data" JSON string with "filtername" and an object
        // "filtervalues".
        data = mBundle.getString("data");
        setData(data);
    }

    private void setData(String data) {
        try {
            // Fresh lists keep keys and values index-aligned: entry i of each comes from the same
            // JSON key.
            keyslist = new ArrayList<>();
            vallist = new ArrayList<>();
            var obj = new JSONObject(data);
            name.setText(obj.getString("filtername"));
            JSONObject objval = obj.getJSONObject("filtervalues");
            Iterator<String> iter = objval.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                keyslist.add(key);
                vallist.add(objval.getString(key));
            }
            dataRC.removeAllViews();
            for (int i = 0; i < vallist.size(); i++) {
                var dataString = vallist.get(i);
                var key = keyslist.get(i);
                @SuppressLint("InflateParams") RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.filter_rc_item, null);
                radioButton.setText(dataString);
                // With an empty filterkey the first button starts checked; with key "m" only the
                // button whose key is "m" does; an unknown key leaves none checked.
                if (filterkey.isEmpty() && i == 0) {
                    radioButton.setChecked(true);
                } else if (filterkey.equals(key)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                radioButton.setTextColor(new ColorStateList(states, colors));
                // The listener is attached after setChecked, so the initial selection neither
                // calls back nor dismisses.
                radioButton.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (b) {
                        // Sends the shown text first and its JSON key second.
                        filter.selected_filter(dataString, key);
                        dismiss();
                    }
                });

                dataRC.addView(radioButton);
            }
        } catch (Exception e) {

        }
    }

    public interface SelectFilter {
        void selected_filter(String filterval, String filtername);
    }
}
