/*
 * Lists the tasks fetched for the logged-in employee and opens a detail fragment when one is
 * tapped. Nothing loads when the view is created; each swipe starts GetTaskAll on the gettask URL
 * with the stored employee id appended. Its onPostExecute clears the local task_server table,
 * inserts one row for each element of the response's Tasks array, then calls getData. getData
 * rebuilds al from that table and sets a TaskDataAll adapter. Each row shows the task name, the
 * assignee's first name from empname, the due time and the priority, and a tap packs the task's
 * fields into a Bundle for ViewTask.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class AllTask extends Fragment{

    /**
     * Backing list for TaskDataAll. Only getData refills it.
     */
    ArrayList<TaskService> al = new ArrayList<>();

    Context context = MainActivity.fa;

    View rootview;

    SwipeRefreshLayout swipeContainer;

    SQLiteDatabase db;
    DBHelper dbh;
    SharedPreferences sp;
    String emp_id;

    ListView lv3;
    ImageView iv;
    ProgressDialog pd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_all_task, container, false);

        lv3 = (ListView)rootview.findViewById(R.id.allList);
        swipeContainer = (SwipeRefreshLayout)rootview.findViewById(R.id.swipeContainer);
        iv = (ImageView)rootview.findViewById(R.id.imageView);

        // "EMP_ID" falls back to "1" when the preference is missing, so the request then asks for
        // employee 1's tasks.
        sp = getActivity().getSharedPreferences("my_login", Context.MODE_PRIVATE);
        emp_id = sp.getString("EMP_ID", "1");

        // The only place a fetch starts, so the list stays empty until the first swipe.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the error image shown after a failed fetch. onPostExecute shows it again
                // if this fetch fails too.
                iv.setVisibility(View.GONE);
                String urlAll = "https://hr-service.example/ws-slim/api/index.php/gettask/"+emp_id;
                GetTaskAll getTaskAll = new GetTaskAll();
                getTaskAll.execute(urlAll);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return rootview;
    }

    /**
     * Loads all task_server rows into al in cursor order and sets a fresh adapter. With no rows it
     * sets an adapter over an empty list, so the old rows disappear.
     */
    private void getData() {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from task_server", null);

        Log.e("Cursor",""+cur.getCount());
        if (cur.getCount() == 0) {

            Toast.makeText(context,"No Task",Toast.LENGTH_SHORT).show();
            al.clear();
            TaskDataAll taskData1 = new TaskDataAll();
            lv3.setAdapter(taskData1);
            taskData1.notifyDataSetChanged();

            Toast.makeText(context,"No Task",Toast.LENGTH_SHORT).show();
        } else {
            // moveToFirst places the cursor on row one so the do-while reads it before moveToNext
            // advances.
            cur.moveToFirst();
            al.clear();
            do {
                TaskService taskService = new TaskService();
                taskService.setId(cur.getString(cur.getColumnIndex("id")));
                taskService.setFrom_id(cur.getString(cur.getColumnIndex("from_id")));
                taskService.setTo_id(cur.getString(cur.getColumnIndex("to_id")));
                taskService.setTaskname(cur.getString(cur.getColumnIndex("taskname")));
                taskService.setProjectname(cur.getString(cur.getColumnIndex("projectname")));
                taskService.setStartdate(cur.getString(cur.getColumnIndex("startdate")));
                taskService.setEnddate(cur.getString(cur.getColumnIndex("enddate")));
                taskService.setPriority(cur.getString(cur.getColumnIndex("priority")));
                taskService.setStatus(cur.getString(cur.getColumnIndex("status")));
                taskService.setTask_description(cur.getString(cur.getColumnIndex("task_description")));
                taskService.setTask_remarks(cur.getString(cur.getColumnIndex("task_remarks")));
                taskService.setTask_created_datetime(cur.getString(cur.getColumnIndex("task_created_datetime")));
                al.add(taskService);
            }
            while (cur.moveToNext());
        }
        cur.close();

        if (al.size()>0) {
            Log.i("TEST",""+al.size());
            TaskDataAll taskData1 = new TaskDataAll();
            lv3.setAdapter(taskData1);
            taskData1.notifyDataSetChanged();
        }
    }

    /**
     * Returns "-" when no empname row matches, otherwise the first match's firstname. It closes
     * the helper after each lookup.
     */
    private String getEmpName(String item) {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM empname where emp_id=?", new String[]{String.valueOf(item)});
        String s;
        if (cur.getCount()==0) {
            s = "-";
        }
        else {
            cur.moveToFirst();
            s = cur.getString(cur.getColumnIndex("firstname"));
        }
        cur.close();
        dbh.close();
        return s;
    }

    private class ViewHolder{
        TextView tv1,tv2,tv3,tv4;
    }

    private class TaskDataAll extends BaseAdapter {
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

            final ViewHolder holder;

            if (convertView == null){
                holder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.cust_task_list,parent,false);

                holder.tv1 = (TextView)convertView.findViewById(R.id.textView3);
                holder.tv2 = (TextView)convertView.findViewById(R.id.textView10);
                holder.tv3 = (TextView)convertView.findViewById(R.id.textView11);
                holder.tv4 = (TextView)convertView.findViewById(R.id.textView12);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            TaskService task = al.get(position);
            holder.tv1.setText("Task Name : "+task.getTaskname());

            String userName = getEmpName(task.getTo_id());

            holder.tv2.setText("Assign To : " + userName);
            // enddate is read as seconds since the epoch and scaled to milliseconds for Date; for
            // example "1500000000" becomes 1500000000000. A non-numeric value throws
            // NumberFormatException.
            long dv = Long.valueOf(task.getEnddate())*1000;
            Date df = new Date(dv);
            // SimpleDateFormat built this way uses the device's default time zone and locale.
            String dueDate = new SimpleDateFormat("MM - dd - yyyy hh:mma").format(df);

            holder.tv3.setText("Due By : " + dueDate);
            holder.tv4.setText("priority : "+ task.getPriority());

            // Set on the ListView in every getView call, and each call replaces the last. The
            // handler uses the tapped position it is given, so it does not depend on which row was
            // being bound.
            lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    final TaskService task = al.get(position);
                    String tid = task.getId();
                    String taskname = task.getTaskname();
                    String taskdescr = task.getTask_description();
                    String projectname = task.getProjectname();
                    String assign =  getEmpName(task.getTo_id());
                    long dv = Long.valueOf(task.getEnddate())*1000;
                    Date df = new Date(dv);
                    // The trailing dot in the pattern is a literal, so ddate ends with ".".
                    String ddate = new SimpleDateFormat("MM/dd/yyyy.").format(df);
                    String dtime = new SimpleDateFormat("hh:mma").format(df);
                    String priority = task.getPriority();
                    String status = task.getStatus();
                    String remarks = task.getTask_remarks();

                    Fragment fragment = new ViewTask();
                    FragmentManager fragmentManager = getFragmentManager();
                    Bundle data = new Bundle();//create bundle instance
                    data.putString("tid", tid);
                    data.putString("taskname", taskname);
                    data.putString("taskdescr", taskdescr);
                    data.putString("projectname", projectname);
                    data.putString("assign",assign);
                    data.putString("ddate",ddate);
                    data.putString("dtime",dtime);
                    // Bundle lookups use the exact key, so the priority must be read back as
                    // "prority".
                    data.putString("prority",priority);
                    data.putString("status",status);
                    data.putString("remarks",remarks);
                    fragment.setArguments(data);
                    // addToBackStack lets Back return to this list, and replace swaps ViewTask
                    // into content_frame.
                    fragmentManager.beginTransaction().addToBackStack("tag").replace(R.id.content_frame,fragment, "Hire_kraft").commit();

                }
            });

            return convertView;
        }
    }

    private class GetTaskAll extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the whole body into one string, dropping line breaks. It returns null on a
         * malformed URL or any I/O error, and onPostExecute treats null as a server error.
         */
        @Override
        protected String doInBackground(String... params) {
            try{
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream inputStream = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(ir);
                StringBuilder s = new StringBuilder();
                String str = br.readLine();
                while (str!=null){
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

            // Stopped before branching so that the spinner ends on both success and failure.
            swipeContainer.setRefreshing(false);

            if (result==null){
                iv.setVisibility(View.VISIBLE);
                Toast.makeText(context,"Server Error",Toast.LENGTH_SHORT).show();
            }else {
                try {
                    dbh = new DBHelper(context);
                    db = dbh.getWritableDatabase();

                    // delete all data from task_server table
                    dbh.deleteTable("task_server");

                    // Expects an object whose "Tasks" array holds objects carrying every field
                    // read below. A missing key throws JSONException, which is caught; the rows
                    // inserted so far remain in the table and getData is skipped.
                    JSONObject jo = new JSONObject(result);
                    JSONArray arr = jo.getJSONArray("Tasks");
                    for (int i=0;i<arr.length();i++){
                        JSONObject jb = arr.getJSONObject(i);

                        ContentValues cv = new ContentValues();
                        cv.put("id",jb.getString("id"));
                        cv.put("from_id",jb.getString("from_id"));
                        cv.put("to_id",jb.getString("to_id"));
                        cv.put("taskname",jb.getString("taskname"));
                        cv.put("projectname",jb.getString("projectname"));
                        cv.put("startdate",jb.getString("startdate"));
                        cv.put("enddate",jb.getString("enddate"));
                        cv.put("priority",jb.getString("priority"));
                        cv.put("status",jb.getString("status"));
                        cv.put("task_description",jb.getString("task_description"));
                        cv.put("task_remarks",jb.getString("task_remarks"));
                        cv.put("task_created_datetime",jb.getString("task_created_datetime"));

                        // These column names match the ones getData reads back.
                        db.insert("task_server",null,cv);
                    }
                    getData();

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
