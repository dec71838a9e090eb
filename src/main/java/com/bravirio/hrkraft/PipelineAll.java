/*
 * Lists the rows of the local pipeline table, which Pipeline fills, as a page of its pager.
 * onCreateView calls getData, which copies every row into ModelPipeline objects in al and then
 * attaches PipelineAdapter and a click listener only when rows were found. A tap passes that row's
 * pipeline_id to a PipelineView fragment that replaces the content frame, with the change put on
 * the back stack.
 */
package com.bravirio.hrkraft;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.ModelPipeline;

import java.util.ArrayList;

public class PipelineAll extends Fragment {

    View rootview;
    ListView lv;
    /**
     * Filled by getData and read by position in the adapter and the click listener.
     */
    ArrayList<ModelPipeline> al=new ArrayList<>();
    DBHelper dbh;
    SQLiteDatabase db;
    Cursor cur;
    Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootview=inflater.inflate(R.layout.fragment_pipeline_all, container, false);
        // Taken from the container, so container must not be null here.
        context=container.getContext();
        lv=(ListView)rootview.findViewById(R.id.pipeAllList);
        getData();
        return rootview;
    }

    private void getData()
    {
        dbh=new DBHelper(context);
        db=dbh.getWritableDatabase();

        cur=db.rawQuery("select * from pipeline",null);
        // An empty table leaves al unchanged and sets no adapter or listener.
        if (cur.getCount()==0)
        {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
        else
        {
            cur.moveToFirst();
            // Cleared before the loop so a repeated call replaces the entries rather than
            // appending.
            al.clear();

            // The do/while reads the row that moveToFirst placed the cursor on before it moves.
            do
            {
                ModelPipeline mp=new ModelPipeline();

                mp.setPipeline_id(cur.getString(cur.getColumnIndex("pipeline_id")));
                mp.setEmp_client_name(cur.getString(cur.getColumnIndex("emp_client_name")));
                mp.setCandidate_name(cur.getString(cur.getColumnIndex("candidate_name")));
                mp.setEmail_id(cur.getString(cur.getColumnIndex("email_id")));
                mp.setSkill(cur.getString(cur.getColumnIndex("skill")));
                mp.setHire_type(cur.getString(cur.getColumnIndex("hire_type")));
                mp.setStatus(cur.getString(cur.getColumnIndex("status")));
                mp.setRecruiter(cur.getString(cur.getColumnIndex("recruiter")));
                mp.setIssues(cur.getString(cur.getColumnIndex("issues")));
                mp.setRemarks(cur.getString(cur.getColumnIndex("remarks")));

                al.add(mp);

            }while (cur.moveToNext());


            if (al.size()>0)
            {
                PipelineAdapter adp=new PipelineAdapter();
                lv.setAdapter(adp);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the id is passed on; PipelineView gets nothing else from this list.
                        ModelPipeline mpp=al.get(position);
                        final String pipeline_id=mpp.getPipeline_id();

                        Fragment f=new PipelineView();
                        FragmentManager fm=getFragmentManager();

                        Bundle b=new Bundle();
                        b.putString("pipeline_id",pipeline_id);
                        f.setArguments(b);

                        // addToBackStack lets Back undo the replace and return to the pager.
                        fm.beginTransaction()
                                .addToBackStack("tag")
                                .replace(R.id.content_frame, f, "HireKreft").commit();
                    }
                });
            }
        }
        // Closing here leaves the list intact, since the adapter reads only al, never the cursor.
        cur.close();
        dbh.close();
    }

    private class PipelineAdapter extends BaseAdapter
    {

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
            // The position serves as the id, so ids do not stay with a candidate when the table is
            // reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh;

            // Inflates and looks up the five TextViews only for a new row view; a recycled view
            // carries its ViewHolder in its tag.
            if (convertView==null)
            {
                vh=new ViewHolder();
                LayoutInflater li=(LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=li.inflate(R.layout.cust_pipeline_layout,parent,false);


                vh.emp_client_name=(TextView)convertView.findViewById(R.id.emp_client_name);
                vh.candidate_name=(TextView)convertView.findViewById(R.id.candidate_name);
                vh.skill=(TextView)convertView.findViewById(R.id.skill);
                vh.status=(TextView)convertView.findViewById(R.id.status);
                vh.recruiter=(TextView)convertView.findViewById(R.id.recruiter);
                convertView.setTag(vh);
            }
            else
            {
                vh=(ViewHolder)convertView.getTag();
            }

            // Five of the ten stored fields are shown; the rest stay in al unused by the row view.
            ModelPipeline mp=al.get(position);

            vh.emp_client_name.setText(mp.getEmp_client_name());
            vh.candidate_name.setText(mp.getCandidate_name());
            vh.skill.setText(mp.getSkill());
            vh.status.setText(mp.getStatus());
            vh.recruiter.setText(mp.getRecruiter());


            return convertView;
        }

        private class ViewHolder
        {
            TextView emp_client_name,candidate_name,skill,status,recruiter;
        }
    }
}
