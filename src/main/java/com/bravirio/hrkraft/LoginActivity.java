/*
 * Signs an employee in. The button requires a username and password, then LoginTask posts them as
 * JSON to the backend's login endpoint. A reply that parses as an object with all expected fields
 * is saved to the my_login preferences, along with the typed password. The task then leaves guest
 * mode and replaces this screen with Home2Screen. Any other reply shows "Login Failed".
 */
package com.bravirio.hrkraft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirio.global.GlobalClass;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText username, password;
    Button login;
    Context context = this;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the username is trimmed; the password is sent exactly as typed.
                String uname = username.getText().toString().trim();
                String pwd = password.getText().toString();
                if (uname.equals("") || pwd.equals("")) {
                    Toast.makeText(context, "Please enter username and password", Toast.LENGTH_SHORT).show();
                } else {
                    new LoginTask().execute(uname, pwd);
                }
            }
        });
    }

    private class LoginTask extends AsyncTask<String, Void, String> {
        /**
         * Keeps the typed password for onPostExecute, which stores it and cannot see
         * doInBackground's params.
         */
        String pwd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Logging in...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            pwd = params[1];
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", params[0]);
                jsonObject.put("password", pwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When the server can't be reached, this is "", which the parse below rejects like a
            // refusal.
            return GlobalClass.post("https://hr-api.example/ws-slim/api/index.php/login", jsonObject);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                // the backend answers false for a wrong username or password
                JSONObject jo = new JSONObject(result);
                // The edits are only applied after every field has been read, so a reply missing
                // any field saves none of them.
                SharedPreferences.Editor ed = getSharedPreferences("my_login", Context.MODE_PRIVATE).edit();
                ed.putString("UNAME", jo.getString("username"));
                ed.putString("PWD", pwd);
                ed.putString("EMP_ID", jo.getString("emp_id"));
                ed.putString("imageurl", jo.getString("imageurl"));
                ed.putString("firstname", jo.getString("firstname"));
                ed.putString("emp_mgr_id", jo.getString("emp_mgr_id"));
                ed.apply();

                // Cleared here, so a user who came in as a guest is treated as logged in from now
                // on.
                FirstScreenActivity.guestMode = false;
                startActivity(new Intent(context, Home2Screen.class));
                // Finishing removes the login screen, so Back from Home2Screen doesn't return to
                // it.
                finish();
            } catch (JSONException e) {
                Toast.makeText(context, "Login Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
