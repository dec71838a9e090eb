/*
 * Shows the logged-in employee's profile. onCreate reads the employee id and the photo URL from
 * the "my_login" preferences and shows the photo at once, or a bundled placeholder. It then starts
 * ProfileTask, which shows a blocking progress dialog, downloads the profile JSON for that id off
 * the main thread, and fills the text views on the main thread. The home button closes the
 * activity.
 */
package com.bravirio.hrkraft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    ImageView iv, drop_menu, home;
    String imgUrl;
    TextView name, pos, dept, mobile, email, address, epf, esi;
    SharedPreferences sp;
    String emp_id;
    Context context = this;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        iv = (ImageView) findViewById(R.id.user_profile_photo);
        home = (ImageView) findViewById(R.id.home);
        drop_menu = (ImageView) findViewById(R.id.drop_down_option_menu);
        name = (TextView) findViewById(R.id.user_profile_name);
        pos = (TextView) findViewById(R.id.user_pos);
        epf = (TextView) findViewById(R.id.epf);
        esi = (TextView) findViewById(R.id.esi);
        mobile = (TextView) findViewById(R.id.mobile);
        email = (TextView) findViewById(R.id.email);
        address = (TextView) findViewById(R.id.address);


        sp = getSharedPreferences("my_login", Context.MODE_PRIVATE);
        // Falls back to "1" when no id is stored. The value becomes the last path segment of the
        // request URL.
        emp_id = sp.getString("EMP_ID", "1");
        imgUrl = sp.getString("imageurl", "");

        // An empty stored URL loads the bundled user image. fit() scales whichever image is loaded
        // to the ImageView's measured size.
        if (imgUrl.equals("")) {
            Picasso.with(this)
                    .load(R.mipmap.user)
                    .fit()
                    .into(iv);
        } else {
            Picasso.with(this)
                    .load(imgUrl)
                    .fit()
                    .into(iv);
        }

        String url = "https://hrapp.example/ws-slim/api/index.php/getmyprofile/" + emp_id;
        ProfileTask profileTask = new ProfileTask();
        // The task is started only after all views are bound, because onPostExecute writes into
        // them.
        profileTask.execute(url);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Profile.this.finish();
            }
        });
    }

    private class ProfileTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading data Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Returns the body as one line, since readLine strips the line breaks. Any
            // MalformedURLException or IOException is logged and null is returned.
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
                StringBuilder s = new StringBuilder();
                String str = br.readLine();
                while (str != null) {
                    s.append(str);
                    str = br.readLine();
                }
                return s.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the null check, so it also closes when the download
            // fails. A null body leaves the views showing their layout defaults.
            pDialog.dismiss();
            if (s != null) {
                try {
                    JSONObject jo = new JSONObject(s);
                    // Expects an object with a "getMyProfile" array. Every element writes to the
                    // same views, so when there are several the last one wins, and an empty array
                    // changes nothing.
                    JSONArray arr = jo.getJSONArray("getMyProfile");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject js = arr.getJSONObject(i);

                        String fname = js.getString("firstname");
                        String lname = js.getString("lastname");
                        // First and last name are joined with one space; for example, firstname
                        // "A" and lastname "B" give "A B".
                        String o_name = fname + " " + lname;
                        name.setText(o_name);

                        String o_pos = js.getString("emp_designation");
                        pos.setText(o_pos);


                        String o_epf = js.getString("EPF_UAN_No");
                        epf.setText(o_epf);

                        String o_esi = js.getString("ESI_No");
                        // An empty ESI number hides that field completely instead of showing a
                        // blank line.
                        if (o_esi.equals("")) {
                            esi.setVisibility(View.GONE);
                        } else {
                            esi.setText(o_esi);
                        }

                        String o_mob = js.getString("mobile");
                        mobile.setText(o_mob);

                        String o_email = js.getString("email");
                        email.setText(o_email);

                        String o_add = js.getString("address");
                        address.setText(o_add);

                    }
                } catch (JSONException e) {
                    // A missing key stops the loop at that field, and any fields already set keep
                    // their new values.
                    e.printStackTrace();
                }
            }
        }
    }
}
