/*
 * Shows leave applications from the local allleave table in a swipe-to-refresh list and lets a
 * reviewer approve or reject pending ones. On creation and on each swipe an AllLeaveReq is run
 * against the leaveTransactions URL. When it completes, getData rebuilds the shared list al from
 * the table and attaches a new TaskData adapter, which also ends the refresh spinner. Each row
 * looks up the employee's first name in the empname table while it is drawn. Choosing approve or
 * reject copies that row's values into the fragment's fields and then starts UpdateLeave, which
 * posts those fields as JSON and reports the outcome in a toast.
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
import android.view.MenuInflater;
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

public class AllLeave extends Fragment{

    /**
     * Rows shown by the adapter. getData clears and refills it on every load, so TaskData always
     * reads the latest contents of the table.
     */
    ArrayList<AllLeaveReport> al = new ArrayList<>();

    /**
     * Read once when the fragment object is built, then used for toasts, database helpers and
     * popup menus.
     */
    Context context =MainActivity.fa;

    /**
     * Request fields that UpdateLeave reads in doInBackground. The menu handler fills them just
     * before execute, so they hold the values of the last row chosen.
     */
    String emp_id,leave_type_id,from_date,to_date,leave_days,leave_status;

    SQLiteDatabase db;
    DBHelper dbh;

    ListView lv;
    View rootview;
    /**
     * Created in UpdateLeave.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog pd;
    SwipeRefreshLayout swipeContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_all_leave,container,false);

        lv = (ListView)rootview.findViewById(R.id.all_leave_list);
        swipeContainer = (SwipeRefreshLayout)rootview.findViewById(R.id.swipeContainer);

        String url = "https://hr-service.example/ws-slim/api/index.php/leaveTransactions";
        // Anonymous subclass so that getData reloads the list from the database once the request
        // ends. The result string s is not inspected here.
        AllLeaveReq allLeave = new AllLeaveReq() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                getData();
            }
        };
        allLeave.execute(url);

        // A swipe repeats the same request-then-reload sequence as the first load. The spinner
        // stays on until getData sets an adapter.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String url = "https://hr-service.example/ws-slim/api/index.php/leaveTransactions";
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
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return rootview;
    }

    /**
     * Reads every allleave row into al, taking each column by name, and swaps in a fresh adapter.
     * For example, a table with two rows gives al.size() of 2 and a two-item list.
     */
    private void getData() {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from allleave", null);

        Log.e("Cursor",""+cur.getCount());
        if (cur.getCount() == 0) {
            Toast.makeText(context,"No Task",Toast.LENGTH_SHORT).show();
            // nothing left to list: drop the old rows and stop the spinner
            al.clear();
            lv.setAdapter(new TaskData());
            swipeContainer.setRefreshing(false);
        } else {
            // The cursor starts before the first row, so moveToFirst positions it and the do-while
            // reads row one before moveToNext advances.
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

        // This branch only has rows when the table was non-empty, because the empty case already
        // cleared al and set its own adapter.
        if (al.size()>0) {
            TaskData taskData = new TaskData();
            lv.setAdapter(taskData);
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Shows the same menu as the row button but sets no item handler, so a choice made here starts
     * nothing.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.cust_leave_report_menu, popup.getMenu());
        popup.show();
    }

    /**
     * Returns the firstname of the first empname row matching the id, or null when none matches,
     * which leaves the name view blank. It opens a new helper on each call, and getView calls it
     * once for each row it draws.
     */
    private String getEmpName(String item) {
        String s = null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM empname where emp_id=?", new String[]{String.valueOf(item)});
        if (cur.getCount()>0) {
            cur.moveToFirst();
            s =  cur.getString(cur.getColumnIndex("firstname"));
        }
        cur.close();

        return s;
    }

    /**
     * Holds a row's views so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView tv1,tv2,tv3,tv4,tv5,tv6;
        ImageView status;
        ImageButton menu_btn;
    }

    /**
     * The item id is the list position. All reads go through al, so a new adapter is set after
     * each reload.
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

            final ViewHolder holder;
            // convertView is null only when no recycled row is available. In that case the layout
            // is inflated and its holder is stored as the tag for later reuse.
            if (convertView == null) {

                holder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.cust_all_leave, parent, false);

                holder.tv1 = (TextView) convertView.findViewById(R.id.leave_name_emp);
                holder.tv2 = (TextView) convertView.findViewById(R.id.frm_date);
                holder.tv3 = (TextView) convertView.findViewById(R.id.to_date);
                holder.menu_btn = (ImageButton) convertView.findViewById(R.id.menu);
                holder.status = (ImageView)convertView.findViewById(R.id.status);
                holder.tv4 = (TextView)convertView.findViewById(R.id.reason);
                holder.tv5 = (TextView)convertView.findViewById(R.id.leave_type);
                holder.tv6 = (TextView)convertView.findViewById(R.id.no_day);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so that the menu listener below can capture this row's values.
            final AllLeaveReport allLeaveReport = al.get(position);

            String name = getEmpName(allLeaveReport.getEmp_leave_emp_id());

            holder.tv1.setText(name);
            holder.tv2.setText(allLeaveReport.getEmp_leave_from_date());
            holder.tv3.setText(allLeaveReport.getEmp_leave_to_date());
            holder.tv4.setText(allLeaveReport.getEmp_leave_reason());
            String type = allLeaveReport.getEmp_leave_type_id();

            // Leave type codes "1", "2" and "3" show as EL, CL and LOP.
            if (type.equals("1"))
            {
                holder.tv5.setText("EL");
            }
            else if (type.equals("2"))
            {
                holder.tv5.setText("CL");

            }
            else if (type.equals("3"))
            {
                holder.tv5.setText("LOP");
            }
            holder.tv6.setText(allLeaveReport.getEmp_leave_days());
            String sta = allLeaveReport.getEmp_leave_status();
            // Status "0" (applied) is the only state offered the approve/reject menu. Statuses
            // "1", "2" and "3" show their own icon and hide the button.
            if (sta.equals("0"))
            {
                holder.status.setImageResource(R.mipmap.applied);
                // a recycled row may have hidden the button
                holder.menu_btn.setVisibility(View.VISIBLE);

                // Set on every bind so that a recycled button acts on the row now shown, not on
                // the row it was first made for.
                holder.menu_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(context,holder.menu_btn);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.cust_leave_report_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // A new task is made for each click, since an AsyncTask instance
                                // may be executed only once.
                                UpdateLeave updateLeave = new UpdateLeave();
                                switch (item.getItemId()){
                                    case R.id.approved:
                                        // The fields must be set before execute, because
                                        // doInBackground reads them from the fragment rather than
                                        // taking parameters.
                                        emp_id = allLeaveReport.getEmp_leave_emp_id();
                                        leave_type_id = allLeaveReport.getEmp_leave_type_id();
                                        from_date = allLeaveReport.getEmp_leave_from_date();
                                        to_date = allLeaveReport.getEmp_leave_to_date();
                                        leave_days = allLeaveReport.getEmp_leave_days();
                                        // Approve sends status "1".
                                        leave_status = "1";
                                        updateLeave.execute();
                                        break;

                                    case R.id.reject:
                                        emp_id = allLeaveReport.getEmp_leave_emp_id();
                                        leave_type_id = allLeaveReport.getEmp_leave_type_id();
                                        from_date = allLeaveReport.getEmp_leave_from_date();
                                        to_date = allLeaveReport.getEmp_leave_to_date();
                                        leave_days = allLeaveReport.getEmp_leave_days();
                                        // Reject sends status "3", the same code that shows the
                                        // rejected icon in getView.
                                        leave_status = "3";
                                        updateLeave.execute();
                                        break;
                                }
                            return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
            else if (sta.equals("1"))
            {
                holder.status.setImageResource(R.mipmap.approved);
                holder.menu_btn.setVisibility(View.INVISIBLE);
            }
            else if (sta.equals("2"))
            {
                holder.status.setImageResource(R.mipmap.cancelled);
                holder.menu_btn.setVisibility(View.INVISIBLE);
            }
            else if (sta.equals("3"))
            {
                holder.status.setImageResource(R.mipmap.rejected);
                holder.menu_btn.setVisibility(View.INVISIBLE);
            }



            return convertView;
        }
    }

    private class UpdateLeave extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Leave Details is sending...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://hr-service.example/ws-slim/api/index.php/updateLeave";
            // stays "false" when the request fails, so that the failure shows
            String result = "false";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();
            try {
                // The object is new, so accumulate stores each key only once and each value stays
                // a plain string rather than an array.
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
                // Any exception thrown from here on is caught below, and result stays "false".
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                }else {
                    result = "Did not work!";
                }
                Log.i("result=", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * readLine drops line terminators, so a multi-line body comes back joined without them;
         * for example "a\nb" becomes "ab".
         */
        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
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

            // A body of exactly "false" from the server is also treated as failure. Any other text
            // counts as success.
            if(result.equals("false")){
                Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(context, "Successfull", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
