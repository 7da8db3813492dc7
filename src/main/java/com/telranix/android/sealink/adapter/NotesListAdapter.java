/*
 * Lists notes files by name, and tapping a row chooses how to show the file from its link. Links
 * containing .pdf are kept as Notes_<id>.pdf and opened in an external PDF viewer. Links without
 * .doc or .txt are kept under the file's bare name and opened through DownloadFileService. .doc
 * and .txt links open in an in-app web page. A file not yet on disk goes through the confirm
 * dialog in downloadFile, and downloading or opening a PDF closes the notes dialog held by
 * SubCoursesAdapter.
 */
package com.telranix.android.sealink.adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.WebLink;
import com.telranix.android.sealink.models.NotesHandler;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.DownloadFileService;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.util.List;

public class NotesListAdapter extends BaseAdapter {
    /**
     * Reused by every tap for its file-existence check.
     */
    File file;

    List<NotesHandler> data;
    Context context;
    /**
     * Per-user notes folder built from the stored user_id, where downloaded files are looked for.
     */
    String path;
    AlertDialog alertDialog;

    /**
     * Stored as the row view's tag so a recycled row skips the findViewById lookups.
     */
    public static class MyViewHolder {
        TextView notesTitle;
        ImageView downloadBtn;
        LinearLayout notes_row;

        public MyViewHolder(View v) {

            notes_row = (LinearLayout) v.findViewById(R.id.notes_row);
            notesTitle = (TextView) v.findViewById(R.id.notes_title);
            downloadBtn = (ImageView) v.findViewById(R.id.notes_btn);

        }
    }


    public NotesListAdapter(Context context, List<NotesHandler>data) {
        this.data = data;
        this.context = context;
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"), "");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position is used as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        MyViewHolder holder;
        // A recycled convertView already carries its holder in the tag; only new rows are
        // inflated.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.notes_dialog_row,null);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (MyViewHolder) convertView.getTag();
        }

        holder.notesTitle.setText(data.get(position).getFile_name());

        // The listener is replaced on every bind so it acts on the row's current position.
        holder.notes_row.setOnClickListener(v -> {
            final String id = data.get(position).getId();
            SharedPrefManager.setPrefVal(context, "download_id", id);
            // Checks are substring tests on the lower-cased link, so ".PDF" matches too, and a
            // link containing both .pdf and .doc takes the pdf branch because it is tested first.
            if (data.get(position).getFile_link().toLowerCase().contains(".pdf")) {
                file = new File(path + "/Notes_" + id + ".pdf");

                SharedPrefManager.setPrefVal(context, "filename", path + "/Notes_" + id + ".pdf");
                if (file.exists()) {
                    String filepath = path + "/Notes_" + id + ".pdf";
                    openPdfIntent(context, filepath);
                } else {
                    downloadFile(context,position, "Notes_" + id + ".pdf");
                }
            } else if (!data.get(position).getFile_link().toLowerCase().contains(".doc")
                    && !data.get(position).getFile_link().toLowerCase().contains(".txt")){
                // Only the last path part of the display name is used, e.g. "a/b/c.png" is stored
                // as "c.png".
                String localName = localFileName(data.get(position).getFile_name());
                file = new File(path + "/" + localName);
                if (file.exists()) {
                    String filepath = path + "/" + localName;
                    DownloadFileService.openDocument(context, filepath);
                } else {
                    downloadFile(context, position, localName);
                }
            }else{
                // .doc and .txt files are shown through the online document viewer
                String llink = "https://docs.google.com/viewer?embedded=true&url=" + data.get(position).getFile_link();
                context.startActivity(new Intent(context, WebLink.class).putExtra("link", llink)
                        .putExtra("header_text", data.get(position).getFile_name()));
            }
        });

        return convertView;
    }

    /*file name without any directory components, so it stays in the notes folder*/
    private static String localFileName(String name) {
        // A null name gives null; otherwise File keeps only the final name part.
        return name == null ? null : new File(name).getName();
    }

    /*to perform download operation for a particular notes file*/
    public void downloadFile(Context context, final int pos, final String filename) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflaterr = LayoutInflater.from(context);
        View v = inflaterr.inflate(R.layout.alert_dialog, null);

        TextView cross = (TextView) v.findViewById(R.id.cross);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView tv = (TextView) v.findViewById(R.id.text);
        TextView positive = (TextView) v.findViewById(R.id.positive);
        TextView negative = (TextView) v.findViewById(R.id.negative);
        title.setText("Download");
        tv.setText("Do you want to Download the notes?");

        CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        dialog.setView(v);

        alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        positive.setOnClickListener(view -> {

                alertDialog.cancel();
                // Status is set to 1 before the connection check, so it stays 1 even when the
                // download cannot start.
                data.get(pos).setDwnloadStatus(1);

                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                    SubCoursesAdapter.notesDialogAlert.dismiss();
                    CommonUtilities._Log(CommonUtilities.logs.e, "download_link", data.get(pos).getFile_link());
                    new DownloadFileService(context).execute(data.get(pos).getFile_link(), filename);

                } else {
                    CommonUtilities.showDialog(context,"Network Error", context.getString(R.string.error_connectivity_details));
                }
        });
        negative.setOnClickListener(view -> {

            data.get(pos).setDwnloadStatus(0);
            alertDialog.dismiss();
        });

        cross.setOnClickListener(v1 -> alertDialog.dismiss());

        alertDialog.show();
    }

    /*to open a pdf in an external viewer*/
    public static void openPdfIntent(Context context, String filepath) {
        try {
            SubCoursesAdapter.notesDialogAlert.dismiss();
            Uri uri = null;
            File file = new File(filepath);
            if (CommonUtilities.isAboveM()) {
                CommonUtilities._Log(CommonUtilities.logs.e,"here ","true");
                // getUriForFile needs a provider registered under the authority package name +
                // ".provider" that covers this file's folder.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater inflaterr = LayoutInflater.from(context);
            View viewLayout = inflaterr.inflate(R.layout.alert_dialog, null);

            TextView title = (TextView) viewLayout.findViewById(R.id.title);
            TextView tv = (TextView) viewLayout.findViewById(R.id.text);
            TextView positive = (TextView) viewLayout.findViewById(R.id.positive);
            TextView negative = (TextView) viewLayout.findViewById(R.id.negative);

            title.setText("No PDF Reader Found");
            tv.setText("Please install a pdf reader from Google Play.");
            positive.setText("Install Now");
            negative.setText("Later");

            builder.setView(viewLayout);

            positive.setEms(6);

            final AlertDialog dialog = builder.create();
            positive.setOnClickListener(view -> {

                dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://search?q=pdf%20reader"));

                context.startActivity(intent);
            });
            negative.setOnClickListener(view -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
