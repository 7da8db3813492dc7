/*
 * Parses attendance JSON arrays into beans, one method for the list of all batches and one for a
 * single batch's day-by-day rows. Both methods log a JSONException and return the rows built
 * before it; neither one throws.
 */
package com.telranix.android.sealink.userprofile.supportclasses;

import com.telranix.android.sealink.userprofile.bean.ProfileAllAttendanceHandler;
import com.telranix.android.sealink.userprofile.bean.ProfileBatchAttendanceHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAllAttendanceJSON {

    public static List<ProfileAllAttendanceHandler> getAllAttendanceData(String data) {

        List<ProfileAllAttendanceHandler> handler = new ArrayList<ProfileAllAttendanceHandler>();

        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                ProfileAllAttendanceHandler attendanceHandler = new ProfileAllAttendanceHandler();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                attendanceHandler.setBatch_name(jsonObject.getString("batch_name"));
                attendanceHandler.setBatch_id(jsonObject.getString("batch_id"));
                // The "data" value is stored as text rather than parsed here. If it holds a nested
                // array or object, getString returns that value's JSON text.
                attendanceHandler.setData(jsonObject.getString("data"));

                handler.add(attendanceHandler);
            }
        } catch (JSONException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e + "");

        }


        return handler;
    }

    public static List<ProfileBatchAttendanceHandler> getBatchAttendanceData(String data) {

        List<ProfileBatchAttendanceHandler> handler = new ArrayList<ProfileBatchAttendanceHandler>();

        try {
            JSONArray jsonArray = new JSONArray(data);
            // A header row with the literal labels "Status" and "Date" goes first, so an input of
            // two entries gives three items. The header is added only after the array parses, so
            // input that does not parse gives an empty list with no header.
            ProfileBatchAttendanceHandler statusHander = new ProfileBatchAttendanceHandler();
            statusHander.setStatus("Status");
            statusHander.setDate("Date");
            handler.add(statusHander);

            for (int i = 0; i < jsonArray.length(); i++) {
                ProfileBatchAttendanceHandler attendanceHandler = new ProfileBatchAttendanceHandler();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                attendanceHandler.setStatus(jsonObject.getString("status"));
                attendanceHandler.setDate(jsonObject.getString("date"));


                handler.add(attendanceHandler);
            }
        } catch (JSONException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", e + "");

        }


        return handler;
    }
}
