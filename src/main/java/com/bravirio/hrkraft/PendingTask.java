/*
 * Shows the signed-in employee's active tasks as a list by downloading them, caching them in the
 * local task_server table and reading them back. onCreateView takes the employee id from the
 * my_login preferences and starts GetTask. GetTask fetches the response as text in the background,
 * then on the UI thread writes each entry of the Tasks array as a row and calls getData. getData
 * turns the rows into TaskService objects in al, which the TaskData adapter renders, looking up
 * each assignee's name through getEmpName. Tapping a row hands its fields to a ViewTask fragment
 * in a Bundle.
 */
package com.bravirio.hrkraft;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.TaskService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingTask extends Fragment {

    /**
     * Rows read back from task_server; getData fills it, and TaskData and the click listener index
     * into it by list position.
     */
    ArrayList<TaskService> al = new ArrayList<>();
    View rootview;
    ListView lv;
    ProgressDialog pd;
    /**
     * Taken from a static field of MainActivity when the fragment object is created, not from the
     * attached activity; the dialog, toasts and database helpers all use it.
     */
    Context context = MainActivity.fa;
    /**
     * Reassigned by getData, getEmpName and GetTask.onPostExecute, so these hold whichever helper
     * and database was opened last.
     */
    DBHelper dbh;
    SQLiteDatabase db;
    SharedPreferences sp;
    String emp_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_pending_task, container, false);
        lv = (ListView) rootview.findViewById(R.id.pendingList);

        sp = getActivity().getSharedPreferences("my_login", Context.MODE_PRIVATE);
        // Falls back to "1" when no EMP_ID has been saved, so a request is still sent.
        emp_id = sp.getString("EMP_ID", "1");

        // The employee id is the last path segment, after the Active status segment.
        String urlPending = "https://hr-server.example/ws-slim/api/index.php/getstatustask/Active/" + emp_id;
        Log.e("URL", urlPending);
        GetTask getTask = new GetTask();
        // Returns at once; the list stays empty until onPostExecute fills it on the UI thread.
        getTask.execute(urlPending);

        return rootview;
    }

    private class GetTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it; only onPostExecute closes it.
            pd = new ProgressDialog(context);
            pd.setMessage("Loading data Please wait...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Any failure to open or read the connection returns null, which onPostExecute reports
            // as a server error.
            try {
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
                StringBuilder s = new StringBuilder();
                // readLine strips line breaks, so the lines are joined with nothing between them;
                // the JSON parse does not need them.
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();


            if (result == null) {
                Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
            } else {

                // Rows are inserted one at a time with no transaction; if a key is missing,
                // getString throws and the loop stops, the rows already inserted stay, and getData
                // is not reached.
                try {
                    dbh = new DBHelper(context);
                    db = dbh.getWritableDatabase();
                    // Called before the parse, so it runs even when the response then proves not
                    // to be valid JSON.
                    dbh.deleteTable("task_server");
                    JSONObject obj = new JSONObject(result);
                    JSONArray arr = obj.getJSONArray("Tasks");

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jb = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();

                        // Every key is read with getString, so numeric values are stored as their
                        // text; for example an id of 7 is stored as "7".
                        cv.put("id", jb.getString("id"));
                        cv.put("from_id", jb.getString("from_id"));
                        cv.put("to_id", jb.getString("to_id"));
                        cv.put("taskname", jb.getString("taskname"));
                        cv.put("projectname", jb.getString("projectname"));
                        cv.put("startdate", jb.getString("startdate"));
                        cv.put("enddate", jb.getString("enddate"));
                        cv.put("priority", jb.getString("priority"));
                        cv.put("status", jb.getString("status"));
                        cv.put("task_description", jb.getString("task_description"));
                        cv.put("task_remarks", jb.getString("task_remarks"));
                        cv.put("task_created_datetime", jb.getString("task_created_datetime"));

                        db.insert("task_server", null, cv);
                        Log.i("DATABASE", "" + cv);
                    }
                    // Runs only after every entry was inserted; the list is rebuilt from the
                    // table, not from the parsed JSON.
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads every task_server row into al and attaches a new TaskData adapter when there is at
     * least one; an empty table only shows a toast and leaves al and lv as they were.
     */
    private void getData() {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();

        Cursor cur = db.rawQuery("select * from task_server", null);
        Log.e("Cursor", "" + cur.getCount());
        if (cur.getCount() == 0) {
            Toast.makeText(context, "No Task", Toast.LENGTH_SHORT).show();
        } else {
            // The do/while reads before moving, so the cursor must already be on a row; the count
            // check guarantees one.
            cur.moveToFirst();
            // Cleared only here, so a reload replaces the old entries instead of appending to
            // them.
            al.clear();
            do {
                TaskService ts = new TaskService();
                ts.setId(cur.getString(cur.getColumnIndex("id")));
                ts.setFrom_id(cur.getString(cur.getColumnIndex("from_id")));
                ts.setTo_id(cur.getString(cur.getColumnIndex("to_id")));
                ts.setTaskname(cur.getString(cur.getColumnIndex("taskname")));
                ts.setProjectname(cur.getString(cur.getColumnIndex("projectname")));
                ts.setStartdate(cur.getString(cur.getColumnIndex("startdate")));
                ts.setEnddate(cur.getString(cur.getColumnIndex("enddate")));
                ts.setPriority(cur.getString(cur.getColumnIndex("priority")));
                ts.setStatus(cur.getString(cur.getColumnIndex("status")));
                ts.setTask_description(cur.getString(cur.getColumnIndex("task_description")));
                ts.setTask_remarks(cur.getString(cur.getColumnIndex("task_remarks")));
                ts.setTask_created_datetime(cur.getString(cur.getColumnIndex("task_created_datetime")));

                al.add(ts);

            } while (cur.moveToNext());
        }
        cur.close();

        if (al.size() > 0) {
            TaskData td = new TaskData();
            lv.setAdapter(td);
            td.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over al; getItemId returns the position itself, so ids do not stay with a task
     * across reloads.
     */
    private class TaskData extends BaseAdapter {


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
            ViewHolder vh;
            // Inflates the row and looks up its four TextViews only for a new view; a recycled
            // view carries its ViewHolder in its tag, which skips the findViewById calls.
            if (convertView == null) {
                vh = new ViewHolder();
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.cust_task_list, parent, false);
                vh.tv1 = (TextView) convertView.findViewById(R.id.textView3);
                vh.tv2 = (TextView) convertView.findViewById(R.id.textView10);
                vh.tv3 = (TextView) convertView.findViewById(R.id.textView11);
                vh.tv4 = (TextView) convertView.findViewById(R.id.textView12);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final TaskService ts = al.get(position);
            vh.tv1.setText("Task Name : " + ts.getTaskname());

            // Runs a database query for every row bound, including each rebind of a recycled view
            // while scrolling.
            String userName = getEmpName(ts.getTo_id());
            vh.tv2.setText("Assign To : " + userName);


            long dv = Long.valueOf(ts.getEnddate())*1000;// end date is in seconds, Date needs milliseconds
            Date df = new Date(dv);
            // The pattern gives month - day - year with a 12-hour clock and AM/PM marker;
            // Long.valueOf throws NumberFormatException if enddate is not a whole number.
            String dueDate = new SimpleDateFormat("MM - dd - yyyy hh:mma").format(df);

            vh.tv3.setText("Due By : " + dueDate);
            vh.tv4.setText("priority : " + ts.getPriority());


            // Set on the whole ListView from inside getView, so each bind replaces it with an
            // equivalent listener; it uses the clicked position, not the position bound here.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TaskService ts = al.get(position);
                    final String tid = ts.getId();
                    final String taskname = ts.getTaskname();
                    final String taskdescr = ts.getTask_description();
                    final String projectname = ts.getProjectname();
                    final String assign = getEmpName(ts.getTo_id());

                    long dv = Long.valueOf(ts.getEnddate())*1000;// end date is in seconds, Date needs milliseconds
                    Date df = new Date(dv);
                    // Date and time are passed as two strings, and this date pattern ends with a
                    // literal dot.
                    String ddate = new SimpleDateFormat("MM/dd/yyyy.").format(df);
                    String dtime = new SimpleDateFormat("hh:mma").format(df);

                    final String priority = ts.getPriority();
                    final String status = ts.getStatus();
                    final String remarks = ts.getTask_remarks();

                    Fragment f = new ViewTask();
                    FragmentManager fm = getFragmentManager();
                    Bundle b = new Bundle();
                    // Each value goes in under its own key, and priority goes under the key
                    // prority.
                    b.putString("tid", tid);
                    b.putString("taskname", taskname);
                    b.putString("taskdescr", taskdescr);
                    b.putString("projectname", projectname);
                    b.putString("assign", assign);
                    b.putString("ddate", ddate);
                    b.putString("dtime", dtime);
                    b.putString("prority", priority);
                    b.putString("status", status);
                    b.putString("remarks", remarks);

                    f.setArguments(b);
                    // replace swaps the content_frame contents for ViewTask; addToBackStack makes
                    // Back return here, which rebuilds this view and downloads the tasks again.
                    fm.beginTransaction()
                            .addToBackStack("tag")
                            .replace(R.id.content_frame, f, "EDIT_TASK").commit();
                }
            });

            return convertView;
        }


    }

    /**
     * Holds one row's four TextViews, stored in the row view's tag.
     */
    private class ViewHolder {
        TextView tv1, tv2, tv3, tv4;

    }

    /**
     * Returns the firstname of the first empname row whose emp_id equals to_id, or "-" when none
     * matches; for example a to_id with no row shows "Assign To : -".
     */
    private String getEmpName(String to_id) {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();

        String name;
        // String.valueOf turns a null to_id into the text "null" instead of binding null.
        Cursor cur = db.rawQuery("SELECT * FROM empname where emp_id=?", new String[]{String.valueOf(to_id)});

        if (cur.getCount() == 0) {
            name = "-";
        } else {
            cur.moveToFirst();
            name = cur.getString(cur.getColumnIndex("firstname"));
        }
        cur.close();
        // Closes the helper created at the top of this call.
        dbh.close();
        return name;
    }

}
