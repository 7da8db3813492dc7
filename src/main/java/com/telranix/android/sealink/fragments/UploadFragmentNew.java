/*
 * Runs the answer-sheet upload step of a written test. Sheets live in the adapter's own list, and
 * each adapter change renumbers them and writes them to a temporary database table through
 * saveSheets, so they survive leaving the screen. Camera and gallery pictures come back through
 * onActivityResult into addOrReplace. Upload opens a full-screen preview whose kept paths decide
 * which sheets remain, and then each pending sheet is handed to a background service. Results
 * return by a broadcast registered in onResume; once every sheet shows status "1", Proceed calls
 * paper_proceed, and the result-status call then fills the result panel.
 */
package com.telranix.android.sealink.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.adapter.UploadFragmentNewAdapter;
import com.telranix.android.sealink.backgroundservices.BackgroundSheetUploading;
import com.telranix.android.sealink.broadcastreceiver.UploadSheetResponseReceiver;
import com.telranix.android.sealink.classes.FullScreenPreviewWithDeleteActivity;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.model.WritingTestBean;
import com.telranix.android.sealink.models.UploadSheetBean;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * The "Upload" tab of a subjective test: photograph or pick the answer sheets, arrange them (drag to reorder, replace,
 * delete, view full screen), upload each one in the background and then proceed, which submits the paper.
 */
public class UploadFragmentNew extends Fragment implements OnWebServiceResult, UploadSheetResponseReceiver.ResponseFromService,
        UploadFragmentNewAdapter.ClickListener, View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and preview returns
     * apart.
     */
    static final int REQUEST_CAMERA = 11;
    static final int REQUEST_GALLERY = 12;
    static final int REQUEST_PREVIEW = 7;

    WritingTestBean bean;
    UploadFragmentNewAdapter adapter;
    ArrayList<UploadSheetBean> list;
    DBHelper dbHelper;
    String user_id;
    GridView grid_view;
    Button add_sheet, upload, proceed;
    TextView sheet_uploaded, no_work, result_status, result_txt;
    LinearLayout parent, result_layer;
    UploadSheetResponseReceiver receiver;
    /**
     * Index of the sheet being replaced, or -1 when new pictures are to be added.
     */
    int replacePosition = -1;
    /**
     * The camera app writes its photo into this file; the path is kept in saved state so it is
     * still known if the result arrives after the fragment is recreated.
     */
    File photoFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_new, container, false);
        // Restores the pending replace index and camera file before any result reaches
        // onActivityResult.
        if (savedInstanceState != null) {
            replacePosition = savedInstanceState.getInt("replacePosition", -1);
            String pending = savedInstanceState.getString("photoFile");
            if (pending != null)
                photoFile = new File(pending);
        }
        // The test bean arrives as the "data" argument and is used throughout, so it must be set.
        bean = (WritingTestBean) getArguments().getSerializable("data");
        dbHelper = CommonUtilities.getDBObject(getActivity());
        user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");
        grid_view = view.findViewById(R.id.grid_view);
        add_sheet = view.findViewById(R.id.add_sheet);
        upload = view.findViewById(R.id.upload);
        proceed = view.findViewById(R.id.proceed);
        sheet_uploaded = view.findViewById(R.id.sheet_uploaded);
        no_work = view.findViewById(R.id.no_work);
        parent = view.findViewById(R.id.parent);
        result_layer = view.findViewById(R.id.result_layer);
        result_status = view.findViewById(R.id.result_status);
        result_txt = view.findViewById(R.id.result_txt);
        add_sheet.setOnClickListener(this);
        upload.setOnClickListener(this);
        proceed.setOnClickListener(this);

        adapter = new UploadFragmentNewAdapter(getActivity(), R.layout.upload_grid_item);
        adapter.setClickListener(this);
        grid_view.setAdapter(adapter);
        // The adapter is emptied before list is pointed at its data and before saved sheets are
        // loaded, so the grid starts from nothing.
        adapter.clearList();
        // list is the adapter's own backing list, so changing it changes the grid directly, and
        // each change needs a notify call.
        list = adapter.data;
        // Every data-set change of the adapter renumbers the sheets, saves them and refreshes the
        // counts.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                saveSheets();
            }
        });
        // Sheets of this test and user kept from an earlier visit; null means there are none.
        List<UploadSheetBean> saved = dbHelper.getTempSheets(bean.getTest_id(), user_id);
        if (saved != null)
            for (UploadSheetBean sheet : saved)
                adapter.addData(sheet);

        String phase = SharedPrefManager.getPrefVal(getActivity(), "tab_phase");
        // In any of these four phases the paper is already sent, so the upload panel is hidden and
        // only the result status is fetched.
        if (phase.equalsIgnoreCase("Uploaded") || phase.equalsIgnoreCase("Result Awaited") || phase.equalsIgnoreCase("Result Available") || phase.equalsIgnoreCase("Solutions Available")) {
            parent.setVisibility(View.GONE);
            getResultStatus();
        }
        // Sets the counts and button visibility even when no saved sheets were found.
        updateCount();
        return view;
    }

    /** Asks for a camera photo or gallery pictures: a new sheet when isNew, else a replacement of the chosen one. */
    public void showTakePictureDialog(boolean isNew) {
        // Adding a sheet clears any index left over from an earlier replace.
        if (isNew)
            replacePosition = -1;
        new AlertDialog.Builder(getActivity())
                .setTitle(isNew ? "Add answer sheet" : "Replace answer sheet")
                .setItems(new String[]{"Camera", "Gallery"}, (dialog, which) -> {
                    if (which == 0) {
                        // The new file is stored in photoFile so that onActivityResult can find
                        // the photo the camera wrote.
                        photoFile = newPhotoFile(getActivity());
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera gets a FileProvider content URI for that file together with
                        // write permission on it.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.telranix.android.sealink.provider", photoFile));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                        // Several pictures may be picked only when adding; a replacement takes
                        // one.
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, replacePosition < 0);
                        startActivityForResult(intent, REQUEST_GALLERY);
                    }
                }).show();
    }

    /** A new file for a sheet photo under the user's TestUpload/Sheets folder. */
    static File newPhotoFile(Context context) {
        // The folder is created if needed, and each name carries the current time in milliseconds,
        // as in Sheet_<millis>.jpg.
        String path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id") + "/TestUpload/Sheets/", "");
        CommonUtilities.dirChecker(path);
        return new File(path, "Sheet_" + System.currentTimeMillis() + ".jpg");
    }

    /** Copies a picked picture into a sheet file; answers its path, or null when it cannot be read. */
    static String copyPicked(Context context, Uri uri) {
        File file = newPhotoFile(context);
        // Both streams close on exit. Any failure, including a URI that cannot be opened, is
        // logged and yields null, which addOrReplace ignores.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return file.getAbsolutePath();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "copyPicked", "" + e);
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed return changes nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        // A missing or zero-length file means the camera saved nothing, so no sheet is added.
        if (requestCode == REQUEST_CAMERA && photoFile != null && photoFile.length() > 0) {
            addOrReplace(photoFile.getAbsolutePath());
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            // A multiple pick arrives as ClipData and a single pick as the data URI.
            if (data.getClipData() != null) {
                // Each picked picture is copied into the app's folder and passed on in pick order.
                for (int i = 0; i < data.getClipData().getItemCount(); i++)
                    addOrReplace(copyPicked(getActivity(), data.getClipData().getItemAt(i).getUri()));
            } else if (data.getData() != null) {
                addOrReplace(copyPicked(getActivity(), data.getData()));
            }
        } else if (requestCode == REQUEST_PREVIEW && data != null) {
            // The preview returns the paths it kept, and any sheet whose path is not among them
            // was deleted there. A null list removes every sheet.
            ArrayList<String> kept = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // The loop runs backwards, so removing an index does not shift the items still to be
            // checked.
            for (int i = list.size() - 1; i >= 0; i--)
                if (kept == null || !kept.contains(list.get(i).getImage_url()))
                    list.remove(i);
            // After pruning, the sheets are saved and the rest are uploaded, so the Upload button
            // leads through the preview to the real upload.
            adapter.notifyDataSetChanged();
            saveSheets();
            uploadSheets();
        }
    }

    private void addOrReplace(String path) {
        if (path == null)
            return;
        // An index outside the list falls through to the else branch and adds a new sheet instead.
        if (replacePosition >= 0 && replacePosition < list.size()) {
            list.get(replacePosition).setImage_url(path);
            // A replaced picture must be uploaded again, so its status goes back to "0".
            list.get(replacePosition).setUpload_status("0");
            adapter.notifyDataSetChanged();
            // Reset so that the next picture is added rather than replacing this one.
            replacePosition = -1;
        } else {
            // A new sheet copies the test, lot and order ids from the test bean and starts with
            // its upload and proceed flags at "0".
            UploadSheetBean sheet = new UploadSheetBean();
            sheet.setUser_id(user_id);
            sheet.setTestId(bean.getTest_id());
            sheet.setPaper_lot_id(bean.getPaper_lot_id());
            sheet.setOrder_id(bean.getOrder_id());
            sheet.setProduct_id(SharedPrefManager.getPrefVal(getActivity(), "product_id"));
            sheet.setUpload_status("0");
            sheet.setPaper_proceed("0");
            sheet.setImage_url(path);
            adapter.addData(sheet);
        }
    }

    /** Numbers the sheets in the order shown and keeps them for the next visit (on every change of the grid). */
    private void saveSheets() {
        // Numbers are 1-based positions: after the second of three sheets is deleted, the third
        // becomes "2".
        for (int i = 0; i < list.size(); i++)
            list.get(i).setSheetNumber(String.valueOf(i + 1));
        dbHelper.saveTempSheets(bean.getTest_id(), user_id, list);
        updateCount();
    }

    private void updateCount() {
        int uploaded = 0;
        for (UploadSheetBean sheet : list)
            if ("1".equals(sheet.getUpload_status()))
                uploaded++;
        sheet_uploaded.setText(uploaded + " of " + list.size() + " sheets uploaded");
        // Upload shows while at least one sheet is pending, and Proceed only when every sheet is
        // "1". With 2 of 3 uploaded, Upload shows; with 3 of 3, Proceed shows; an empty list shows
        // neither.
        upload.setVisibility(list.isEmpty() || uploaded == list.size() ? View.GONE : View.VISIBLE);
        proceed.setVisibility(!list.isEmpty() && uploaded == list.size() ? View.VISIBLE : View.GONE);
    }

    /** Starts the background upload of each sheet not uploaded yet; each result comes back through the broadcast. */
    private void uploadSheets() {
        // Without a connection nothing is queued, and the statuses stay as they were.
        if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CommonUtilities.showDialog(getActivity(), "Connectivity Error", "Please check your internet connection.");
            return;
        }
        for (UploadSheetBean sheet : list) {
            if ("1".equals(sheet.getUpload_status()))
                continue;
            // The lot id is overwritten from the "tab_lot_id" preference just before the upload.
            sheet.setPaper_lot_id(String.valueOf(SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id")));
            // The database row, keyed by sheet number, test and user, is updated or created before
            // the service starts.
            if (dbHelper.isSheetExists(sheet.getSheetNumber(), sheet.getTestId(), user_id))
                dbHelper.updateTableBeforeSheetUpload(sheet);
            else
                dbHelper.createEntryBeforeSheetUpload(sheet);
            Intent intent = new Intent(getActivity(), BackgroundSheetUploading.class);
            intent.putExtra("operation", "upload_single_sheet");
            intent.putExtra("data", sheet);
            // The service is started once for each pending sheet, and each start carries that
            // sheet.
            getActivity().startService(intent);
        }
    }

    @Override
    public void received(UploadSheetBean uploaded) {
        for (UploadSheetBean sheet : list)
            if (sheet.getSheetNumber().equals(uploaded.getSheetNumber()) && sheet.getImage_url().equals(uploaded.getImage_url()))
                sheet.setUpload_status(uploaded.getUpload_status());
        // Any status other than "1" counts as a failure, and the user is asked to upload again.
        if (!"1".equals(uploaded.getUpload_status()))
            CommonUtilities.showDialog(getActivity(), "Upload Failed", "Upload of Sheet No " + uploaded.getSheetNumber() + " has failed. Please upload again.");
        saveSheets();
    }

    @Override
    public void clicked(int position) {
        // Remembers the tapped tile so that the picture chosen next replaces it.
        replacePosition = position;
        showTakePictureDialog(false);
    }

    @Override
    public void onAdapterEmpty() {
        updateCount();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_sheet) {
            showTakePictureDialog(true);
        } else if (view.getId() == R.id.upload || view.getId() == R.id.proceed) {
            // Both buttons need at least one sheet.
            if (list.isEmpty()) {
                CommonUtilities.showToast(getActivity(), "No sheets selected");
                return;
            }
            if (view.getId() == R.id.proceed) {
                updateProceed();
                return;
            }
            // Saves first so that the numbering matches the order of the paths sent to the
            // preview.
            saveSheets();
            ArrayList<String> photos = new ArrayList<>();
            for (UploadSheetBean sheet : list)
                photos.add(sheet.getImage_url());
            Intent intent = new Intent(getActivity(), FullScreenPreviewWithDeleteActivity.class);
            intent.putExtra(FullScreenPreviewWithDeleteActivity.EXTRA_CURRENT_ITEM, 0);
            intent.putExtra(FullScreenPreviewWithDeleteActivity.EXTRA_PHOTOS, photos);
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    /**
     * Tells the server the paper is finished for the order and lot stored in preferences; the
     * answer reaches getWebResponse as PAPER_PROCEEDED.
     */
    private void updateProceed() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "paper_proceed");
        params.add("user_id", user_id);
        params.add("order_id", SharedPrefManager.getPrefVal(getActivity(), "order_id"));
        params.add("paper_lot_id", SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id") + "");
        new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/common_services/module_student_records.php/paper_proceed",
                params, CommonUtilities.SERVICE_TYPE.PAPER_PROCEEDED, this).execute();
    }

    /**
     * Asks for the result of this test and lot; the answer reaches getWebResponse as
     * RESULT_STATUS.
     */
    private void getResultStatus() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "result_status");
        params.add("user_id", user_id);
        params.add("order_id", SharedPrefManager.getPrefVal(getActivity(), "order_id"));
        params.add("test_id", bean.getTest_id());
        params.add("paper_lot_id", SharedPrefManager.getIntPrefVal(getActivity(), "tab_lot_id") + "");
        new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getContext()) + "/app/common_services/module_student_records.php/result_status",
                params, CommonUtilities.SERVICE_TYPE.RESULT_STATUS, this).execute();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean isSuccess) {
        // A response that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null)
            return;
        switch (service_type) {
            case PAPER_PROCEEDED:
                if (CommonUtilities.checkSuccess(result)) {
                    // On success the local sheet records are cleared, the phase becomes "Uploaded"
                    // and the result status is fetched, just as on a later visit.
                    dbHelper.updatePaperProceed(bean.getTest_id(), user_id);
                    dbHelper.deleteSubjectiveTestEntries(bean.getTest_id(), user_id);
                    adapter.clearList();
                    parent.setVisibility(View.GONE);
                    SharedPrefManager.setPrefVal(getActivity(), "tab_phase", "Uploaded");
                    getResultStatus();
                } else {
                    CommonUtilities.showDialog(getActivity(), "", CommonUtilities.checkErrorMessage(result));
                }
                break;
            case RESULT_STATUS:
                if (CommonUtilities.checkSuccess(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        result_layer.setVisibility(View.VISIBLE);
                        // Amber for "Result Awaited", green for any other status.
                        result_status.setTextColor(Color.parseColor(json.getString("result_status").equalsIgnoreCase("Result Awaited") ? "#E4A62F" : "#2dc087"));
                        result_status.setText(json.getString("result_status"));
                        result_txt.setText(json.getString("message") + "\nUploaded on " + json.getString("added_date")
                                + "\nTotal Uploaded Sheets " + json.getString("uploaded_sheets"));
                    } catch (JSONException e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "RESULT_STATUS", "" + e);
                    }
                } else {
                    // An error answer shows its message in the no-work text instead of the result
                    // panel.
                    no_work.setVisibility(View.VISIBLE);
                    no_work.setText(CommonUtilities.checkErrorMessage(result));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed, so upload results that
        // arrive while it is paused are not delivered here.
        IntentFilter filter = new IntentFilter(UploadSheetResponseReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new UploadSheetResponseReceiver();
        receiver.setResponseFromService(this);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("replacePosition", replacePosition);
        if (photoFile != null)
            outState.putString("photoFile", photoFile.getAbsolutePath());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver added in onResume; clearing the field afterwards pairs each
        // pause with a single registration.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        receiver = null;
    }
}
