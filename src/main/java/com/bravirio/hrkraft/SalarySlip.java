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

// The user's salary slips; a tap opens the document
public class SalarySlip extends Fragment {

    ListView lv;
    ArrayList<SalSlip> al = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_doc_list, container, false);
        lv = (ListView) rootView.findViewById(R.id.doc_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(al.get(position).getEmp_doc_url())));
            }
        });
        String emp_id = getActivity().getSharedPreferences("my_login", 0).getString("EMP_ID", "1");
        new DocTask().execute("http://hr-api.example/ws-slim/api/index.php/getSalarySlip/" + emp_id);
        return rootView;
    }

    private void getData() {
        Cursor cur = new DBHelper(getActivity()).getWritableDatabase().rawQuery("select * from salaryslip", null);
        al.clear();
        ArrayList<String> names = new ArrayList<>();
        while (cur.moveToNext()) {
            SalSlip doc = new SalSlip();
            doc.setEmp_doc_url(cur.getString(cur.getColumnIndex("emp_doc_url")));
            al.add(doc);
            names.add(Uri.parse(doc.getEmp_doc_url()).getLastPathSegment());
        }
        cur.close();
        lv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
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
                new DBHelper(getActivity()).replaceRows("salaryslip", new JSONObject(s).getJSONArray("SalarySlip"), "emp_doc_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getData();
        }
    }
}
