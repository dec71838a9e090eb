/*
 * Lists only requirements whose req_status is Closed from the local requirments table, narrowed to
 * one client when the "filter" value in the "hk_filter" preferences is not "All". getdata queries,
 * fills requirementList with ModelRequirments, and binds ReqListdata with a click listener that
 * opens HireKraftReqView for the tapped row's req_id. onResume re-reads the filter and rebinds, so
 * a filter set while the screen was hidden applies when it returns. The adapter reads
 * requirementList directly rather than the list passed to it.
 */
package com.bravirio.hrkraft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import java.util.ArrayList;

public class HireKraftClosed extends Fragment {

    View rootview;
    SQLiteDatabase db;
    DBHelper dbh;
    Cursor cursor;
    ModelRequirments modelRequirments;
    /**
     * Rows currently shown; the adapter and the click handler both index into it by position.
     */
    ArrayList requirementList;
    ListView lv;
    Context context;
    ProgressDialog pDialog;
    String filter;
    SharedPreferences preferences;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public HireKraftClosed() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_hire_kraft_closed, container, false);
        context = container.getContext();
        preferences = getActivity().getSharedPreferences("hk_filter", Context.MODE_PRIVATE);
        // A missing key means no client restriction.
        filter = preferences.getString("filter","All");

        lv = (ListView) rootview.findViewById(R.id.hkListClo);

        // lv and filter are assigned above because getdata reads both.
        getdata();
        return rootview;
    }

    /**
     * Opens the database, queries, rebuilds the list and closes the helper within one call.
     */
    private void getdata() {

        requirementList = new ArrayList();
        dbh = new DBHelper(getActivity());
        db = dbh.getWritableDatabase();

        if (filter.equals("All")) {
            // The status test always applies, e.g. a row with req_status "Open" never appears on
            // this screen, whatever the filter.
            cursor = db.rawQuery("select * from requirments where req_status = \"Closed\"", null);
        } else {
            // Both conditions must hold; the client name is bound through ? rather than written
            // into the SQL text.
            cursor = db.rawQuery("select * from requirments where req_status = \"Closed\" and emp_client_name = ?", new String[]{filter});
        }

        // An empty result installs no adapter here; the setAdapter in onResume makes the ListView
        // drop the previous rows.
        if (cursor.getCount() != 0) {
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

            if (requirementList.size() > 0) {
                ReqListdata reqListdata = new ReqListdata(context, requirementList);
                lv.setAdapter(reqListdata);
                lv.setTextFilterEnabled(true);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Position maps straight into requirementList because the adapter renders
                        // that list in order.
                        ModelRequirments requirments = (ModelRequirments) requirementList.get(position);
                        Fragment fragment = new HireKraftReqView();
                        FragmentManager fragmentManager = getFragmentManager();
                        Bundle b = new Bundle();
                        b.putString("req_id", requirments.getReq_id());
                        fragment.setArguments(b);
                        // The detail fragment replaces this one in content_frame with a back-stack
                        // entry, so Back reopens this list and reloads it.
                        fragmentManager.beginTransaction()
                                .addToBackStack("tag")
                                .replace(R.id.content_frame, fragment, "HireKreft")
                                .commit();

                    }
                });
            }
        }
        // The cursor and the helper are closed on both the empty and the non-empty path.
        cursor.close();
        dbh.close();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("RESUME","RESUME");
        preferences = getActivity().getSharedPreferences("hk_filter", Context.MODE_PRIVATE);
        filter = preferences.getString("filter","All");
        Log.e("filter",filter);
        getdata();
        // Setting an adapter makes the ListView recount from the list getdata just built, which is
        // what clears the old rows when the query returned nothing.
        ReqListdata reqListdata = new ReqListdata(context, requirementList);
        lv.setAdapter(reqListdata);
    }

    //Custom ListView
    private class ReqListdata extends BaseAdapter implements Filterable {
        // Declare Variables
        private ArrayList<ModelEmpDetails> mOriginalValues;
        private ArrayList<ModelEmpDetails> mDisplayedValues;
        LayoutInflater inflater;

        /**
         * Both fields receive the argument, but the overrides below read the fragment's
         * requirementList instead.
         */
        public ReqListdata(Context context, ArrayList<ModelEmpDetails> empFullDetList) {
            mOriginalValues = empFullDetList ;
            mDisplayedValues = empFullDetList ;
            inflater = LayoutInflater.from(context);


        }

        @Override
        public int getCount() {
            // Reflects requirementList at call time, so it changes as soon as getdata replaces the
            // field.
            return requirementList.size();
        }

        @Override
        public Object getItem(int position) {
            return requirementList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public Filter getFilter() {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Only a null convertView needs inflation; a recycled row brings its holder in its
            // tag.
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
                // Storing the holder on the row lets later reuse skip the findViewById lookups.
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All five fields are rewritten each time because a recycled row still holds the text
            // of its previous position.
            ModelRequirments requirments = (ModelRequirments) requirementList.get(position);

            holder.clientName.setText(requirments.getEmp_client_name());
            holder.jobDesc.setText(requirments.getJob_desc());
            holder.posType.setText(requirments.getReq_hire_type());
            // Label prefix is fixed, e.g. position_count "2" shows as "Total Position : 2".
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


}
