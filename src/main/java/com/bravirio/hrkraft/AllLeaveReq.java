package com.bravirio.hrkraft;

import android.os.AsyncTask;

import com.bravirio.database.DBHelper;
import com.bravirio.global.GlobalClass;

import org.json.JSONException;
import org.json.JSONObject;

// Fills allleave with everybody's leaves, which the leave report tabs list
public class AllLeaveReq extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... url) {
        return GlobalClass.get(url[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s == null) {
            return;
        }
        try {
            new DBHelper(MainActivity.fa).replaceRows("allleave", new JSONObject(s).getJSONArray("LeaveTransactions"),
                    "emp_leave_id", "emp_leave_emp_id", "emp_leave_type_id", "emp_leave_from_date", "emp_leave_to_date",
                    "emp_leave_days", "emp_leave_reason", "emp_leave_status", "emp_leave_applied_datetime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
