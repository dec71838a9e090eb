/*
 * Shows one employee's monthly attendance as a grid of day cells and opens per-day details on tap.
 * onCreateView reads the employee id, works out the current month and starts CalenderNew, whose
 * result replaces the local newattendance table; getAttendance then reads those rows back into
 * arraylist2, which backs the TicketData adapter. The prev and next buttons move month and year,
 * refetch, and refresh the header. Tapping a cell looks up its status locally, and prepareData
 * builds the date from the header text and the tapped day. By status, the tap then starts
 * HolidayDetails, LeaveData or DateStatus, and DateStatus stores the day's punches in Datestatus
 * and computes total, break and present time from them.
 */
package com.bravirio.hrkraft;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.ModelCal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment contains details of all calendar related functionalities
 */

public class Calender extends Fragment {
    private ArrayList leave_new;
    ArrayAdapter adapter;
    GridView gridview;
    View rootView;
    TextView textView;
    Calendar cal;
    /**
     * month and newmonth are 1-based (1 to 12), the form used in the request path and by
     * setMonthName; todaydate is today's day of month and is only compared against cell day
     * numbers.
     */
    int month, todaydate, newmonth;
    long year, newyear;
    SharedPreferences sp;
    String emp_id;
    FragmentTransaction fragmentTransaction;
    Date date;
    SQLiteDatabase db;
    DBHelper dbh;
    /**
     * text holds the day string of the last tapped cell; prepareData turns it into final_data
     * (year-month-day, sent to the server) and updated_date (day-month-year, shown in the status
     * dialog).
     */
    private String text, final_data, updated_date;
    private String leave_days, leave_type, leave_reason, leave_app_time;
    Context context = getActivity();
    /**
     * Rows read from newattendance in cursor order; each index is one grid position, so the
     * server's row order fixes cell placement.
     */
    ArrayList<ModelCal> arraylist2 = new ArrayList<ModelCal>();
    /**
     * Every day value from each CalenderNew response is appended here.
     */
    ArrayList<String> arraylist3 = new ArrayList<String>();
    /**
     * Parallel lists filled by DateStatus: index i holds the i-th time entry's timestamp and its
     * type id.
     */
    ArrayList arrayList_time, arrayList_status;
    /**
     * Becomes true on the first prev click and stays true; after that, next steps from newmonth
     * instead of month, which hold the same value once any click has finished.
     */
    Boolean prevchecked = false;
    Date date_login, date_logout;
    private long break_min_total, break_min, break_hour;
    /**
     * Parses the datetime_new values of time entries, which carry a date and a time separated by
     * one space.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Filled by prepareData from the header text: month name, two-digit month number and year.
     */
    String month_temp = "", month_send = "", year_send = "";
    private String login_time, logout_time, out_time, in_time;
    /**
     * Set true on each cell tap and set false by DateStatus when the day has no login or no logout
     * entry; it decides whether total and present time are computed or shown as unknown.
     */
    Boolean logout;
    ModelCal modelCal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calender, container, false);
        // Employee id comes from the "my_login" preferences; when EMP_ID is absent, "1" is used.
        sp = getActivity().getSharedPreferences("my_login", Context.MODE_PRIVATE);
        emp_id = sp.getString("EMP_ID", "1");
        gridview = (GridView) rootView.findViewById(R.id.gridview);
        textView = (TextView) rootView.findViewById(R.id.txt_month);
        final ImageButton imgprev = (ImageButton) rootView.findViewById(R.id.img1);
        final ImageButton imgnext = (ImageButton) rootView.findViewById(R.id.img2);
        leave_new = new ArrayList();
        // Steps back one month and wraps January to December of the previous year: with month 1,
        // newmonth becomes 0, so it is set to 12 and the year drops by one.
        imgprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevchecked = true;
                newmonth = month - 1;
                newyear = year;
                if (newmonth == 0) {
                    newmonth = 12;
                    newyear = year - 1;
                }
                // The fetch runs in the background; the grid is rebuilt later by getAttendance
                // when it finishes, not by the next line.
                new CalenderNew().execute("https://hrportal.example/ws-slim/api/index.php/getMyCalendar/" + emp_id + "/" + newmonth + "/" + newyear);
                gridview.setAdapter(adapter);
                // month and year change at once, before the fetch returns, so the header and any
                // later prepareData call already refer to the new month.
                month = newmonth;
                year = newyear;
                setMonthName();
            }
        });
        imgnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps forward with wrap: newmonth 12 becomes 13, so it is reset to 1 and the
                // year rises by one.
                if (prevchecked) {
                    newmonth = newmonth + 1;

                    if (newmonth > 12) {
                        newyear = newyear + 1;
                        newmonth = 1;
                    }
                    new CalenderNew().execute("https://hrportal.example/ws-slim/api/index.php/getMyCalendar/" + emp_id + "/" + newmonth + "/" + newyear);
                    gridview.setAdapter(adapter);
                } else {
                    // Before any prev click, newmonth is not yet in step with month, so the next
                    // month is derived from month here.
                    newmonth = month + 1;
                    newyear = year;
                    if (newmonth > 12) {
                        newmonth = 1;
                        newyear = year + 1;
                    }

                    new CalenderNew().execute("https://hrportal.example/ws-slim/api/index.php/getMyCalendar/" + emp_id + "/" + newmonth + "/" + newyear);
                    gridview.setAdapter(adapter);
                }
                month = newmonth;
                year = newyear;
                setMonthName();
            }
        });
        // Cell taps are handled by the listeners set on each cell's layout in TicketData.getView,
        // not here.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            }
        });
        date = new Date();
        cal = Calendar.getInstance();
        cal.setTime(date);
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1 to 12 range used by the
        // buttons, the request path and setMonthName.
        month = cal.get(Calendar.MONTH) + 1;
        todaydate = cal.get(Calendar.DATE);

        setMonthName();
        Toast.makeText(getActivity(), "id-" + emp_id, Toast.LENGTH_SHORT).show();
        // Starts the first load for the current month; arriving rows reach the grid through
        // CalenderNew.onPostExecute and getAttendance.
        new CalenderNew().execute("https://hrportal.example/ws-slim/api/index.php/getMyCalendar/" + emp_id + "/" + month + "/" + year);
        gridview.setAdapter(adapter);
        return rootView;
    }

    /**
     * this method Handles the String format for displaying the month on text view.
     */

    private void setMonthName() {
        // Writes the header as "MonthName year". prepareData splits this exact text on a space to
        // recover month and year, so both methods must keep the same format; a month outside 1 to
        // 12 leaves the text unchanged.
        if (month == 1) {
            textView.setText("January " + year);
        } else if (month == 2) {
            textView.setText("February " + year);
        } else if (month == 3) {
            textView.setText("March " + year);
        } else if (month == 4) {
            textView.setText("April " + year);
        } else if (month == 5) {
            textView.setText("May " + year);
        } else if (month == 6) {
            textView.setText("June " + year);
        } else if (month == 7) {
            textView.setText("July " + year);
        } else if (month == 8) {
            textView.setText("August " + year);
        } else if (month == 9) {
            textView.setText("September " + year);
        } else if (month == 10) {
            textView.setText("October " + year);
        } else if (month == 11) {
            textView.setText("November " + year);
        } else if (month == 12) {
            textView.setText("December " + year);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the writable database held in db, which the cell click query and LeaveData inserts
        // use; CalenderNew and DateStatus also reassign db.
        dbh = new DBHelper(getActivity());
        db = dbh.getWritableDatabase();
    }

    /**
     * Reloads arraylist2 from every row of newattendance and, only when at least one row exists,
     * sets a new TicketData adapter; with no rows the list is cleared and a toast is shown, but
     * the grid keeps whatever adapter it already had.
     */
    private void getAttendance() {
        dbh = new DBHelper(getActivity());
        db = dbh.getReadableDatabase();
        // The click handler queries "NewAttendance"; SQLite table names ignore case, so both refer
        // to this same table.
        Cursor cur2 = db.rawQuery("select * from newattendance", null);
        if (cur2.getCount() == 0) {
            Toast.makeText(getActivity(), "No Attendance records Found", Toast.LENGTH_LONG).show();
            arraylist2.clear();
        } else {
            cur2.moveToFirst();
            arraylist2.clear();
            // A do/while is used because the cursor was already moved to the first row, and the
            // non-zero count guarantees that row exists.
            do {
                modelCal = new ModelCal();
                modelCal.setDate(cur2.getString(cur2.getColumnIndex("dates")));
                modelCal.setStatus(cur2.getString(cur2.getColumnIndex("status")));
                arraylist2.add(modelCal);
            } while (cur2.moveToNext());
        }
        cur2.close();
        if (arraylist2.size() > 0) {
            TicketData ticketdata = new TicketData();
            gridview.setAdapter(ticketdata);


        }
    }

    /**
     * This class is an Adapter for setting background and views.
     */

    public class TicketData extends BaseAdapter {

        @Override
        public int getCount() {

            // The grid shows exactly one cell per attendance row, including rows whose day is "0".
            return arraylist2.size();
        }

        @Override
        public Object getItem(int position) {
            return arraylist2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is inflated only when no view is offered for reuse; its holder is kept in the
            // view's tag, and its listeners are attached only at that time.
            ViewHolderTicket holder = null;
            if (convertView == null) {
                holder = new ViewHolderTicket();
                LayoutInflater mInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.list_attendance, parent, false);
                holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
                holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.lin1);
                convertView.setTag(holder);
                final ViewHolderTicket ticket = holder;
                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset on every tap so DateStatus starts by assuming totals can be
                        // computed.
                        logout = true;
                        String status = "";
                        // The day is read from the cell's text at tap time, so a reused view acts
                        // on whatever day it currently shows; blank cells give an empty string.
                        text = ticket.txt1.getText().toString();
                        // The tapped day's status is read from the local table, not from
                        // arraylist2.
                        Cursor cursor = db.rawQuery("select * from NewAttendance where dates=?", new String[]{text});
                        if (cursor.getCount() == 0) {
                            Toast.makeText(getActivity(), "no attendance data on this date", Toast.LENGTH_SHORT).show();
                        } else {
                            cursor.moveToFirst();
                            status = cursor.getString(cursor.getColumnIndex("status"));
                        }
                        // status stays empty when no row matched, which leads to the "No records
                        // Found" toast after the first one.
                        if (status.equals("0")) {
                            Toast.makeText(getActivity(), "you were ABSENT", Toast.LENGTH_SHORT).show();
                        } else if (status.equals("")) {
                            Toast.makeText(getActivity(), "No records Found", Toast.LENGTH_SHORT).show();
                        } else if (status.equals("H")) {
                            // prepareData must run before the URL is built, because it sets
                            // final_data from text and the header.
                            prepareData();
                            new HolidayDetails().execute("https://hrportal.example/ws-slim/api/index.php/getMyCalendarData/" + emp_id + "/" + final_data + "/" + "H");
                        } else if (status.equals("L")) {
                            prepareData();
                            new LeaveData().execute("https://hrportal.example/ws-slim/api/index.php/getMyCalendarData/" + emp_id + "/" + final_data + "/" + "L");

                        } else if (status.equals("P")) {
                            prepareData();

                            // Present days fetch the day's time entries, which DateStatus turns
                            // into login, logout and break totals.
                            new DateStatus().execute("https://hrportal.example/ws-slim/api/index.php/getMyCalendarData/" + emp_id + "/" + final_data + "/" + status);

                        }
                    }
                });
                // A long press opens a dialog whose text is put into the cell's second text view;
                // nothing is written to the database.
                holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setTitle("enter your event");
                        dialog.setContentView(R.layout.dialog);
                        final EditText editText = (EditText) dialog.findViewById(R.id.et1);
                        Button button = (Button) dialog.findViewById(R.id.button);
                        dialog.show();
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ticket.txt2.setText("" + editText.getText().toString());
                                dialog.dismiss();
                            }
                        });
                        return true;
                    }
                });
            } else {
                holder = (ViewHolderTicket) convertView.getTag();
            }

            // Background rules apply in order, and each later setBackgroundResource overrides an
            // earlier one: absent shading first, then fixed positions, then P, L and H.
            ModelCal mt = arraylist2.get(position);
            String check = mt.getDate();
            String status = mt.getStatus();

            // Day values must be numeric strings; a non-numeric value throws
            // NumberFormatException. Padding cells use "0".
            int day = Integer.parseInt(check);
            // Absent days before today and after today get different backgrounds; an absent day
            // equal to todaydate matches neither branch.
            if (status.equalsIgnoreCase("0") && (day < todaydate)) {
                holder.linearLayout.setBackgroundResource(R.drawable.back_glowboxxx);
            } else if (status.equalsIgnoreCase("0") && (day > todaydate)) {
                holder.linearLayout.setBackgroundResource(R.drawable.back_login);
            }
            // Fixed grid positions in pairs seven apart (5,6, 12,13, and so on) get back_glowboxxx
            // whatever their status, unless a P, L or H status below overrides it.
            if (position == 5 || position == 6 || position == 12 || position == 13 || position == 19 || position == 20 || position == 26 || position == 27) {
                holder.linearLayout.setBackgroundResource(R.drawable.back_glowboxxx);
            }
            if (status.equalsIgnoreCase("P")) {
                holder.linearLayout.setBackgroundResource(R.drawable.present);
            } else if (status.equalsIgnoreCase("L")) {
                holder.linearLayout.setBackgroundResource(R.drawable.back_glowbox);
            } else if (status.equalsIgnoreCase("H")) {
                holder.linearLayout.setBackgroundResource(R.drawable.holiday);
            }


            // "0" marks a padding cell, so it is shown blank; blank cells also give an empty text
            // when tapped.
            if (check.equals("0")) {
                holder.txt1.setText("");
            } else {
                holder.txt1.setText(check);
            }
            // Positions 33 and 34 continue the seven-apart pattern after 26 and 27 but are shaded
            // only when they hold a day number.
            if (position == 33) {
                if (!(holder.txt1.getText().toString().isEmpty())) {
                    holder.linearLayout.setBackgroundResource(R.drawable.back_glowboxxx);
                }
            }
            if (position == 34) {
                if (!(holder.txt1.getText().toString().isEmpty())) {
                    holder.linearLayout.setBackgroundResource(R.drawable.back_glowboxxx);
                }
            }

            return convertView;
        }
    }

    /**
     * Caches a cell's day text, event text and clickable layout so getView avoids repeated
     * findViewById calls.
     */
    private class ViewHolderTicket {
        TextView txt1, txt2;
        LinearLayout linearLayout;
    }

    private class HolidayDetails extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... url1) {
            // The body is read line by line and joined without line breaks; any I/O failure makes
            // the task return null.
            String url = url1[0];
            try {
                URL newurl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) newurl.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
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
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The raw response is shown as is; a failed fetch shows the text "null".
            Toast.makeText(getActivity(), "" + s, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For a header "March Y" and text "7", final_data becomes "Y-03-7" and updated_date "7-03-Y";
     * the day is not zero-padded. A header with no space makes parts[1] throw, and an unknown
     * month name leaves month_send from the previous call.
     */
    private void prepareData() {
        String[] parts = textView.getText().toString().split(" ");
        month_temp = parts[0];
        year_send = parts[1];
        if (month_temp.equalsIgnoreCase("January")) {
            month_send = "01";

        } else if (month_temp.equalsIgnoreCase("February")) {
            month_send = "02";
        } else if (month_temp.equalsIgnoreCase("March")) {
            month_send = "03";
        } else if (month_temp.equalsIgnoreCase("April")) {
            month_send = "04";
        } else if (month_temp.equalsIgnoreCase("May")) {
            month_send = "05";
        } else if (month_temp.equalsIgnoreCase("June")) {
            month_send = "06";
        } else if (month_temp.equalsIgnoreCase("July")) {
            month_send = "07";
        } else if (month_temp.equalsIgnoreCase("August")) {
            month_send = "08";
        } else if (month_temp.equalsIgnoreCase("September")) {
            month_send = "09";
        } else if (month_temp.equalsIgnoreCase("October")) {
            month_send = "10";
        } else if (month_temp.equalsIgnoreCase("November")) {
            month_send = "11";
        } else if (month_temp.equalsIgnoreCase("December")) {
            month_send = "12";
        }
        final_data = year_send + "-" + month_send + "-" + text;
        updated_date = text + "-" + month_send + "-" + year_send;
    }

    private class LeaveData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... detail) {

            // The same read loop as the other tasks: the joined body, or null on a bad URL or I/O
            // error.
            String leave_url = detail[0];
            try {
                URL url = new URL(leave_url);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String str = br.readLine();
                while (str != null) {
                    sb.append(str);
                    str = br.readLine();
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
            // A null body means the fetch failed, so no dialog is shown.
            if (s == null) {
                Toast.makeText(getActivity(), "Check  data in server side", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jobj = new JSONObject(s);

                // Each entry is saved to Leaves, and the leave fields are overwritten per entry,
                // so the dialog shows only the last entry. With an empty array or bad JSON, the
                // fields keep the values from an earlier call, or null at first, and the dialog
                // still opens.
                JSONArray ja = jobj.getJSONArray("leaveentries");
                for (int a = 0; a < ja.length(); a++) {
                    JSONObject j = ja.getJSONObject(a);
                    ContentValues cv = new ContentValues();
                    cv.put("emp_leave_days", j.getString("emp_leave_days"));
                    cv.put("emp_leave_type", j.getString("emp_leave_type"));
                    cv.put("emp_leave_status", j.getString("emp_leave_status"));
                    cv.put("emp_leave_reason", j.getString("emp_leave_reason"));
                    cv.put("emp_leave_applied_datetime", j.getString("emp_leave_applied_datetime"));
                    leave_days = j.getString("emp_leave_days");
                    leave_type = j.getString("emp_leave_type");
                    leave_reason = j.getString("emp_leave_reason");
                    leave_app_time = j.getString("emp_leave_applied_datetime");

                    db.insert("Leaves", null, cv);

                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
            final Dialog dialog = new Dialog(getActivity());
            dialog.setTitle("             Leave Details");
            dialog.setContentView(R.layout.leave_dialog);
            final TextView textView1 = (TextView) dialog.findViewById(R.id.txt_l1);
            final TextView textView2 = (TextView) dialog.findViewById(R.id.txt_l2);
            Button button = (Button) dialog.findViewById(R.id.btn_lok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Labels and values sit in two text views, one item per line, so line k of the label
            // view matches line k of the value view.
            textView1.setText("Days" + System.getProperty("line.separator") + "Type" + System.getProperty("line.separator") + "Applied Date" + System.getProperty("line.separator") + "Reason");
            textView2.setText(leave_days + System.getProperty("line.separator") + leave_type + System.getProperty("line.separator") + leave_app_time + System.getProperty("line.separator") + leave_reason);
            dialog.show();

        }

    }

    public class CalenderNew extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url1) {
            // Downloads the calendar JSON for the month in the given URL; a failed download
            // returns null.
            String newurl = url1[0];

            try {
                URL newUrl = new URL(newurl);
                HttpURLConnection con = (HttpURLConnection) newUrl.openConnection();

                InputStream i = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String str = br.readLine();
                while (str != null) {
                    sb.append(str);
                    str = br.readLine();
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
                Toast.makeText(getActivity(), "Check  data in server side", Toast.LENGTH_SHORT).show();
                return;
            }

            // newattendance is emptied before inserting, so it holds only the latest month. If
            // JSON parsing fails partway, only the rows already inserted remain, and getAttendance
            // still runs.
            dbh = new DBHelper(getActivity());
            db = dbh.getWritableDatabase();
            dbh.deleteTable("newattendance");
            try {
                JSONObject jobj = new JSONObject(s);
                JSONArray ja2 = jobj.getJSONArray("calendar");
                for (int a = 0; a < ja2.length(); a++) {
                    JSONObject jobj2 = ja2.getJSONObject(a);

                    ContentValues cv = new ContentValues(a);
                    // Each entry's "day(temp_att_date)" value becomes the day number stored in
                    // dates, and temp_att_status becomes the status.
                    cv.put("dates", jobj2.getString("day(temp_att_date)"));
                    cv.put("status", jobj2.getString("temp_att_status"));
                    arraylist3.add(jobj2.getString("day(temp_att_date)"));

                    db.insert("newattendance", null, cv);
                    Log.e("data", "" + cv);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Rebuilds the grid from the table just written; this is where a month change becomes
            // visible.
            getAttendance();

        }
    }

    private class DateStatus extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            try {

                URL u = new URL(url[0]);

                HttpURLConnection con = (HttpURLConnection) u.openConnection();

                InputStream i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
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

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The database is reopened here because the time entries are stored and then queried
            // by type below.
            dbh = new DBHelper(getActivity());
            db = dbh.getWritableDatabase();

            // One ContentValues is reused; both keys are overwritten before each insert, so each
            // stored row carries only its own entry's values.
            ContentValues cv = new ContentValues();

            arrayList_time = new ArrayList();
            arrayList_status = new ArrayList();

            if (s == null) {
                Toast.makeText(getActivity(), "Check  data in server side", Toast.LENGTH_SHORT).show();
                return;
            } else {
                arrayList_time.clear();
                arrayList_status.clear();
                // Datestatus is emptied so the queries below see only this day's entries.
                dbh.deleteTable("Datestatus");
                try {
                    JSONObject jobj = new JSONObject(s);
                    JSONArray ja2 = jobj.getJSONArray("timeentries");

                    for (int a = 0; a < ja2.length(); a++) {
                        JSONObject jobj2 = ja2.getJSONObject(a);
                        cv.put("typeid", jobj2.getString("typeid"));
                        cv.put("datetime_new", jobj2.getString("datetime_new"));
                        arrayList_time.add(jobj2.getString("datetime_new"));
                        arrayList_status.add(jobj2.getString("typeid"));
                        db.insert("Datestatus", null, cv);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.status_dialog);
            TextView txtact = (TextView) dialog.findViewById(R.id.txtact);
            TextView txttime = (TextView) dialog.findViewById(R.id.txttime);
            TextView field_time = (TextView) dialog.findViewById(R.id.field_time);
            final TextView field_total = (TextView) dialog.findViewById(R.id.field_total);
            final TextView field_break = (TextView) dialog.findViewById(R.id.field_break);
            final TextView field_presesnt = (TextView) dialog.findViewById(R.id.field_presesnt);
            field_time.setText(updated_date);

            Button button = (Button) dialog.findViewById(R.id.btn_ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // s1 gathers one label per entry and s3 the matching times. Type ids 1 to 4 map to
            // Login, Logout, Break out and Break in; an unknown id repeats the previous label.
            String s1 = "", s2 = "", s3 = "", s4 = "";

            for (int i = 0; i < arrayList_status.size(); i++) {

                if (arrayList_status.get(i).equals("1")) {
                    s2 = "Login";
                } else if (arrayList_status.get(i).equals("2")) {
                    s2 = "Logout";
                } else if (arrayList_status.get(i).equals("3")) {
                    s2 = "Break out";
                } else if (arrayList_status.get(i).equals("4")) {
                    s2 = "Break in";
                }
                s1 = s1 + s2 + System.getProperty("line.separator");

                String[] extract;
                s4 = arrayList_time.get(i).toString();
                // The part after the first space is the time; a value with no space makes
                // extract[1] throw.
                extract = s4.split(" ");
                s3 = s3 + extract[1] + System.getProperty("line.separator");


            }
            // The first type 1 row gives the login time used for the total.
            Cursor cursor = db.rawQuery("select * from Datestatus where typeid=1", null);
            if (cursor.getCount() == 0) {
                logout = false;  // without a login the totals are unknown
                Toast.makeText(getActivity(), "no login for this day", Toast.LENGTH_SHORT).show();
            } else {
                cursor.moveToFirst();
                login_time = cursor.getString(cursor.getColumnIndex("datetime_new"));
                try {
                    date_login = sdf.parse(login_time);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Without a logout entry, totals are marked unknown; otherwise the first type 2 row
            // gives the logout time.
            cursor = db.rawQuery("select * from Datestatus where typeid=2", null);
            if (cursor.getCount() == 0) {
                logout = false;

                try {
                    date_logout = sdf.parse(updated_date + " " + "00:00:00");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                cursor.moveToFirst();
                logout_time = cursor.getString(cursor.getColumnIndex("datetime_new"));
                try {
                    date_logout = sdf.parse(logout_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Adds the epoch milliseconds of every break-out entry and counts them, so the count
            // can be matched against the break-ins.
            cursor = db.rawQuery("select * from Datestatus where typeid=3", null);
            long out_temp = 0;
            int outs = cursor.getCount();
            if (cursor.getCount() == 0) {

            } else {
                cursor.moveToFirst();
                do {
                    out_time = cursor.getString(cursor.getColumnIndex("datetime_new"));
                    try {
                        Date dat = sdf.parse(out_time);
                        out_temp = out_temp + dat.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());

            }
            long in_temp = 0;
            // Adds the epoch milliseconds of every break-in entry; this cursor's count is compared
            // with outs below.
            cursor = db.rawQuery("select * from Datestatus where typeid=4", null);
            if (cursor.getCount() == 0) {

            } else {
                cursor.moveToFirst();
                do {
                    in_time = cursor.getString(cursor.getColumnIndex("datetime_new"));


                    try {
                        Date dat1 = sdf.parse(in_time);
                        in_temp = in_temp + dat1.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                } while (cursor.moveToNext());
            }
            // Subtracting the summed times gives the total break length because, with equal
            // counts, the sum of ins minus the sum of outs equals the sum of each pair's gap: outs
            // at 12:00 and 15:00 with ins at 12:30 and 15:10 give 40 minutes. Unequal counts leave
            // 0.
            long diff_break = 0;


            // the break ins' times less the break outs' only when each break out has its break in
            if (cursor.getCount() == outs) diff_break = in_temp - out_temp;


            // Minutes are truncated and split into hours and minutes without zero-padding: 65
            // minutes shows as "1:5".
            long break_min = TimeUnit.MILLISECONDS.toMinutes(diff_break);
            long break_hour = break_min / 60;
            long break_minute = break_min % 60;

            long diff = 0;
            // Uses the login and logout times only when both entries were found, so diff stays 0
            // otherwise.
            if (logout) diff = date_logout.getTime() - date_login.getTime();


            // Example: login 09:00 and logout 17:30 give 510 minutes, shown as 8:30; with a
            // 40-minute break, present time is 470 minutes, shown as 7:50.
            long diff_total = TimeUnit.MILLISECONDS.toMinutes(diff);
            long total_hour = diff_total / 60;
            long total_minute = diff_total % 60;


            long present_min = diff_total - break_min;
            long present_hour = present_min / 60;
            long present_minute = present_min % 60;
            field_break.setText("Break Time: (BI-BO) =" + break_hour + ":" + break_minute);

            field_presesnt.setText("Present time = " + present_hour + ":" + present_minute);


            // When logout is false, the total and present lines show "unknown", while the break
            // line keeps its computed value.
            if (logout) {
                field_total.setText("Total Hours:(Out -in) = " + total_hour + ":" + total_minute);
            } else {
                field_total.setText("Total Hours:(Out -in) =  unknown");
                field_presesnt.setText("Present time = " + " unknown");
            }


            txtact.setText(s1);
            txttime.setText(s3);


            dialog.show();

        }
    }
}
