package com.bravirio.hrkraft;

import android.content.Context;
import android.os.AsyncTask;

import com.bravirio.database.DBHelper;
import com.bravirio.global.GlobalClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fills employeeRole from the backend; usernames are kept in lower case, as Home2Screen looks them up
public class EmployeeRole extends AsyncTask<String, Void, String> {

    Context context;

    public EmployeeRole(Context context) {
        this.context = context;
    }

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
            JSONArray arr = new JSONObject(s).getJSONArray("Role");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jb = arr.getJSONObject(i);
                jb.put("username", jb.getString("username").toLowerCase());
            }
            new DBHelper(context).replaceRows("employeeRole", arr, "role_id", "role_department", "username");
            // the home grid counts its tiles from the role
            if (context instanceof Home2Screen) {
                ((Home2Screen) context).mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
