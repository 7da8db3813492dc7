/*
 * Receives the PROCESS_RESPONSE broadcast carrying one sheet's upload result as an UploadSheetBean
 * in the "data" extra. It passes that bean to the listener the showing screen sets.
 */
package com.telranix.android.sealink.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telranix.android.sealink.models.UploadSheetBean;

/** Relays each sheet's upload result, broadcast by BackgroundSheetUploading, to the screen showing the sheets. */
public class UploadSheetResponseReceiver extends BroadcastReceiver {
    public static final String PROCESS_RESPONSE = "com.telranix.android.sealink.intent.action.PROCESS_SHEET_RESPONSE";

    /**
     * Set by the screen that registers this receiver; while it is null, broadcasts are dropped.
     */
    private ResponseFromService responseFromService;

    public void setResponseFromService(ResponseFromService responseFromService) {
        this.responseFromService = responseFromService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UploadSheetBean bean = (UploadSheetBean) intent.getSerializableExtra("data");
        // A missing or non-bean extra is ignored instead of reaching the listener.
        if (responseFromService != null && bean != null)
            responseFromService.received(bean);
    }

    public interface ResponseFromService {
        void received(UploadSheetBean bean);
    }
}
