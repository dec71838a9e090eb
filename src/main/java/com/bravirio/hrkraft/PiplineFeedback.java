/*
 * Shows the comment thread for one pipeline and keeps it refreshed. onCreate takes the pipeline id
 * from the Intent and the user's first name from the "my_login" preferences, then starts a
 * download and a repeating timer. Each download goes through PipeFeedBackThread: the background
 * step fetches the JSON, and onPostExecute replaces the rows of the local pipefeedback table
 * inside a transaction and then calls getdata. getdata reads the table back into the shared list
 * al and attaches a new PipeFeedbackAdapter, which draws the user's own comments and other
 * people's comments with different layouts. The timer is cancelled in onDestroy.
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
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.library.CircleImageView;
import com.bravirio.model.ModelPipeFeedback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PiplineFeedback extends AppCompatActivity {

    TextView clientName, reqCode, posCount, jobDesc, posType;
    ListView lv;

    FloatingActionButton send;
    View headLayout;
    /**
     * The shared list behind the adapter: getdata rebuilds it and the adapter reads it by index,
     * both on the main thread.
     */
    ArrayList<ModelPipeFeedback> al = new ArrayList<>();
    Context context = this;
    EditText msg;
    DBHelper dbh;
    SQLiteDatabase db;
    Cursor cur;
    SharedPreferences sp;
    String firstname, pipeline_id, empId;

    ProgressDialog pDialog;
    /**
     * The Timer runs its tasks on its own background thread, so anything that touches the UI has
     * to be posted to the main thread.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pipline_feedback);


        lv = (ListView) findViewById(R.id.msgview1);
        msg = (EditText) findViewById(R.id.msg);
        send = (FloatingActionButton) findViewById(R.id.send);

        sp = getSharedPreferences("my_login", Context.MODE_PRIVATE);
        // A missing value falls back to "1". firstname is compared with each comment's author to
        // decide whether the row goes on the right or the left.
        firstname = sp.getString("firstname", "1");
        empId = sp.getString("EMP_ID", "1");

        pipeline_id = getIntent().getStringExtra("pipeline_id");

        // The timer set up below has a delay of 0, so a second download starts almost at once
        // after this one.
        String url = "https://hrapp.example/ws-slim/api/index.php/comments/" + pipeline_id;
        PipeFeedBackThread feedBackThread = new PipeFeedBackThread();
        feedBackThread.execute(url);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Comming Soon", Toast.LENGTH_SHORT).show();
            }
        });
        setRepeatingAsyncTask();
    }

    // Reloads the comments every 5 seconds on the main thread
    private void setRepeatingAsyncTask() {
        // The Handler is created in onCreate, so it is tied to the main thread. That is where the
        // posted Runnable runs, and AsyncTask.execute must be called from there.
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            String url = "https://hrapp.example/ws-slim/api/index.php/comments/" + pipeline_id;
                            PipeFeedBackThread feedBackThread = new PipeFeedBackThread();
                            feedBackThread.execute(url);
                            PipeFeedbackAdapter pipeFeedbackAdapter = new PipeFeedbackAdapter();
                            if (pipeFeedbackAdapter != null)
                                pipeFeedbackAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // A delay of 0 ms and a period of 5000 ms: the first run happens at once, then one every 5
        // s, until timer.cancel().
        timer.schedule(doAsynchronousTask, 0, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any later runs. Downloads already posted or running still finish and
        // call getdata.
        timer.cancel();
    }

    /**
     * Reads the whole pipefeedback table, with no filter by pipeline, and relies on onPostExecute
     * having emptied it before the latest download. Each row becomes one model in cursor order,
     * and a new adapter is set on the list. For example, 3 stored rows give al.size() == 3 and an
     * adapter count of 3. An empty table clears al and detaches the adapter.
     */
    private void getdata() {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from pipefeedback", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            // The list is cleared before the loop, so every call rebuilds it from scratch instead
            // of adding to the old entries.
            al.clear();
            do {
                ModelPipeFeedback modelPipeFeedback = new ModelPipeFeedback();

                modelPipeFeedback.setFeedback_id(cur.getString(cur.getColumnIndex("feedback_id")));
                modelPipeFeedback.setReq_id(cur.getString(cur.getColumnIndex("req_id")));
                modelPipeFeedback.setFirstname(cur.getString(cur.getColumnIndex("firstname")));
                modelPipeFeedback.setMessage(cur.getString(cur.getColumnIndex("message")));
                modelPipeFeedback.setDatecreated(cur.getString(cur.getColumnIndex("datecreated")));
                modelPipeFeedback.setImageurl(cur.getString(cur.getColumnIndex("imageurl")));

                al.add(modelPipeFeedback);

                Log.e("COUNT",""+al.size());

            } while (cur.moveToNext());

            if (al.size() > 0) {
                Log.e("COUNT",""+al.size());
                PipeFeedbackAdapter pipeFeedbackAdapter = new PipeFeedbackAdapter();
                lv.setAdapter(pipeFeedbackAdapter);
            }
        } else {
            al.clear();
            // With a null adapter the ListView shows no rows.
            lv.setAdapter(null);
        }
        cur.close();
        dbh.close();
    }

    /**
     * Reads al directly, so list positions are the same as list indexes, and each item id is
     * simply its position.
     */
    private class PipeFeedbackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return al.size();
        }

        @Override
        public Object getItem(int i) {
            return al.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // own comments (right) and the others' (left) have their own layouts: a row is reused for its own kind only
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            // ListView requires view types in the range 0 to getViewTypeCount()-1. A comment whose
            // firstname equals the logged-in firstname gets 1, and any other gets 0.
            return al.get(i).getFirstname().equals(firstname) ? 1 : 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new view is inflated only when nothing is recycled. Because recycling respects the
            // view type, a reused view already has the correct left or right layout, and only its
            // content is rebound.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

                ModelPipeFeedback modelPipeFeedback = al.get(i);
                String user = modelPipeFeedback.getFirstname();

                if (user.equals(firstname)) {
                    view = inflater.inflate(R.layout.cust_feedback_layout_right, viewGroup, false);
                } else {
                    view = inflater.inflate(R.layout.cust_feedback_layout_left, viewGroup, false);
                }

                holder.nameDate = (TextView) view.findViewById(R.id.name_date);
                holder.msg = (TextView) view.findViewById(R.id.msg);
                holder.civ = (CircleImageView) view.findViewById(R.id.image);
                // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ModelPipeFeedback modelPipeFeedback = al.get(i);
            // Shows the date, then three spaces, a tilde and the author's name.
            holder.nameDate.setText(modelPipeFeedback.getDatecreated() + "   ~" + modelPipeFeedback.getFirstname());
            holder.msg.setText(modelPipeFeedback.getMessage());

            String imgUrl = modelPipeFeedback.getImageurl();
            Log.e("IMAGE", imgUrl);
            // An empty imageurl loads the bundled user drawable, and any other value loads that
            // URL. The image is set on every bind, so a recycled row never keeps the previous
            // author's picture.
            if (imgUrl.equals("")){
                Picasso.with(context)
                        .load(R.mipmap.user)
                        .into(holder.civ);
            } else {
                Picasso.with(context)
                        .load(imgUrl)
                        .into(holder.civ);
            }

            return view;
        }

        private class ViewHolder {
            TextView nameDate;
            TextView msg;
            CircleImageView civ;
        }
    }

    /**
     * Downloads the comments for the URL it is given. doInBackground runs off the main thread and
     * returns the body, or null after an IOException. onPostExecute runs on the main thread and
     * stores the result, then refreshes the list.
     */
    private class PipeFeedBackThread extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... details) {

            String s = null;
            try {
                URL url = new URL(details[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream i = con.getInputStream();
                InputStreamReader ir = new InputStreamReader(i);
                BufferedReader br = new BufferedReader(ir);
                StringBuilder s1 = new StringBuilder();
                // readLine drops the line breaks, so the body is joined into a single line; JSON
                // parsing does not need them.
                String str = br.readLine();
                while (str != null) {
                    s1.append(str);
                    str = br.readLine();
                }
                s = s1.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dbh = new DBHelper(context);
            db = dbh.getWritableDatabase();
            // After a failed download the table is left as it was, and getdata below still shows
            // the rows saved earlier.
            if (s == null) {
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            } else {
                // Rows inserted through db are committed only if setTransactionSuccessful is
                // reached. A JSONException skips that call, so endTransaction rolls the inserts
                // back.
                db.beginTransaction();
                try {
                    dbh.deleteTable("pipefeedback");
                    JSONObject jo = new JSONObject(s);
                    // Expects an object with a "commentsDesc" array. Each element must have all
                    // six keys, because getString throws JSONException when a key is missing.
                    JSONArray arr = jo.getJSONArray("commentsDesc");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject js = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();

                        cv.put("feedback_id", js.getString("feedback_id"));
                        cv.put("req_id", js.getString("req_id"));
                        cv.put("firstname", js.getString("firstname"));
                        cv.put("message", js.getString("message"));
                        cv.put("datecreated", js.getString("datecreated"));
                        cv.put("imageurl", js.getString("imageurl"));
                        db.insert("pipefeedback", null, cv);
                    }
                    db.setTransactionSuccessful();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                db.endTransaction();
            }
            dbh.close();
            // Runs after every response, whether it succeeded or failed, so the list always
            // reflects the table.
            getdata();
        }
    }
}
