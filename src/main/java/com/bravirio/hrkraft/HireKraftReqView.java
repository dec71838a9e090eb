/*
 * Shows the full details of one requirement fetched from a web service. onCreateView binds the
 * TextViews, takes req_id from the fragment arguments and starts HireKraftTaskDet, whose
 * onPostExecute fills the views from the first object of the "RequirmentsDesc" array or shows a
 * toast when the download failed. The feedback button opens HKFeedbackActivity for the same
 * req_id. The views must be bound before the task starts, since its result is written straight
 * into them.
 */
package com.bravirio.hrkraft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HireKraftReqView extends Fragment {

    View rootview;
    Context context;
    TextView clientName, jobDesc, skillMust, skillOpt, totalExpMin, totalExpMax, revExpMin, revExpMax,
            hireType, totalPos, reqBy, remarks,reqCode;
    Button feedback;
    ProgressDialog pDialog;

    /**
     * The framework recreates fragments through this public no-argument constructor; data arrives
     * through the arguments bundle instead.
     */
    public HireKraftReqView() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_hire_kraft_req_view, container, false);
        context = container.getContext();
        clientName = (TextView) rootview.findViewById(R.id.clientName);
        jobDesc = (TextView) rootview.findViewById(R.id.jobDesc);
        skillMust = (TextView) rootview.findViewById(R.id.skillsMust);
        skillOpt = (TextView) rootview.findViewById(R.id.skillOpt);
        totalExpMin = (TextView) rootview.findViewById(R.id.total_exp_min);
        totalExpMax = (TextView) rootview.findViewById(R.id.total_exp_max);
        revExpMin = (TextView) rootview.findViewById(R.id.rel_exp_min);
        revExpMax = (TextView) rootview.findViewById(R.id.rel_exp_max);
        hireType = (TextView) rootview.findViewById(R.id.req_hire_type);
        totalPos = (TextView) rootview.findViewById(R.id.position_count);
        reqBy = (TextView) rootview.findViewById(R.id.req_recd_by);
        remarks = (TextView) rootview.findViewById(R.id.remarks);
        reqCode = (TextView) rootview.findViewById(R.id.reqCode);
        feedback = (Button) rootview.findViewById(R.id.feedback);

        // Callers must set a "req_id" argument, as the list fragments do through setArguments; it
        // is final so the click listener below can capture it.
        final String req_id = getArguments().getString("req_id");
        // The id is appended as the last path segment of the details request.
        String url = "https://hr-portal.example/ws-slim/api/index.php/reqdetails/"+req_id;
        HireKraftTaskDet hireKraftTaskDet = new HireKraftTaskDet();
        // Started only after every TextView is bound, because onPostExecute writes into them.
        hireKraftTaskDet.execute(url);

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity receives the same req_id as an extra, so feedback is tied to the
                // requirement on screen.
                Intent intent = new Intent(context,HKFeedbackActivity.class);
                intent.putExtra("req_id",req_id);
                startActivity(intent);
            }
        });

        return rootview;
    }

    /**
     * Fetches one requirement's detail JSON off the main thread and fills the views when it
     * completes.
     */
    private class HireKraftTaskDet extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks input until onPostExecute dismisses it, on success
            // and on failure alike.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading data Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                URL url = new URL(params[0]); //Creating URL instance

                HttpURLConnection con = (HttpURLConnection) url.openConnection();   //Creating HttpConnection

                InputStream inputStream = con.getInputStream(); //Getting InputStream

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);   //Converting to InputStreamReader from InputStream

                BufferedReader reader = new BufferedReader(inputStreamReader);  //Creating BufferedReader from reader

                StringBuilder builder = new StringBuilder();

                // Lines are joined without newline characters; the JSON parse does not depend on
                // them.
                String line = reader.readLine();

                while (line != null) {
                    builder.append(line);

                    line = reader.readLine();
                }

                return builder.toString();  //converting Stringbuilder values to String

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null tells onPostExecute that the address was malformed or the connection or read
            // failed.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before the result is checked, so the dialog closes on every outcome.
            pDialog.dismiss();
            Log.e("RESULT", String.valueOf(s));

            // A null result means the request failed; the views keep their layout text.
            if(s==null){
                Toast.makeText(getContext(),"Network Error",Toast.LENGTH_SHORT).show();
            }else {

                try {
                    // Only the first array element is used; an empty array throws JSONException
                    // here, so no view changes.
                    JSONObject js = new JSONObject(s).getJSONArray("RequirmentsDesc").getJSONObject(0);
                    // Views are filled in order and getString throws on a missing key, so a
                    // response lacking "skills_optional" still fills the client name, description,
                    // code and mandatory skills but leaves every later field untouched.
                    clientName.setText(js.getString("emp_client_name"));
                    jobDesc.setText(js.getString("job_desc"));
                    reqCode.setText(js.getString("req_code"));
                    skillMust.setText(js.getString("skills_must_have"));
                    skillOpt.setText(js.getString("skills_optional"));
                    totalExpMin.setText(js.getString("total_exp_min"));
                    totalExpMax.setText(js.getString("total_exp_max"));
                    revExpMin.setText(js.getString("rel_exp_min"));
                    revExpMax.setText(js.getString("rel_exp_max"));
                    hireType.setText(js.getString("req_hire_type"));
                    totalPos.setText(js.getString("position_count"));
                    reqBy.setText(js.getString("req_recd_by"));
                    remarks.setText(js.getString("remarks"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
