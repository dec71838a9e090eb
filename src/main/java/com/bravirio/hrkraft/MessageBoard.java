/*
 * Shows the message board for the stored employee. When its view is created it asks the web
 * service in the background for that employee's messages for today's date. The reply replaces the
 * local "msgboard" table, and that table is then read back into al and bound to the list, so
 * server data reaches the screen only through the database: GetMsgBord writes and getData reads.
 * The floating button swaps in AddMessageBoard on the back stack, so Back in MainActivity returns
 * to this board.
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.MsgBoard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoard extends Fragment {

    View rootview;
    ListView lv;
    /**
     * Filled only by getData, which clears it before each refill; the adapter reads it by
     * position.
     */
    ArrayList<MsgBoard> al=new ArrayList<>();
    ImageView iv;
    /**
     * Captured from MainActivity.fa when this fragment object is built, so MainActivity must
     * already have run onCreate; it serves the toasts and DBHelper.
     */
    Context context= MainActivity.fa;
    FloatingActionButton fab;
    SharedPreferences sp;
    String emp_id;
    SwipeRefreshLayout swipeContainer;
    SQLiteDatabase db;
    DBHelper dbh;
    ProgressDialog pd;
    /**
     * Taken once when the fragment object is built; it supplies the date segment of the request
     * URL.
     */
    long date = System.currentTimeMillis();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview=inflater.inflate(R.layout.fragment_message_board,container,false);
        lv=(ListView)rootview.findViewById(R.id.listView3);
        fab=(FloatingActionButton)rootview.findViewById(R.id.fab);
        sp=getActivity().getSharedPreferences("my_login", Context.MODE_PRIVATE);
        // Falls back to "1" when no employee id is stored.
        emp_id=sp.getString("EMP_ID","1");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);

        // The path ends with the employee id and then the date formatted as yyyy-MM-dd.
        String url="https://api.example/ws-slim/api/index.php/getmsgs/"+emp_id+"/"+dateString;
        Log.e("URL",url);
        GetMsgBord getMsgBord=new GetMsgBord();
        // Runs asynchronously; the list stays empty until onPostExecute has stored and reloaded
        // the rows.
        getMsgBord.execute(url);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment frag =new AddMessageBoard();
                if (frag!= null) {
                    FragmentManager fragmentManager = getFragmentManager();
                    // Adding the transaction to the back stack lets MainActivity.onBackPressed pop
                    // back to this board.
                    fragmentManager.beginTransaction().replace(R.id.content_frame, frag).addToBackStack("tag").commit();
                }
            }
        });
        return rootview;
    }

    /**
     * Adapter over al; getData creates a new one each time it has rows to show.
     */
    private class MsgData extends BaseAdapter {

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
            ViewHolder holder;

            // Only new rows inflate the layout and cache their three text views in a holder on the
            // tag; recycled rows take the holder back from the tag.
            if(convertView==null)
            {
                holder=new ViewHolder();
                LayoutInflater inflater=(LayoutInflater)getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView=inflater.inflate(R.layout.cust_msg_board_list,parent,false);

                holder.tv1=(TextView)convertView.findViewById(R.id.group);
                holder.tv2=(TextView)convertView.findViewById(R.id.date);
                holder.tv3=(TextView)convertView.findViewById(R.id.msg);

                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)convertView.getTag();
            }
            MsgBoard msgBoard=al.get(position);

            // Columns in order: department code, valid-until text, message content.
            holder.tv1.setText(msgBoard.getDept_code());
            holder.tv2.setText(msgBoard.getMsg_valid_upto());
            holder.tv3.setText(msgBoard.getMsg_content());

            return convertView;
        }
    }
    private class ViewHolder {

        TextView tv1,tv2,tv3;

    }

    /**
     * doInBackground downloads the whole response body as one string and returns null on a URL or
     * I/O failure; onPostExecute then runs on the main thread.
     */
    private class GetMsgBord  extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url=new URL(strings[0]);
                HttpURLConnection con=(HttpURLConnection)url.openConnection();

                InputStream i=con.getInputStream();
                InputStreamReader ir=new InputStreamReader(i);
                BufferedReader br=new BufferedReader(ir);
                // readLine drops line breaks, so the lines are joined with nothing between them;
                // JSON parsing does not depend on them.
                String str=br.readLine();
                StringBuilder s=new StringBuilder();

                while (str!=null){
                    s.append(str);
                    str=br.readLine();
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null body shows "Server Error" and leaves the stored table as it was.
            if(s==null)
            {
                Toast.makeText(context,"Server Error",Toast.LENGTH_SHORT).show();
            }
            else
            {
                try {
                    dbh=new DBHelper(context);
                    db=dbh.getWritableDatabase();
                    // Old rows are deleted before any insert so the table holds only this
                    // response; a JSONException after this point skips getData and leaves whatever
                    // rows were inserted before it.
                    dbh.deleteTable("msgboard");

                    JSONObject job=new JSONObject(s);
                    // The reply must be an object with a "Messages" array whose items each have
                    // string fields msg_content, msg_valid_upto and dept_code.
                    JSONArray arr=job.getJSONArray("Messages");

                    for(int i=0;i<arr.length();i++)
                    {
                        JSONObject jb= arr.getJSONObject(i);

                        ContentValues cv=new ContentValues();
                        cv.put("msg_content",jb.getString("msg_content"));
                        cv.put("msg_valid_upto",jb.getString("msg_valid_upto"));
                        cv.put("dept_code",jb.getString("dept_code"));
                        db.insert("msgboard",null,cv);
                    }
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads every row of "msgboard". With zero rows it shows "No Task" and leaves al and the list
     * unchanged; otherwise it clears al, copies each row in cursor order and binds a fresh
     * adapter.
     */
    private void getData(){
        dbh=new DBHelper(context);
        db=dbh.getWritableDatabase();

        Cursor cur=db.rawQuery("select * from msgboard",null);
        Log.e("Cursor",""+cur.getCount());

        if(cur.getCount()==0)
        {
            Toast.makeText(context, "No Task", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The do-while starts after moveToFirst so the first row is read before moveToNext
            // advances.
            cur.moveToFirst();
            al.clear();

            do {
                MsgBoard msgBoard=new MsgBoard();
                msgBoard.setMsg_content(cur.getString(cur.getColumnIndex("msg_content")));
                msgBoard.setMsg_valid_upto(cur.getString(cur.getColumnIndex("msg_valid_upto")));
                msgBoard.setDept_code(cur.getString(cur.getColumnIndex("dept_code")));
                al.add(msgBoard);
            }while (cur.moveToNext());
        }
        // The cursor is closed on both the empty and the filled path.
        cur.close();

        if(al.size()>0)
        {
            Log.i("TEST",""+al.size());
            MsgData msgData=new MsgData();
            lv.setAdapter(msgData);
        }
    }
}
