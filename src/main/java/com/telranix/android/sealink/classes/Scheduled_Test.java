/*
 * Shows a full-screen dialog listing scheduled tests from a JSON string. The constructor stores
 * the string in the fragment's arguments, onCreate reads it back, and onViewCreated parses it into
 * Model_Class entries. Those entries are handed to This_Adapter, which binds each entry's name and
 * date into a row of the RecyclerView. The toolbar's menu closes the dialog.
 */
package com.telranix.android.sealink.classes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scheduled_Test extends DialogFragment {
    /**
     * Rebuilt on each onViewCreated, so a recreated view parses the schedule again.
     */
    private List<Model_Class> model_classes;
    private String schduleHtml;


    static class Model_Class {
        private String name;
        private String time;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment, and it restores the
     * saved arguments Bundle, so the schedule survives recreation.
     */
    public Scheduled_Test() {
    }

    public Scheduled_Test(String schdule) {
        Bundle args = new Bundle();
        args.putString("schdule", schdule);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no arguments were set, as happens when only the no-argument
        // constructor was used.
        schduleHtml = requireArguments().getString("schdule");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.scheduled_test, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) view.findViewById(R.id.toolbar)).setOnMenuItemClickListener(item -> {
            this.dismiss();
            return true;
        });
        RecyclerView recyclerView = view.findViewById(R.id.rc);
        try {
            // The list is created before any parsing call, so the adapter never receives null even
            // when parsing fails.
            model_classes = new ArrayList<>();
            // Expects an object whose "schdule" key holds an array, for example
            // {"schdule":[{"test_name":"Quiz","date":"Mon"}]}, which yields one row.
            JSONArray json = new JSONObject(schduleHtml).getJSONArray("schdule");
            for (int i = 0; i < json.length(); i++) {
                // Each element is parsed again from its string form, so an element that is not an
                // object throws JSONException.
                JSONObject js = new JSONObject(json.get(i).toString());
                Model_Class mc = new Model_Class();
                mc.setName(js.getString("test_name"));
                mc.setTime(js.getString("date"));
                model_classes.add(mc);
            }
        } catch (JSONException e) {
            // On failure the rows parsed before the bad element are kept and shown.
            e.printStackTrace();
        }
        recyclerView.setAdapter(new This_Adapter(model_classes));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
    }

    static class This_Adapter extends RecyclerView.Adapter<This_Adapter.View_Holder>{
        /**
         * Holds the fragment's own list rather than a copy.
         */
        List<Model_Class> model_classes;
        This_Adapter(List<Model_Class> model_classes){
            this.model_classes = model_classes;
        }
        @NonNull
        @Override
        public View_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheduled_test_item, parent, false);
            return new View_Holder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull View_Holder holder, int position) {
            holder.name.setText(model_classes.get(position).getName());
            holder.time.setText(model_classes.get(position).getTime());
        }

        @Override
        public int getItemCount() {
            // Bounds the positions passed to onBindViewHolder to 0 through size minus one.
            return model_classes.size();
        }

        public static class View_Holder extends RecyclerView.ViewHolder {
            private final TextView name;
            private final TextView time;
            public View_Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                time = itemView.findViewById(R.id.time);
            }
        }
    }
}
