package com.bravirio.hrkraft;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

// Fills employeeRole; usernames are kept in lower case, as Home2Screen looks them up
public class EmployeeRole extends TableTask {

    public EmployeeRole(Context context) {
        super(context, "employeeRole", "Role", "role_id", "role_department", "username");
    }

    @Override
    void fill(JSONArray rows) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            rows.getJSONObject(i).put("username", rows.getJSONObject(i).getString("username").toLowerCase());
        }
        super.fill(rows);
        // the home grid counts its tiles from the role
        if (context instanceof Home2Screen) {
            ((Home2Screen) context).mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
