package com.bravirio.hrkraft;

import android.content.Context;
import android.os.AsyncTask;

import com.bravirio.database.DBHelper;
import com.bravirio.global.GlobalClass;

import org.json.JSONException;
import org.json.JSONObject;

// Fills deptname, the departments a message can be sent to
public class GetDept extends AsyncTask<String, Void, String> {

    Context context;

    public GetDept(Context context) {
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
            new DBHelper(context).replaceRows("deptname", new JSONObject(s).getJSONArray("Departments"), "dept_id", "dept_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
