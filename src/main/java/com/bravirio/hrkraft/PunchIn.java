/*
 * A fragment where an employee records login, break out, break in and logout events and sees
 * today's log for those events. When the view is created with a network connection and the Wi-Fi
 * BSSID matches one fixed value, BookTask fetches today's log for the stored employee id, rebuilds
 * the local emp_track table, then calls getButton to choose the visible buttons and getData to
 * fill arr1, which ListData shows. Each button click sets the shared typeid field (plus strName
 * for a break), posts the event through Datapost and starts a fresh BookTask fetch. The fields
 * typeid, strName, emp_id and url1 are written on the UI thread and read by those tasks.
 */
package com.bravirio.hrkraft;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.global.GlobalClass;
import com.bravirio.model.CustomList;
import com.bravirio.model.ModelEmpTrack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunchIn extends Fragment implements View.OnClickListener {
    Date d = new Date();
    /**
     * Uses a 12-hour clock with an AM/PM marker, so 14:30 is formatted as "02:30 PM".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
    String time;
    Button button_login, button_logout, button_breakin, button_breakout;
    TextView tv_emp, tv_type, tv_time, tv_reason;
    public String strName;
    View rootview;
    DBHelper dbh;
    ListView lv;
    SQLiteDatabase db;
    /**
     * Read once when the field is initialised and used for the database helper, toasts, dialogs
     * and the progress dialog.
     */
    Context context = MainActivity.fa;
    Cursor cur;
    CustomList custList;
    /**
     * Rows of today's log, shown by ListData; getData refills this list from emp_track.
     */
    ArrayList<CustomList> arr1 = new ArrayList<CustomList>();
    /**
     * typeid holds the event code of the last click (1 login, 2 logout, 3 break out, 4 break in),
     * and Datapost reads it on its background thread.
     */
    String emp_id, url1, typeid;
    SharedPreferences sp;
    ProgressDialog pd;
    LinearLayout linearLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_punch_in, container, false);
        button_login = (Button) rootview.findViewById(R.id.button_log_in);
        button_logout = (Button) rootview.findViewById(R.id.button_logout);
        button_breakin = (Button) rootview.findViewById(R.id.button_break_in);
        button_breakout = (Button) rootview.findViewById(R.id.button_break_out);
        tv_emp = (TextView) rootview.findViewById(R.id.name_emp);
        button_login.setOnClickListener(this);
        button_logout.setOnClickListener(this);
        button_breakin.setOnClickListener(this);
        button_breakout.setOnClickListener(this);
        lv = (ListView) rootview.findViewById(R.id.listView1);
        linearLayout = (LinearLayout) rootview.findViewById(R.id.linearLayout);
        // All four buttons start hidden; only getButton, after a successful log fetch, or a click
        // makes any of them visible.
        button_login.setVisibility(View.GONE);
        button_logout.setVisibility(View.GONE);
        button_breakin.setVisibility(View.GONE);
        button_breakout.setVisibility(View.GONE);
        time = sdf.format(d);
        if (GlobalClass.isNetworkAvailable(context)) {
            WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String bssid = wifiInfo.getBSSID();
            String wifi = wifiInfo.getSSID();
            Log.i("WIFI", bssid + wifi);
            // Today's log is only loaded when connected to the office access point
            if ("00:00:5e:00:53:01".equals(bssid)) {
                // If the "EMP_ID" key is missing, the id falls back to "1".
                sp = getActivity().getSharedPreferences("my_login", Context.MODE_PRIVATE);
                emp_id = sp.getString("EMP_ID", "1");
                // The employee id is appended as the last path segment; onClick reuses url1 to
                // fetch the log again after each event.
                url1 = "https://timeclock.example/ws-slim/api/index.php/todaylog/" + emp_id;
                // The fetch runs off the UI thread; its onPostExecute rebuilds the table, the
                // buttons and the list.
                BookTask bt = new BookTask();
                bt.execute(url1);

            } else {

                // On any other access point nothing is fetched, so the buttons stay hidden and no
                // event can be sent from this view.
                Snackbar snackbar = Snackbar
                        .make(linearLayout, "Please Connect With office WIFI!", Snackbar.LENGTH_LONG)
                        .setAction("Ok", null);

                snackbar.setActionTextColor(Color.RED);
                snackbar.show();

            }
        } else {

            // The ENABLE action only switches Wi-Fi on; it does not load the log, so the buttons
            // stay hidden until the view is created again.
            Snackbar snackbar = Snackbar
                    .make(linearLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                    .setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            WifiManager mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                            mWifiManager.setWifiEnabled(true);
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(Color.RED);

            // Changing message text color
            View sbView = snackbar.getView();
            // snackbar_text is the text view inside the Snackbar layout; recolouring it changes
            // the message colour.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);

            snackbar.show();

        }
        return rootview;
    }


    /**
     * Picks the visible buttons from the type_id of the first row in emp_track. For an empty table
     * only login shows. Codes 1 and 4 show break out and logout, 3 shows only break in, and 2
     * hides all four. Any other code leaves visibility as it was.
     */
    private void getButton() {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();

        cur = db.rawQuery("select * from emp_track", null);
        if (cur.getCount() == 0) {
            button_login.setVisibility(View.VISIBLE);
            button_breakout.setVisibility(View.GONE);
            button_logout.setVisibility(View.GONE);
            button_breakin.setVisibility(View.GONE);
        } else {
            cur.moveToFirst();
            // Shows the raw type code of that first row as a toast.
            Toast.makeText(context, cur.getString(cur.getColumnIndex("type_id")), Toast.LENGTH_LONG).show();
            int a = cur.getInt(cur.getColumnIndex("type_id"));
            if (a == 1) {
                button_breakout.setVisibility(View.VISIBLE);
                button_logout.setVisibility(View.VISIBLE);
                button_breakin.setVisibility(View.GONE);
                button_login.setVisibility(View.GONE);
            } else if (a == 2) {
                button_breakout.setVisibility(View.GONE);
                button_logout.setVisibility(View.GONE);
                button_breakin.setVisibility(View.GONE);
                button_login.setVisibility(View.GONE);
            } else if (a == 3) {
                button_breakout.setVisibility(View.GONE);
                button_logout.setVisibility(View.GONE);
                button_breakin.setVisibility(View.VISIBLE);
                button_login.setVisibility(View.GONE);
            } else if (a == 4) {
                button_breakout.setVisibility(View.VISIBLE);
                button_logout.setVisibility(View.VISIBLE);
                button_breakin.setVisibility(View.GONE);
                button_login.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Each branch sets typeid before starting Datapost, because the task reads the field once it
     * runs.
     */
    public void onClick(View v) {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // A new BookTask is created on each click because an AsyncTask instance can be executed
        // only once.
        BookTask bclick = new BookTask();

        if (v.equals(button_login)) {

            // Login switches the buttons to break out and logout at once, without waiting for the
            // server reply.
            typeid = "1";
            Toast.makeText(context, "Logged in", Toast.LENGTH_LONG).show();
            button_breakout.setVisibility(View.VISIBLE);
            button_logout.setVisibility(View.VISIBLE);
            button_breakin.setVisibility(View.GONE);
            button_login.setVisibility(View.GONE);

            // The post and the log fetch are two separate tasks started one after the other, and
            // both run in the background.
            new Datapost().execute("https://timeclock.example/ws-slim/api/index.php/timelog");
            bclick.execute(url1);


        } else if (v.equals(button_breakout)) {
            // typeid becomes 3 right away, but nothing is posted until a reason is confirmed;
            // cancel closes the dialog and sends nothing.
            typeid = "3";
            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                    context);
            builderSingle.setTitle("Select Reason");

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    context,
                    android.R.layout.select_dialog_singlechoice);
            // Offers four fixed reasons; the chosen text is stored in strName and sent as the
            // break reason.
            arrayAdapter.add("Tea");
            arrayAdapter.add("Lunch");
            arrayAdapter.add("Personal");
            arrayAdapter.add("Official");

            builderSingle.setNegativeButton("cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builderSingle.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Kept in the field so that Datapost can read it later, after the
                            // confirmation dialog.
                            strName = arrayAdapter.getItem(which);

                            AlertDialog.Builder builderInner = new AlertDialog.Builder(
                                    context);
                            builderInner.setMessage(strName);
                            builderInner.setTitle("Your break Reason is :");
                            builderInner.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            // The break out event is posted only after the user
                                            // confirms the reason with OK.
                                            new Datapost().execute("https://timeclock.example/ws-slim/api/index.php/timelog");
                                            bclick.execute(url1);

                                            button_breakout.setVisibility(View.GONE);
                                            button_breakin.setVisibility(View.VISIBLE);
                                            button_logout.setVisibility(View.GONE);
                                            // The list adapter is rebuilt over the current arr1,
                                            // which still holds the rows from the last completed
                                            // fetch.
                                            ListData listdata = new ListData();
                                            lv.setAdapter(listdata);
                                        }
                                    });
                            builderInner.show();

                        }
                    });
            builderSingle.show();
        } else if (v.equals(button_breakin)) {
            // A break in returns the buttons to the logged-in state: break out and logout.
            typeid = "4";
            ListData listdata = new ListData();
            lv.setAdapter(listdata);
            new Datapost().execute("https://timeclock.example/ws-slim/api/index.php/timelog");
            bclick.execute(url1);
            button_breakout.setVisibility(View.VISIBLE);
            button_logout.setVisibility(View.VISIBLE);
            button_breakin.setVisibility(View.GONE);
            button_login.setVisibility(View.GONE);


        } else if (v.equals(button_logout)) {
            // After logout only login is shown, and then Home2Screen is started.
            typeid = "2";
            ListData listdata = new ListData();
            lv.setAdapter(listdata);

            button_breakout.setVisibility(View.GONE);
            button_logout.setVisibility(View.GONE);
            button_breakin.setVisibility(View.GONE);
            button_login.setVisibility(View.VISIBLE);

            new Datapost().execute("https://timeclock.example/ws-slim/api/index.php/timelog");
            bclick.execute(url1);
            Intent ilog = new Intent(context, Home2Screen.class);
            startActivity(ilog);
        }
        db.insert("emp_track", null, cv);
    }


    /**
     * Sends one punch event as a JSON POST and reports by toast whether the server accepted it.
     */
    class Datapost extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... url) {
            ModelEmpTrack m_track = new ModelEmpTrack();
            // Time is sent in epoch seconds, so 1700000000123 ms becomes "1700000000".
            m_track.setdatetime("" + System.currentTimeMillis() / 1000);
            m_track.setEmp_id(emp_id);
            m_track.setreason(strName);
            // Login, break in and logout events carry no chosen reason, so they send "N/A".
            if (m_track.getreason() == null) {
                m_track.setreason("N/A");
            }
            m_track.settypeid(typeid);
            // Clearing the reason here stops a later event from resending the last break reason.
            strName = null;
            return POST(url[0], m_track);
        }


        @Override
        protected void onPostExecute(String result) {
            // An empty result, which POST returns when an exception occurs, or a body of "false"
            // counts as failure; any other body counts as success.
            if (result.equals("") || result.equals("false")) {
                Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Data sent to server", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Builds a JSON body with the keys emp_id, typeid, datetime and reason, and posts it with
         * a JSON content type. It returns the response body as a single string. Each caught
         * exception is printed, and result keeps its initial empty value.
         */
        private String POST(String url, ModelEmpTrack m_track) {
            String result = "";


            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.accumulate("emp_id", m_track.getEmp_id());
                jsonObject.accumulate("typeid", m_track.gettypeid());
                jsonObject.accumulate("datetime", m_track.getdatetime());
                jsonObject.accumulate("reason", m_track.getreason());

                String json = jsonObject.toString();
                StringEntity se = new StringEntity(json);
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();


                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                } else
                    result = "Did not work!";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Logs the payload whether or not the request succeeded.
            Log.i("data_tag", jsonObject.toString());
            return result;
        }

        /**
         * Lines are joined without separators, so a body of "a\nb" comes back as "ab".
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
    }

    /**
     * Caches the three text views of a row so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
    }

    /**
     * Adapter over arr1. Its size and items are read from the live list, so a new getData result
     * appears once an adapter is set again.
     */
    class ListData extends BaseAdapter {
        @Override
        public int getCount() {
            return arr1.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arr1.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id, since the rows carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A row layout is inflated only when no recycled view is passed in; otherwise the
            // holder comes from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) getActivity()
                        .getApplicationContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.test_list, parent, false);
                holder.tv1 = (TextView) convertView.findViewById(R.id.type);
                holder.tv2 = (TextView) convertView.findViewById(R.id.reason);
                holder.tv3 = (TextView) convertView.findViewById(R.id.time1);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            CustomList cl = arr1.get(position);
            String s1 = cl.getTypeid();
            String s2 = cl.getReason();

            // Turns the event code into a label; a code other than 1 to 4 is shown as it stands.
            if (s1.equals("1")) {
                s1 = "login";

            } else if (s1.equals("2")) {
                s1 = "logout";

            } else if (s1.equals("3")) {
                s1 = "breakout";

            } else if (s1.equals("4")) {
                s1 = "breakin";

            }
            if (s2.equals(null)) {
                s2 = "";

            }

            // The datetime_new value from the server is what the row shows as its time; date_time
            // is only logged.
            String normaldate = cl.getDatetime_new();
            holder.tv1.setText(s1);
            holder.tv2.setText(s2);

            holder.tv3.setText("" + normaldate);
            Log.i("wwe", cl.getDate_time().toString());
            return convertView;

        }
    }

    /**
     * Downloads today's log with a GET request, mirrors it into emp_track and then refreshes the
     * buttons and the list.
     */
    class BookTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the shared pd field, so onPostExecute dismisses the dialog of
            // the most recently started fetch.
            pd = new ProgressDialog(context);
            pd.setMessage("Please Wait.....");
            pd.setIndeterminate(false);
            // Not cancelable, so the user waits until the request finishes or fails.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
                String str, s = "";
                StringBuilder sb = new StringBuilder();
                // Reads the whole body and joins the lines without newlines before JSON parsing.
                str = br.readLine();
                while (str != null) {
                    sb.append(str);
                    str = br.readLine();
                }
                s = sb.toString();

                return s;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after an exception; onPostExecute treats null as a server error and
            // leaves the table untouched.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (s == null) {
                Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                dbh = new DBHelper(context);
                db = dbh.getWritableDatabase();
                // The table is emptied before parsing, so it mirrors only the latest response. A
                // parse error after this point leaves it empty and skips the button and list
                // refresh.
                dbh.deleteTable("emp_track");
                JSONObject jb = new JSONObject(s);
                // Expects an object holding an "Employee_log" array whose items have the string
                // keys typeid, datetime, datetime_new and reason; a missing key throws
                // JSONException.
                JSONArray arr = jb.getJSONArray("Employee_log");

                for (int i = 0; i < arr.length(); i++) {
                    jb = arr.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    cv.put("type_id", jb.getString("typeid"));
                    cv.put("date_time", jb.getString("datetime"));
                    cv.put("datetime_new", jb.getString("datetime_new"));
                    cv.put("reason", jb.getString("reason"));
                    db.insert("emp_track", null, cv);
                }
                // Both read the table just rebuilt above, so they must run after the insert loop.
                getButton();
                getData();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Copies every emp_track row into arr1 in cursor order and sets a new adapter.
         */
        private void getData() {
            dbh = new DBHelper(context);
            db = dbh.getWritableDatabase();
            Cursor cur = db.rawQuery("select * from emp_track", null);
            // arr1 is cleared only when rows exist, so an empty table leaves the previous rows and
            // adapter in place.
            if (cur.getCount() != 0) {
                cur.moveToFirst();
                arr1.clear();
                do {
                    custList = new CustomList();
                    custList.setTypeid(cur.getString(cur.getColumnIndex("type_id")));
                    custList.setDate_time(cur.getString(cur.getColumnIndex("date_time")));
                    custList.setDatetime_new(cur.getString(cur.getColumnIndex("datetime_new")));
                    custList.setReason(cur.getString(cur.getColumnIndex("reason")));
                    arr1.add(custList);

                } while (cur.moveToNext());
            }

            // The adapter is replaced only when at least one row was loaded.
            if (arr1.size() > 0) {
                ListData listdata = new ListData();
                lv.setAdapter(listdata);

            }
        }
    }
}
