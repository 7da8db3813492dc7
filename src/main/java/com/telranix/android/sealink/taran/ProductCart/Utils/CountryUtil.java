/*
 * Reads a bundled raw JSON resource into a list of Country objects with Gson. It returns the
 * parsed list, or null when parsing throws, and closes the reader in both cases.
 */
package com.telranix.android.sealink.taran.ProductCart.Utils;

import android.content.Context;
import android.util.Log;

import com.beastwall.localisation.model.Country;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.telranix.android.sealink.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;

public class CountryUtil {


    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    private static final String COUNTRIES_URL = "https://raw.githubusercontent.com/rasmi-aw/localisation/master/countries.json";

    // Method to load data from the local JSON file (for local data)
    public static List<Country> loadCountries(Context context) {


        InputStream is = context.getResources().openRawResource(R.raw.countries_states);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
        // The anonymous TypeToken subclass keeps the generic List<Country> type, so Gson builds
        // typed Country elements rather than untyped maps.
        Type type = new TypeToken<List<Country>>(){}.getType();
        return gson.fromJson(reader, type);
        } catch (Exception e) {
            Log.e("JsonUtils", "Error loading countries", e);
        }

        finally
        {

        try {
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        // Reached only when parsing threw and the catch block ran, so callers must handle a null
        // result.
        return null;
    }
}
