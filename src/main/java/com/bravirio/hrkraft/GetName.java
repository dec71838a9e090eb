package com.bravirio.hrkraft;

import android.content.Context;
import android.os.AsyncTask;

import com.bravirio.database.DBHelper;
import com.bravirio.global.GlobalClass;

import org.json.JSONException;
import org.json.JSONObject;

// Fills empname, the names the lists show for employee ids
public class GetName extends AsyncTask<String, Void, String> {

    Context context;

    public GetName(Context context) {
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
            new DBHelper(context).replaceRows("empname", new JSONObject(s).getJSONArray("Employees"), "emp_id", "firstname", "lastname", "imageurl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
