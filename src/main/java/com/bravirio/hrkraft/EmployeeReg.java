/*
 * Shows a searchable directory of employees fetched as JSON from a web endpoint and cached in a
 * local SQLite table. Creating the view starts LoadAllEmp, which downloads on a background thread,
 * replaces the all_emp rows on the main thread, then calls getdata to read every cached row into
 * the shared model list and attach ListData to the ListView. Typing or speaking into the search
 * box runs ListData's filter, and its results are assigned back to model, the list that getCount
 * and getView read. Each row has buttons that pass the employee's email or mobile number to mail,
 * SMS, dialer and WhatsApp intents, or open an in-app SendMessage screen.
 */
package com.bravirio.hrkraft;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.ModelEmpDetails;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeReg extends Fragment{

    ModelEmpDetails allEmpDet;
    /**
     * Read once, when the fragment object is created, from MainActivity's static field; it is used
     * for Toasts, for Picasso and for the adapter's inflater.
     */
    Context context = MainActivity.fa;
    SQLiteDatabase db;
    DBHelper dbh;
    ProgressDialog pDialog;
    Cursor cur;
    /**
     * Shared by getdata, the adapter and its filter: getdata fills it, the filter's publishResults
     * replaces it with the filtered list, and getCount, getItem and getView read whatever list it
     * holds at that moment.
     */
    ArrayList<ModelEmpDetails> model = new ArrayList<>();
    ListData listdata;
    ListView list;
    ImageView iv;
    View rootView;
    EditText sv;
    /**
     * onActivityResult matches this request code to recognise the speech recognizer's reply.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Static, so the value outlives this fragment instance; it is set true just before a tap on
     * the mail address switches to SendMessage.
     */
    static boolean isMail = false;

    ArrayList<ModelEmpDetails> searchResults;
    ListData adapter;

    public EmployeeReg(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_employee_reg, container, false);

        list =(ListView)rootView.findViewById(R.id.listView1);
        sv = (EditText) rootView.findViewById(R.id.searchView);
        iv = (ImageView) rootView.findViewById(R.id.voice_search);

        // The download starts again each time the view is created, so returning to this fragment
        // fetches the list again.
        String url = "https://api.example/ws-slim/api/index.php/employees";

        // Started before any list exists; the ListView gets its adapter only when
        // LoadAllEmp.onPostExecute calls getdata.
        new LoadAllEmp().execute(url);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
        return rootView;
    }

    /**
     * Asks the platform speech recognizer for free-form text in the device's default language. If
     * no activity can handle the intent, startActivityForResult throws ActivityNotFoundException
     * and a Toast says that speech is not supported.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(context,
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Only the top recognition candidate is used. Putting it into the search box fires
                // the TextWatcher that getdata attached, so the list filters as if the text had
                // been typed; if getdata found no rows, no watcher exists and the text only
                // appears.
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    sv.setText(result.get(0));

                }
                break;
            }

        }
    }

    /**
     * Runs the fetch in three steps: onPreExecute blocks the screen with a dialog on the main
     * thread, doInBackground does the network read, and onPostExecute writes the cache and builds
     * the list back on the main thread.
     */
    class LoadAllEmp extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog =new ProgressDialog(getActivity());
            pDialog.setMessage("Loading data Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it; it is removed only in onPostExecute.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection)url.openConnection();

                InputStream  i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
                // Lines are appended without their separators, so the result is the whole body on
                // one line, which is enough for JSON parsing.
                String line = br.readLine();
                StringBuilder s = new StringBuilder();

                while (line != null) {
                    s.append(line);
                    line = br.readLine();
                }
                br.close();
                return s.toString();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A null result means the request failed; onPostExecute then skips the cache update
            // and shows whatever rows are already stored.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The download can finish after the fragment is detached, when getActivity returns
            // null and neither the database nor the views can be used.
            if (getActivity() == null) {
                return;
            }
            pDialog.dismiss();
            dbh = new DBHelper(getActivity());
            db = dbh.getWritableDatabase();

            if(result !=null){
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONArray arr = jo.getJSONArray("Employees");
                    // Reached only after the body parsed and held an "Employees" array, so a
                    // malformed or different response leaves the previous cached rows in place.
                    dbh.deleteTable("all_emp");

                    // Each array element becomes one row. If an element lacks any of the keys read
                    // here, getString throws, the loop stops, and only the rows inserted before it
                    // remain.
                    for (int i=0;i<arr.length();i++){

                        JSONObject js = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("emp_id",js.getString("emp_id"));
                        cv.put("firstname",js.getString("firstname"));
                        cv.put("lastname",js.getString("lastname"));
                        cv.put("emp_designation",js.getString("emp_designation"));
                        cv.put("username",js.getString("username"));
                        cv.putNull("password"); // no screen needs a colleague's password: keep none
                        cv.put("email",js.getString("email"));
                        cv.put("dob",js.getString("dob"));
                        cv.put("address",js.getString("address"));
                        cv.put("mobile",js.getString("mobile"));
                        cv.put("doj",js.getString("doj"));
                        cv.put("imageurl",js.getString("imageurl"));
                        cv.put("dept_name",js.getString("dept_name"));
                        db.insert("all_emp",null,cv);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Called whether or not the fetch succeeded, so the list is always built from the
            // database and never straight from the response.
            getdata();

        }
    }

    /**
     * Adapter whose row count and rows come from the outer model field, not from its own two
     * lists. mOriginalValues keeps the full list given at construction, so each filter pass
     * searches all employees rather than the previous result.
     */
    class ListData extends BaseAdapter implements Filterable {

        private ArrayList<ModelEmpDetails> mOriginalValues; // Original Values
        private ArrayList<ModelEmpDetails> mDisplayedValues; // Values to be displayed
        LayoutInflater inflater;

        public ListData(Context context, ArrayList<ModelEmpDetails> empList) {
            // Both fields hold the same list object that getdata passed in; publishResults assigns
            // new lists to model instead of changing this one, so this list stays complete.
            mOriginalValues=empList;
            mDisplayedValues = empList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return model.size();
        }

        @Override
        public Object getItem(int position) {

            return model.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {

            ViewHolder holder;

            // A recycled row already carries its ViewHolder as its tag, so inflating, view lookups
            // and underline setup run only for new rows.
            if(v == null){
                holder = new ViewHolder();

                LayoutInflater mInflater=(LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v=mInflater.inflate(R.layout.custom_emp_reg,parent,false);
                holder.name = (TextView)v.findViewById(R.id.emp_name);
                holder.position = (TextView)v.findViewById(R.id.emp_pos);
                holder.emp_id = (TextView)v.findViewById(R.id.emp_id);
                holder.mail = (TextView)v.findViewById(R.id.emp_email);
                holder.mobile =(TextView)v.findViewById(R.id.emp_mobile);
                holder.dept = (TextView)v.findViewById(R.id.emp_dept);
                holder.img = (ImageView)v.findViewById(R.id.imageView1);
                holder.msg = (ImageView)v.findViewById(R.id.msg);
                holder.call =(ImageView)v.findViewById(R.id.call);
                holder.wa = (ImageView)v.findViewById(R.id.whatsapp);
                holder.email = (ImageView)v.findViewById(R.id.email);
                // The underline flag is ORed into the existing paint flags, so other flags stay
                // set; it marks the email and phone texts as tappable.
                holder.mail.setPaintFlags(holder.mail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.mobile.setPaintFlags(holder.mobile.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                v.setTag(holder);
            }
            else{
                holder = (ViewHolder) v.getTag();
            }

            // Listeners are replaced on every bind and capture this final local, so a recycled row
            // always acts on the employee now shown in it.
            final ModelEmpDetails allEmpDet = model.get(position);
            holder.name.setText("Name : "+allEmpDet.getFirstname()+" "+allEmpDet.getLastname());
            holder.position.setText("Designation : "+allEmpDet.getEmp_designation());
            holder.dept.setText("Department : "+allEmpDet.getDept_name());
            holder.emp_id.setText("Employee ID : "+allEmpDet.getEmp_id());
            holder.mail.setText("Email ID : "+allEmpDet.getEmail());
            holder.mobile.setText("Contact No : "+allEmpDet.getMobile());
            Log.e("BIRTHDAY",allEmpDet.getFirstname()+"-->"+allEmpDet.getDob());

            String imgUrl = allEmpDet.getImageurl();
            // An empty image URL loads the bundled user placeholder instead of requesting a remote
            // image.
            if(imgUrl.equals("")){
                Picasso.with(context).load(R.mipmap.user).into(holder.img);
            }else{
                Picasso.with(context).load(imgUrl).into(holder.img);
            }

            holder.mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SendMessage sendMessage = new SendMessage();
                    Bundle args = new Bundle();
                    // The "" prefix turns a null email into the text "null" rather than a null
                    // argument.
                    args.putString("MAIL_ID",""+allEmpDet.getEmail());
                    sendMessage.setArguments(args);
                    isMail = true;

                    // Replaces this fragment in content_frame with SendMessage, which receives the
                    // address under the MAIL_ID key.
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, sendMessage).commit();
                    Toast.makeText(getActivity(),"Clicked"+allEmpDet.getEmail(),Toast.LENGTH_SHORT).show();
                }
            });

            holder.msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String number = allEmpDet.getMobile();
                    // Uri.fromParts encodes the number as the scheme-specific part, so characters
                    // such as spaces or '+' do not break the sms: URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)));
                }
            });
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials at once with no confirmation screen, which Android allows
                    // only when the app holds the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    String mobile = allEmpDet.getMobile();
                    intent.setData(Uri.parse("tel:"+mobile));
                    startActivity(intent);
                }
            });

            holder.wa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked first because setPackage limits the intent to that one package; if
                    // it is not installed, nothing could handle the intent.
                    boolean installed = appInstalledOrNot("com.whatsapp");
                    if(installed) {
                        String id = allEmpDet.getMobile();
                        Uri uri = Uri.parse("smsto:" + id);
                        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                        i.setPackage("com.whatsapp");
                        startActivity(Intent.createChooser(i, ""));
                    } else{
                        Toast.makeText(context, "Install Whatsapp", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = allEmpDet.getEmail();
                    String uriText = "mailto:" + id;
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse(uriText));
                    startActivity(Intent.createChooser(emailIntent, "Chooser Title"));

                }
            });

            return v;
        }

        /**
         * Returns a new Filter on each call. The Filter framework runs performFiltering off the
         * main thread and then runs publishResults on the main thread, where model is replaced.
         */
        @Override
        public Filter getFilter() {

            Filter filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    model = (ArrayList<ModelEmpDetails>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    ArrayList<ModelEmpDetails> FilteredArrList = new ArrayList<>();

                    // True only if the adapter was built with a null list, in which case the
                    // current displayed values become the base.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<>(mDisplayedValues); // saves the original data in mOriginalValues
                    }

                    /********
                     *
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else does the Filtering and returns FilteredArrList(Filtered)
                     *
                     ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        // Empty text returns the original list object itself, so clearing the
                        // search restores every employee.
                        results.values = mOriginalValues;
                    }
                    else {
                        // Matching is a case-insensitive prefix test on "firstname lastname".
                        // Typing "jo" keeps John Smith and Joan Lee but not Mary Jones, and "john
                        // s" keeps John Smith because the space is part of the joined name.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).firstname+" "+mOriginalValues.get(i).lastname;
                            if (data.toLowerCase().startsWith(constraint.toString()))  {
                                // Matching rows are copied into new model objects field by field,
                                // in the same constructor order that getdata uses.
                                FilteredArrList.add(new ModelEmpDetails(mOriginalValues.get(i).id,mOriginalValues.get(i).emp_id,mOriginalValues.get(i).firstname,mOriginalValues.get(i).lastname,mOriginalValues.get(i).emp_designation,mOriginalValues.get(i).username,mOriginalValues.get(i).password,mOriginalValues.get(i).email,mOriginalValues.get(i).address,mOriginalValues.get(i).mobile,mOriginalValues.get(i).dob,mOriginalValues.get(i).doj,mOriginalValues.get(i).position,mOriginalValues.get(i).imageurl,mOriginalValues.get(i).dept_name));
                            }
                        }
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }


        private class ViewHolder{
            public TextView name;
            public TextView position;
            public TextView emp_id;
            public TextView mail;
            public TextView mobile;
            public TextView dept;
            public ImageView img;
            public ImageView msg;
            public ImageView call;
            public ImageView wa;
            public ImageView email;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false; a normal return means installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Rebuilds model from every row of the all_emp table. When there is at least one row, it
     * creates the adapter and wires the search box to its filter; with an empty table, no adapter
     * or watcher is attached.
     */
    private void getdata(){
        model = new ArrayList<>();
        dbh = new DBHelper(getActivity());
        db = dbh.getWritableDatabase();
        cur = db.rawQuery("select * from all_emp",null);

        if (cur.getCount()!=0){
            cur.moveToFirst();
            model.clear();
            do {

                // Columns are looked up by name, so the order of columns in the table does not
                // matter, only that each named column exists.
                model.add(new ModelEmpDetails(cur.getString(cur.getColumnIndex("id")),cur.getString(cur.getColumnIndex("emp_id")),cur.getString(cur.getColumnIndex("firstname")),cur.getString(cur.getColumnIndex("lastname")),cur.getString(cur.getColumnIndex("emp_designation")),cur.getString(cur.getColumnIndex("username")),cur.getString(cur.getColumnIndex("password")),cur.getString(cur.getColumnIndex("email")),cur.getString(cur.getColumnIndex("address")),cur.getString(cur.getColumnIndex("mobile")),cur.getString(cur.getColumnIndex("dob")),cur.getString(cur.getColumnIndex("doj")),cur.getString(cur.getColumnIndex("position")),cur.getString(cur.getColumnIndex("imageurl")),cur.getString(cur.getColumnIndex("dept_name"))));
                Log.i("list value",""+model);

            } while (cur.moveToNext());
            cur.close();

            searchResults = new ArrayList<>(model);
            if (model.size() > 0) {
                // The adapter gets the same list object held in model, and that list becomes its
                // mOriginalValues.
                listdata =new ListData(context, model);
                list.setAdapter(listdata);
                list.setTextFilterEnabled(true);
                // A watcher is attached each time getdata finds rows. Both onTextChanged and
                // afterTextChanged call the filter, so each edit runs the filter twice with the
                // same text.
                sv.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        listdata.getFilter().filter(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        listdata.getFilter().filter(s.toString());
                    }
                });
            }
        }
    }

}
