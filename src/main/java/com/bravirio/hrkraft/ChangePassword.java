/*
 * Lets the logged-in employee change their password. The button checks that all three fields are
 * filled and that the two new entries match. ChangeTask then posts the old and new password as
 * JSON to the backend, addressed by the stored employee id. A non-cancelable progress dialog
 * covers the request. A "false" or empty answer keeps the screen open; any other answer is shown
 * as a toast and closes it.
 */
package com.bravirio.hrkraft;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirio.global.GlobalClass;
import com.bravirio.global.SessionMasterClass;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends SessionMasterClass {

    EditText oldPassword, newPassword, confirmPassword;
    Button change;
    Context context = this;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        change = (Button) findViewById(R.id.change);

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPwd = oldPassword.getText().toString();
                String newPwd = newPassword.getText().toString();
                // Fields are compared untrimmed, so a password made only of spaces counts as
                // filled.
                if (oldPwd.equals("") || newPwd.equals("") || confirmPassword.getText().toString().equals("")) {
                    Toast.makeText(context, "Please fill all fields", Toast.LENGTH_SHORT).show();
                } else if (!newPwd.equals(confirmPassword.getText().toString())) {
                    Toast.makeText(context, "New passwords do not match", Toast.LENGTH_SHORT).show();
                } else {
                    // The order matters: doInBackground reads the old password from params[0] and
                    // the new one from params[1].
                    new ChangeTask().execute(oldPwd, newPwd);
                }
            }
        });
    }

    private class ChangeTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Changing password...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // EMP_ID is the id LoginActivity saved in my_login when the login answer parsed.
            String emp_id = getSharedPreferences("my_login", Context.MODE_PRIVATE).getString("EMP_ID", "1");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("old_password", params[0]);
                jsonObject.put("new_password", params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GlobalClass.post("https://hr-api.example/ws-slim/api/index.php/changePassword/" + emp_id, jsonObject);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // "" is what GlobalClass.post returns when the server can't be reached, so an
            // unreachable backend and a refused change give the same toast.
            if (result.equals("false") || result.equals("")) {
                Toast.makeText(context, "Password not changed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
