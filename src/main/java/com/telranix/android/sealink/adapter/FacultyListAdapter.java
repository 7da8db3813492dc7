package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telranix.android.sealink.R;

import java.util.ArrayList;

/** The batch spinner of FacultyActivity: one plain text row per batch name, in the order they are added. */
public class FacultyListAdapter extends ArrayAdapter<String> {

    public FacultyListAdapter(Context context) {
        super(context, R.layout.simple_spinner_item, new ArrayList<>());
        setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    }

    public void addItem(String item) {
        add(item);
    }
}
