package com.telranix.android.sealink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.MyAssignedTests;
import com.telranix.android.sealink.models.PdfTypeHandler;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.DownloadFileService;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.util.List;

/** The assigned PDFs: a tap opens the PDF, downloading it first when it is not on the device. */
public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {
    Context context;
    List<PdfTypeHandler> data;

    public PdfAdapter(Context context, List<PdfTypeHandler> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.new_category_pdf_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.pdf_name.setText(data.get(position).getPdfName());
        holder.itemView.setOnClickListener(v -> {
            String name = data.get(position).getPdfName() + ".pdf";
            File file = new File(CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), name));
            if (file.exists()) {
                MyAssignedTests.openPdfIntent(context, file.getPath());
            } else if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                new DownloadFileService(context).execute(data.get(position).getPdfLink(), name);
            } else {
                CommonUtilities.showSnack(MyAssignedTests.parent, context.getString(R.string.error_connectivity_details));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView pdf_name;

        public ViewHolder(View view) {
            super(view);
            pdf_name = view.findViewById(R.id.test_name);
        }
    }
}
