/*
 * Builds the request body on the main thread from the stored employee id and the phone's line
 * number. doInBackground posts it to the URL passed to execute. The answer is shown as a long
 * toast, or a failure message when it is "false" or empty.
 */
package com.bravirio.hrkraft;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.bravirio.global.GlobalClass;

import org.json.JSONException;
import org.json.JSONObject;

// Registers the phone's number for the logged-in employee; run once READ_PHONE_STATE is granted
public class RegisterSim extends AsyncTask<String, Void, String> {

    /**
     * Read when the task is constructed, so Home2Screen.fa_home must already be set; the
     * Home2Screen activity is used for preferences, telephony and toasts.
     */
    Context context = Home2Screen.fa_home;
    JSONObject jsonObject = new JSONObject();

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            jsonObject.put("emp_id", context.getSharedPreferences("my_login", Context.MODE_PRIVATE).getString("EMP_ID", "1"));
            // getLine1Number can be null or empty when the SIM doesn't expose its number.
            jsonObject.put("mobile", tm.getLine1Number());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... url) {
        return GlobalClass.post(url[0], jsonObject);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // "" comes from GlobalClass.post when the server can't be reached.
        if (result.equals("false") || result.equals("")) {
            Toast.makeText(context, "Sim Registration Failed", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        }
    }
}
