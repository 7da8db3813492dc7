/*
 * Shows a dialog filled with the stored user name and, on Change, posts the new name to the
 * username_change service. getWebResponse then updates the stored name and tells the listener.
 * changeUsername must run first, because it creates the dialog, the text field and requestedName
 * that the response handler uses. On success the name is stored, the dialog closes and the
 * listener gets 1. A refusal shows the server's message and gives 0. A parse failure sends an
 * error report and leaves the listener uncalled.
 */
package com.telranix.android.sealink.userprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.listeners.OnWebServiceResult;
import com.telranix.android.sealink.network.CallAddr;
import com.telranix.android.sealink.network.NetworkStatus;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.Constants;
import com.telranix.android.sealink.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

/** The dialog that changes the user's log-in name; tells its listener 1 when the server has changed it. */
public class ChangeUsernameView implements OnWebServiceResult {

    private final Context context;
    private final OnUserNameChangeResult listener;
    private final Dialog customProcessing;
    private AlertDialog dialog;
    private EditText newUsername;
    private String requestedName;

    public ChangeUsernameView(Context context, OnUserNameChangeResult listener) {
        this.context = context;
        this.listener = listener;
        customProcessing = new Dialog(context);
    }

    public void changeUsername(int type) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_change_username, null);
        newUsername = dialogView.findViewById(R.id.new_username);
        newUsername.setText(SharedPrefManager.getPrefVal(context, "user_name"));
        dialog = new AlertDialog.Builder(context)
                .setTitle("Change Username")
                .setView(dialogView)
                .setPositiveButton("Change", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        // getButton returns the button only after show(). Setting its listener here replaces the
        // default one that would close the dialog, so a rejected entry keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            requestedName = newUsername.getText().toString().trim();
            if (requestedName.isEmpty()) {
                newUsername.setError("Enter a user name");
            } else if (requestedName.equalsIgnoreCase(SharedPrefManager.getPrefVal(context, "user_name"))) {
                newUsername.setError("This is your current user name");
            } else if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                FormBody.Builder builder = new FormBody.Builder()
                        .add("beta_id", SharedPrefManager.getPrefVal(context, "beta_id"))
                        .add("new_user_name", requestedName)
                        .add("type", "" + type);
                CallAddr webCall = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/common_services/module_student_records.php/username_change", builder, CommonUtilities.SERVICE_TYPE.USERNAME_CHANGE, this);
                // The loading dialog is shown before the call and hidden first in getWebResponse,
                // whatever the service type.
                CommonUtilities.showLoading(customProcessing, context, webCall, "Please wait...", false, false);
                webCall.execute();
            } else {
                CommonUtilities.showToast(context, Constants.NO_NETWORK);
            }
        });
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag) {
        CommonUtilities.hideLoading(customProcessing);
        if (serviceType != CommonUtilities.SERVICE_TYPE.USERNAME_CHANGE)
            return;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 1) {
                // requestedName holds the value sent with the request, read at the latest click.
                SharedPrefManager.setPrefVal(context, "user_name", requestedName);
                dialog.dismiss();
                CommonUtilities.showToast(context, jsonObject.getString("message"));
                listener.getUserNameChangeResult(1);
            } else {
                newUsername.setError(jsonObject.getString("message"));
                listener.getUserNameChangeResult(0);
            }
        } catch (Exception e) {
            // A response that is not JSON, or that lacks success or message, ends here without
            // calling the listener.
            CommonUtilities.sendErrorReport(context, serviceType, result, e);
            newUsername.setError("Something went wrong. Please try later");
        }
    }

    /**
     * Called with 1 after a successful change and with 0 when the server refuses it.
     */
    public interface OnUserNameChangeResult {
        void getUserNameChangeResult(int result);
    }
}
