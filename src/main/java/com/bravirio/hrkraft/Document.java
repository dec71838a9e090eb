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
import com.bravirio.model.EmpDocs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// The company's documents, open to guests too; a tap opens the document
public class Document extends Fragment {

    ListView lv;
    ArrayList<EmpDocs> al = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_doc_list, container, false);
        lv = (ListView) rootView.findViewById(R.id.doc_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(al.get(position).getCmp_doc_url())));
            }
        });
        new DocTask().execute("http://hr-api.example/ws-slim/api/index.php/getDocuments");
        return rootView;
    }

    private void getData() {
        Cursor cur = new DBHelper(getActivity()).getWritableDatabase().rawQuery("select * from doc", null);
        al.clear();
        ArrayList<String> names = new ArrayList<>();
        while (cur.moveToNext()) {
            EmpDocs doc = new EmpDocs();
            doc.setCmp_doc_url(cur.getString(cur.getColumnIndex("cmp_doc_url")));
            al.add(doc);
            names.add(Uri.parse(doc.getCmp_doc_url()).getLastPathSegment());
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
                new DBHelper(getActivity()).replaceRows("doc", new JSONObject(s).getJSONArray("Documents"), "cmp_doc_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getData();
        }
    }
}
