/*
 * Shows one task, passed in through the fragment arguments, as a read-only form, and lets the user
 * change its priority, status and remarks and send them to the server. onCreateView copies each
 * argument into its field and widget and locks every input; Edit unlocks only the priority and
 * status radios and the remark box. Submit reads the checked radios and the remark text into
 * new_priority, new_status and new_remarks, then SendUpdate posts them with the task id as JSON
 * and reports the outcome in a toast. Cancel removes the fragment from the activity.
 */
package com.bravirio.hrkraft;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTask extends Fragment {

    Context context= MainActivity.fa;
    Button date,time,edit,cancle,sub;
    RadioButton high,medium,low,active,complete;
    EditText task_name,task_desc,project_name,assign,remark;
    RadioGroup priority,status;
    String tid,taskname,taskdescr,projectname,tassign,ddate,dtime,prority,tstatus,remarks;
    String new_priority,new_status,new_remarks;
    ProgressDialog pd;
    View rootview;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview= inflater.inflate(R.layout.view_task,container,false);

        task_name=(EditText)rootview.findViewById(R.id.task_name);
        task_desc=(EditText)rootview.findViewById(R.id.task_desc);
        project_name=(EditText)rootview.findViewById(R.id.project_name);
        assign=(EditText)rootview.findViewById(R.id.assign);
        remark=(EditText)rootview.findViewById(R.id.remark_new);
        date=(Button) rootview.findViewById(R.id.date);
        time=(Button) rootview.findViewById(R.id.time1);
        high=(RadioButton)rootview.findViewById(R.id.radioHigh1);
        medium=(RadioButton)rootview.findViewById(R.id.radioMedium1);
        low=(RadioButton)rootview.findViewById(R.id.radioLow1);
        active=(RadioButton)rootview.findViewById(R.id.active);
        complete=(RadioButton)rootview.findViewById(R.id.complete);
        edit=(Button)rootview.findViewById(R.id.edit_btn);
        sub=(Button)rootview.findViewById(R.id.submit_btn);
        cancle=(Button)rootview.findViewById(R.id.cancle_btn);


        // The arguments must be set with these keys before the fragment is shown. prority and
        // status are compared with equals below, so a missing value for either throws a
        // NullPointerException.
        tid=getArguments().getString("tid");
        taskname=getArguments().getString("taskname");
        taskdescr=getArguments().getString("taskdescr");
        projectname=getArguments().getString("projectname");
        tassign=getArguments().getString("assign");
        ddate=getArguments().getString("ddate");
        dtime=getArguments().getString("dtime");
        prority=getArguments().getString("prority");
        tstatus=getArguments().getString("status");
        remarks=getArguments().getString("remarks");
        // setFocusable(false) stops the text boxes from taking input, and setClickable(false)
        // stops the date and time buttons from responding, so the form opens read-only.
        task_name.setText(taskname);task_name.setFocusable(false);
        task_desc.setText(taskdescr);task_desc.setFocusable(false);
        project_name.setText(projectname);project_name.setFocusable(false);
        assign.setText(tassign);assign.setFocusable(false);
        date.setText(ddate);date.setClickable(false);
        time.setText(dtime);time.setClickable(false);
        // The priority text must match High, Medium or Low exactly, including case; any other
        // value leaves all three radios unchecked.
        if(prority.equals("High")){

            high.setChecked(true);
        }
        else if(prority.equals("Medium")){

            medium.setChecked(true);
        }
        else  if(prority.equals("Low")){

            low.setChecked(true);
        }
        // setClickable(false) only blocks taps; the radios can still be checked from code, and
        // Edit makes them tappable again.
        high.setClickable(false);
        medium.setClickable(false);
        low.setClickable(false);

        // Only Active and Complete map to a radio; any other status text leaves both unchecked.
        if(tstatus.equals("Active")){

            active.setChecked(true);
        }
        else if(tstatus.equals("Complete")){

            complete.setChecked(true);
        }

        active.setClickable(false);
        complete.setClickable(false);
        remark.setText(remarks);remark.setFocusable(false);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only priority, status and remark become editable; name, description, project,
                // assignee, date and time stay locked. setFocusableInTouchMode(true) also makes
                // the remark box focusable again.
                high.setClickable(true);
                medium.setClickable(true);
                low.setClickable(true);
                active.setClickable(true);
                complete.setClickable(true);
                remark.setFocusableInTouchMode(true);

                // Hiding the Edit button means the unlock can run only once for this view.
                edit.setVisibility(View.GONE);


            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes this fragment without a back stack entry, so Back cannot return to it;
                // the support manager is used because this is a support Fragment.
                getActivity().getSupportFragmentManager().beginTransaction().remove(ViewTask.this).commit();

            }
        });

        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // High is tested first, then Low, then Medium. If no radio is checked,
                // new_priority keeps its previous value, which is null on the first submit; the
                // same holds for new_status.
                if(high.isChecked())
                    new_priority="High";
                else if(low.isChecked())
                    new_priority="Low";
                else if(medium.isChecked())
                    new_priority="Medium";

                if(active.isChecked())
                    new_status="Active";
                else if(complete.isChecked())
                    new_status="Complete";

                new_remarks=remark.getText().toString();
                 // doInBackground reads the three new_ fields when it runs, not when the button is
                 // pressed.
                 new SendUpdate().execute();

            }
        });


        return rootview;
    }

    /**
     * Posts the edited fields to the updatetask endpoint off the main thread and turns the reply
     * into a success or failure toast.
     */
    private class SendUpdate extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {

            // The dialog is built from getActivity(), while the toasts use the shared context
            // field.
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Task Details is sending...");

            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String url = "https://hr-backend.example/ws-slim/api/index.php/updatetask";

            // result stays empty when any exception is caught, and onPostExecute treats an empty
            // string as failure.
            String result="";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            try {
                // Building json
                JSONObject jsonObject = new JSONObject();

                jsonObject.accumulate("task_id", tid);
                jsonObject.accumulate("priority", new_priority);
                jsonObject.accumulate("status", new_status);
                jsonObject.accumulate("remarks", new_remarks);

                String json=jsonObject.toString();

                Log.i("add_task json values",json);

                // StringEntity(String) encodes the body with the library's default charset; the
                // JSON content type is set through a separate header.
                StringEntity se = new StringEntity(json);
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                // Only a status of 200 with a body is read; any other status becomes the "Did not
                // work!" marker that onPostExecute checks for.
                if (inputStream != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "Did not work!";

                Log.i("result=", result);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }


        /**
         * Joins all lines with their line breaks removed and closes the stream once everything is
         * read.
         */
        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            while((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Dismissed first, so the dialog closes whatever the result is.
            pd.dismiss();

            Log.e("ResultNew",s);

                 // Failure is an empty string from a caught exception, the literal "false" from
                 // the server, or the non-200 marker; any other body counts as success. For
                 // example, a 200 reply of "true" shows Successfull.
                 if (s.equals("") || s.equals("false") || s.equals("Did not work!")){
                     Toast.makeText(context,"Failed",Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(context,"Successfull",Toast.LENGTH_SHORT).show();
                }


        }
    }

}
