/*
 * Shows leave requests whose status is "0" in a pull-to-refresh list and lets the user approve or
 * reject each one. When the view is created, and on every swipe, an AllLeaveReq request runs; when
 * it completes, getData reads the matching rows of the local allleave table into al and binds a
 * TaskData adapter over that list. Each row looks up the employee's first name in empname and
 * turns the type and status codes into a label and an icon. Picking approve or reject from a row's
 * popup copies that row's values into the fragment's fields and starts UpdateLeave, which posts
 * them as JSON and toasts the outcome.
 */
package com.bravirio.hrkraft;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AppliedLeave extends Fragment {
    View rootview;
    ListView lv;
    SwipeRefreshLayout swipeContainer;
    ArrayList<AllLeaveReport> al = new ArrayList<AllLeaveReport>();
    /**
     * Taken from MainActivity.fa when the fragment is constructed, not from getActivity(). It is
     * used for the database helper, the toasts and the popup menu.
     */
    Context context = MainActivity.fa;
    DBHelper dbh;
    SQLiteDatabase db;
    ProgressDialog pd;
    /**
     * These fields are shared with UpdateLeave. The menu handler fills all six and then calls
     * execute, and doInBackground reads them, so they must be assigned before the task starts.
     */
    String emp_id, leave_type_id, from_date, to_date, leave_days, leave_status;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_applied_leave, container, false);
        lv = (ListView) rootview.findViewById(R.id.applied_list);
        swipeContainer = (SwipeRefreshLayout) rootview.findViewById(R.id.swipeContainer);

        // getData runs once the answer is stored in allleave.
        String url = "https://leave-service.example/ws-slim/api/index.php/leaveTransactions";
        // super.onPostExecute is called first, so AllLeaveReq finishes its own completion work
        // before getData reads the table.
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
                // A new request object is built for each swipe. The spinner that the swipe started
                // is only stopped inside getData, after the request completes.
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
     * Reloads al from rows with status "0". With no rows it toasts and empties the list. The
     * adapter is set and the refresh spinner stopped either way.
     */
    private void getData() {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();

        // Status is compared as the text "0", so only rows still in the applied state are listed.
        Cursor cur = db.rawQuery("select * from allleave where emp_leave_status = \"0\"", null);
        Log.e("Cursor", "" + cur.getCount());
        // In the empty branch al is cleared and an empty adapter is bound, so rows from an earlier
        // load disappear instead of lingering.
        if (cur.getCount() == 0) {
            Toast.makeText(context, "No Task", Toast.LENGTH_SHORT).show();
            al.clear();
            lv.setAdapter(new TaskData());
            swipeContainer.setRefreshing(false);
        } else {
            // A fresh cursor sits before the first row. moveToFirst positions it, and the do-while
            // then reads each row until moveToNext returns false.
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

        // This runs only after a non-empty read. With no rows al was cleared above, so this is
        // skipped and the empty-branch adapter stays in place.
        if (al.size() > 0) {
            TaskData taskData = new TaskData();
            lv.setAdapter(taskData);
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Caches a row's subviews in the row's tag, so recycled rows skip repeated findViewById calls.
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

            // A null convertView means a new row must be inflated and its holder built. Otherwise
            // the holder stored in the tag is reused.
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

            // Runs a database query every time a row is bound. If empname has no match, the name
            // is null.
            String name = getEmpName(allLeaveReport.getEmp_leave_emp_id());
            holder.tv1.setText(name);
            holder.tv2.setText(allLeaveReport.getEmp_leave_from_date());
            holder.tv3.setText(allLeaveReport.getEmp_leave_to_date());
            holder.tv4.setText(allLeaveReport.getEmp_leave_reason());
            String type = allLeaveReport.getEmp_leave_type_id();
            // Type codes map as "1" to EL, "2" to CL and "3" to LOP. Any other code sets no text
            // here.
            if (type.equals("1")) {
                holder.tv5.setText("EL");
            } else if (type.equals("2")) {
                holder.tv5.setText("CL");
            } else if (type.equals("3")) {
                holder.tv5.setText("LOP");
            }
            holder.tv6.setText(allLeaveReport.getEmp_leave_days());

            // Status codes "0" to "3" select the applied, approved, cancelled and rejected icons
            // in that order.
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

            // The listener is replaced on every bind and captures the final allLeaveReport, so a
            // click always acts on the record the row currently shows.
            holder.menu_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, holder.menu_btn);
                    popup.getMenuInflater().inflate(R.menu.cust_leave_report_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // A new task is created per click because an AsyncTask instance can be
                            // executed only once. If the item matches neither case, it is never
                            // executed.
                            UpdateLeave updateLeave = new UpdateLeave();
                            switch (item.getItemId()) {
                                case R.id.approved:
                                    emp_id = allLeaveReport.getEmp_leave_emp_id();
                                    leave_type_id = allLeaveReport.getEmp_leave_type_id();
                                    from_date = allLeaveReport.getEmp_leave_from_date();
                                    to_date = allLeaveReport.getEmp_leave_to_date();
                                    leave_days = allLeaveReport.getEmp_leave_days();
                                    // Status "1" means approved, matching the icon mapping used
                                    // when rows are drawn.
                                    leave_status = "1";
                                    updateLeave.execute();
                                    break;
                                case R.id.reject:
                                    emp_id = allLeaveReport.getEmp_leave_emp_id();
                                    leave_type_id = allLeaveReport.getEmp_leave_type_id();
                                    from_date = allLeaveReport.getEmp_leave_from_date();
                                    to_date = allLeaveReport.getEmp_leave_to_date();
                                    leave_days = allLeaveReport.getEmp_leave_days();
                                    // Status "3" means rejected, matching the icon mapping used
                                    // when rows are drawn.
                                    leave_status = "3";
                                    updateLeave.execute();
                                    break;
                            }
                            // Returning true marks the menu click as handled.
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            return convertView;
        }
    }

    /**
     * Returns the firstname of the first empname row whose emp_id matches, or null when none
     * matches. The id is bound as a query argument; String.valueOf turns a null id into the text
     * "null".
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

    /**
     * onPreExecute shows a blocking dialog, doInBackground posts the six shared fields, and
     * onPostExecute dismisses the dialog and toasts the result.
     */
    private class UpdateLeave extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is kept in the pd field so onPostExecute can dismiss it.
            // setCancelable(false) keeps the user from dismissing it before the request ends.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Leave Details is sending...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://hr-service.example/ws-slim/api/index.php/updateLeave";
            // Stays "false" when any caught exception occurs, so onPostExecute shows the failure.
            String result = "false";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // Each key is accumulated once on an empty object, so it behaves like put. For
            // example, approving gives
            // {"emp_id":…,"leave_type_id":…,"from_date":…,"to_date":…,"leave_days":…,"leave_status":"1"}.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.accumulate("emp_id", emp_id);
                jsonObject.accumulate("leave_type_id", leave_type_id);
                jsonObject.accumulate("from_date", from_date);
                jsonObject.accumulate("to_date", to_date);
                jsonObject.accumulate("leave_days", leave_days);
                jsonObject.accumulate("leave_status", leave_status);

                String json = jsonObject.toString();
                Log.i("add_task json values", json);

                StringEntity se = new StringEntity(json);
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost);
                // The whole response body becomes the result. If the entity yields no stream, the
                // result is the text "Did not work!".
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";

                Log.i("result=", result);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Lines are joined with no separator, so a body of "ok\ntrue" comes back as "oktrue". The
         * stream is closed once it is fully read.
         */
        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            String result = "";
            while ((line = bufferedReader.readLine()) != null)
                result += line;
            inputStream.close();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.dismiss();

            // Only the exact text "false" counts as failure. "Did not work!" or any server body,
            // such as "oktrue", shows the success toast.
            if (result.equals("false")) {
                Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Successfull", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
