/*
 * Shows the comment thread of one requirement. onCreate starts a TableTask that loads the comments
 * for the intent's req_id into the hkfeedback table. When that task finishes, getdata reads the
 * whole table into al and sets a new FeedbackAdapter. The adapter places each comment left or
 * right by comparing its firstname with the logged-in user's.
 */
package com.bravirio.hrkraft;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirio.database.DBHelper;
import com.bravirio.global.SessionMasterClass;
import com.bravirio.model.ModelPipeFeedback;

import java.util.ArrayList;

// The comments on a requirement, shown the way PiplineFeedback shows a candidate's
public class HKFeedbackActivity extends SessionMasterClass {

    ListView lv;
    ArrayList<ModelPipeFeedback> al = new ArrayList<>();
    Context context = this;
    String firstname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hkfeedback);
        lv = (ListView) findViewById(R.id.feedback_list);
        // The first name LoginActivity saved at login; getView compares each comment's author with
        // it.
        firstname = getSharedPreferences("my_login", MODE_PRIVATE).getString("firstname", "1");

        String url = "https://hr-api.example/ws-slim/api/index.php/reqcomments/" + getIntent().getStringExtra("req_id");
        // The anonymous subclass only adds the reload. super.onPostExecute runs first, so the
        // table is refilled before getdata reads it.
        new TableTask(context, "hkfeedback", "reqComments", "id", "req_id", "firstname", "datecreated", "message") {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // This also runs when the fetch failed, and then lists whatever rows the table
                // already holds.
                getdata();
            }
        }.execute(url);
    }

    private void getdata() {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        Cursor cur = db.rawQuery("select * from hkfeedback", null);
        // Clearing first keeps a reload from appending to the previous list.
        al.clear();
        while (cur.moveToNext()) {
            ModelPipeFeedback feedback = new ModelPipeFeedback();
            feedback.setFirstname(cur.getString(cur.getColumnIndex("firstname")));
            feedback.setMessage(cur.getString(cur.getColumnIndex("message")));
            feedback.setDatecreated(cur.getString(cur.getColumnIndex("datecreated")));
            al.add(feedback);
        }
        cur.close();
        lv.setAdapter(new FeedbackAdapter());
    }

    private class FeedbackAdapter extends BaseAdapter {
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ModelPipeFeedback feedback = al.get(i);
            // own comments on the right, the others' on the left
            int layout = feedback.getFirstname().equals(firstname) ? R.layout.cust_feedback_layout_right : R.layout.cust_feedback_layout_left;
            // A new view is inflated every time instead of reusing view, because a recycled view
            // may carry the other side's layout.
            view = LayoutInflater.from(context).inflate(layout, viewGroup, false);
            ((TextView) view.findViewById(R.id.name_date)).setText(feedback.getDatecreated() + "   ~" + feedback.getFirstname());
            ((TextView) view.findViewById(R.id.msg)).setText(feedback.getMessage());
            ((ImageView) view.findViewById(R.id.image)).setImageResource(R.mipmap.user);
            return view;
        }
    }
}
