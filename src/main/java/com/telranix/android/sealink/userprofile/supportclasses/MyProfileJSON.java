/*
 * Turns JSON array text from the profile screens into lists of beans for courses, fees, attendance
 * summaries and leave records. Each method parses the whole string as an array, reads fixed keys
 * from every object into a new bean and appends the beans in array order. On a JSONException the
 * error is logged and the method returns what it built up to that point. So a bad entry cuts the
 * list short instead of throwing, and text that does not parse as an array gives an empty list.
 */
package com.telranix.android.sealink.userprofile.supportclasses;

import com.telranix.android.sealink.models.LeaveStatusBean;
import com.telranix.android.sealink.userprofile.bean.ProfileAttendanceHandler;
import com.telranix.android.sealink.userprofile.bean.ProfileCourseHandler;
import com.telranix.android.sealink.userprofile.bean.ProfileFeeHandler;
import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileJSON {
    public static List<ProfileCourseHandler> getCourseData(String data) {

        // Created before the try so that even a failed parse returns a non-null list.
        List<ProfileCourseHandler> courseHandlerList = new ArrayList<ProfileCourseHandler>();

        try {
            JSONArray courseListArray = new JSONArray(data);
            for (int i = 0; i < courseListArray.length(); i++) {
                JSONObject jsonObject = courseListArray.getJSONObject(i);

                ProfileCourseHandler courseHandler = new ProfileCourseHandler();

                // getString throws JSONException when a key is missing, which ends the loop at
                // this entry. Numbers and booleans in these fields come back as their text.
                courseHandler.setCourse_name(jsonObject.getString("course_name"));
                courseHandler.setBatch_name(jsonObject.getString("batch_name"));
                courseHandler.setEnd_date(jsonObject.getString("end_date"));

                courseHandlerList.add(courseHandler);
            }

        }catch (JSONException e)
        {
            // Only the exception text is logged; the caller cannot tell a cut-short list from a
            // complete one.
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception",e+"");

        }


        return courseHandlerList;
    }

    public static List<ProfileFeeHandler> getFeeData(String data) {

        List<ProfileFeeHandler> feeHandlerList = new ArrayList<ProfileFeeHandler>();

        try {
            JSONArray feeListArray = new JSONArray(data);
            for (int i = 0; i < feeListArray.length(); i++) {
                JSONObject jsonObject = feeListArray.getJSONObject(i);

                ProfileFeeHandler feeHandler = new ProfileFeeHandler();

                // The amount is kept as text, exactly as received, with no numeric parsing.
                feeHandler.setAmount(jsonObject.getString("amount"));
                feeHandler.setDate(jsonObject.getString("date"));
                feeHandler.setStatus(jsonObject.getString("status"));


                feeHandlerList.add(feeHandler);
            }

        }catch (JSONException e)
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception",e+"");

        }


        return feeHandlerList;
    }

    public static List<ProfileAttendanceHandler> getAttendanceData(String data) {

        List<ProfileAttendanceHandler> attendanceHandlerList = new ArrayList<ProfileAttendanceHandler>();

        try {
            JSONArray attendanceListArray = new JSONArray(data);
            for (int i = 0; i < attendanceListArray.length(); i++) {
                JSONObject jsonObject = attendanceListArray.getJSONObject(i);

                ProfileAttendanceHandler attendanceHandler = new ProfileAttendanceHandler();

                // Example: [{"batch_id":"7","batch_name":"A","percentage":"80"}] gives one bean
                // with those three strings. Removing "percentage" from that object gives an empty
                // list.
                attendanceHandler.setBatch_id(jsonObject.getString("batch_id"));
                attendanceHandler.setBatch_name(jsonObject.getString("batch_name"));
                attendanceHandler.setPercentage(jsonObject.getString("percentage"));


                attendanceHandlerList.add(attendanceHandler);
            }

        }catch (JSONException e)
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception",e+"");

        }


        return attendanceHandlerList;
    }

    public static List<LeaveStatusBean> getLeaveRecordData(String data) {

        List<LeaveStatusBean> leaveStatusBeans = new ArrayList<LeaveStatusBean>();

        try {
            JSONArray leaveListArray = new JSONArray(data);
            for (int i = 0; i < leaveListArray.length(); i++) {
                JSONObject jsonObject = leaveListArray.getJSONObject(i);

                LeaveStatusBean leaveStatusBean = new LeaveStatusBean();

                leaveStatusBean.setBatch_name(jsonObject.getString("batch_name"));
                leaveStatusBean.setFromdate(jsonObject.getString("fromdate"));
                leaveStatusBean.setTodate(jsonObject.getString("todate"));
                leaveStatusBean.setStatus(jsonObject.getString("status"));
                // "reason" is required here even though the leave row adapter does not display it;
                // a record without it stops the parse.
                leaveStatusBean.setReason(jsonObject.getString("reason"));
                // status_val is the only numeric field read here. getInt also accepts a numeric
                // string such as "1", and the value drives the colour choice in
                // ProfileLeaveRecordAdapter.
                leaveStatusBean.setStatusVal(jsonObject.getInt("status_val"));
                // The bean's month name comes from the "month" key.
                leaveStatusBean.setMonthName(jsonObject.getString("month"));


                leaveStatusBeans.add(leaveStatusBean);
            }

        }catch (JSONException e)
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception",e+"");

        }


        return leaveStatusBeans;
    }
}
