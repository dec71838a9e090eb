/*
 * Lists hiring requirements from the local SQLite table requirments, narrowed to one client when
 * the "filter" value in the "hk_filter" preferences is anything other than "All". getdata runs the
 * query, turns each row into a ModelRequirments in the shared requirementList field, and binds
 * ReqListdata with a click listener that opens HireKraftReqView for the tapped row's req_id.
 * onResume re-reads the filter and reloads, so a filter changed while the fragment was hidden
 * applies on return. RequirementTask downloads JSON, copies its "Requirments" array into the
 * pipeline table and then calls getdata.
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

public class HireKraftAll extends Fragment {

    View rootview;
    SQLiteDatabase db;
    DBHelper dbh;
    Cursor cursor;
    ModelRequirments modelRequirments;
    /**
     * Rows for the current filter, rebuilt by each getdata call; the adapter and the click
     * listener both index into it by list position, so it must hold exactly the rows on screen.
     */
    ArrayList requirementList;
    ListView lv;
    Context context;
    /**
     * Progress dialog used by RequirementTask: shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    ProgressDialog pDialog;
    /**
     * Client name matched against emp_client_name, or "All" for no restriction; read from
     * preferences in onCreateView and again in onResume.
     */
    String filter;
    SharedPreferences preferences;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.fragment_hire_kraft_all, container, false);
        context = container.getContext();
        // The "hk_filter" preferences carry the chosen client into this list; a missing "filter"
        // key falls back to "All".
        preferences = getActivity().getSharedPreferences("hk_filter", Context.MODE_PRIVATE);
        filter = preferences.getString("filter","All");
        lv = (ListView) rootview.findViewById(R.id.hklistAll);

        // lv and filter are assigned above because getdata reads both.
        getdata();
        return rootview;
    }

    /**
     * Loads the rows for the current filter and rebinds the list; the database helper is opened
     * and closed within the call, so nothing stays open between calls.
     */
    private void getdata() {
        // A fresh list on each call; every ReqListdata reads this field directly, so even an older
        // adapter sees the new rows, though the ListView only redraws when an adapter is set or
        // notified.
        requirementList = new ArrayList();

        dbh = new DBHelper(getActivity());
        db = dbh.getWritableDatabase();
        Log.e("filter",filter);
        // "All" is a sentinel meaning every row; any other value must equal emp_client_name
        // exactly.
        if (filter.equals("All")) {
            cursor = db.rawQuery("select * from requirments", null);
        } else {
            // The client name is bound as a ? parameter rather than spliced into the SQL, so a
            // name containing quotes still matches as plain text.
            cursor = db.rawQuery("select * from requirments where emp_client_name = ?", new String[]{filter});
        }
        // With zero rows no adapter or listener is set here, so the ListView is not told to
        // redraw; onResume's setAdapter does that.
        if (cursor.getCount()!=0) {
            // A non-zero count guarantees moveToFirst succeeds, so the do-while reads the first
            // row before advancing.
            cursor.moveToFirst();
            requirementList.clear();
            do {
                requirementList.add(new ModelRequirments(
                        cursor.getString(cursor.getColumnIndex("req_id")),
                        cursor.getString(cursor.getColumnIndex("emp_client_name")),
                        cursor.getString(cursor.getColumnIndex("job_desc")),
                        cursor.getString(cursor.getColumnIndex("req_hire_type")),
                        cursor.getString(cursor.getColumnIndex("position_count")),
                        cursor.getString(cursor.getColumnIndex("req_status")),
                        cursor.getString(cursor.getColumnIndex("req_code"))
                ));
                Log.i("list value", "" + requirementList);

            } while (cursor.moveToNext());

            if (requirementList.size()>0) {
                ReqListdata reqListdata = new ReqListdata(context, requirementList);
                lv.setAdapter(reqListdata);
                lv.setTextFilterEnabled(true);

                // Position maps straight into requirementList because the adapter renders that
                // same list in the same order.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        ModelRequirments requirments = (ModelRequirments) requirementList.get(position);
                        Fragment fragment = new HireKraftReqView();
                        FragmentManager fragmentManager = getFragmentManager();
                        Bundle b = new Bundle();
                        b.putString("req_id", requirments.getReq_id());
                        fragment.setArguments(b);
                        // Replacing the fragment in content_frame with a back-stack entry lets
                        // Back return here, where onCreateView and onResume reload the list.
                        fragmentManager.beginTransaction()
                                .addToBackStack("tag")
                                .replace(R.id.content_frame, fragment, "HireKreft")
                                .commit();

                    }
                });
            }
        }
        // The cursor is closed before the helper, on both the empty and the non-empty path.
        cursor.close();
        dbh.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("RESUME","RESUME");
        // Re-reading the preference picks up a filter chosen while another screen was in front.
        preferences = getActivity().getSharedPreferences("hk_filter", Context.MODE_PRIVATE);
        filter = preferences.getString("filter","All");
        Log.e("filter",filter);
        getdata();
        // Setting an adapter forces the ListView to recount and redraw from the list getdata just
        // built; e.g. switching to a client with no requirements leaves requirementList empty,
        // getdata sets nothing, and only this call clears the previous client's rows.
        ReqListdata reqListdata = new ReqListdata(context, requirementList);
        lv.setAdapter(reqListdata);
    }

    /**
     * Background fetch of requirement JSON: onPreExecute blocks the screen with a non-cancelable
     * dialog, doInBackground returns the response body or null, and onPostExecute stores the rows
     * and reloads the list.
     */
    private class RequirementTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading data Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // params[0] is the full request address; only the first parameter is read.
                URL url = new URL(params[0]); //Creating URL instance

                HttpURLConnection con = (HttpURLConnection) url.openConnection();   //Creating HttpConnection

                InputStream inputStream = con.getInputStream(); //Getting InputStream

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);   //Converting to InputStreamReader from InputStream

                BufferedReader reader = new BufferedReader(inputStreamReader);  //Creating BufferedReader from reader

                StringBuilder builder = new StringBuilder();

                // Lines are appended without separators, so the result is the body with its line
                // breaks removed; JSON parsing does not depend on them.
                String line = reader.readLine();

                while (line != null) {
                    builder.append(line);

                    line = reader.readLine();
                }

                return builder.toString();  //converting Stringbuilder values to String

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after a caught exception; onPostExecute treats null as no data and
            // skips the table rewrite.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pDialog.dismiss();

            // onPostExecute runs on the main thread, so the inserts below run there too.
            dbh = new DBHelper(getActivity());
            db = dbh.getWritableDatabase();

            if (s != null) {

                try {
                    // The pipeline table is emptied first so that it ends up holding only this
                    // response's rows; a parse failure after this point leaves it empty or partly
                    // filled.
                    dbh.deleteTable("pipeline");
                    // Each element of the "Requirments" array becomes one row; getString throws on
                    // a missing key, which stops the loop and keeps the rows already inserted.
                    JSONArray arr = new JSONObject(s).getJSONArray("Requirments");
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
                        db.insert("pipeline", null, cv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Runs whether or not the download succeeded, so the list is refreshed from the
            // database either way.
            getdata();
        }
    }

    //Custom ListView
    public class ReqListdata extends BaseAdapter implements Filterable {
        // Declare Variables
        private ArrayList<ModelEmpDetails> mOriginalValues;
        private ArrayList<ModelEmpDetails> mDisplayedValues;
        LayoutInflater inflater;

        /**
         * Stores the argument in mOriginalValues and mDisplayedValues, but getCount, getItem and
         * getView read the enclosing fragment's requirementList, so the rows shown follow that
         * field, not the argument.
         */
        public ReqListdata(Context context, ArrayList<ModelEmpDetails> empFullDetList) {
            mOriginalValues = empFullDetList ;
            mDisplayedValues = empFullDetList ;
            inflater = LayoutInflater.from(context);


        }

        @Override
        public int getCount() {
            // Read at call time, so the count changes as soon as getdata replaces requirementList.
            return requirementList.size();
        }

        @Override
        public Object getItem(int position) {
            return requirementList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public Filter getFilter() {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // ListView passes a recycled row when it has one; only a null convertView means a row
            // must be inflated and its TextViews looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.cust_req_layout1, parent, false);

                // Locate the TextViews in the row layout
                holder.clientName = (TextView) convertView.findViewById(R.id.clientName);
                holder.jobDesc = (TextView) convertView.findViewById(R.id.jobDesc);
                holder.posType = (TextView) convertView.findViewById(R.id.posType);
                holder.posCount = (TextView) convertView.findViewById(R.id.posCount);
                holder.reqCode = (TextView) convertView.findViewById(R.id.reqId);
                // Keeping the holder in the view's tag lets a recycled row skip the findViewById
                // lookups.
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each call because a recycled row still shows the text of the
            // row it last displayed.
            ModelRequirments requirments = (ModelRequirments) requirementList.get(position);

            holder.clientName.setText(requirments.getEmp_client_name());
            holder.jobDesc.setText(requirments.getJob_desc());
            holder.posType.setText(requirments.getReq_hire_type());
            // Count and code get a fixed label prefix, e.g. position_count "3" shows as "Total
            // Position : 3".
            holder.posCount.setText("Total Position : "+requirments.getPosition_count());
            holder.reqCode.setText("Requirement Code : "+requirments.getReq_code());

            return convertView;
        }

        /**
         * Holds the five TextViews of one cust_req_layout1 row.
         */
        private class ViewHolder {

            TextView clientName;
            TextView jobDesc;
            TextView posType;
            TextView posCount;
            TextView reqCode;
        }


    }

    //Custom ListView End

}
