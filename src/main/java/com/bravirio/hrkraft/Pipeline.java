/*
 * Hosts a tabbed pager for the staffing pipeline and refreshes the local pipeline table from the
 * server each time its view is built. onCreateView wires the pager and tabs, then starts
 * PipelineTask, which downloads in the background and, on the UI thread, replaces the table's rows
 * from the Staffing array inside one database transaction. Whenever a response arrives it rebuilds
 * the pager so the page reads the table again. The task and its progress dialog are kept in fields
 * so onDestroyView can stop both.
 */
package com.bravirio.hrkraft;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravirio.database.DBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pipeline extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    View rootView;
    private FloatingActionButton fab;
    /**
     * The library's own button type, distinct from the design-library type of fab.
     */
    com.bravirio.library.fab.FloatingActionButton fabFilter,fabAdd;
    Cursor cur;
    Context context;
    DBHelper dbh;
    SQLiteDatabase db;
    ProgressDialog pDialog;
    /**
     * Kept so onDestroyView can cancel the run that onCreateView started.
     */
    PipelineTask pt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_pipeline, container, false);
        // Taken from the container, so container must not be null here.
        context=container.getContext();

        viewPager = (ViewPager)rootView. findViewById(R.id.viewpager);
        fabFilter=(com.bravirio.library.fab.FloatingActionButton)rootView. findViewById(R.id.filter);
        fabAdd=(com.bravirio.library.fab.FloatingActionButton)rootView. findViewById(R.id.add);

        setupViewPager(viewPager);
        tabLayout = (TabLayout)rootView. findViewById(R.id.tabs);
        // The tabs take their titles from getPageTitle, so the single page shows as All.
        tabLayout.setupWithViewPager(viewPager);

        String url="https://hr-server.example/ws-slim/api/index.php/staffing";
        pt=new PipelineTask();
        pt.execute(url);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the download is for this view: drop it, and its dialog, when the view goes; onCreateView starts it again
        pt.cancel(false);
        pDialog.dismiss();
    }

    private void setupViewPager(ViewPager viewPager)
    {
        // This class is a framework Fragment while the pages are support fragments, so the support
        // manager comes from the activity, which must be a FragmentActivity or the cast throws;
        // each call builds a new adapter with a new PipelineAll.
        ViewPagerAdapter adapter = new ViewPagerAdapter(((FragmentActivity) getActivity()).getSupportFragmentManager());
        adapter.addFragment(new PipelineAll(), "All");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two lists of equal length, filled together by addFragment, so
     * one position indexes both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<android.support.v4.app.Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(android.support.v4.app.Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }

    private class PipelineTask extends AsyncTask<String,Void,String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built from getActivity() rather than the context field.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading data Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                URL url=new URL(params[0]);
                HttpURLConnection con=(HttpURLConnection)url.openConnection();
                InputStream i=con.getInputStream();
                InputStreamReader ir=new InputStreamReader(i);
                BufferedReader br=new BufferedReader(ir);
                StringBuilder s=new StringBuilder();
                String str=br.readLine();
                while (str!=null)
                {
                    s.append(str);
                    str=br.readLine();
                }
                return  s.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pDialog.dismiss();
            // Opened before the null check, so the database is opened on network errors too.
            dbh=new DBHelper(getActivity());
            db=dbh.getWritableDatabase();

            if (s==null)
            {
                // No rows are written and the pager keeps its current page.
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
            else
            {
                db.beginTransaction();
                try
                {
                    dbh.deleteTable("pipeline");

                    JSONObject jo=new JSONObject(s);
                    JSONArray ja=jo.getJSONArray("Staffing");

                    // Each entry becomes one row of ten text columns; a missing key throws and
                    // ends the loop before setTransactionSuccessful.
                    for (int i=0;i<ja.length();i++)
                    {
                        JSONObject js=ja.getJSONObject(i);
                        ContentValues cv=new ContentValues();


                        cv.put("pipeline_id",js.getString("pipeline_id"));
                        cv.put("emp_client_name",js.getString("emp_client_name"));
                        cv.put("candidate_name",js.getString("candidate_name"));
                        cv.put("email_id",js.getString("email_id"));
                        cv.put("skill",js.getString("skill"));
                        cv.put("hire_type",js.getString("hire_type"));
                        cv.put("status",js.getString("status"));
                        cv.put("recruiter",js.getString("recruiter"));
                        cv.put("issues",js.getString("issues"));
                        cv.put("remarks",js.getString("remarks"));

                        db.insert("pipeline",null,cv);

                    }
                    db.setTransactionSuccessful();
                }
                catch (JSONException e)
                {e.printStackTrace();}
                // a bad answer leaves the stored candidates as they were
                db.endTransaction();
                // PipelineAll reads the table when it builds its view: build the page again
                setupViewPager(viewPager);
            }

        }
    }




}
