/*
 * Shows the logged-in employee's leave balances and leave history, with a button that opens the
 * leave request screen. On view creation it reads the employee id from the my_login preferences
 * and starts two background downloads: one fills the two balance labels straight from the JSON
 * reply, the other writes the server's leave list into the local leave table and then reloads it
 * through getData into leaveList. The LeaveTask adapter renders leaveList row by row, and getName
 * looks up a first name in a local empname table. The fields dbh, db and leaveList are shared by
 * the tasks' onPostExecute, getData and the adapter, all of which run on the main thread.
 */
package com.bravirio.hrkraft;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.Leave;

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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewLeave extends Fragment {

    /**
     * Taken from MainActivity's static fa field rather than from this fragment's activity; it
     * backs the progress dialog, the toasts and every DBHelper created here.
     */
    Context context= MainActivity.fa;
    DBHelper dbh;
    SQLiteDatabase db;
    FloatingActionButton fab;
    TextView el,cl;
    ProgressDialog pd;
    ListView listView;
    /**
     * Backing list for LeaveTask: getData clears and refills it, and the adapter reads it by
     * position.
     */
    ArrayList<Leave> leaveList=new ArrayList<Leave>();
    String emp_id;
    SharedPreferences sp;
    View rootview;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview= inflater.inflate(R.layout.fragment_view_leave, container, false);



        el=(TextView)rootview.findViewById(R.id.el);
        cl=(TextView)rootview.findViewById(R.id.cl);
        listView=(ListView)rootview.findViewById(R.id.listView2);

        fab=(FloatingActionButton)rootview.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Fragment frag=new RequestLeave();
                if (frag !=null)
                {
                    FragmentManager fragmentManager=getFragmentManager();
                    // Adding the transaction to the back stack lets Back return to this screen
                    // from the request form; replace swaps out whatever fragment currently fills
                    // content_frame.
                    fragmentManager.beginTransaction().addToBackStack("tag").replace(R.id.content_frame,frag).commit();
                }
            }
        });


        sp=getActivity().getSharedPreferences("my_login",Context.MODE_PRIVATE);
        // Falls back to employee id "1" when no EMP_ID has been stored, so both requests below
        // still run with that id.
        emp_id=sp.getString("EMP_ID","1");

        // The employee id is the last path segment of both URLs; each task delivers its result to
        // onPostExecute on the main thread.
        String url1="https://hr-backend.example/ws-slim/api/index.php/getLeaveBal/"+emp_id;
        CheckLeaveBal checkLeaveBal= new CheckLeaveBal();
        checkLeaveBal.execute(url1);

        String url="https://hr-backend.example/ws-slim/api/index.php/leavelist/"+emp_id;
        LeaveList leaveList= new LeaveList();
        leaveList.execute(url);

        return rootview;
    }

    /**
     * Downloads the balance JSON off the main thread and writes the first two entries of its
     * LeaveBal array into the el and cl labels.
     */
    private class CheckLeaveBal extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... url) {



            // Reads the whole body line by line with the line breaks dropped, which leaves JSON
            // intact. A malformed URL or any I/O failure, including an HTTP error status where
            // getInputStream throws, is printed and the method returns null.
            try {
                URL url1=new URL(url[0]);
                HttpURLConnection con = (HttpURLConnection) url1.openConnection();
                InputStream in = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(ir);

                StringBuilder s = new StringBuilder();
                String line =  br.readLine();
                while(line != null)
                {
                    s.append(line);
                    line = br.readLine();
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

            // A null body means the download failed, so the labels keep whatever text the layout
            // gave them.
            if (s==null)
            {
                return;
            }

            try {
                JSONObject jro = new JSONObject(s);
                JSONArray arr = jro.getJSONArray("LeaveBal");
                // Every pass reads entries 0 and 1, so el and cl end up the same however many
                // entries arrive. For example, entries {EL, 5} and {CL, 2} give "EL Balance is :
                // 5" and "CL Balance is : 2". With only one entry, getJSONObject(1) throws a
                // JSONException after el is set, which is caught below, and cl is left unchanged.
                for (int i=0;i< arr.length();i++)
                {
                    JSONObject jb= arr.getJSONObject(0);
                    String emp_leave_type=jb.getString("emp_leave_type");
                    String emp_leave_balance = jb.getString("emp_leave_balance");
                    el.setText(emp_leave_type+" Balance is : "+emp_leave_balance);

                    JSONObject jb1= arr.getJSONObject(1);
                    String emp_leave_type1=jb1.getString("emp_leave_type");
                    String emp_leave_balance1 = jb1.getString("emp_leave_balance");
                    cl.setText(emp_leave_type1+" Balance is : "+emp_leave_balance1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a blocking progress dialog, downloads the employee's leave list, copies it into the
     * local leave table and redraws the list from that table.
     */
    private class LeaveList extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it,
            // which happens on success and failure alike.
            pd= new ProgressDialog(context);
            pd.setMessage("Loading data Please wait...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }


        @Override
        protected String doInBackground(String... url) {



            // Same read loop as CheckLeaveBal: it returns the joined lines, or null on any URL or
            // I/O failure.
            try {
                URL url1=new URL(url[0]);
                HttpURLConnection con = (HttpURLConnection) url1.openConnection();
                InputStream in = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(ir);

                StringBuilder s = new StringBuilder();
                String line =  br.readLine();
                while(line != null)
                {
                    s.append(line);
                    line = br.readLine();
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
            pd.dismiss();
            Log.e("RESULT",String.valueOf(s));


            // A null body only shows Server Error; the table and the list on screen are left as
            // they were.
            if (s==null)
            {
                Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
            }
            else
            {
                try {
                    dbh = new DBHelper(context);
                    db = dbh.getWritableDatabase();
                    // deleteTable runs before the reply is parsed, so it takes effect even if the
                    // JSON below fails to parse.
                    dbh.deleteTable("leave");
                    JSONObject jro = new JSONObject(s);
                    JSONArray arr = jro.getJSONArray("Leavelist");

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jb = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();

                        // Each JSON field goes into the column of the same name, except
                        // emp_leave_type, which is stored as emp_leave_type_id; every value is
                        // stored as a string.
                        cv.put("emp_leave_emp_id",jb.getString("emp_leave_emp_id"));


                        cv.put("emp_leave_from_date",jb.getString("emp_leave_from_date"));

                        cv.put("emp_leave_to_date",jb.getString("emp_leave_to_date"));
                        cv.put("emp_leave_days",jb.getString("emp_leave_days"));

                        cv.put("emp_leave_type_id",jb.getString("emp_leave_type"));

                        cv.put("emp_leave_status",jb.getString("emp_leave_status"));

                        cv.put("emp_leave_reason",jb.getString("emp_leave_reason"));

                        cv.put("emp_leave_applied_datetime",jb.getString("emp_leave_applied_datetime"));

                        db.insert("leave", null, cv);
                        Log.e("LIST",jb.getString("emp_leave_emp_id"));
                        // getData re-reads the whole table and attaches a new adapter after each
                        // insert, so the call after the last insert leaves the list showing every
                        // downloaded row. An empty array never reaches this call, so the list
                        // keeps its earlier rows.
                        getData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Rebuilds leaveList from every row of the local leave table and attaches a fresh LeaveTask
     * adapter. An empty table only shows a No Task toast and leaves leaveList untouched, so any
     * rows shown before stay visible.
     */
    private void getData() {

        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Leave leave;
        Cursor cur= db.rawQuery("select * from leave",null);

        Log.e("Cursor",""+cur.getCount());
        if (cur.getCount()==0)
        {
            Toast.makeText(context,"No Task",Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The count is above zero here, so moveToFirst lands on a row and the do-while reads
            // at least one row; clear runs only in this branch.
            cur.moveToFirst();
            leaveList.clear();
            do {
                leave= new Leave();
                // Columns are found by name, so the column order of the table does not matter.
                leave.setEmp_leave_emp_id(cur.getString(cur.getColumnIndex("emp_leave_emp_id")));
                leave.setEmp_leave_from_date(cur.getString(cur.getColumnIndex("emp_leave_from_date")));
                leave.setEmp_leave_to_date(cur.getString(cur.getColumnIndex("emp_leave_to_date")));
                leave.setEmp_leave_days(cur.getString(cur.getColumnIndex("emp_leave_days")));
                leave.setEmp_leave_type_id(cur.getString(cur.getColumnIndex("emp_leave_type_id")));
                leave.setEmp_leave_status(cur.getString(cur.getColumnIndex("emp_leave_status")));
                leave.setEmp_leave_reason(cur.getString(cur.getColumnIndex("emp_leave_reason")));
                leave.setEmp_leave_applied_datetime(cur.getString(cur.getColumnIndex("emp_leave_applied_datetime")));

                leaveList.add(leave);
            } while (cur.moveToNext());
        }
        cur.close();
        // A new adapter is attached on every call where the list holds rows, instead of notifying
        // the existing one.
        if (leaveList.size()>0)
        {
            LeaveTask leaveTask= new LeaveTask();
            listView.setAdapter(leaveTask);
        }
    }

    /**
     * Returns the firstname of the first empname row whose emp_id matches, or null when none
     * matches; the id is passed as a bound argument rather than joined into the SQL. Both paths
     * close the cursor before returning.
     */
    private String getName(String emp_id) {


        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur1 = db.rawQuery("select * from empname where emp_id= ?", new String[]{String.valueOf(emp_id)});
        if (cur1.moveToFirst())
        {
            String name = cur1.getString(cur1.getColumnIndex("firstname"));
            cur1.close();
            return name;
        }
        cur1.close();
        return null;

    }

    /**
     * Adapter over leaveList that uses the list index as the item id and reuses row views through
     * ViewHolder.
     */
    private class LeaveTask extends BaseAdapter {

        @Override
        public int getCount() {
            return leaveList.size();
        }

        @Override
        public Object getItem(int i) {
            return leaveList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is inflated only when the ListView offers no view to reuse; the holder stored
            // as the view's tag spares repeated findViewById calls when the row is reused.
            if(view== null)
            {
                holder= new ViewHolder();
                LayoutInflater inflater= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view= inflater.inflate(R.layout.cust_leave_view,viewGroup,false);
                holder.from= (TextView)view.findViewById(R.id.from);
                holder.to= (TextView)view.findViewById(R.id.to);
                holder.type= (TextView)view.findViewById(R.id.type);
                holder.days= (TextView)view.findViewById(R.id.days);
                holder.status=(ImageView) view.findViewById(R.id.status);

                view.setTag(holder);
            }
            else
            {
                holder= (ViewHolder)view.getTag();
            }
            Leave leave= leaveList.get(i);
            String frmDate=leave.getEmp_leave_from_date();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("");
                Date newDate = sdf.parse(frmDate);
                sdf = new SimpleDateFormat("dd-MMM-yyyy");
                frmDate = sdf.format(newDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.from.setText(leave.getEmp_leave_from_date());
            holder.to.setText(leave.getEmp_leave_to_date());
            holder.type.setText(leave.getEmp_leave_type_id());
            holder.days.setText(leave.getEmp_leave_days());
            // Status codes map to icons: 0 applied, 1 approved, 2 cancelled, 3 rejected; any other
            // value sets no icon.
            String lStatus= leave.getEmp_leave_status();

            if (lStatus.equals("0"))
            {
                holder.status.setImageResource(R.mipmap.applied);
            }
            if (lStatus.equals("1"))
            {
                holder.status.setImageResource(R.mipmap.approved);
            }
            if (lStatus.equals("2"))
            {

                holder.status.setImageResource(R.mipmap.cancelled);
            }
            if (lStatus.equals("3"))
            {
                holder.status.setImageResource(R.mipmap.rejected);
            }

            String name=getName(leave.getEmp_leave_emp_id());
            Log.e("NAME",String.valueOf(name));
            return view;
        }
    }

    /**
     * Holds a row's child views so that a reused row can be refilled without looking them up
     * again.
     */
    private class ViewHolder
    {

        TextView from,to,type,days;ImageView status;
    }


}
