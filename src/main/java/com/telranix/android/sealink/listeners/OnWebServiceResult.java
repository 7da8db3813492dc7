/*
 * Callback that receives a web call's raw response, its service type and a flag.
 */
package com.telranix.android.sealink.listeners;

import com.telranix.android.sealink.utils.CommonUtilities;

public interface OnWebServiceResult {
    void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean flag);
}
