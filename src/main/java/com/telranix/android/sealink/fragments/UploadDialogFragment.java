/*
 * Uploads a queue of sheet images one at a time to a server as multipart POSTs and shows per-sheet
 * progress in a dialog. onCreateView drops sheets the database already marks as uploaded, then
 * startUploading compresses the image of the sheet at the head of the queue, builds the request
 * and enqueues it. The shared callback either records success in the database, removes the head
 * and continues, or resends the same head. Byte progress arrives through transferred, and every
 * view update goes through SetProgress on the UI thread. The host learns of a dismiss through the
 * Communication it registered.
 */
package com.telranix.android.sealink.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.telranix.android.sealink.R;
import com.telranix.android.sealink.TCYClassrooms;
import com.telranix.android.sealink.database.DBHelper;
import com.telranix.android.sealink.models.UploadSheetBean;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.CompressImageUtil;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.CustomRequestBody;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own upload progress listener and dismiss-button listener; list is the work queue,
 * and its element at index 0 is the sheet that startUploading and the callback both work on.
 */
public class UploadDialogFragment extends DialogFragment implements CustomRequestBody.ProgressListener, View.OnClickListener{

    TextView tv_sheets, current_upload_status, current_progress_percentage;
    ProgressBar progressBar;

    /**
     * Type codes for SetProgress that select whether it updates the picture, the percentage or the
     * status line.
     */
    final static int PROGRESS = 0;
    final static int STATUS = 1;
    final static int CHANGE_PICTURE = 2;
    /**
     * SetProgress compares status text against ALL_UPLOADED, NETWORK_ERROR and UPLOADING with
     * equalsIgnoreCase to toggle buttons, so these constants serve both as labels and as state
     * markers.
     */
    final static String UPLOADING = "Uploading...";
    final static String NETWORK_ERROR = "Waiting for network...";
    final static String UPLOAD_FAILED = "Upload failed. Retrying...";
    final static String WAITING_FOR_RESPONSE_FROM_SERVER = "Waiting for response...";
    final static String UPLOADED = "Uploaded!";
    final static String ALL_UPLOADED = "All sheets are uploaded!";
    ImageView image_view;
    Button btn_dismiss;
    Button btn_retry;
    CustomRequestBody customrequestBody;
    /**
     * data holds every sheet passed in and only feeds the total count; list holds the sheets still
     * to send.
     */
    List<UploadSheetBean> data;
    List<UploadSheetBean> list;
    String originalURL = "";
    String total_sheets = "";
    private String barcode="0";
    DBHelper dbHelper;

    //request

    private OkHttpClient client;
    private RequestBody requestBody;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_upload_dialog, container, false);
        getDialog().setTitle("Sheets Upload Status");
        Bundle bundle = getArguments();
        // A barcode of "0" selects the first endpoint and any other value selects the second.
        barcode=bundle.getString("barcode");
        if(barcode.equalsIgnoreCase("0"))
            originalURL = "https://cms.edu-portal.example/apps/sheets_app/images_file.php?action=multiple_images";
        else
            originalURL="https://demo.sheets-upload.example/application/upload_sheets.php?action=multiple_images";
        client = new OkHttpClient();
        data = (List<UploadSheetBean>) bundle.getSerializable("data");
        dbHelper = CommonUtilities.getDBObject(getActivity());

        // only sheets not yet marked as uploaded are queued
        list = new ArrayList<>();
        // The database is checked by test id, user id and sheet number; with three sheets of which
        // sheet 1 is already stored, list holds sheets 2 and 3 while total_sheets stays "3".
        for(UploadSheetBean bean : data){
            if(!dbHelper.isSheetUploaded(bean.getTestId(), bean.getUser_id(), bean.getSheetNumber())){
                list.add(bean);
            }
        }

        image_view = (ImageView) view.findViewById(R.id.image_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        tv_sheets = (TextView) view.findViewById(R.id.tv_sheets);
        // Counts all sheets, including ones uploaded earlier, so the "Current Sheet: n/total"
        // label pairs a sheet number with the full set size.
        total_sheets = data.size()+"";
        current_upload_status = (TextView) view.findViewById(R.id.current_upload_status);
        current_progress_percentage = (TextView) view.findViewById(R.id.current_progress_percentage);
        btn_dismiss = (Button) view.findViewById(R.id.btn_dismiss);
        btn_retry = (Button) view.findViewById(R.id.btn_retry);

        // Restarts from the current queue head; the button only becomes visible after a
        // NETWORK_ERROR status.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list != null){
                    startUploading();
                }
            }
        });

        btn_dismiss.setOnClickListener(this);

        if(list != null){
            if(list.size() > 0){
                startUploading();
            }else{
                SetProgress(STATUS, ALL_UPLOADED, "");
                SetProgress(PROGRESS, "", "100");
                image_view.getLayoutParams().width = 200;
                image_view.getLayoutParams().height = 200;
                Glide.with(getContext()).load(R.drawable.done).into(image_view);
                tv_sheets.setText("Current Sheet: " + total_sheets + "/" + total_sheets);
            }
        }
        return view;
    }

    /**
     * OkHttp runs these methods on a background thread, which is why every view change goes
     * through SetProgress.
     */
    Callback callback = new Callback() {
        @Override
        public void onFailure(final Call call, final IOException e) {
            // Clearing the token makes the next startUploading pass an empty value to
            // CommonUtilities.getToken.
            TCYClassrooms.token="";
            CommonUtilities._Log(CommonUtilities.logs.e, "Failure", "Image Upload Failed");
            SetProgress(STATUS, UPLOAD_FAILED, "");
            // The queue was not changed, so this resends the same head sheet straight away.
            startUploading();
        }

        @Override
        public void onResponse(final Call call, final Response response) throws IOException {
            // The token returned in the response header is kept for the next request.
            TCYClassrooms.token  = response.header("token");
            String responseString = response.body().string();
            if(CommonUtilities.checkSuccess(responseString)){
                String tmp_paper_lot_id = "";
                try {
                    // If paper_lot_id is absent, the exception is printed and tmp_paper_lot_id
                    // stays "".
                    tmp_paper_lot_id = new JSONObject(responseString).getString("paper_lot_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SetProgress(STATUS, UPLOADED, "");
                CommonUtilities._Log(CommonUtilities.logs.e, "Response", "Success");
                CommonUtilities._Log(CommonUtilities.logs.e, "Response", responseString);
                // The status is set before the database write so that the stored bean carries "1".
                list.get(0).setUpload_status("1");
                try {
                    dbHelper.updateSheetUploadStatus(list.get(0));
                    // the first sheet's response carries the paper lot id for the whole set
                    if(Integer.parseInt(list.get(0).getSheetNumber()) == 1){
                        for(int i=0; i<list.size(); i++){
                            list.get(i).setPaper_lot_id(tmp_paper_lot_id);
                        }

                        // The JSON is parsed again here; if that throws, the in-memory copy above
                        // has already happened but updatePaperLotId is skipped.
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", " paperlot aa gya " + new JSONObject(responseString).getString("paper_lot_id"));
                        ContentValues cv = new ContentValues();
                        cv.put("lot_id", new JSONObject(responseString).getString("paper_lot_id"));
                        dbHelper.updatePaperLotId(list.get(0).getTestId(), list.get(0).getUser_id(), cv);
                    }
                }catch (Exception e){
                    CommonUtilities._Log(CommonUtilities.logs.e,"Error",Log.getStackTraceString(e));
                }
                // Removal must come after the database updates above, because they read
                // list.get(0).
                list.remove(0);//remove from list

                if(list.size() > 0){
                    startUploading();
                }else{
                    SetProgress(STATUS, ALL_UPLOADED, "");
                }
            }else{
                CommonUtilities._Log(CommonUtilities.logs.e, "Response", "Failure");
                CommonUtilities._Log(CommonUtilities.logs.e, "Response", responseString);
                SetProgress(STATUS, UPLOAD_FAILED, "");
                startUploading();
            }
        }
    };

    /**
     * Expects a non-empty list; on an empty list, get(0) throws into the catch below, which only
     * shows a toast.
     */
    private void startUploading(){
        try {
            UploadSheetBean bean = list.get(0);
            // For CHANGE_PICTURE the status argument carries the sheet label and the progress
            // argument carries the image location for Glide.
            SetProgress(CHANGE_PICTURE, "Current Sheet: " + bean.getSheetNumber() + "/" + total_sheets, bean.getImage_url());

            // The static context has to be set before getInstance and compressImage use the
            // utility.
            CompressImageUtil.context = getContext();
            CompressImageUtil imgUtil = CompressImageUtil.getInstance();

            // The compressed file at the returned path is what gets uploaded, not the original
            // image.
            String filePath = imgUtil.compressImage(bean.getImage_url());

            File sourceFile = new File(filePath);
            // The custom body reports bytes written back to transferred on this fragment.
            customrequestBody = new CustomRequestBody(sourceFile,
                    "image/jpg", this);

            // The beta_id preference is sent under both beta_id and beta_idd, and the photo part
            // is named after the sheet number, so sheet 2 is sent as "2.jpg".
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("action", "multiple_images")
                    .addFormDataPart("user_id", bean.getUser_id())
                    .addFormDataPart("beta_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                    .addFormDataPart("test_id", bean.getTestId())
                    .addFormDataPart("sheet_no", bean.getSheetNumber())
                    .addFormDataPart("paper_lot_id", bean.getPaper_lot_id())
                    .addFormDataPart("order_id", bean.getOrder_id())
                    .addFormDataPart("product_id", bean.getProduct_id())
                    .addFormDataPart("dev", "1")
                    .addFormDataPart("app_type", "mycoach")
                    .addFormDataPart("app_flag", String.valueOf(420+2))
                    .addFormDataPart("platform", "android")
                    .addFormDataPart("beta_idd", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                    .addFormDataPart("photo",bean.getSheetNumber()+".jpg",customrequestBody).build();

            CommonUtilities._Log(CommonUtilities.logs.e, "multiple_images", originalURL);
            CommonUtilities._Log(CommonUtilities.logs.e, "user_id", bean.getUser_id());
            CommonUtilities._Log(CommonUtilities.logs.e, "test_id", bean.getTestId());
            CommonUtilities._Log(CommonUtilities.logs.e, "beta_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            CommonUtilities._Log(CommonUtilities.logs.e, "sheet_no", bean.getSheetNumber());
            CommonUtilities._Log(CommonUtilities.logs.e, "paper_lot_id", bean.getPaper_lot_id());
            CommonUtilities._Log(CommonUtilities.logs.e, "order_id", bean.getOrder_id());
            CommonUtilities._Log(CommonUtilities.logs.e, "product_id", bean.getProduct_id()+" product id");
            CommonUtilities._Log(CommonUtilities.logs.e, "dev", "1");
            CommonUtilities._Log(CommonUtilities.logs.e, "beta_idd", SharedPrefManager.getPrefVal(getActivity(),"beta_id"));

            // The token is refreshed through CommonUtilities.getToken before each request is
            // built.
            TCYClassrooms.token = CommonUtilities.getToken(getActivity(),TCYClassrooms.token);
            final Request request = new Request.Builder()
                    .url(originalURL)
                    .addHeader("token",TCYClassrooms.token)
                    .post(requestBody)
                    .build();
            // When offline, no call is enqueued and only the retry button, shown by NETWORK_ERROR,
            // can restart the upload.
            if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()){
                Log.e("UploadImage",bean.getImage_url());
                client.newCall(request).enqueue(callback);
                SetProgress(STATUS, UPLOADING, "");
            }else{
                SetProgress(STATUS, NETWORK_ERROR, "");
            }

        }catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e,"Error",Log.getStackTraceString(e));
            final Activity activity = getActivity();
            if(activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"Error Occurred please close this app and open the screen again.",Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }

    /**
     * Called by CustomRequestBody with a percentage from 0 to 100; reaching 100 means the body is
     * fully written and only the server reply is pending.
     */
    @Override
    public void transferred(int num) {
        progressBar.setProgress(num);
        SetProgress(PROGRESS, "", num+"");
        if(num == 100){
            SetProgress(STATUS, WAITING_FOR_RESPONSE_FROM_SERVER, "");
        }

    }

    @Override
    public void onClick(View v) {
        // Only the dismiss button is handled, and it does nothing while offline; closing the
        // dialog is left to the host through Communication.
        switch(v.getId()){
            case R.id.btn_dismiss:
                if(!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()){
                    CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
                    return;
                }else{
                    if(communication != null){
                        communication.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Implemented by the host so that it controls what happens when the user dismisses the dialog.
     */
    public interface Communication{
        void dismiss();
    }

    Communication communication;

    public void setCommunication(Communication communication) {
        this.communication = communication;
    }

    // updates the dialog on the UI thread: type selects the picture, progress or status view
    void SetProgress(final int type, final String status, final String progress){
        Activity activity = getActivity();
        // After the fragment is detached there is no activity, and the update is dropped.
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment can detach between posting and running, so the context is checked
                // again before touching views.
                if(getContext() == null) return;
                switch(type){
                    case CHANGE_PICTURE:
                        Glide.with(getContext()).load(progress).into(image_view);
                        tv_sheets.setText(status);
                        break;
                    case PROGRESS:
                        current_progress_percentage.setText(progress+"%");
                        break;
                    case STATUS:
                        current_upload_status.setText("Status: "+status);
                        // The final status hides the status and percentage lines, shows the done
                        // picture and the dismiss button, and reports the full sheet count.
                        if(status.equalsIgnoreCase(ALL_UPLOADED)){
                            btn_dismiss.setVisibility(View.VISIBLE);
                            image_view.getLayoutParams().width = 200;
                            image_view.getLayoutParams().height = 200;
                            Glide.with(getContext()).load(R.drawable.done).into(image_view);
                            btn_dismiss.getLayoutParams().width = 250;
                            current_upload_status.setVisibility(View.GONE);
                            current_progress_percentage.setVisibility(View.GONE);
                            tv_sheets.setText("Uploaded Sheets "+total_sheets);
                        }else if(status.equalsIgnoreCase(NETWORK_ERROR)){
                            btn_retry.setVisibility(View.VISIBLE);
                        }else if(status.equalsIgnoreCase(UPLOADING)){
                            if(btn_retry.getVisibility() == View.VISIBLE){
                                btn_retry.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog takes 80 percent of the display width, so a 1080-pixel-wide screen gives
            // 864 pixels, while its height wraps the content.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            dialog.getWindow().setLayout((int) (width * 0.80f), WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.WHITE));
        }
    }
}
