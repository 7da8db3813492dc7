/*
 * Fills a country spinner, showing each Country as its flag emoji next to its name. The closed
 * spinner and its drop-down list both come from createItemView, using the layout resource passed
 * to the constructor. Each row bound is also written to the error log.
 */
package com.telranix.android.sealink.taran.ProductCart.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beastwall.localisation.model.Country;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<Country> {

    private final List<Country> mItems;
    private final int mResource;
    private final LayoutInflater mInflater;

    /**
     * The layout given as resource must contain the country_flag and country_name TextViews.
     */
    public CountrySpinnerAdapter(Context context, @LayoutRes int resource, List<Country> items) {
        super(context, resource, items);
        this.mInflater = LayoutInflater.from(context);
        this.mItems = items;
        this.mResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     * Inflates a new row on every call, so a passed-in convertView is not reused.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {
        final View view = mInflater.inflate(mResource, parent, false);
        TextView countryFlag = view.findViewById(R.id.country_flag);
        TextView countryName = view.findViewById(R.id.country_name);

        // position indexes mItems, which is the same list handed to the ArrayAdapter superclass.
        Country item = mItems.get(position);
        // The emoji is set as plain text, so the flag appears as a character and no image is
        // loaded.
        countryFlag.setText(item.getEmoji());
        countryName.setText(item.getName());
        CommonUtilities._Log(CommonUtilities.logs.e, "CountrySpinnerAdapter", "Country name: " + item.getName());
        return view;
    }
}
