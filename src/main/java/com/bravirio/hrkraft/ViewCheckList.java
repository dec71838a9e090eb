/*
 * Shows one employee checklist that the server sends, and stores the employee's answers locally
 * until they are submitted. onCreateView starts CheckListTask, which downloads the items as JSON,
 * rewrites the viewchecklist table and adds any new items to viewchecklistnew. getData then loads
 * the items into the list that the adapter shows. Each row reads and writes its Y/N/N/A status and
 * its remark in viewchecklistnew. The submit button runs SendData, which posts every answered row
 * of this checklist back to the server. The dbh and db fields are shared and are reassigned by
 * every helper method.
 */
package com.bravirio.hrkraft;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.ModelViewCL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCheckList extends Fragment {

    View rootview;
    ListView lv;
    DBHelper dbh;
    SQLiteDatabase db;
    Button submit,save;
    /**
     * Items of the checklist being shown, in the order the viewchecklist table returns them; the
     * adapter positions index straight into this list.
     */
    ArrayList<ModelViewCL> al= new ArrayList<>();
    /**
     * CLH_id names the checklist for both the download and the local queries; emp_id names the
     * employee for the upload URL.
     */
    String CLH_id,status,remarks,CLD_id,orem,remark1,emp_id;
    /**
     * Context for database helpers, dialogs and toasts, taken from MainActivity's static field
     * when the fragment is created rather than from getActivity().
     */
    Context context = MainActivity.fa;
    SharedPreferences sp;
    Boolean count = false;
    ProgressDialog pd,pd1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_view_check_list,container,false);
        lv = (ListView)rootview.findViewById(R.id.check_list2);
        submit = (Button)rootview.findViewById(R.id.submit);
        // If the login preferences hold no EMP_ID, the employee id falls back to "1".
        sp = getActivity().getSharedPreferences("my_login",Context.MODE_PRIVATE);
        emp_id = sp.getString("EMP_ID","1");
        // The checklist id must be passed in the fragment arguments; the load URL and every
        // viewchecklistnew query depend on it.
        CLH_id = getArguments().getString("CLH_id");
        String url = "https://hr-portal.example/ws-slim/api/index.php/displayEmpCheckList/"+CLH_id;
        Log.e("URLLLL",url);
        // The list stays empty until this task finishes and calls getData on the UI thread.
        CheckListTask checkListTask = new CheckListTask();
        checkListTask.execute(url);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendData sendData = new SendData();
                sendData.execute();
            }
        });
        return rootview;

    }

    /**
     * Reports whether viewchecklistnew already has an answer row for the item, so reloading the
     * checklist never creates a duplicate row or wipes saved answers.
     */
    private Boolean getValue(String cld_id) {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from viewchecklistnew where CLD_id = ?", new String[]{cld_id});
        if(cur.getCount()==0){
            cur.close();
            return false;
        }
        else{
            cur.close();
            return true;
        }
    }

    /**
     * Rebuilds the list from the cached item table and attaches a fresh adapter. When the table is
     * empty it shows a toast and leaves the list and adapter as they were.
     */
    private void getData() {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from viewchecklist", null);
        Log.e("Cursor", cur.getCount()+"");
        if(cur.getCount()==0){
            Toast.makeText(context,"No Task",Toast.LENGTH_SHORT).show();
        }
        else{
            cur.moveToFirst();
            // The list is cleared only when rows exist, so a reload replaces the items instead of
            // appending to them.
            al.clear();
            do{
                ModelViewCL modelViewCL = new ModelViewCL();
                modelViewCL.setCLD_id(cur.getString(cur.getColumnIndex("CLD_id")));
                modelViewCL.setCLD_seq_no(cur.getString(cur.getColumnIndex("CLD_seq_no")));
                modelViewCL.setCLD_description(cur.getString(cur.getColumnIndex("CLD_description")));
                modelViewCL.setCLD_instruction(cur.getString(cur.getColumnIndex("CLD_instruction")));
                modelViewCL.setCLD_mandatory(cur.getString(cur.getColumnIndex("CLD_mandatory")));
                modelViewCL.setCLD_est_time(cur.getString(cur.getColumnIndex("CLD_est_time")));
                dbh = new DBHelper(context);
                db = dbh.getWritableDatabase();
                al.add(modelViewCL);
            }
            while(cur.moveToNext());
        }
        cur.close();
        // An adapter is created only when there is at least one item, so an empty result never
        // replaces an adapter that is already showing.
        if (al.size()>0){
            ViewCheckListAdapter viewCheckListAdapter = new ViewCheckListAdapter();
            lv.setAdapter(viewCheckListAdapter);
        }
    }
    /**
     * Returns the stored status for one item ("Y", "N" or "N/A" as the row buttons write it), or
     * null when the item has no answer row.
     */
    private String getStatus(String cld_id) {
        String s=null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select status from viewchecklistnew where CLD_id = ?", new String[]{cld_id});
        if(cur.getCount()==0){

        }
        else{
            cur.moveToFirst();
            s = cur.getString(cur.getColumnIndex("status"));
        }
        cur.close();
        return s;
    }
    /**
     * Returns the stored remark for one item, or null when no answer row exists; both getView and
     * the remark dialog call it to show the current text.
     */
    private String getRem(String cld_id) {
        String s=null;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select remarks from viewchecklistnew where CLD_id = ?", new String[]{cld_id});
        if(cur.getCount()==0){

        }
        else{
            cur.moveToFirst();
            s = cur.getString(cur.getColumnIndex("remarks"));
        }
        cur.close();
        return s;
    }

    /**
     * Binds each item to a row and writes the user's choices straight into viewchecklistnew as
     * they are made, so no answer is held only in memory.
     */
    private class ViewCheckListAdapter extends BaseAdapter{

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // New rows are inflated and their views cached in a ViewHolder; recycled rows reuse
            // the cached views through the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.cust_view_check_list, parent, false);
                viewHolder.tv1 = (TextView) convertView.findViewById(R.id.seqNo);
                viewHolder.tv2 = (TextView) convertView.findViewById(R.id.desc);
                viewHolder.tv3 = (TextView) convertView.findViewById(R.id.remarks);
                viewHolder.y = (RadioButton) convertView.findViewById(R.id.yes);
                viewHolder.n = (RadioButton) convertView.findViewById(R.id.no);
                viewHolder.na = (RadioButton) convertView.findViewById(R.id.non);
                viewHolder.b = (Button)convertView.findViewById(R.id.button_submit);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ModelViewCL modelViewCL = al.get(position);
            viewHolder.tv1.setText(modelViewCL.getCLD_seq_no());
            viewHolder.tv2.setText(modelViewCL.getCLD_description());
            // Remark and status are read from the database on every bind, which costs two queries
            // per visible row but always shows what was last saved.
            String rem = getRem(modelViewCL.getCLD_id());
            viewHolder.tv3.setText(rem);
            // The radio group is cleared before the stored status is applied because recycled rows
            // still carry the previous row's check; an item with no status therefore shows all
            // three buttons unchecked.
            String stat = getStatus(modelViewCL.getCLD_id());
            ((RadioGroup) viewHolder.y.getParent()).clearCheck();
            if(stat != null) {
                if (stat.equals("Y")) {
                    viewHolder.y.setChecked(true);
                }
                if (stat.equals("N")) {
                    viewHolder.n.setChecked(true);
                }
                if (stat.equals("N/A")) {
                    viewHolder.na.setChecked(true);
                }
            }
            // Tapping the remark opens an edit dialog that is filled with the remark currently
            // stored for this item.
            viewHolder.tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                            AlertDialog.Builder adb = new AlertDialog.Builder(context);
                            adb.setIcon(R.mipmap.ic_mode_edit_black_24dp);
                            adb.setTitle("Remarks");
                            View v1 = getActivity().getLayoutInflater().inflate(R.layout.cust_dialog_edit,null);
                            final TextView remark = (TextView)v1.findViewById(R.id.remark);
                            final ModelViewCL modelViewCL1 = al.get(position);
                            orem = getRem(modelViewCL1.getCLD_id());
                            remark.setText(orem);
                            adb.setView(v1);
                            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ModelViewCL modelViewCL2 = al.get(position);
                                    String cldid = modelViewCL2.getCLD_id();
                                    String rem1= remark.getText().toString();
                                    // Saves the edited remark to the item's answer row and shows
                                    // it at once. It uses the shared db field, which the most
                                    // recent helper call has opened.
                                    db.execSQL("UPDATE viewchecklistnew SET remarks=? WHERE CLD_id = ?", new Object[]{rem1, cldid});
                                    notifyDataSetChanged();
                                    viewHolder.tv3.setText(rem1);
                                    remarks = remark.getText().toString();
                                }
                            });
                            adb.show();
                }
            });

            // Each radio button writes its code to the item's answer row as soon as it is tapped,
            // so the row stays answered even if the list is rebuilt.
            viewHolder.y.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    status = "Y";
                    ModelViewCL modelViewCL1 = al.get(position);
                    String cld_id = modelViewCL1.getCLD_id();
                    db.execSQL("UPDATE viewchecklistnew SET status=? WHERE CLD_id = ?", new Object[]{status, cld_id});
                }
            });
            viewHolder.n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    status = "N";
                    ModelViewCL modelViewCL1 = al.get(position);
                    String cld_id = modelViewCL1.getCLD_id();
                    db.execSQL("UPDATE viewchecklistnew SET status=? WHERE CLD_id = ?", new Object[]{status, cld_id});

                }
            });
            viewHolder.na.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    status = "N/A";
                    ModelViewCL modelViewCL1 = al.get(position);
                    String cld_id = modelViewCL1.getCLD_id();
                    db.execSQL("UPDATE viewchecklistnew SET status=? WHERE CLD_id = ?", new Object[]{status, cld_id});

                }
            });

            return convertView;
        }

    }
    /**
     * Caches the views of one row: its sequence number, description and remark texts, its three
     * status buttons and its button.
     */
    private class ViewHolder{
        RadioButton y,n,na;
        TextView tv1,tv2,tv3;
        Button b;
    }

    /**
     * Fetches the checklist JSON behind a progress dialog that cannot be cancelled, then caches it
     * locally and fills the list.
     */
    private class CheckListTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Loading data Please wait...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }
        /**
         * Joins every line of the response body without separators. It returns null on any
         * MalformedURLException or IOException, which onPostExecute reports as "Server Error".
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                URL u = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection)u.openConnection();
                InputStream i= con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
                String str = br.readLine();
                StringBuilder s = new StringBuilder();
                while (str!=null)
                {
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
            pd.dismiss();if (result==null){
                Toast.makeText(context, "Server Error",Toast.LENGTH_SHORT).show();
            }
            else{
                try {
                    dbh = new DBHelper(context);
                    db = dbh.getWritableDatabase();
                    // The item cache is emptied before the insert loop so it holds only the items
                    // of this response; viewchecklistnew is not cleared, which keeps earlier
                    // answers.
                    dbh.deleteTable("viewchecklist");

                    // Expects an object with an "EmpChecklist" array whose entries carry the six
                    // CLD_ fields as strings; a missing key raises JSONException and stops the
                    // load with only a stack trace.
                    JSONObject jo = new JSONObject(result);
                    JSONArray arr = jo.getJSONArray("EmpChecklist");

                    for(int i=0; i<arr.length(); i++){

                        JSONObject jb = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("CLD_id",jb.getString("CLD_id"));
                        cv.put("CLD_seq_no",jb.getString("CLD_seq_no"));
                        cv.put("CLD_description",jb.getString("CLD_description"));
                        cv.put("CLD_instruction",jb.getString("CLD_instruction"));
                        cv.put("CLD_mandatory",jb.getString("CLD_mandatory"));
                        cv.put("CLD_est_time",jb.getString("CLD_est_time"));
                        db.insert("viewchecklist",null,cv);

                        // Answer rows start with only the item id and the checklist id; status and
                        // remarks are filled in later by the row buttons and the remark dialog.
                        ContentValues cv1 = new ContentValues();
                        cv1.put("CLD_id",jb.getString("CLD_id"));
                        cv1.put("CLH_id",CLH_id);
                        Log.e("CLH_id",CLH_id);
                        // For example, if item 7 was answered in an earlier session, getValue
                        // finds its row and nothing is inserted, so its status survives this
                        // reload.
                        Boolean b = getValue(jb.getString("CLD_id"));
                        if (!b){
                            db.insert("viewchecklistnew",null,cv1);
                            Log.e("CREATE-->","DONE"+jb.getString("CLD_id"));
                        }

                        Log.i("DATABASE",cv+"");

                    }
                    // Runs only after every item is cached, so the adapter is built from the
                    // complete new set.
                    getData();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads the answered items of this checklist as one JSON POST and reports the server's reply
     * in a toast.
     */
    private class SendData extends AsyncTask<Void,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd1 = new ProgressDialog(getActivity());
            pd1.setMessage("Leave Details is sending...");
            pd1.setCancelable(false);
            pd1.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url1= "https://hr-portal.example/ws-slim/api/index.php/updateEmpCheckList/"+emp_id;
            String result="";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url1);
            JSONObject jobj1 = new JSONObject();
            try {
                Cursor cursor = getAllData();
                JSONArray arr = new JSONArray();
                // When no item has a status the array stays empty, and an empty list is still
                // posted.
                if (cursor.moveToFirst()) {
            do {
                    JSONObject jobj = new JSONObject();
                    jobj.put("CLD_id",cursor.getString(cursor.getColumnIndex("CLD_id")));
                    jobj.put("status",cursor.getString(cursor.getColumnIndex("status")));
                    jobj.put("remark",cursor.getString(cursor.getColumnIndex("remarks")));
                    arr.put(jobj);
            }
            while(cursor.moveToNext());
                }
                cursor.close();
                jobj1.put("updateEmpCheckList",arr);

                String json = jobj1.toString();
                Log.i("add_task json values", json);
                StringEntity se = new StringEntity(json);
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";

                Log.i("result=",result);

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
         * Reads the reply line by line and joins the lines without separators, then closes the
         * stream.
         */
        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            while((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
            return result;

        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd1.dismiss();
            // Any reply starting with "success" counts as accepted. An empty result from a failed
            // request, or "Did not work!", shows "Failed".
            if(s.startsWith("success")) {
                Toast.makeText(context, "Successfull",Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(context, "Failed",Toast.LENGTH_SHORT).show();
            }

        }
    }

    // Rows of the current checklist that already have a status set
    private Cursor getAllData() {
        // The returned cursor is left open for the caller to read and close, which SendData does
        // after building its array.
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        // A row whose status is SQL NULL makes the comparison NULL and so is left out, as is a row
        // holding the literal text 'NULL'. Items never tapped are therefore not sent.
        Cursor cur = db.rawQuery("select * from viewchecklistnew where CLH_id = ? and status != 'NULL'", new String[]{CLH_id});
        Log.e("RET-->",cur.getCount()+ "");
        return cur;
    }
}
