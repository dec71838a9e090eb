/*
 * Shows leave requests whose status is "1" in a read-only pull-to-refresh list. When the view is
 * created, and on every swipe, an AllLeaveReq request runs; on completion getData loads the
 * matching allleave rows into al and binds a TaskData adapter. Each row shows the employee's first
 * name from empname together with type and status labels, and its menu button is hidden.
 */
package com.bravirio.hrkraft;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.AllLeaveReport;

import java.util.ArrayList;

public class ApprovedLeave extends Fragment {
    View rootview;
    ListView lv;
    SwipeRefreshLayout swipeContainer;
    ArrayList<AllLeaveReport> al = new ArrayList<AllLeaveReport>();
    /**
     * Taken from MainActivity.fa when the fragment is constructed, and used for the database
     * helper and the toasts.
     */
    Context context = MainActivity.fa;
    DBHelper dbh;
    SQLiteDatabase db;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_approved_leave, container, false);
        lv = (ListView) rootview.findViewById(R.id.approved_leave_list);
        swipeContainer = (SwipeRefreshLayout) rootview.findViewById(R.id.swipeContainer);

        // getData runs once the answer is stored in allleave.
        String url = "https://leave-service.example/ws-slim/api/index.php/leaveTransactions";
        // super.onPostExecute runs before getData, so AllLeaveReq completes its own work before
        // the table is read.
        AllLeaveReq allLeave = new AllLeaveReq() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                getData();
            }
        };
        allLeave.execute(url);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String url = "https://leave-service.example/ws-slim/api/index.php/leaveTransactions";
                // Each swipe builds a new request. The spinner stays on until getData stops it.
                AllLeaveReq allLeave = new AllLeaveReq() {
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        getData();
                    }
                };
                allLeave.execute(url);
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return rootview;
    }

    /**
     * Reloads al from rows with status "1". With no rows it toasts and empties the list. The
     * adapter is set and the spinner stopped either way.
     */
    private void getData() {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();

        // Only rows whose status text is "1" are selected, so this list holds approved requests.
        Cursor cur = db.rawQuery("select * from allleave where emp_leave_status = \"1\"", null);
        Log.e("Cursor", "" + cur.getCount());
        // With no rows, al is cleared and an empty adapter is bound, removing rows left from a
        // previous load.
        if (cur.getCount() == 0) {
            Toast.makeText(context, "No Task", Toast.LENGTH_SHORT).show();
            al.clear();
            lv.setAdapter(new TaskData());
            swipeContainer.setRefreshing(false);
        } else {
            // moveToFirst moves the cursor off its starting position before the first row, and the
            // do-while then copies each row into a new AllLeaveReport.
            cur.moveToFirst();
            al.clear();
            do {
                AllLeaveReport allLeaveReport = new AllLeaveReport();
                allLeaveReport.setEmp_leave_id(cur.getString(cur.getColumnIndex("emp_leave_id")));
                allLeaveReport.setEmp_leave_emp_id(cur.getString(cur.getColumnIndex("emp_leave_emp_id")));
                allLeaveReport.setEmp_leave_type_id(cur.getString(cur.getColumnIndex("emp_leave_type_id")));
                allLeaveReport.setEmp_leave_from_date(cur.getString(cur.getColumnIndex("emp_leave_from_date")));
                allLeaveReport.setEmp_leave_to_date(cur.getString(cur.getColumnIndex("emp_leave_to_date")));
                allLeaveReport.setEmp_leave_days(cur.getString(cur.getColumnIndex("emp_leave_days")));
                allLeaveReport.setEmp_leave_reason(cur.getString(cur.getColumnIndex("emp_leave_reason")));
                allLeaveReport.setEmp_leave_status(cur.getString(cur.getColumnIndex("emp_leave_status")));
                allLeaveReport.setEmp_leave_applied_datetime(cur.getString(cur.getColumnIndex("emp_leave_applied_datetime")));
                al.add(allLeaveReport);
            } while (cur.moveToNext());
        }
        cur.close();

        // Reached with rows only after a non-empty read. The empty case already bound its adapter
        // and stopped the spinner above.
        if (al.size() > 0) {
            TaskData taskData = new TaskData();
            lv.setAdapter(taskData);
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Holds a row's subviews in its tag so that recycled rows reuse them.
     */
    private class ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6;
        ImageButton menu_btn;
        ImageView status;
    }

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
            final ViewHolder holder;

            // Inflates and tags a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();

                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cust_all_leave, parent, false);

                holder.tv1 = (TextView) convertView.findViewById(R.id.leave_name_emp);
                holder.tv2 = (TextView) convertView.findViewById(R.id.frm_date);
                holder.tv3 = (TextView) convertView.findViewById(R.id.to_date);
                holder.tv4 = (TextView) convertView.findViewById(R.id.reason);
                holder.tv5 = (TextView) convertView.findViewById(R.id.leave_type);
                holder.tv6 = (TextView) convertView.findViewById(R.id.no_day);
                holder.menu_btn = (ImageButton) convertView.findViewById(R.id.menu);
                holder.status = (ImageView) convertView.findViewById(R.id.status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AllLeaveReport allLeaveReport = al.get(position);

            // Looks up the name with one query per bound row. When no empname row matches, the
            // name is null.
            String name = getEmpName(allLeaveReport.getEmp_leave_emp_id());
            holder.tv1.setText(name);
            holder.tv2.setText(allLeaveReport.getEmp_leave_from_date());
            holder.tv3.setText(allLeaveReport.getEmp_leave_to_date());
            holder.tv4.setText(allLeaveReport.getEmp_leave_reason());
            // Type codes "1", "2" and "3" become EL, CL and LOP. Other codes set nothing.
            String type = allLeaveReport.getEmp_leave_type_id();
            if (type.equals("1")) {
                holder.tv5.setText("EL");
            } else if (type.equals("2")) {
                holder.tv5.setText("CL");
            } else if (type.equals("3")) {
                holder.tv5.setText("LOP");
            }
            holder.tv6.setText(allLeaveReport.getEmp_leave_days());

            // Codes "0" to "3" pick the applied, approved, cancelled and rejected icons.
            String sta = allLeaveReport.getEmp_leave_status();
            if (sta.equals("0")) {
                holder.status.setImageResource(R.mipmap.applied);
            } else if (sta.equals("1")) {
                holder.status.setImageResource(R.mipmap.approved);
            } else if (sta.equals("2")) {
                holder.status.setImageResource(R.mipmap.cancelled);
            } else if (sta.equals("3")) {
                holder.status.setImageResource(R.mipmap.rejected);
            }

            // The menu button is hidden, so approved rows offer no actions. INVISIBLE keeps its
            // space, so the row layout does not shift.
            holder.menu_btn.setVisibility(View.INVISIBLE);

            return convertView;
        }
    }

    /**
     * Returns the firstname of the first empname row matching the id, or null when no row matches.
     */
    private String getEmpName(String item) {
        String result = null;

        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM empname where emp_id=?", new String[]{String.valueOf(item)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndex("firstname"));
        }
        cursor.close();

        return result;
    }
}
