package com.bravirio.hrkraft;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.global.GlobalClass;
import com.bravirio.model.SalSlip;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// The user's salary slips; a tap opens one. Document lists the company's documents the same way.
public class SalarySlip extends Fragment {

    ListView lv;
    ArrayList<String> urls = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_doc_list, container, false);
        lv = (ListView) rootView.findViewById(R.id.doc_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position))));
            }
        });
        new DocTask().execute(url());
        return rootView;
    }

    String url() {
        String emp_id = getActivity().getSharedPreferences("my_login", 0).getString("EMP_ID", "1");
        return "http://hr-api.example/ws-slim/api/index.php/getSalarySlip/" + emp_id;
    }

    // Stores the answer in the table and returns the URLs the table then holds
    ArrayList<String> store(JSONObject answer) throws JSONException {
        DBHelper dbh = new DBHelper(getActivity());
        dbh.replaceRows("salaryslip", answer.getJSONArray("SalarySlip"), "emp_doc_url");
        Cursor cur = dbh.getWritableDatabase().rawQuery("select * from salaryslip", null);
        ArrayList<String> urls = new ArrayList<>();
        while (cur.moveToNext()) {
            SalSlip slip = new SalSlip();
            slip.setEmp_doc_url(cur.getString(cur.getColumnIndex("emp_doc_url")));
            urls.add(slip.getEmp_doc_url());
        }
        cur.close();
        return urls;
    }

    private class DocTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            return GlobalClass.get(url[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                urls = store(new JSONObject(s));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<String> names = new ArrayList<>();
            for (String url : urls) {
                names.add(Uri.parse(url).getLastPathSegment());
            }
            lv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        }
    }
}
