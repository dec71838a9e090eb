/*
 * Lets an employee choose a leave type, a start and end date, optional half days and a reason,
 * then posts the request as JSON to a remote HR web service. The employee id comes from the
 * "my_login" shared preferences. The date pickers store the chosen dates as yyyy-MM-dd in
 * from_date and to_date. Each date or half-day change starts a FindDiff task, which asks the
 * server for the working days between the dates and writes the adjusted count into leave_days and
 * the total button. Choosing EL or CL starts CheckLeaveBal, which shows the remaining balance.
 * Apply checks that both dates and a type are set, then RequestTask posts the fields and, on
 * success, swaps in the ViewLeave fragment. All three tasks read the fragment's shared fields and
 * widget state when their results arrive on the UI thread.
 */
package com.bravirio.hrkraft;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bravirio.database.DBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the from, to and apply buttons, and onClick tells
 * them apart by comparing the view reference; every other widget gets an anonymous listener.
 */
public class RequestLeave extends Fragment implements View.OnClickListener{
    View rootView;
    Button et_from, et_to,apply,total;
    private SimpleDateFormat dateFormatter;
    RadioButton el, cl, lop, sdSecondHalf, edSecondHalf, sdFirstHalf;
    EditText reason;
    RadioGroup sdRadioGroup, edRadioGroup;
    CheckBox sdCheckbax, edCheckbax;
    SharedPreferences sp;
    /**
     * These hold the values RequestTask sends; leave_type_id becomes "1", "2" or "3" when the EL,
     * CL or LOP radio button is clicked.
     */
    String emp_id,leave_type_id, leave_days, from_date, to_date, leave_reason, date;
    /**
     * Every request is sent with leave status "0"; nothing in this class changes it.
     */
    String leave_status = "0";
    /**
     * Taken from MainActivity.fa when the fragment instance is created, and used for every toast
     * instead of getActivity().
     */
    Context context = MainActivity.fa;
    ProgressDialog pd;
    /**
     * Holds the balance entry that CheckLeaveBal picked out of the server's array.
     */
    JSONObject jb;
    DBHelper dbh;
    SQLiteDatabase db;
    final Calendar c = Calendar.getInstance();
    int pYear = c.get(Calendar.YEAR);
    int pMonth = c.get(Calendar.MONTH);
    int pDay = c.get(Calendar.DAY_OF_MONTH);
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * These flags track whether each half-day group is showing; each click flips one, instead of
     * reading the checkbox state.
     */
    boolean sdCheck = false,edCheck = false;
    public RequestLeave() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_request_leave, container, false);

        sp = getActivity().getSharedPreferences("my_login", Context.MODE_PRIVATE);
        // If nothing was saved under EMP_ID at login, requests go out for employee id "1".
        emp_id = sp.getString("EMP_ID", "1");


         et_from = (Button) rootView.findViewById(R.id.editText4);
         et_to = (Button) rootView.findViewById((R.id.editText5));
         el = (RadioButton)rootView.findViewById(R.id.el);
         cl = (RadioButton)rootView.findViewById(R.id.cl);
         lop = (RadioButton)rootView.findViewById(R.id.lop);
         reason = (EditText)rootView.findViewById(R.id.reason_leave);
         apply = (Button)rootView.findViewById(R.id.btn_apply);
        total = (Button)rootView.findViewById(R.id.total);


        // Used for the text shown on the date buttons; the server gets the same dates reformatted
        // as yyyy-MM-dd.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        sdCheckbax = (CheckBox)rootView.findViewById(R.id.sdHalfDay);
        edCheckbax = (CheckBox)rootView.findViewById(R.id.edHalfDay);
        sdFirstHalf = (RadioButton)rootView.findViewById(R.id.sdFirstHalf);
        sdSecondHalf = (RadioButton)rootView.findViewById(R.id.sdSecondHalf);
        edSecondHalf = (RadioButton)rootView.findViewById(R.id.edSecondHalf);
        sdRadioGroup = (RadioGroup)rootView.findViewById(R.id.sdRadioGroup);
        edRadioGroup = (RadioGroup)rootView.findViewById(R.id.edRadioGroup);
        // Must run after et_from, et_to and the two half-day checkboxes are looked up, because it
        // registers on et_from and et_to and its dialog listeners use all four.
        setDateTimeField();
        et_from.setOnClickListener(this);
        et_to.setOnClickListener(this);
        apply.setOnClickListener(this);
        // EL and CL call the same balance endpoint. leave_type_id is set at once, but the response
        // picks its array entry from whichever radio button is checked when it arrives.
        el.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://hr-portal.example/ws-slim/api/index.php/getLeaveBal/" + emp_id;
                CheckLeaveBal checkLeaveBal = new CheckLeaveBal();
                checkLeaveBal.execute(url);
                leave_type_id = "1";
            }
        });
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://hr-portal.example/ws-slim/api/index.php/getLeaveBal/" + emp_id;
                CheckLeaveBal checkLeaveBal = new CheckLeaveBal();
                checkLeaveBal.execute(url);
                leave_type_id = "2";
            }
        });
        // Loss of pay fetches no balance, so only the type id changes.
        lop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leave_type_id = "3";
            }
        });

        // The first click shows the start-date half-day group with the first half preselected; the
        // next click hides it and clears both halves. Either way the total is asked for again, so
        // that FindDiff subtracts the new half day, for example 3 working days become 2.5.
        sdCheckbax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sdCheck){
                    sdRadioGroup.setVisibility(View.VISIBLE);
                    sdFirstHalf.setChecked(true);
                    sdCheck=true;
                }
                else {
                    sdRadioGroup.setVisibility(View.GONE);
                    sdFirstHalf.setChecked(false);
                    sdSecondHalf.setChecked(false);
                    sdCheck = false;
                }
                if (!from_date.equals(null) && !to_date.equals(null)){
                    String url1 = "https://hr-portal.example/ws-slim/api/index.php/workingdaysbtw/" + from_date + "/" + to_date;
                    FindDiff findDiff = new FindDiff();
                    findDiff.execute(url1);
                }
            }
        });

        // Unlike the start checkbox, showing the end-date group preselects nothing. Hiding it
        // clears only edSecondHalf, the one end-date choice FindDiff reads.
        edCheckbax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!edCheck){
                    edRadioGroup.setVisibility(View.VISIBLE);
                    edCheck=true;
                }
                else {
                    edRadioGroup.setVisibility(View.GONE);
                    edSecondHalf.setChecked(false);
                    edCheck = false;
                }
                if (!from_date.equals(null) && !to_date.equals(null)){
                    String url1 = "https://hr-portal.example/ws-slim/api/index.php/workingdaysbtw/" + from_date + "/" + to_date;
                    FindDiff findDiff = new FindDiff();
                    findDiff.execute(url1);
                }
            }
        });
        // Taking the first half of the start day hides the end-date half-day controls, because
        // FindDiff tests sdFirstHalf first and then subtracts only 0.5, whatever the end-date
        // choice is.
        sdFirstHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edCheckbax.setVisibility(View.GONE);
                edRadioGroup.setVisibility(View.GONE);
                if (!from_date.equals(null) && !to_date.equals(null)){
                    String url1 = "https://hr-portal.example/ws-slim/api/index.php/workingdaysbtw/" + from_date + "/" + to_date;
                    FindDiff findDiff = new FindDiff();
                    findDiff.execute(url1);
                }
            }
        });
        sdSecondHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!from_date.equals(null) && !to_date.equals(null)){
                    String url1 = "https://hr-portal.example/ws-slim/api/index.php/workingdaysbtw/" + from_date + "/" + to_date;
                    FindDiff findDiff = new FindDiff();
                    findDiff.execute(url1);
                }
            }
        });
        edSecondHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!from_date.equals(null) && !to_date.equals(null)){
                    String url1 = "https://hr-portal.example/ws-slim/api/index.php/workingdaysbtw/" + from_date + "/" + to_date;
                    FindDiff findDiff = new FindDiff();
                    findDiff.execute(url1);
                }
            }
        });

        return rootView;
    }

    /**
     * Walks every row of the emp table, but only the last row's address remains in the local
     * variable when the cursor is closed.
     */
    private void getUserdata() {
        dbh = new DBHelper(getActivity());
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from emp", null);
        String address = "";
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            do {

                address = cur.getString(cur.getColumnIndex("address"));
            } while (cur.moveToNext());
        }
        cur.close();
    }
    /**
     * Builds both date dialogs once, each opening on today's date; the clicks on the date buttons
     * only show them.
     */
    private void setDateTimeField() {
        et_from.setOnClickListener(this);
        et_to.setOnClickListener(this );

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                et_from.setText(dateFormatter.format(newDate.getTime()));

                // The start-date half-day checkbox appears once a start date has been written to
                // the button.
                if (!et_from.getText().toString().equals("")){
                    sdCheckbax.setVisibility(View.VISIBLE);
                }

                // The displayed dd-MM-yyyy text is parsed back and reformatted as yyyy-MM-dd for
                // the server.
                String tDate1 = dateFormatter.format(newDate.getTime());
                try {
                    final Date date_cnvrt = new SimpleDateFormat("dd-MM-yyyy")
                            .parse(tDate1);
                    from_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            .format(date_cnvrt);
                    // Picking a start date also resets to_date to that same day, so a one-day
                    // request is complete without opening the end picker, and any earlier end date
                    // is dropped.
                    to_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            .format(date_cnvrt);

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                Log.e("from_date", from_date + "  " + to_date);
                date = dateFormatter.format(newDate.getTime());
                // Asks for the working days of the new range straight away, so the total is filled
                // for a one-day request too.
                if (!from_date.equals(null) && !to_date.equals(null)){
                    String url1 = "https://hr-portal.example/ws-slim/api/index.php/workingdaysbtw/" + from_date + "/" + to_date;
                    FindDiff findDiff = new FindDiff();
                    findDiff.execute(url1);
                }

            }


        },  newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                    et_to.setText(dateFormatter.format(newDate.getTime()));

                // The end-date half-day checkbox appears only when the end text differs from the
                // start text; a one-day leave uses the start-date half-day choice alone.
                if ((!et_to.getText().toString().equals("") && !et_to.getText().toString().equals(et_from.getText().toString()) && !et_from.getText().toString().equals(null))){
                    edCheckbax.setVisibility(View.VISIBLE);
                }

                String tDate2 = dateFormatter.format(newDate.getTime());
                try {
                    final Date date_cnvrt = new SimpleDateFormat("dd-MM-yyyy")
                            .parse(tDate2);


                    to_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            .format(date_cnvrt);

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                Log.e("to_date",to_date);
                // No check on from_date here, since onClick opens this dialog only after a start
                // date has been chosen.
                String url1 = "https://hr-portal.example/ws-slim/api/index.php/workingdaysbtw/" + from_date + "/" + to_date;
                FindDiff findDiff = new FindDiff();
                findDiff.execute(url1);

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // leave_days stays empty until the first FindDiff answer, so a request sent before then
        // carries "" as its day count.
        leave_days = "";
    }

    @Override
    public void onClick(View v) {
        // The end picker is refused with a toast while the start button still has no text.
        if (v == et_from) {
            fromDatePickerDialog.show();
        } else if (v == et_to) {
            if (et_from.getText().toString().equals("")) {
                Toast.makeText(context, "Select Start Date!!", Toast.LENGTH_SHORT).show();
            }else {
                toDatePickerDialog.show();
            }
        }
        // A separate if rather than else-if, since apply is tested apart from the date buttons.
        // The request starts only with both dates non-empty and a type checked; the return keeps
        // the "Failed" toast for the other cases.
        if (apply == v){
            if (from_date != null && to_date != null && !from_date.equals("") && !to_date.equals("")){
                if(el.isChecked() || cl.isChecked() || lop.isChecked() ) {
                    leave_reason = reason.getText().toString();
                    RequestTask request = new RequestTask();
                    request.execute();
                    return;
                }
            }
            Toast.makeText(context,"Failed",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Performs a GET on the given working-days URL and turns the reply into the leave-day count,
     * expecting {"success":{"workingDays":...}}.
     */
    private class FindDiff extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
                String s;
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, which is enough for a JSON body.
                s = br.readLine();
                while (s != null) {
                    sb.append(s);
                    s = br.readLine();
                }
                return sb.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returned on any network error; onPostExecute then leaves the total and leave_days as
            // they were.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                return;
            }
            JSONObject jb1 = null;
            try {
                jb1 = new JSONObject(s);
                JSONObject jroot = jb1.getJSONObject("success");
                String total_leave_days = jroot.getString("workingDays");
                // workingDays must be an integer string; a NumberFormatException is not caught by
                // the JSONException handler below.
                int x = Integer.parseInt(total_leave_days);
                // subtract half days selected for the start and end dates
                if (sdFirstHalf.isChecked()){
                    // The branch order sets the result. With 3 working days: first half of the
                    // start day gives "2.5"; start and end second halves give "2.0"; only one of
                    // the second halves gives "2.5"; none gives "3". The double branches add ".0"
                    // to whole numbers.
                    double f= x - 0.5;
                    leave_days = String.valueOf(f);
                    total.setText(leave_days);
                }else if (sdSecondHalf.isChecked() && edSecondHalf.isChecked()){
                    double f= x - 1;
                    leave_days = String.valueOf(f);
                    total.setText(leave_days);
                }else if (sdSecondHalf.isChecked() || edSecondHalf.isChecked()){
                    double f= x - 0.5;
                    leave_days = String.valueOf(f);
                    total.setText(leave_days);
                }else {
                    leave_days = String.valueOf(x);
                    total.setText(leave_days);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the leave request built from the fragment's fields and reports the outcome.
     */
    private class RequestTask extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user, and stays until onPostExecute dismisses
            // it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Leave Details is sending...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url ="https://hr-portal.example/ws-slim/api/index.php/addLeave/"+emp_id;
            // stays "false" when the request fails, so that the failure shows
            String result1="false";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            JSONObject jsonObject = new JSONObject();
            try {
                // Each key is accumulated once on a fresh object, so each ends up with a single
                // value, not an array.
                jsonObject.accumulate("emp_id",emp_id);
                jsonObject.accumulate("leave_type_id",leave_type_id);
                jsonObject.accumulate("from_date",from_date);
                jsonObject.accumulate("to_date",to_date);
                jsonObject.accumulate("leave_days",leave_days);
                jsonObject.accumulate("leave_reason",leave_reason);
                jsonObject.accumulate("leave_status",leave_status);

                String json = jsonObject.toString();
                Log.e("add_task json values",json);
                // The body is encoded with StringEntity's default charset.
                StringEntity se = new StringEntity(json);

                httpPost.setEntity(se);

                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if(inputStream != null){
                    result1 = convertInputStreamToString(inputStream);
                }
                else {
                    // Like any body that does not start with "false", this text is treated as
                    // success in onPostExecute.
                    result1 = "Did not work!";
                }
                Log.i("result=", result1);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result1;
        }
        /**
         * Joins the lines without line breaks and closes the stream once the reader reaches its
         * end.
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Success is judged only by the "false" prefix; any exception in doInBackground leaves
            // result1 at its initial "false".
            if (result.startsWith("false")){
                Toast.makeText(context,"Failed",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, "Successfull", Toast.LENGTH_SHORT).show();
                // On success the request form is replaced in content_frame by the leave list
                // fragment.
                Fragment fragment = new ViewLeave();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            }

        }
    }

    /**
     * Fetches the leave balances and shows the one for the checked type. The LeaveBal array is
     * read by position, 0 for EL and 1 for CL.
     */
    private class CheckLeaveBal extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reads the reply exactly as FindDiff does, returning null on any error so that
                // nothing is shown.
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
                String s;
                StringBuilder sb = new StringBuilder();
                s = br.readLine();
                while (s != null) {
                    sb.append(s);
                    s = br.readLine();
                }
                return sb.toString();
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
            if (s == null) {
                return;
            }
            JSONObject jb1 = null;
            try {
                jb1 = new JSONObject(s);
                JSONArray arr = jb1.getJSONArray("LeaveBal");
                // the checked type's balance, once
                if (arr.length() > 0) {
                    if (el.isChecked()) {
                        jb = arr.getJSONObject(0);
                    }else if (cl.isChecked()){
                        // If the array holds only one entry, this throws a JSONException, which is
                        // caught below and shows nothing.
                        jb = arr.getJSONObject(1);
                    }else {
                        // LOP was chosen before the answer came: it has no balance
                        return;
                    }
                        String emp_leave_type = jb.getString("emp_leave_type");
                        String emp_leave_balance = jb.getString("emp_leave_balance");

                        // The message puts the balance first, then the type name as the server
                        // sends it.
                        Toast.makeText(context,emp_leave_balance + " " + emp_leave_type + " Leave Remaining", Toast.LENGTH_SHORT).show();
                    }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

}
