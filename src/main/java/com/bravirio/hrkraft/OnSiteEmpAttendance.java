/*
 * Shows a month's on-site attendance roster for each employee and can export it as a CSV file. The
 * header text holds the shown month as "MMM, yyyy". The month picker and the left/right arrows
 * change that text, clear the list, and start a GetAttendance task with the month as yyyyMM
 * appended to the roster URL. That task downloads the JSON in the background, then on the UI
 * thread empties the local onattendance table and refills it. getData reads the table back into
 * the shared list al, which the adapter renders. Both the list and the CSV show holidays as
 * weekends plus holidays, and absent days as calendar days minus present days, leave days and
 * those holidays.
 */
package com.bravirio.hrkraft;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.bravirio.model.OnAttendance;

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
 * Fragment whose views, shared row list and database handles are used by its inner task and
 * adapter.
 */
public class OnSiteEmpAttendance extends Fragment {

    View rootview;
    /**
     * Read from MainActivity.fa when the fragment object is built, and used for the progress
     * dialog, the toasts and every DBHelper.
     */
    Context context = MainActivity.fa;
    Button b2;
    String startDate,endDate;
    SharedPreferences sp;
    SQLiteDatabase db;
    /**
     * Reassigned by each method that touches the database; exportDatabase reuses whatever dbh the
     * last fetch or lookup left here.
     */
    DBHelper dbh;
    int workingDays,holidays,Weekends;
    TextView head;
    ImageView left,right;
    ListView listView;
    ProgressDialog pd;
    /**
     * Rows for the shown month: cleared before each fetch, filled by getData, and read by the
     * adapter by position.
     */
    ArrayList<OnAttendance> al= new ArrayList<>();
    long date=System.currentTimeMillis();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview=inflater.inflate(R.layout.fragment_on_site_emp_attendance,container,false);
        listView = (ListView) rootview.findViewById(R.id.onattendance);
        head = (TextView) rootview.findViewById(R.id.headTextView);
        left = (ImageView) rootview.findViewById(R.id.left);
        right = (ImageView) rootview.findViewById(R.id.right);
        b2 = (Button) rootview.findViewById(R.id.button2);


        // The first load uses the current month, as yyyyMM for the URL and as "MMM, yyyy" for the
        // header that the arrows later parse back.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        String strDate = sdf.format(c.getTime());
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM, yyyy");
        String strDate1 = sdf1.format(c.getTime());
        head.setText(strDate1);
        String url= "https://attendance.example/ws-slim/api/index.php/OnsiteRoster/"+strDate;
        Log.e("ZZZ",url);

        GetAttendance getAttendance=new GetAttendance();
        getAttendance.execute(url);

       head.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               final MonthYearPickerDialog picker = new MonthYearPickerDialog();

               picker.setListener(new DatePickerDialog.OnDateSetListener() {
                   String date;
                   @Override
                   public void onDateSet(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {
                        // Clearing the list and detaching the adapter keeps the previous month's
                        // rows off screen while the new fetch runs.
                        al.clear();
                       listView.setAdapter(null);
                       // Pads a one-digit month with a leading zero so the string parses as
                       // yyyyMM; month 7 with year Y gives Y followed by "07", while a two-digit
                       // month is appended as it is.
                       String month=String.valueOf(monthOfYear);
                       if(month.length()==1){
                           date=String.valueOf(year)+"0"+String.valueOf(monthOfYear);
                       }else {
                           date=String.valueOf(year)+String.valueOf(monthOfYear);
                       }

                       SimpleDateFormat input = new SimpleDateFormat("yyyyMM");
                       SimpleDateFormat output = new SimpleDateFormat("MMM, yyyy");
                       Date pickedMonth = null;  // parse input
                       // If parsing fails, the header keeps its old text, but the fetch below
                       // still uses the built string.
                       try {
                           pickedMonth = input.parse(date);
                           head.setText(output.format(pickedMonth));
                       } catch (ParseException e) {
                           e.printStackTrace();
                       }

                       String url= "https://attendance.example/ws-slim/api/index.php/OnsiteRoster/"+date;
                       Log.e("ZZZZZZZ",url);

                       GetAttendance getAttendance=new GetAttendance();
                       getAttendance.execute(url);
                   }
               });

               picker.show(getFragmentManager(), "MonthYearPickerDialog");
           }
       });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The header text is the only record of the current month, so it must stay in
                    // "MMM, yyyy" form; if it fails to parse, the whole step is skipped and
                    // nothing is fetched.
                    String time = head.getText().toString();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, yyyy");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(time));
                    // Calendar.add carries across year boundaries, so stepping back from January
                    // gives December of the year before.
                    cal.add(Calendar.MONTH,-1);
                    String d = dateFormat.format(cal.getTime());
                    head.setText(d);
                    // Re-parses the new header text to produce the yyyyMM key used in the URL.
                    Date newDate = dateFormat.parse(d);
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMM");
                    String date1 = dateFormat1.format(newDate);
                    al.clear();
                    listView.setAdapter(null);

                    String url= "https://attendance.example/ws-slim/api/index.php/OnsiteRoster/"+date1;
                    GetAttendance getAttendance=new GetAttendance();
                    getAttendance.execute(url);
                    Log.e("Date1",date1);
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String time = head.getText().toString();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, yyyy");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(time));
                    // Works like the left arrow but moves one month forward; from December it goes
                    // to January of the next year.
                    cal.add(Calendar.MONTH,1);
                    String d = dateFormat.format(cal.getTime());
                    head.setText(d);
                    Date newDate = dateFormat.parse(d);
                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMM");
                    String date1 = dateFormat1.format(newDate);
                    al.clear();
                    listView.setAdapter(null);

                    String url= "https://attendance.example/ws-slim/api/index.php/OnsiteRoster/"+date1;
                    GetAttendance getAttendance=new GetAttendance();
                    getAttendance.execute(url);
                    Log.e("Date1",date1);
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result of the export is discarded, so no message reports whether the
                // CSV was written.
                exportDatabase();
            }
        });

        return rootview;
    }

    /**
     * Fetches one month's roster: onPreExecute shows a non-cancelable progress dialog,
     * doInBackground reads the body, and onPostExecute stores the rows and shows them.
     */
    private class GetAttendance extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Loading data Please wait...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the whole response body line by line into one string, dropping the line
            // breaks; a malformed URL or any I/O failure returns null, which onPostExecute reports
            // as a server error.
            try {
                URL url=new URL(params[0]);
                HttpURLConnection con=(HttpURLConnection) url.openConnection();
                InputStream i=con.getInputStream();
                InputStreamReader ir=new InputStreamReader(i);
                BufferedReader br=new BufferedReader(ir);
                StringBuilder s=new StringBuilder();
                String str=br.readLine();
                while(str != null){
                    s.append(str);
                    str=br.readLine();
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
            // The dialog is dismissed before any parsing, whether or not the request succeeded.
            pd.dismiss();
            if (s == null)
                Toast.makeText(context,"Server Error",Toast.LENGTH_SHORT).show();
            else {
                try {
                    dbh = new DBHelper(context);
                    db = dbh.getWritableDatabase();
                    // The table is emptied before the new rows go in, so it only ever holds the
                    // last fetched month.
                    dbh.deleteTable("onattendance");
                    JSONObject jo = new JSONObject(s);
                    // Expects a top-level object with an array under "Onsite Roster". A missing
                    // key or field throws JSONException, which leaves the rows inserted so far in
                    // the table.
                    JSONArray arr = jo.getJSONArray("Onsite Roster");
                    for (int i = 0;i<arr.length();i++) {
                        JSONObject jb = arr.getJSONObject(i);

                        ContentValues cv = new ContentValues();
                        cv.put("emp_id", jb.getString("emp_id"));
                        cv.put("emp_emp_id", jb.getString("emp_emp_id"));
                        cv.put("emp_period", jb.getString("emp_period"));
                        cv.put("emp_calendar_days", jb.getString("emp_calendar_days"));
                        cv.put("emp_present_days", jb.getString("emp_present_days"));
                        cv.put("emp_leave_days", jb.getString("emp_leave_days"));
                        cv.put("emp_holidays", jb.getString("emp_holidays"));
                        cv.put("emp_weekends", jb.getString("emp_weekends"));
                        cv.put("emp_LOP_days", jb.getString("emp_LOP_days"));
                        cv.put("emp_onsite_timestamp", jb.getString("emp_onsite_timestamp"));
                        db.insert("onattendance", null, cv);
                        // Reloads al from the table and sets a new adapter after each inserted
                        // row, so the list grows as rows are stored; with an empty array the list
                        // stays cleared.
                        getData();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Copies every row of onattendance into al as one OnAttendance per row, with all ten columns
     * as strings. It attaches a fresh adapter only when rows exist; an empty table shows a "No
     * Task" toast and leaves the list without an adapter.
     */
    private void getData() {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();

        Cursor cur = db.rawQuery("select * from onattendance", null);
        if (cur.getCount() == 0)
            Toast.makeText(context, "No Task", Toast.LENGTH_SHORT).show();
        else {
            cur.moveToFirst();
            // Clearing first keeps rows from piling up, since this method runs once per inserted
            // row.
            al.clear();
            do {
                OnAttendance oa = new OnAttendance();
                oa.setEmp_id(cur.getString(cur.getColumnIndex("emp_id")));
                oa.setEmp_emp_id(cur.getString(cur.getColumnIndex("emp_emp_id")));
                oa.setEmp_period(cur.getString(cur.getColumnIndex("emp_period")));
                oa.setEmp_calendar_days(cur.getString(cur.getColumnIndex("emp_calendar_days")));
                oa.setEmp_present_days(cur.getString(cur.getColumnIndex("emp_present_days")));
                oa.setEmp_leave_days(cur.getString(cur.getColumnIndex("emp_leave_days")));
                oa.setEmp_holidays(cur.getString(cur.getColumnIndex("emp_holidays")));
                oa.setEmp_weekends(cur.getString(cur.getColumnIndex("emp_weekends")));
                oa.setEmp_LOP_days(cur.getString(cur.getColumnIndex("emp_LOP_days")));
                oa.setEmp_onsite_timestamp(cur.getString(cur.getColumnIndex("emp_onsite_timestamp")));
                al.add(oa);

            } while (cur.moveToNext());
        }
        cur.close();
        if (al.size()>0){
        OnAttendanceData onAttendanceData=new OnAttendanceData();
        listView.setAdapter(onAttendanceData);}
    }

    /**
     * Adapter over al; each row shows the name, calendar, present and leave counts, and the
     * derived holiday and absent counts.
     */
    private class OnAttendanceData extends BaseAdapter{

        @Override
        public int getCount() {
                return al.size();
        }

        @Override
        public Object getItem(int position) {
            return al.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the row layout and looks up the six text views only for a new row view;
            // recycled views reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.cust_attendance_report, parent, false);

                holder.tv1 = (TextView) convertView.findViewById(R.id.ename);
                holder.tv2 = (TextView) convertView.findViewById(R.id.total);
                holder.tv3 = (TextView) convertView.findViewById(R.id.present);
                holder.tv4 = (TextView) convertView.findViewById(R.id.leave);
                holder.tv5 = (TextView) convertView.findViewById(R.id.absent);
                holder.tv6 = (TextView) convertView.findViewById(R.id.holiday);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OnAttendance oA = al.get(position);
            // The name is looked up in the empname table for each row and is null when no match
            // exists.
            String name= getEmpName(oA.getEmp_emp_id());
            holder.tv1.setText(name);
            holder.tv2.setText(oA.getEmp_calendar_days());
            holder.tv3.setText(oA.getEmp_present_days());
            holder.tv4.setText(oA.getEmp_leave_days());
            // Every count must be an integer string, otherwise parseInt throws
            // NumberFormatException. For example, calendar 31, present 18, leave 3, weekends 8 and
            // holidays 1 give holidays 9 and absent 31 − 18 − 3 − 9 = 1.
            int holidays=Integer.parseInt(oA.getEmp_weekends())+Integer.parseInt(oA.getEmp_holidays());
            holder.tv6.setText(String.valueOf(holidays));
            int ab=Integer.parseInt(oA.getEmp_calendar_days())-Integer.parseInt(oA.getEmp_present_days())-
                    Integer.parseInt(oA.getEmp_leave_days())-holidays;
            holder.tv5.setText(String.valueOf(ab));

            return convertView;
        }
    }
    private class ViewHolder {
        TextView tv1, tv2, tv3, tv4,tv5,tv6;
    }

    /**
     * Returns firstname from the first empname row whose emp_id matches, or null when there is
     * none.
     */
    private String getEmpName(String item){
        dbh=new DBHelper(context);
        db=dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM empname where emp_id=?",new String[]{String.valueOf(item)});
        if(cur.getCount()!=0){
            cur.moveToFirst();
            db.close();
            return cur.getString(cur.getColumnIndex("firstname"));
        }
        return null;
    }

    /**
     * Writes onattendance to HRKraft/OnSiteEmpAttendance/OnSiteEmpAttendance.csv on external
     * storage: a title line, a header row, then one line per row with the same derived holiday and
     * absent counts as the list. Returns false when storage is not mounted or any exception
     * occurs, and true otherwise.
     */
    private boolean exportDatabase() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        } else {

            File exportDir = new File(Environment.getExternalStorageDirectory(), "HRKraft/OnSiteEmpAttendance");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            PrintWriter printWriter = null;
            try {
                File file = new File(exportDir, "OnSiteEmpAttendance.csv");
                // createNewFile does nothing if the file already exists, and FileWriter without
                // append truncates it, so each export replaces the previous file.
                file.createNewFile();
                printWriter = new PrintWriter(new FileWriter(file));
                db = dbh.getWritableDatabase();
                Cursor curCSV = db.rawQuery("select * from onattendance", null);
                printWriter.println("ATTENDANCE REPORT");
                printWriter.println("name,calendar_days,present_days,leave_days,abdent_days,Holidays");
                if (!(curCSV.getCount() == 0)) {
                    curCSV.moveToFirst();

                    do {
                        // The name is looked up for each row; a missing name is written as the
                        // text "null" by the string concatenation below.
                        String name= getEmpName(curCSV.getString(curCSV.getColumnIndex("emp_emp_id")));
                        String calendar_days = curCSV.getString(curCSV.getColumnIndex("emp_calendar_days"));
                        String present_days = curCSV.getString(curCSV.getColumnIndex("emp_present_days"));
                        String leave_days = curCSV.getString(curCSV.getColumnIndex("emp_leave_days"));
                        String Holidays = curCSV.getString(curCSV.getColumnIndex("emp_holidays"));
                        String Weekends= curCSV.getString(curCSV.getColumnIndex("emp_weekends"));
                        int holidays=getHolidays(Weekends,Holidays);
                        int abdent_days = getAbsentdays(calendar_days,present_days,leave_days,holidays);


                        String record = name + "," + calendar_days + "," + present_days + "," + leave_days +","+ abdent_days+","+holidays;
                        Log.e("record", record);
                        printWriter.println(record);
                    } while (curCSV.moveToNext());

                }
                curCSV.close();
                db.close();
            } catch (Exception exc) {
                return false;
            } finally {
                // Closing in finally releases the writer on both the success path and the
                // exception path.
                if (printWriter != null) printWriter.close();

            }

            return true;
        }

    }
    /**
     * Absent days are calendar days minus present days, leave days and the holiday total, e.g. 30
     * − 20 − 2 − 8 = 0; the result is negative when the other counts add up to more than the
     * calendar days.
     */
    private int getAbsentdays(String emp_calendar_days, String emp_present_days, String emp_leave_days,int holiadys) {
      int ab=Integer.parseInt(emp_calendar_days)-Integer.parseInt(emp_present_days)-
              Integer.parseInt(emp_leave_days)-holiadys;
        return ab;
    }

    /**
     * Adds the weekends and holidays counts, e.g. 8 + 1 = 9; a non-integer string throws
     * NumberFormatException, which exportDatabase catches and turns into false.
     */
    private int getHolidays(String Weekends, String emp_holidays) {
        int holidays=Integer.parseInt(Weekends)+Integer.parseInt(emp_holidays);
        return holidays;

    }
}
