/*
 * Fetches every employee's leave balances from a web service, caches them in the local BalLeaves
 * table and lists one row per employee with the name and the 'EL' and 'CL' balances. onCreateView
 * starts MyTask, whose background step downloads the JSON text. Its onPostExecute, on the UI
 * thread, writes each array entry into BalLeaves and calls getData, which loads the distinct
 * employee ids into al and attaches TestAdapter. The adapter and the CSV export both look up the
 * name and balances for each employee through getEmpName, getElBal and getClBal, which reopen the
 * database through the shared dbh and db fields. The export button writes whatever BalLeaves holds
 * at the moment it is pressed.
 */
package com.bravirio.hrkraft;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.ModelBalLeave;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalLeave extends Fragment {

    View rootview;
    /**
     * Captured once when the fragment object is created, and used for toasts, the progress dialog
     * and every DBHelper built here.
     */
    Context context = MainActivity.fa;
    ListView lv;
    /**
     * Employee rows shown by the list; getData refills it and TestAdapter reads it by position.
     */
    ArrayList<ModelBalLeave> al = new ArrayList<>();
    /**
     * dbh and db are shared by every lookup method, and each call reassigns them, so a later call
     * replaces the handle an earlier one opened.
     */
    DBHelper dbh;
    SQLiteDatabase db;
    ProgressDialog pd;
    Button exportButton;
    public BalLeave() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_bal_leave, container,false);
        lv= (ListView)rootview.findViewById(R.id.listView5);
        exportButton=(Button)rootview.findViewById(R.id.button);

        MyTask myTask = new MyTask();
        // Starts the download at once; the list stays empty until onPostExecute stores the rows
        // and calls getData.
        myTask.execute("https://hrserver.example/ws-slim/api/index.php/getLeaveBalAll");

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exportDatabase returns true on success, so only a failure shows a toast and a
                // successful export is silent.
                if (!exportDatabase()) {
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootview;
    }

    private void getData() {
        dbh=new DBHelper(context);
        db = dbh.getWritableDatabase();
        // DISTINCT gives one entry per employee even though BalLeaves can hold one row per leave
        // type; for rows (12,EL), (12,CL) and (15,EL) the list gets 12 and 15.
        Cursor cur = db.rawQuery("select DISTINCT emp_id from BalLeaves", null);
        // With zero rows, al is not cleared and no adapter is set, so whatever the list already
        // showed stays on screen.
        if (cur.getCount() == 0) {
            Toast.makeText(context, "No Task", Toast.LENGTH_SHORT).show();
        } else {
            cur.moveToFirst();
            al.clear();
            do {
                ModelBalLeave balLeave = new ModelBalLeave();
                balLeave.setEmp_id(cur.getString(cur.getColumnIndex("emp_id")));
                al.add(balLeave);
            } while (cur.moveToNext());
        }
        cur.close();
        if (al.size() > 0) {
            TestAdapter testAdapter = new TestAdapter();
            lv.setAdapter(testAdapter);
        }
    }

    private class TestAdapter extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.bal_leave, parent, false);
                holder.tv1 = (TextView) convertView.findViewById(R.id.textView36);
                holder.tv2 = (TextView) convertView.findViewById(R.id.textView37);
                holder.tv3 = (TextView) convertView.findViewById(R.id.textView38);
                holder.tv4 = (TextView) convertView.findViewById(R.id.textView39);

                convertView.setTag(holder); // Set the view holder object
            } else {
                holder = (ViewHolder) convertView.getTag(); // View is reused, just get value and update the view elements
            }
            // al stores only the id; the name and both balances come from three separate queries
            // each time a row is bound, so scrolling runs them again.
            ModelBalLeave balLeave = al.get(position);
            holder.tv1.setText(balLeave.getEmp_id());
            String empname = getEmpName(balLeave.getEmp_id());
            holder.tv2.setText(empname);
            String elBal = getElBal(balLeave.getEmp_id());
            holder.tv3.setText(elBal);
            String clBal = getClBal(balLeave.getEmp_id());
            holder.tv4.setText(clBal);
            return convertView;
        }

    }

    /**
     * Returns the firstname of the first BalLeaves row for this id, or null when there is none; it
     * closes its cursor and the database before returning.
     */
    private String getEmpName(String empId){
        String name=null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur1 = db.rawQuery("select firstname from BalLeaves where emp_id = ?", new String[]{String.valueOf(empId)});
        if(cur1.getCount()!=0){
            cur1.moveToFirst();
            name=cur1.getString(cur1.getColumnIndex("firstname"));
        }
        cur1.close();
        db.close();
        return name;
    }

    /**
     * Reads emp_leave_balance as a string from the first 'EL' row for this id; returns null when
     * the employee has no such row.
     */
    private String getElBal(String empId){
        String balance=null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur2 = db.rawQuery("select * from BalLeaves where emp_id = ? and emp_leave_type = 'EL'", new String[]{String.valueOf(empId)});
        if(cur2.getCount()!=0){
            cur2.moveToFirst();
            balance=cur2.getString(cur2.getColumnIndex("emp_leave_balance"));
        }
        cur2.close();
        db.close();
        return balance;
    }
    /**
     * Same lookup as getElBal, but for leave type 'CL'.
     */
    private String getClBal(String empId){
        String balance=null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur3 = db.rawQuery("select * from BalLeaves where emp_id = ? and emp_leave_type = 'CL'", new String[]{String.valueOf(empId)});
        if(cur3.getCount()!=0){
            cur3.moveToFirst();
            balance=cur3.getString(cur3.getColumnIndex("emp_leave_balance"));
        }
        cur3.close();
        db.close();
        return balance;
    }

    /**
     * Caches the four TextViews of one row, so a recycled row view skips findViewById.
     */
    private class ViewHolder {
        TextView tv1, tv2,tv3,tv4;
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it, so the
     * network read does not block the screen.
     */
    private class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Loading data Please wait...");
            pd.setIndeterminate(false);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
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

                StringBuilder s = new StringBuilder();
                // Lines are joined without separators; for JSON this is harmless, because a line
                // break can only be whitespace between tokens.
                for (String str = br.readLine(); str != null; str = br.readLine()) {
                    s.append(str);
                }
                return s.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null return covers both a bad URL and an I/O failure, and onPostExecute shows it
            // as "Server Error".
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the result is checked, so it closes on failure too.
            pd.dismiss();
            if (result == null) {
                Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    dbh = new DBHelper(context);
                    db = dbh.getWritableDatabase();
                    dbh.deleteTable("BalLeaves");

                    JSONObject jo = new JSONObject(result);
                    // Expects an object holding a 'LeaveBalAll' array. Each element needs all four
                    // fields, or getString throws and the loop stops, which leaves the rows
                    // already inserted in place.
                    JSONArray arr = jo.getJSONArray("LeaveBalAll");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jb = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("emp_id", jb.getString("emp_id"));
                        cv.put("firstname", jb.getString("firstname"));
                        cv.put("emp_leave_type", jb.getString("emp_leave_type"));
                        cv.put("emp_leave_balance", jb.getString("emp_leave_balance"));
                        db.insert("BalLeaves", null, cv);
                        getData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Writes every employee's leave balances to a dated CSV file on external storage.
    private boolean exportDatabase() {
        PrintWriter csvWriter=null;
        final Calendar c = Calendar.getInstance();
        // The file name carries the current day in dd-MMM-yyyy form, so every export on the same
        // day reuses one name. FileWriter without append then truncates, so the later export
        // replaces the earlier file.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String date = df.format(c.getTime());
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED means read-write access; in any other state the method returns false
        // before touching the file system.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        } else {
            File exportDir = new File(Environment.getExternalStorageDirectory(), "HRKraft/BalanceLeave");
            if (!exportDir.exists()) {
                // mkdirs creates both the HRKraft and BalanceLeave levels as needed. Its result is
                // not checked, so a failure shows up as an exception below and the method returns
                // false.
                exportDir.mkdirs();
            }
            try {
                File file = new File(exportDir, "BalanceLeave" + date + ".csv");
                file.createNewFile();
                csvWriter = new PrintWriter(new FileWriter(file));
                db = dbh.getWritableDatabase();
                Cursor curCSV = db.rawQuery("select DISTINCT emp_id from BalLeaves", null);
                // Two header lines come first: a title, then column names in the same order as
                // each record.
                csvWriter.println("Balance Leave");
                csvWriter.println("emp_id,emp_name,el_bal,cl_bal");
                if (curCSV.getCount() != 0) {
                    curCSV.moveToFirst();
                    do {
                        String emp_id = curCSV.getString(curCSV.getColumnIndex("emp_id"));
                        String emp_name = getEmpName(emp_id);
                        String el_bal = getElBal(emp_id);
                        String cl_bal = getClBal(emp_id);
                        // A null lookup prints as the text null through string concatenation, so
                        // employee 12 with no CL row writes "12,<name>,<el>,null".
                        String record = emp_id + "," + emp_name + "," + el_bal + "," + cl_bal ;
                        csvWriter.println(record);

                    } while (curCSV.moveToNext());
                }
                curCSV.close();
                db.close();

            } catch (Exception sqlEx) {
                // Any exception, from file creation or from a query, becomes false; the finally
                // block still closes the writer.
                return false;

            } finally {
                if (csvWriter != null) {
                    csvWriter.close();
                }
            }
            return true;

        }
    }

}
