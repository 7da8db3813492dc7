/*
 * Shows a topic's notes (request type "3") in a two-column grid, cache first. The fragment reads
 * the last stored server JSON for the user and topic from the local database and shows it, then
 * refreshes from the server in the background; with no cache it fetches with a loading dialog
 * instead. Each successful server reply is written to the database and the list is rebuilt from
 * that stored copy, so the grid is only ever filled from the cache. The onViewCreated flag links
 * the two paths and stops the reload after a reply from starting another request. Tapping an item
 * opens the file locally, downloads it after confirmation, or shows it through an online viewer.
 */
package com.telranix.android.sealink.taran.New_Assigned_Courses.new_fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.classes.WebLink;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.taran.New_Assigned_Courses.adapters.NewNotesListAdapter;
import com.telranix.android.sealink.taran.New_Assigned_Courses.model_classes.TopicsNotes_DataModel;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.DownloadFileService;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONObject;

public class New_CoursePdfFragment extends Fragment implements OnWebServiceResult, View.OnClickListener, NewNotesListAdapter.OnPdfItemClickListener {
    /**
     * Screen states passed to refreshView; each one picks which of the list, the error text and
     * the network layer is visible.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;
    private final Gson gson =new Gson();
    private DBHelper dbhelper;
    private RecyclerView recyclerView;
    private TextView tvError;
    private RelativeLayout vNetworkLayer;
    private FormBody.Builder body;
    private CallAddr service;
    private NewNotesListAdapter categoryPdfAdapter;
    /**
     * True from view creation until the first reply with success 1. While true, showing cached
     * data also starts a background refresh, and onResume reads the cache rather than going
     * straight to the network.
     */
    private boolean onViewCreated = true;
    /**
     * Loading dialog shown only by getPdfList; refreshView and the failure paths of getWebResponse
     * hide it.
     */
    private Dialog customProcessing;
    /**
     * Kept as a field so the confirmation button handlers in downloadFile can close the dialog
     * they belong to.
     */
    AlertDialog alertDialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain recycler_view, tv_error, v_network_layer and try_again,
        // which onViewCreated looks up.
        return inflater.inflate(R.layout.category_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset on each new view so a recreated view first shows the cache and then refreshes it.
        onViewCreated = true;
        dbhelper = new DBHelper(getContext());
        customProcessing = new Dialog(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
        tvError = view.findViewById(R.id.tv_error);
        vNetworkLayer = view.findViewById(R.id.v_network_layer);
        TextView tryAgainLayout = view.findViewById(R.id.try_again);
        tryAgainLayout.setOnClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);
        // The adapter starts empty and is only filled from the cached JSON in
        // get_Offline_PDF_LIST_SERVICE_DATA.
        categoryPdfAdapter = new NewNotesListAdapter();
        recyclerView.setAdapter(categoryPdfAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "onResume");

        // After a successful reply the cache is current, so a later resume only refreshes in the
        // background and lets the reply redraw the list; before that, the cache is read first.
        if (!onViewCreated) {
            getPdfListBackground();
        } else {
            get_Offline_PDF_LIST_SERVICE_DATA();
        }
    }

    /**
     * Loads the cached reply for this user, topic and type "3", parses it into the notes model and
     * fills the adapter; with no cached row it falls back to a foreground fetch. Any exception
     * while reading or parsing the row shows the server-error view.
     */
    private void get_Offline_PDF_LIST_SERVICE_DATA() {
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "get_Offline_PDF_LIST_SERVICE_DATA");

        Cursor cursor = dbhelper.get_data_GET_TOPICS_DATA(SharedPrefManager.getPrefVal(getActivity(), "user_id"), "" + getBundleStringValue("topic_id"), "3");

        if (cursor.getCount() != 0) {
            try {

                String json = cursor.getString(cursor.getColumnIndex("json"));

                TopicsNotes_DataModel dataModelPdf = gson.fromJson(json, TopicsNotes_DataModel.class);


                // A stored reply with an empty data list shows the no-record message instead of an
                // empty grid.
                if (dataModelPdf.getData().size() > 0) {

                    // Skips the update when the fragment is detached or its activity is finishing,
                    // which also skips the background refresh below.
                    if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {

                        categoryPdfAdapter.add(getContext(), dataModelPdf);
                        categoryPdfAdapter.notifyDataSetChanged();
                        categoryPdfAdapter.setClickListener(this);
                        refreshView(VIEW_RECORD);

                        // Cached data is shown; refresh it quietly from the server
                        if (onViewCreated) {
                            // Once a reply has set the flag to false, this reload does not request
                            // again, so reply and reload cannot keep triggering each other.
                            getPdfListBackground();
                        }
                    }

                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            getPdfList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any request still running; the next onResume starts a new one as needed.
        if (service != null) service.cancel(true);
    }

    /**
     * Same request as getPdfList but silent: no loading dialog, and when offline it does nothing,
     * leaving any cached list on screen.
     */
    private void getPdfListBackground() {

        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "getPdfListBackground");

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("action", "get_topics_data");
            body.add("topicid", getBundleStringValue("topic_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getContext(), "user_id"));
            body.add("type", "3");
            service = new CallAddr(getContext(), CommonUtilities.getDomainTwoUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php", body, CommonUtilities.SERVICE_TYPE.GET_NOTES, this);
            service.execute();
        }
    }

    /**
     * Returns the named string argument, or an empty string when there are no arguments or the key
     * is absent.
     */
    private String getBundleStringValue(String key) {
        String value = "";
        if (getArguments() != null) {
            if (getArguments().containsKey(key)) {
                value = getArguments().getString(key);
            }
        }

        return value;
    }

    /**
     * Returns the named int argument, or 0 when there are no arguments or the key is absent.
     */
    private int getBundleIntValue(String key) {
        int value = 0;

        if (getArguments() != null) {
            if (getArguments().containsKey(key)) {
                value = getArguments().getInt(key);
            }
        }

        return value;
    }

    /**
     * Foreground fetch used when there is no cache or on retry. It shows the loading dialog before
     * starting the request, and when offline it shows the network layer instead.
     */
    private void getPdfList() {

        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "getPdfList");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("action", "get_topics_data");
            body.add("topicid", getBundleStringValue("topic_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getContext(), "user_id"));
            body.add("type", "3");

            service = new CallAddr(getContext(), CommonUtilities.getDomainTwoUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php", body, CommonUtilities.SERVICE_TYPE.GET_NOTES, this);
            CommonUtilities.showLoading(customProcessing, getContext(), "Loading Notes...", false);
            service.execute();
        } else {
            refreshView(VIEW_NO_NETWORK);
        }
    }

    /**
     * Handles replies from both fetch paths. A reply with success 1 is stored and then redisplayed
     * through the cache reader; any other success value shows no records. An empty or unparsable
     * reply keeps an already filled list and only hides the loading dialog; with an empty list it
     * shows the server-error view.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service, boolean isSuccess) {
        CommonUtilities._Log(CommonUtilities.logs.e, "TAran", "getWebResponse");

        if (!result.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("success") == 1) {

                    // Cleared before the reload so the cache reader does not start another
                    // background request for data that just arrived.
                    onViewCreated = false;
                    // The whole raw reply is stored, not just the parsed data, because the cache
                    // reader parses it again.
                    dbhelper.insert_data_GET_TOPICS_DATA(SharedPrefManager.getPrefVal(getActivity(), "user_id"), "" + getBundleStringValue("topic_id"), result, "3");
                    get_Offline_PDF_LIST_SERVICE_DATA();
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                if (categoryPdfAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
                else refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            if (categoryPdfAdapter.getItemCount() > 0) CommonUtilities.hideLoading(customProcessing);
            else refreshView(VIEW_SERVER_ERROR);
        }
    }

    /**
     * Switches between the four screen states and then hides the loading dialog; an unknown type
     * changes no views but still hides the dialog. Does nothing when the fragment is detached or
     * its activity is finishing.
     */
    private void refreshView(int type) {
        if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
            switch (type) {
                case VIEW_RECORD:
                    recyclerView.setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.GONE);
                    vNetworkLayer.setVisibility(View.GONE);
                    break;
                case VIEW_NO_RECORD:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    vNetworkLayer.setVisibility(View.GONE);
                    tvError.setText("No record found.");
                    break;
                case VIEW_NO_NETWORK:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.GONE);
                    vNetworkLayer.setVisibility(View.VISIBLE);
                    break;
                case VIEW_SERVER_ERROR:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    vNetworkLayer.setVisibility(View.GONE);
                    tvError.setText("Something went wrong.");
                    break;
            }

            CommonUtilities.hideLoading(customProcessing);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the try-again view is registered with this listener, in onViewCreated.
        switch (v.getId()) {
            case R.id.try_again:
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    getPdfList();
                } else {
                    CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
                }
                break;
        }
    }

    @Override
    public void onPdfAction(View view, TopicsNotes_DataModel.FileData dataModelPdf_values, String filePath) {
        // The item id names the local copy of a PDF and is saved as the download id preference.
        String fileName = dataModelPdf_values.getId();
        SharedPrefManager.setPrefVal(getContext(), "download_id", fileName);

        // Matched by substring, case-insensitively, and checked first: a link with .pdf anywhere
        // in it takes this branch, even if it also contains .doc.
        if (dataModelPdf_values.getFileLink().toLowerCase().contains(".pdf")) {
            // The target name is checked against the folder before any file is built, opened or
            // downloaded; a name that resolves outside filePath ends the action silently.
            if (!staysInFolder(filePath + "/", "Notes_" + fileName + ".pdf")) {
                return;
            }
            File noteFile = new File(filePath + "/Notes_" + fileName + ".pdf");
            // Records the full local path in the filename preference, whether or not the file
            // exists yet.
            SharedPrefManager.setPrefVal(getContext(), "filename", filePath + "/Notes_" + fileName + ".pdf");
            if (noteFile.exists()) {
                filePath = filePath + "/Notes_" + fileName + ".pdf";
                openPdfIntent(getContext(), filePath);
            } else {
                downloadFile(getContext(), dataModelPdf_values, "Notes_" + fileName + ".pdf");
            }
        } else if (dataModelPdf_values.getFileLink().toLowerCase().contains(".doc") || dataModelPdf_values.getFileLink().toLowerCase().contains(".txt")) {
            // The file link is appended as is to the viewer URL, which is shown in the WebLink
            // screen with the file name as header.
            String google_url = "https://docs.google.com/viewer?embedded=true&url=" + dataModelPdf_values.getFileLink();
            startActivity(new Intent(getContext(), WebLink.class).putExtra("link", google_url).putExtra("header_text", dataModelPdf_values.getFileName()));
        } else {
            // Other types keep the server's file name, so that name gets the same folder check as
            // the PDF name.
            if (!staysInFolder(filePath + "/", dataModelPdf_values.getFileName())) {
                return;
            }
            File docFile = new File(filePath + "/" + dataModelPdf_values.getFileName());
            if (docFile.exists()) {
                filePath = filePath + "/" + dataModelPdf_values.getFileName();
                DownloadFileService.openDocument(getContext(), filePath);
            } else {
                downloadFile(getContext(), dataModelPdf_values, dataModelPdf_values.getFileName());
            }
        }
    }

    /**
     * Checks that folderPrefix + name, once canonicalized, lies somewhere beneath the folder. The
     * base is taken as the parent of folderPrefix + x, so a trailing slash resolves to the folder
     * itself. For /data/notes/ and Notes_7.pdf the target's parent is /data/notes, equal to the
     * base, so it returns true; for ../7.pdf the target is /data/7.pdf, whose ancestors /data and
     * / never equal the base, so it returns false. A resolution failure also returns false.
     */
    private static boolean staysInFolder(String folderPrefix, String name) {
        try {
            File base = new File(folderPrefix + "x").getCanonicalFile().getParentFile();
            File target = new File(folderPrefix + name).getCanonicalFile();
            for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Asks for confirmation before downloading. The third argument receives the local file name
     * from onPdfAction (Notes_ plus id plus .pdf, or the server file name) and is handed with the
     * link to DownloadFileService.
     */
    public void downloadFile(Context context, TopicsNotes_DataModel.FileData dataModelPdf_values, String filePath) {

        AlertDialog.Builder alertDilaog = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View subView = layoutInflater.inflate(R.layout.alert_dialog, null);
        TextView cross = subView.findViewById(R.id.cross);
        TextView title = subView.findViewById(R.id.title);
        title.setText("Download");
        TextView text = subView.findViewById(R.id.text);
        text.setText("Do you want to Download the notes?");
        TextView positiveButton = subView.findViewById(R.id.positive);
        TextView negativeButton = subView.findViewById(R.id.negative);
        CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        alertDilaog.setView(subView);
        alertDialog = alertDilaog.create();
        // Only the buttons and the close mark dismiss it; touches outside are ignored.
        alertDialog.setCanceledOnTouchOutside(false);
        positiveButton.setOnClickListener(view -> {
            alertDialog.cancel();
            // Connectivity is checked when the user confirms, not when the dialog opened.
            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                new DownloadFileService(context).execute(dataModelPdf_values.getFileLink(), filePath);
            } else {
                CommonUtilities.showDialog(context, "Network Error", context.getString(R.string.error_connectivity_details));
            }
        });

        negativeButton.setOnClickListener(view -> alertDialog.dismiss());
        cross.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.show();
    }

    /**
     * Opens a local PDF in an external viewer. When isAboveM holds, the file is shared through
     * this app's FileProvider with authority packageName + .provider and a read grant; otherwise a
     * plain file URI is used. A missing viewer app leads to an install prompt, and any other
     * failure, such as a path the provider does not cover, is only printed.
     */
    public static void openPdfIntent(Context context, String filePath) {
        try {
            File pdfFile = new File(filePath);

            if (CommonUtilities.isAboveM()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "true");
                Uri fileURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setDataAndType(fileURI, "application/pdf");
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The read grant lets the receiving viewer open the content URI without storage
                // permission of its own.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(i);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(i);
            }

        } catch (ActivityNotFoundException e) {
            android.app.AlertDialog.Builder alertDilaog = new android.app.AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View subView = layoutInflater.inflate(R.layout.alert_dialog, null);
            TextView title = subView.findViewById(R.id.title);
            TextView text = subView.findViewById(R.id.text);
            TextView positiveButton = subView.findViewById(R.id.positive);
            TextView negativeButton = subView.findViewById(R.id.negative);

            title.setText("No PDF Reader Found");
            text.setText("Please install a pdf reader from Google Play.");
            positiveButton.setText("Install Now");
            negativeButton.setText("Later");

            alertDilaog.setView(subView);
            positiveButton.setEms(6);

            android.app.AlertDialog dialog = alertDilaog.create();
            positiveButton.setOnClickListener(view->{
                    dialog.dismiss();
                    // Opens a Play Store search for PDF readers through the market scheme.
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://search?q=pdf%20reader"));

                    context.startActivity(pdfIntent);
                    });
            negativeButton.setOnClickListener(view-> {
                    dialog.dismiss();
                    });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
