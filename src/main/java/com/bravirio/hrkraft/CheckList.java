/*
 * Lists the logged-in employee's checklists and opens one in ViewCheckList when it is tapped.
 * onCreateView reads EMP_ID from the 'my_login' preferences and starts GetCheckList, which
 * downloads the JSON off the UI thread. Its onPostExecute stores each entry in the local checklist
 * table and then calls getData once, which loads the table into al and attaches CheckListAdapter.
 * A tap passes the chosen row's CLH_id to ViewCheckList in a Bundle and swaps that fragment into
 * content_frame with a back-stack entry.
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
import android.support.annotation.Nullable;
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
import com.bravirio.model.ModelCheckList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckList extends Fragment {

    View rootview;
    /**
     * Captured when the fragment object is created, and used for toasts, the dialog and each
     * DBHelper.
     */
    Context context=MainActivity.fa;
    ListView lv;
    ArrayList<ModelCheckList> al=new ArrayList<>();
    ProgressDialog pd;
    DBHelper dbh;
    SQLiteDatabase db;
    String emp_id;
    SharedPreferences sp;

    public CheckList() {    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview=inflater.inflate(R.layout.fragment_check_list, container, false);
        lv=(ListView)rootview.findViewById(R.id.check_list);
        sp = getActivity().getSharedPreferences("my_login", Context.MODE_PRIVATE);
        // Falls back to id "1" when no EMP_ID is stored; the id is appended as the last path
        // segment of the request URL.
        emp_id = sp.getString("EMP_ID", "1");
        String urlPending= "https://hrserver.example/ws-slim/api/index.php/getEmpCheckLists/"+emp_id;
        GetCheckList getCheckList=new GetCheckList();
        getCheckList.execute(urlPending);
        return rootview;
    }
    private void getData(){
        dbh=new DBHelper(context);
        db = dbh.getWritableDatabase();
        // Every stored row goes into al in the order the query returns it, with no filtering by
        // employee at this step.
        Cursor cur = db.rawQuery("select * from checklist", null);
        Log.e("Cursor", "" + cur.getCount());
        // With zero rows, al keeps its previous contents and no adapter is set.
        if (cur.getCount() == 0) {
            Toast.makeText(context, "No Task", Toast.LENGTH_SHORT).show();
        } else {
            cur.moveToFirst();
            al.clear();
            do {
                ModelCheckList modelCheckList = new ModelCheckList();
                // These column names must match the keys that onPostExecute puts into
                // ContentValues, or getColumnIndex finds no column.
                modelCheckList.setCLH_id(cur.getString(cur.getColumnIndex("CLH_id")));
                modelCheckList.setClh_description(cur.getString(cur.getColumnIndex("clh_description")));
                modelCheckList.setEmp_checklist_frequency(cur.getString(cur.getColumnIndex("emp_checklist_frequency")));

                al.add(modelCheckList);
            } while (cur.moveToNext());
        }
        cur.close();
        if(al.size()>0){
            CheckListAdapter checkListAdapter=new CheckListAdapter();
            lv.setAdapter(checkListAdapter);
        }
    }
    private class GetCheckList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shows until onPostExecute dismisses it, which happens on both the success
            // and the failure path.
            pd=new ProgressDialog(context);
            pd.setMessage("Loading data Please wait...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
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
                // Lines are concatenated without separators, which JSON parsing tolerates because
                // line breaks are only whitespace between tokens.
                for (String str = br.readLine(); str != null; str = br.readLine()) {
                    s.append(str);
                }
                return s.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null covers both a malformed URL and an I/O failure, and onPostExecute shows it as
            // "Server Error".
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (result == null) {
                Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    dbh = new DBHelper(context);
                    db = dbh.getWritableDatabase();
                    dbh.deleteTable("checklist");
                    JSONObject jo = new JSONObject(result);
                    // Expects an 'EmpChecklists' array whose elements carry CLH_id,
                    // clh_description and emp_checklist_frequency. A missing field throws
                    // JSONException, which jumps past getData, so the list is not refreshed from
                    // the rows inserted so far.
                    JSONArray arr = jo.getJSONArray("EmpChecklists");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jb = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("CLH_id", jb.getString("CLH_id"));
                        cv.put("clh_description", jb.getString("clh_description"));
                        cv.put("emp_checklist_frequency", jb.getString("emp_checklist_frequency"));

                        db.insert("checklist", null, cv);
                        Log.i("DATABASE", cv + "");
                    }
                    // Runs once, after all inserts, so the list is built from the complete
                    // response.
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Serves rows straight from al; the item id is simply the position.
     */
    private class CheckListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return  al.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder=new ViewHolder();
                LayoutInflater inflater= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.cust_check_list,parent,false);
                holder.tv1= (TextView)convertView.findViewById(R.id.check_list_desc);
                holder.tv2= (TextView)convertView.findViewById(R.id.check_list_freq);
                convertView.setTag(holder);
            }
            else{
                holder=(ViewHolder)convertView.getTag();
            }
            ModelCheckList modelCheckList=al.get(position);
            holder.tv1.setText(modelCheckList.getClh_description());
            holder.tv2.setText(modelCheckList.getEmp_checklist_frequency());

            // The click handler uses its own position argument, not the position being bound, to
            // pick the row from al, so the item that was tapped decides which checklist opens.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Fragment frag = new ViewCheckList();
                    if (frag != null){
                        ModelCheckList modelCheckList1 = al.get(position);
                        String CLH_id = modelCheckList1.getCLH_id();

                        FragmentManager fragmentManager = getFragmentManager();
                        Bundle b1 = new Bundle();
                        // ViewCheckList receives the id under the key "CLH_id".
                        b1.putString("CLH_id",CLH_id);
                        frag.setArguments(b1);
                        // replace swaps out whatever content_frame currently holds, and the
                        // back-stack entry makes Back restore this list.
                        fragmentManager.beginTransaction().addToBackStack("tag").
                                replace(R.id.content_frame,frag).commit();
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * Caches the description and frequency TextViews so that recycled rows skip findViewById.
     */
    private class ViewHolder{
        TextView tv1,tv2;
    }
}
