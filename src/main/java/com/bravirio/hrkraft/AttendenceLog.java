/*
 * Shows one month of attendance per employee per day and can export it to a CSV file. A month
 * string goes into a web-service URL. The AttendanceLog task downloads the JSON, loads its rows
 * into the local SQLite table attendanceLog, and calls getData, which turns the distinct
 * employee-day rows into attendanceRecords for the list adapter. Both the adapter and
 * exportDatabase look up punch times in that table by typeid: 1 login, 2 logout, 3 break out, 4
 * break in. From these they work out worked hours, break time and present hours. The calculation
 * helpers also write the shared fields hours, timeout and presenthours, which later steps read
 * back.
 */
package com.bravirio.hrkraft;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.library.MonthYearPickerDialog;
import com.bravirio.model.ModelAttendanceLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the month header, the previous and next arrows, the list and the export
 * button. All of them read or reload the same cached table.
 */
public class AttendenceLog extends Fragment {


    View rootview;
    ImageView left, right;
    TextView head;
    long date = System.currentTimeMillis();
    SharedPreferences preferences;
    /**
     * hours, timeout and presenthours are written by the duration calculations. getView reads
     * hours and timeout again a few steps after setting them, so the order of its steps matters.
     */
    String string1, string2, startDate, endDate, hours, timeout, presenthours;

    DBHelper dbh;
    SQLiteDatabase db;
    ProgressDialog pd;

    /**
     * Read from the static MainActivity.fa when the fragment object is built. It is used for the
     * database helper, dialogs and toasts in place of getActivity().
     */
    Context context = MainActivity.fa;

    ListView listView;
    /**
     * One entry per distinct emp_id, date and first name. This is the adapter's backing list, and
     * it is cleared before each reload so old months do not mix in.
     */
    ArrayList<ModelAttendanceLog> attendanceRecords = new ArrayList<ModelAttendanceLog>();
    int workingDays, holidays, Weekends;
    Button exportButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_attendence_log, container, false);
        listView = (ListView) rootview.findViewById(R.id.listView6);
        head = (TextView) rootview.findViewById(R.id.headTextView);
        left = (ImageView) rootview.findViewById(R.id.left);
        right = (ImageView) rootview.findViewById(R.id.right);
        exportButton = (Button) rootview.findViewById(R.id.button);


        // "MM/yyyy" goes into the URL, for example 07/yyyy. "MMM, yyyy" is shown in the header.
        // The arrow handlers parse the header text back, so it must keep the "MMM, yyyy" format.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
        String strDate = sdf.format(c.getTime());
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM, yyyy");
        String strDate1 = sdf1.format(c.getTime());
        head.setText(strDate1);

        String url = "https://attendance-server.example/ws-slim/api/index.php/attendancelog/" + strDate;
        Log.e("ZZZ", url);
        AttendanceLog attendanceLog = new AttendanceLog();
        // The download runs off the UI thread. The table and the list are only touched later, in
        // onPostExecute.
        attendanceLog.execute(url);

        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthYearPickerDialog picker = new MonthYearPickerDialog();
                picker.setListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Empties the list and detaches the adapter right away, so rows from the
                        // previous month are not shown while the new month loads.
                        attendanceRecords.clear();
                        listView.setAdapter(null);
                        String date;
                        // Builds a yyyyMM string from the picker's monthOfYear, unchanged, padding
                        // one-digit months with a zero. Year Y and month 7 give "Y07", and month
                        // 11 gives "Y11".
                        String month = String.valueOf(monthOfYear);
                        if(month.length()==1) {
                            date = String.valueOf(year) + "0" + String.valueOf(monthOfYear);
                        }
                        else
                        {
                            date = String.valueOf(year) + String.valueOf(monthOfYear);
                        }

                        SimpleDateFormat input = new SimpleDateFormat("yyyyMM");
                        SimpleDateFormat output = new SimpleDateFormat("MMM, yyyy");
                        // If the string fails to parse, the header keeps its old text, but the
                        // fetch below still runs.
                        try {
                            Date pickedMonth = input.parse(date);                 // parse input
                            head.setText(output.format(pickedMonth));    // format output
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // substring(4) keeps the two month digits after the four-digit year. This
                        // rebuilds the same "MM/yyyy" tail the other URLs use, so "Y07" becomes
                        // "07/Y".
                        String url = "https://attendance-server.example/ws-slim/api/index.php/attendancelog/" + date.substring(4) + "/" + year;
                        Log.e("ZZZZZZZ", url);
                        AttendanceLog attendanceLog = new AttendanceLog();
                        attendanceLog.execute(url);
                    }
                });
                // The cast requires the host activity to be a FragmentActivity, because the picker
                // is a support-library dialog.
                picker.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "MonthYearPickerDialog");
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works from the header text, not from a stored date. The text must parse with the
                // "MMM, yyyy" pattern, or the ParseException is caught and nothing reloads.
                try {
                    String time = head.getText().toString();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, yyyy");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(time));
                    // Calendar carries the year back, so stepping back from January gives December
                    // of the previous year.
                    cal.add(Calendar.MONTH, -1);

                    String d = dateFormat.format(cal.getTime());
                    head.setText(d);

                    // Parses the new header back into a Date only to reformat it as "MM/yyyy" for
                    // the URL.
                    Date newDate = dateFormat.parse(d);

                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/yyyy");
                    String date1 = dateFormat1.format(newDate);

                    // Clears the old month before the new fetch, as in the picker handler.
                    attendanceRecords.clear();
                    listView.setAdapter(null);

                    String url = "https://attendance-server.example/ws-slim/api/index.php/attendancelog/" + date1;
                    AttendanceLog attendanceLog = new AttendanceLog();
                    attendanceLog.execute(url);

                    Log.e("Date1", date1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // Mirror of the left arrow with +1 month. Calendar carries the year forward, so stepping
        // on from December gives January of the next year.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String time = head.getText().toString();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, yyyy");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(time));
                    cal.add(Calendar.MONTH, 1);

                    String d = dateFormat.format(cal.getTime());
                    head.setText(d);

                    Date newDate = dateFormat.parse(d);

                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/yyyy");
                    String date1 = dateFormat1.format(newDate);

                    attendanceRecords.clear();
                    listView.setAdapter(null);

                    String url = "https://attendance-server.example/ws-slim/api/index.php/attendancelog/" + date1;
                    AttendanceLog attendanceLog = new AttendanceLog();
                    attendanceLog.execute(url);

                    Log.e("Date1", date1);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Exports whatever the attendanceLog table holds at the moment, which is the month loaded
        // last.
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportDatabase();
            }
        });


        return rootview;
    }

    /**
     * Rebuilds attendanceRecords from the cached table and sets a fresh adapter. When the table is
     * empty it only shows a toast, and the list and adapter are left as they were.
     */
    private void getData() {

        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        // DISTINCT over these three columns collapses the up to four punch rows of a day into one
        // row per employee, date and name.
        Cursor cur = db.rawQuery("select DISTINCT emp_id, date_et1, firstname from attendanceLog", null);
        if (cur.getCount() == 0) {
            Toast.makeText(context, "No Task", Toast.LENGTH_SHORT).show();
        } else {
            cur.moveToFirst();
            // Clearing here stops the repeated calls from onPostExecute from stacking up copies of
            // the same rows.
            attendanceRecords.clear();
            do {
                ModelAttendanceLog modelAttendanceLog = new ModelAttendanceLog();
                modelAttendanceLog.setEmp_id(cur.getString(cur.getColumnIndex("emp_id")));
                modelAttendanceLog.setDate_et1(cur.getString(cur.getColumnIndex("date_et1")));
                modelAttendanceLog.setFirstname(cur.getString(cur.getColumnIndex("firstname")));

                attendanceRecords.add(modelAttendanceLog);
            } while (cur.moveToNext());
        }

        if (attendanceRecords.size() > 0) {
            AttendanceLogAdapter attendanceLogAdapter = new AttendanceLogAdapter();
            listView.setAdapter(attendanceLogAdapter);
        }

    }
    /**
     * Returns time_et1 of the login punch (typeid '1') for the employee and date, or null if there
     * is none. With several matches, the first row the cursor returns wins. The date must be in
     * the stored yyyy-MM-dd form.
     */
    private String getLoginTime(String emp_id, String date)
    {
        String s = null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        // typeid is stored as the text taken from the JSON, so it is compared with a quoted
        // string.
        Cursor cur4 = db.rawQuery("select * from attendanceLog where emp_id = ? and typeid = '1' and date_et1  = ?", new String[]{emp_id, date});
        if (cur4.getCount() == 0) {
        }
        else {
            cur4.moveToFirst();
            s = cur4.getString(cur4.getColumnIndex("time_et1"));
        }
        return s;
        }

    /**
     * Same lookup as getLoginTime, for the logout punch (typeid '2'). Null means no logout was
     * recorded.
     */
    private String getLogoutTime(String emp_id, String date)
    {
        String s = null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur5 = db.rawQuery("select * from attendanceLog where emp_id = ? and typeid = '2' and date_et1  = ?", new String[]{emp_id, date});
        if (cur5.getCount() == 0) {
        }
        else {
            cur5.moveToFirst();
            s = cur5.getString(cur5.getColumnIndex("time_et1"));
        }
        return s;
    }

    /**
     * Same lookup, for the break-out punch (typeid '3').
     */
    private String getBreakoutTime(String emp_id, String date)
    {
        String s = null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur6 = db.rawQuery("select * from attendanceLog where emp_id = ? and typeid = '3' and date_et1  = ?", new String[]{emp_id, date});
        if (cur6.getCount() == 0) {
        }
        else {
            cur6.moveToFirst();
            s = cur6.getString(cur6.getColumnIndex("time_et1"));
        }
        return s;
    }

    /**
     * Same lookup, for the break-in punch (typeid '4').
     */
    private String getBreakinTime(String emp_id, String date)
    {
        String s = null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur7 = db.rawQuery("select * from attendanceLog where emp_id = ? and typeid = '4' and date_et1  = ?", new String[]{emp_id, date});
        if (cur7.getCount() == 0) {
        }
        else {
            cur7.moveToFirst();
            s = cur7.getString(cur7.getColumnIndex("time_et1"));
        }
        return s;
    }
    /**
     * Writes the cached month to HRKraft/AttendanceLog/AttendanceLog_dd-MM-yyyy.csv on external
     * storage. It returns false if storage is not mounted or any step throws, and true otherwise.
     * The name carries only today's date, so a second export on the same day replaces the first
     * file.
     */
    private boolean exportDatabase() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String Time = df.format(c.getTime());
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }

        else {
            File exportDir = new File(Environment.getExternalStorageDirectory(), "HRKraft/AttendanceLog");
            if (!exportDir.exists()) {
                // mkdirs also creates HRKraft when it is missing. Its result is not checked, so a
                // failure shows up later as an exception caught below.
                exportDir.mkdirs();
            }
            PrintWriter printWriter = null;
            try {
                File file = new File(exportDir, "AttendanceLog_"+ Time +".csv");
                // Returns false if the file already exists, which is harmless, because FileWriter
                // without append truncates it anyway.
                file.createNewFile();
                String Date, Id, Name, Login, Logout, Hours, TimeOut, record, breakout, breakin, PresentHours;
                printWriter = new PrintWriter(new FileWriter(file));
                // Needs dbh to have been created by an earlier load. Otherwise the call throws,
                // the catch block returns false, and no rows are written.
                db = dbh.getWritableDatabase();
                Cursor curCSV = db.rawQuery("select DISTINCT emp_id, date_et1, firstname from attendanceLog",null);
                printWriter.println("Attendance Log");
                // Eight column headings in the same order as the record built below. Break times
                // are not exported themselves; they only feed Time Out.
                printWriter.println("Date,Id,Name,Login,Logout,Hours,Time Out, Present Hours");
                if (curCSV.getCount() == 0) {
                } else {
                    curCSV.moveToFirst();
                    do {
                        Date = curCSV.getString(curCSV.getColumnIndex("date_et1"));
                        Id = curCSV.getString(curCSV.getColumnIndex("emp_id"));
                        Name = curCSV.getString(curCSV.getColumnIndex("firstname"));
                        // Order matters: Hours and TimeOut must exist before getPresentHours,
                        // which takes them as inputs. Each lookup runs its own query on this same
                        // table.
                        Login = getLoginTime(Id, Date);
                        Logout = getLogoutTime(Id, Date);
                        Hours = getHours(Login, Logout);
                        breakout = getBreakoutTime(Id, Date);
                        breakin = getBreakinTime(Id, Date);
                        TimeOut = getTimeOut(breakout, breakin);
                        PresentHours = getPresentHours( Hours, TimeOut, Logout, breakout,Login);
                        // Fields are joined with bare commas. A missing login or logout is written
                        // as the text null, because string concatenation renders null that way.
                        record = Date + "," + Id + "," + Name + "," + Login + "," + Logout + "," + Hours + ","
                                + TimeOut + "," + PresentHours;
                        Log.e("record", record);
                        printWriter.println(record);
                    }
                    while (curCSV.moveToNext());
                }
                curCSV.close();
                // Closes the shared db. Later lookups reopen the database through a new DBHelper.
                db.close();
            }
            catch(Exception e) {
                return false;
            }
            finally {
                // Runs on both the normal path and the early return false, so the file handle is
                // released either way.
                if (printWriter != null) printWriter.close();
            }
            return true;
        }

    }

    /**
     * Works out present hours from the results of getHours and getTimeOut. It returns "-" without
     * both login and logout, hours minus break time when a break was recorded, and plain logout
     * minus login otherwise. A parse failure in either calculation falls through and returns null.
     */
    private String getPresentHours(String hours, String timeOut, String Logout, String breakout, String Login) {

        String Record = null;

        if(Logout == null || Login == null) //no login or no logout//
        {
            Record = "-";
        }
        else if (Logout != null && breakout != null && !"-".equals(timeOut))
        {
            // Reached only when getTimeOut produced a real duration, which needs both break
            // punches. Both values are "H:mm" strings parsed on the same base day, so their
            // difference is a plain duration.
            try {
                SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
                Date Date3 = format3.parse(timeOut);
                Date Date4 = format3.parse(hours);
                // Worked example: hours "8:45" and timeOut "0:30" give 29,700,000 ms, so Hours3 is
                // 8 and Mins3 is 15, giving "8:15".
                long mills3 = Date4.getTime() - Date3.getTime();
                Log.v("timeout", "" + Date3.getTime());
                Log.v("hours", "" + Date4.getTime());
                int Hours3 = (int) (mills3 / (1000 * 60 * 60));
                int Mins3 = (int) (mills3 / (1000 * 60)) % 60;
                String Mins4 = "" + Mins3;
                // Only minutes are zero-padded, so 5 minutes becomes "8:05". Hours stay unpadded,
                // which "HH" still parses later.
                if (Mins4.length() == 1) {
                    presenthours = Hours3 + ":0" + Mins3;
                } else {
                    presenthours = Hours3 + ":" + Mins3;
                }
                return presenthours;
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        else if (Logout != null && (breakout == null || "-".equals(timeOut)))
        {
            // Used when there is no break pair. Raw values such as "18:00:00" parse with "HH:mm"
            // because parse(String) stops after the matched text and ignores the trailing seconds.
            try {
                SimpleDateFormat format5 = new SimpleDateFormat("HH:mm");
                Date Date1 = format5.parse(Logout);
                Date Date2 = format5.parse(Login);
                long mills = Date1.getTime() - Date2.getTime();
                Log.v("Data1", "" + Date1.getTime());
                Log.v("Data2", "" + Date2.getTime());
                int Hours = (int) (mills / (1000 * 60 * 60));
                int Mins = (int) (mills / (1000 * 60)) % 60;
                String Mins4 = "" + Mins;
                if (Mins4.length() == 1) {
                    return Hours + ":0" + Mins;
                } else {
                    return Hours + ":" + Mins;
                }
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
        }
        return Record;
    }

    /**
     * Returns the break length (break in minus break out) as "H:mm", "-" if either punch is
     * missing, or null if parsing fails. It also stores the result in the timeout field.
     */
    private String getTimeOut(String breakout, String breakin) {
        String breakout1 = null;
        String breakin1 = null;

        if (breakout != null) {
            breakout1 = breakout.substring(0, breakout.length() - 3);
        }
        if (breakin != null) {
            breakin1 = breakin.substring(0, breakin.length() - 3);
        }

        String Record = null;


        if (breakout != null && breakin != null) {

            try {
                // Cuts the ":ss" suffix. For example, "13:00:00" out and "13:45:00" in become
                // 13:00 and 13:45, which gives 2,700,000 ms and "0:45".
                breakout1 = breakout.substring(0, breakout.length() - 3);
                breakin1 = breakin.substring(0, breakin.length() - 3);
                SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
                Date date3 = format2.parse(breakout1);
                Date date4 = format2.parse(breakin1);
                long mills1 = date4.getTime() - date3.getTime();
                Log.v("data3", "" + date3.getTime());
                Log.v("data4", "" + date4.getTime());
                // Integer division gives whole hours; the minutes are the remainder after whole
                // hours, taken modulo 60.
                int Hours1 = (int) (mills1 / (1000 * 60 * 60));
                int Mins1 = (int) (mills1 / (1000 * 60)) % 60;
                String Mins2 = "" + Mins1;
                if (Mins2.length() == 1) {
                    return timeout = Hours1 + ":0" + Mins1;
                } else {
                    return timeout = Hours1 + ":" + Mins1;
                }
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        } else {
            Record = "-";
        }

        return Record;
    }

    /**
     * Returns logout minus login as "H:mm", or "-" when either punch is missing, and also stores
     * it in the hours field. For example, 09:15:00 and 18:00:00 give 31,500,000 ms, so 8 hours and
     * 45 minutes, or "8:45". The seconds are ignored by parse.
     */
    private String getHours(String Login, String Logout)
    {
        String Record = null;

        if(Logout == null || Login == null) //no login or no logout//
        {
            Record = "-";
        }
        else {
            try {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                Date Date1 = format.parse(Logout);
                Date Date2 = format.parse(Login);
                long mills = Date1.getTime() - Date2.getTime();
                Log.v("Data1", "" + Date1.getTime());
                Log.v("Data2", "" + Date2.getTime());
                int Hours = (int) (mills / (1000 * 60 * 60));
                int Mins = (int) (mills / (1000 * 60)) % 60;
                String Mins1 = "" + Mins;
                if (Mins1.length() == 1) {
                    return hours = Hours + ":0" + Mins;
                } else {
                    return hours = Hours + ":" + Mins;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return Record;
    }

    /**
     * Downloads one month's JSON and replaces the cached table with it. A progress dialog blocks
     * the screen from start to finish.
     */
    private class AttendanceLog extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before doInBackground starts. It cannot be cancelled, so it
            // stays up until onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setMessage("Loading data Please wait...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);


                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
                // Reads the body line by line and joins the lines without separators, which keeps
                // the JSON intact because line breaks in it are only whitespace.
                String str = br.readLine();
                StringBuilder s = new StringBuilder();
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
            // Null marks any failed request. HttpURLConnection throws an IOException from
            // getInputStream on error status codes, so those end up here too.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first, so the dialog closes even if JSON parsing fails below.
            pd.dismiss();
            if (s == null) {
                Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    dbh = new DBHelper(context);
                    db = dbh.getWritableDatabase();
                    dbh.deleteTable("attendanceLog");

                    JSONObject jo = new JSONObject(s);
                    // Expects a top-level object with an "Employees" array. A missing key or field
                    // throws a JSONException, which is caught, and any rows inserted before it
                    // stay in the table and the list.
                    JSONArray arr = jo.getJSONArray("Employees");

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jb = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("emp_id", jb.getString("emp_id"));
                        cv.put("typeid", jb.getString("typeid"));
                        // The keys are the literal strings date(etl.datetime_new) and
                        // time(etl.datetime_new). The date is later parsed as yyyy-MM-dd, and the
                        // time has its last three characters cut off, so HH:mm:ss values are
                        // expected.
                        cv.put("date_et1", jb.getString("date(etl.datetime_new)"));
                        cv.put("time_et1", jb.getString("time(etl.datetime_new)"));
                        cv.put("firstname", jb.getString("firstname"));

                        db.insert("attendanceLog", null, cv);
                        // Runs after every insert, each time re-reading the whole table and
                        // setting a new adapter, so the last pass shows all rows. With an empty
                        // array it never runs and the list stays cleared.
                        getData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }



    /**
     * List adapter over attendanceRecords. Each getView issues the four punch lookups and
     * recomputes the durations, colouring rows red when a logout is missing or present hours fall
     * below 08:30.
     */
    private class AttendanceLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attendanceRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return attendanceRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder pattern: the eight TextViews are looked up once per inflated row and
            // reused through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.attendancelog, parent, false);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView40);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView41);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView42);
                holder.tv4 = (TextView) convertView.findViewById(R.id.textView43);
                holder.tv5 = (TextView) convertView.findViewById(R.id.textView44);
                holder.tv6 = (TextView) convertView.findViewById(R.id.textView45);
                holder.tv7 = (TextView) convertView.findViewById(R.id.textView46);
                holder.tv8 = (TextView) convertView.findViewById(R.id.textView47);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ModelAttendanceLog modelAttendanceLog = attendanceRecords.get(position);
            String date;
            // Turns the stored yyyy-MM-dd into dd-MM-yyyy for display. On a parse failure tv1 is
            // left unchanged.
            try {
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                Date newDate = format1.parse(modelAttendanceLog.getDate_et1());
                SimpleDateFormat format11 = new SimpleDateFormat("dd-MM-yyyy");
                date = format11.format(newDate);
                holder.tv1.setText(date);
                holder.tv1.setTextColor(getResources().getColor(R.color.black));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            holder.tv2.setText(modelAttendanceLog.getEmp_id());
            holder.tv2.setTextColor(getResources().getColor(R.color.black));
            holder.tv3.setText(modelAttendanceLog.getFirstname());
            holder.tv3.setTextColor(getResources().getColor(R.color.black));

            String login = getLoginTime(modelAttendanceLog.getEmp_id(), modelAttendanceLog.getDate_et1());
            String login1 = null;
            if(login != null) {
                // Drops the ":ss" part so that "09:15:00" shows as "09:15".
                login1 = login.substring(0, login.length() - 3);
                holder.tv4.setText(login1);
                holder.tv4.setTextColor(getResources().getColor(R.color.black));

            }
            else
            {
                holder.tv4.setText("-");
            }
            String logout = getLogoutTime(modelAttendanceLog.getEmp_id(), modelAttendanceLog.getDate_et1());
            // No logout: every column of the row turns red.
            if(logout == null) //login but not logout//
            {
                holder.tv5.setText("-");
                holder.tv1.setTextColor(getResources().getColor(R.color.red));
                holder.tv2.setTextColor(getResources().getColor(R.color.red));
                holder.tv3.setTextColor(getResources().getColor(R.color.red));
                holder.tv4.setTextColor(getResources().getColor(R.color.red));
                holder.tv5.setTextColor(getResources().getColor(R.color.red));
                holder.tv6.setTextColor(getResources().getColor(R.color.red));
                holder.tv7.setTextColor(getResources().getColor(R.color.red));
                holder.tv8.setTextColor(getResources().getColor(R.color.red));
            }
            else
            {
                // Resets the colours to black, because a recycled row may still carry the red from
                // an earlier missing-logout row.
                holder.tv5.setTextColor(getResources().getColor(R.color.black));
                holder.tv7.setTextColor(getResources().getColor(R.color.black));
                String logout1 = logout.substring(0, logout.length() - 3);
                holder.tv5.setText(logout1);
            }

            if(logout == null || login == null)
            {
                holder.tv6.setText("-");
                holder.tv6.setTextColor(getResources().getColor(R.color.red));
            }
            else
            {
                // Same calculation as getHours, but here the shared hours field is set for the
                // present-hours step below to reuse.
                try {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    Date Date1 = format.parse(logout);
                    Date Date2 = format.parse(login);
                    long mills = Date1.getTime() - Date2.getTime();
                    Log.v("Data1",""+Date1.getTime());
                    Log.v("Data2",""+Date2.getTime());
                    int Hours = (int) (mills/(1000 * 60 * 60));
                    int Mins = (int) (mills/(1000*60)) % 60;
                    String Mins1 = ""+Mins;
                    if(Mins1.length()== 1)
                    {
                        hours = Hours + ":0" + Mins;
                    }
                    else
                    {
                        hours = Hours + ":" + Mins;
                    }

                    Date ndate = format.parse(hours);
                    Date odate = format.parse("08:30");

                    // Both outcomes set the same text and black colour, so the 08:30 comparison
                    // does not change this column.
                    if(ndate.compareTo(odate) < 0){
                        holder.tv6.setText(hours);
                        holder.tv6.setTextColor(getResources().getColor(R.color.black));
                    }
                    else
                    {
                        holder.tv6.setText(hours);
                        holder.tv6.setTextColor(getResources().getColor(R.color.black));
                    }
                }catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            String breakout = getBreakoutTime(modelAttendanceLog.getEmp_id(), modelAttendanceLog.getDate_et1());
            String breakout1 = null;
            if(breakout != null) {
                breakout1 = breakout.substring(0, breakout.length() - 3);
            }
            String breakin = getBreakinTime(modelAttendanceLog.getEmp_id(), modelAttendanceLog.getDate_et1());
            String breakin1=null;
            if(breakin != null)
            {
                breakin1 = breakin.substring(0, breakin.length() - 3);
            }

            // tv7 shows "-" unless both break punches exist. Its colour stays as set in the logout
            // branch above.
            if(breakout == null || breakin == null)
            {
                holder.tv7.setText("-");
            }
            else if(breakout != null && breakin != null)
            {

                try {
                    breakout1 = breakout.substring(0, breakout.length() - 3);
                    breakin1 = breakin.substring(0, breakin.length() - 3);
                    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
                    Date date3 = format2.parse(breakout1);
                    Date date4 = format2.parse(breakin1);
                    long mills1 = date4.getTime() - date3.getTime();
                    Log.v("data3", "" + date3.getTime());
                    Log.v("data4", "" + date4.getTime());
                    int Hours1 = (int) (mills1 / (1000 * 60 * 60));
                    int Mins1 = (int) (mills1 / (1000 * 60)) % 60;
                    String Mins2 = "" + Mins1;
                    if(Mins2.length()== 1)
                    {
                        timeout = Hours1 + ":0" + Mins1;
                    }
                    else
                    {
                        timeout = Hours1 + ":" + Mins1;
                    }

                    holder.tv7.setText(timeout);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }

            // Present hours mirror getPresentHours. With both break punches, it is hours minus
            // timeout from earlier in this call; for example "8:45" minus "0:45" gives "8:00",
            // shown red because it is under 08:30.
            if(logout == null || login == null) {
                holder.tv8.setText("-");
                holder.tv8.setTextColor(getResources().getColor(R.color.red));
            }
            else if (logout != null && breakout != null && breakin != null)
            {
                try {
                    SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
                    // Parses the timeout and hours fields set earlier in this same getView, which
                    // is why those steps must run first.
                    Date Date3 = format3.parse(timeout);
                    Date Date4 = format3.parse(hours);
                    long mills3 = Date4.getTime() - Date3.getTime();
                    Log.v("timeout", "" + Date3.getTime());
                    Log.v("hours", "" + Date4.getTime());
                    int Hours3 = (int) (mills3 / (1000 * 60 * 60));
                    int Mins3 = (int) (mills3 / (1000 * 60)) % 60;
                    String Mins4 = "" + Mins3;
                    if (Mins4.length() == 1) {
                        presenthours = Hours3 + ":0" + Mins3;
                    } else {
                        presenthours = Hours3 + ":" + Mins3;
                    }

                    Date ndate = format3.parse(presenthours);
                    Date odate = format3.parse("08:30");

                    if (ndate.compareTo(odate) < 0) {
                        holder.tv8.setText(presenthours);
                        holder.tv8.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        holder.tv8.setText(presenthours);
                        holder.tv8.setTextColor(getResources().getColor(R.color.black));
                    }
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }

            else if (logout != null && (breakout == null || breakin == null))
            {
                try {
                    SimpleDateFormat format5 = new SimpleDateFormat("HH:mm");
                    Date Date1 = format5.parse(logout);
                    Date Date2 = format5.parse(login);
                    long mills = Date1.getTime() - Date2.getTime();
                    Log.v("Data1", "" + Date1.getTime());
                    Log.v("Data2", "" + Date2.getTime());
                    int Hours = (int) (mills / (1000 * 60 * 60));
                    int Mins = (int) (mills / (1000 * 60)) % 60;
                    String Mins4 = "" + Mins;
                    if (Mins4.length() == 1) {
                        hours = Hours + ":0" + Mins;
                    } else {
                        hours = Hours + ":" + Mins;
                    }
                    Date ndate = format5.parse(hours);
                    Date odate = format5.parse("08:30");


                    if (ndate.compareTo(odate) < 0) {
                        holder.tv8.setText(hours);
                        holder.tv8.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        holder.tv8.setText(hours);
                        holder.tv8.setTextColor(getResources().getColor(R.color.black));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the row's columns: date, id, name, login, logout, hours, time out and present hours,
     * as assigned in getView.
     */
    private class ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;

    }

}
