/*
 * Shows the active hiring requirements as a list, kept in a local SQLite table that a web download
 * refreshes. onCreateView reads the client filter from the hk_filter preferences and starts
 * RequirementTask, and onResume then fills the list at once from whatever the table already holds.
 * When the download ends, RequirementTask replaces the table contents inside one transaction,
 * rebuilds the All and Closed tabs, and getdata reads the table again into al. The adapter and the
 * click handler both index al by position, and tapping a row opens HireKraftReqView for that row's
 * req_id.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirio.database.DBHelper;
import com.bravirio.model.ModelEmpDetails;
import com.bravirio.model.ModelRequirments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HireKrftActive extends Fragment {
    View rootview;
    Context context;
    /**
     * Rebuilt as a new list by each getdata call; the adapter's getCount, getItem and getView and
     * the row click handler all read this field, so they always see the latest list.
     */
    ArrayList al;
    DBHelper dbh;
    SQLiteDatabase db;
    Cursor cur;
    ModelRequirments modelRequirments;
    ProgressDialog pDialog;
    ListView lv;
    SharedPreferences sp;
    /**
     * "All" means no client restriction; any other value is matched exactly against
     * emp_client_name.
     */
    String filter;
    RequirementTask requirementTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_hire_krft_active, container, false);
        // Uses the container's context, so a null container here would throw.
        context = container.getContext();
        sp=this.getActivity().getSharedPreferences("hk_filter",Context.MODE_PRIVATE);
        filter=sp.getString("filter","All"); //getting values from sharedpreferences
        lv = (ListView) rootview.findViewById(R.id.hkListAct);


        String url = "https://hrportal.example/ws-slim/api/index.php/requirements"; //URL that fetching RequirmentData
        requirementTask = new RequirementTask();
        // execute runs onPreExecute on this thread before returning, so pDialog is already set
        // when onDestroyView dismisses it.
        requirementTask.execute(url);
        return rootview;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the download is for this view: drop it, and its dialog, when the view goes; onCreateView starts it again
        requirementTask.cancel(false);
        pDialog.dismiss();
    }

    private void getdata() {
        //method to get the values
        al = new ArrayList();
        dbh = new DBHelper(getActivity());
        db = dbh.getWritableDatabase();
        if (filter.equals("All")) {
            cur = db.rawQuery("select * from requirments where req_status = \"Active\"", null);
        }
        else
        {
            // The client name is passed as a bound argument, so names with quotes need no
            // escaping.
            cur = db.rawQuery("select * from requirments where req_status = \"Active\" and emp_client_name = ?", new String[]{filter});
        }
            // The do-while reads a row before testing moveToNext, so it may only run when the
            // cursor holds at least one row; with none, al stays empty.
            if (cur.getCount() != 0) {
            cur.moveToFirst();
            al.clear();
            do {
                al.add(new ModelRequirments(cur.getString(cur.getColumnIndex("req_id")),
                        cur.getString(cur.getColumnIndex("emp_client_name")),
                        cur.getString(cur.getColumnIndex("job_desc")),
                        cur.getString(cur.getColumnIndex("req_hire_type")),
                        cur.getString(cur.getColumnIndex("position_count")),
                        cur.getString(cur.getColumnIndex("req_status")),cur.getString(cur.getColumnIndex("req_code"))));



                Log.i("list value", "" + al);

            } while (cur.moveToNext());

            if (al.size() > 0) {
                ReqListdata reqListdata= new ReqListdata(context,al);
                lv.setAdapter(reqListdata);
                lv.setTextFilterEnabled(true);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //HireKraftReqView shows the full data of the clicked requirement
                        ModelRequirments requirments = (ModelRequirments) al.get(position);

                        Fragment fragment = new HireKraftReqView();
                        FragmentManager fragmentManager = getFragmentManager();
                        Bundle b = new Bundle();
                        b.putString("req_id", requirments.getReq_id());
                        fragment.setArguments(b);
                        // Adding to the back stack lets Back return to this list instead of
                        // leaving the screen.
                        fragmentManager.beginTransaction().addToBackStack("tag").replace(R.id.content_frame, fragment, "HireKreft").commit();
                    }
                });
            }
        }
        cur.close();
        dbh.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("RESUME","RESUME");
        sp=this.getActivity().getSharedPreferences("hk_filter",Context.MODE_PRIVATE);
        filter=sp.getString("filter","All");
        Log.e("filter",filter);
        // onResume follows onCreateView, so cached rows show while the download is still running;
        // re-reading the filter picks up a change made while this fragment was away.
        getdata();
        // Sets an adapter even when getdata found no rows, so an empty filter result clears the
        // list.
        ReqListdata reqListdata= new ReqListdata(context,al);
        lv.setAdapter(reqListdata);
    }



    private class ReqListdata extends BaseAdapter implements Filterable {
        private ArrayList<ModelEmpDetails> mOriginalValues;
        private ArrayList<ModelEmpDetails> mDisplayedValues;
        LayoutInflater inflater;

        public ReqListdata(Context context, ArrayList<ModelEmpDetails> al) {
            this.mOriginalValues=al;
            this.mDisplayedValues=al;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Sizes the list from the fragment's al, not from the lists passed to the constructor.
            return al.size();
        }

        @Override
        public Object getItem(int i) {
            return al.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, for example the third row has id 2.
            return i;
        }

        @Override
        public Filter getFilter() {

            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row already holds its TextViews in the ViewHolder tag, so findViewById
            // runs only when a row view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cust_req_layout1, parent, false);
                holder.clientName = (TextView) convertView.findViewById(R.id.clientName);
                holder.jobDesc = (TextView) convertView.findViewById(R.id.jobDesc);
                holder.posType = (TextView) convertView.findViewById(R.id.posType);
                holder.posCount = (TextView) convertView.findViewById(R.id.posCount);
                holder.reqCode=(TextView)convertView.findViewById(R.id.reqId);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ModelRequirments requirments = (ModelRequirments) al.get(position);

            holder.clientName.setText(requirments.getEmp_client_name());
            holder.jobDesc.setText(requirments.getJob_desc());
            holder.posType.setText(requirments.getReq_hire_type());
            holder.posCount.setText("Total Position : " + requirments.getPosition_count());
            holder.reqCode.setText("Requirement Code : "+requirments.getReq_code());

            return convertView;
        }

        private class ViewHolder {
            TextView clientName, posType, jobDesc, posCount, reqCode;
        }

    }

    private class RequirementTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading data Please wait...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user; only onPostExecute or onDestroyView
            // closes it.
            pDialog.setCancelable(false);
            pDialog.show();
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
                // readLine drops line breaks, so the lines are joined directly; valid JSON is
                // unaffected because its strings cannot hold raw line breaks.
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
            // null tells onPostExecute the download failed, for a bad URL or any I/O error.
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            dbh = new DBHelper(getActivity());
            db = dbh.getWritableDatabase();
            // On a failed download the table is left untouched, but getdata below still shows the
            // stored rows.
            if (s != null) {
                db.beginTransaction();
                try {
                    //deleting the previously existed data from local database before storing the updated data into database
                    dbh.deleteTable("requirments");
                    JSONObject jo = new JSONObject(s);
                    // Expects an object whose "Requirments" array holds objects with all seven
                    // keys; getString throws on a missing key, which the catch below swallows
                    // before setTransactionSuccessful is reached.
                    JSONArray arr = jo.getJSONArray("Requirments");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject js = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("req_id", js.getString("req_id"));
                        cv.put("emp_client_name", js.getString("emp_client_name"));
                        cv.put("job_desc", js.getString("job_desc"));
                        cv.put("req_hire_type", js.getString("req_hire_type"));
                        cv.put("position_count", js.getString("position_count"));
                        cv.put("req_status", js.getString("req_status"));
                        cv.put("req_code", js.getString("req_code"));

                        db.insert("requirments", null, cv); //local database Requirments table

                    }
                    // Reached only when every element parsed and was inserted, so the delete and
                    // all inserts commit together.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // a bad answer leaves the stored requirements as they were
                db.endTransaction();
                // All and Closed read the table when they build their views: build them again
                for (Fragment tab : getFragmentManager().getFragments()) {
                    if (tab instanceof HireKraftAll || tab instanceof HireKraftClosed) {
                        // Detaching and attaching recreates each tab's view so it queries the new
                        // table; commitAllowingStateLoss lets this run even if the activity state
                        // was already saved.
                        getFragmentManager().beginTransaction().detach(tab).attach(tab).commitAllowingStateLoss();
                    }
                }
            }
            // Shows the downloaded rows through the same filter as onResume.
            getdata();
            // getdata attaches no adapter when no row matches, and the attached one reads the al it replaced
            lv.setAdapter(new ReqListdata(context, al));
        }

    }
}
