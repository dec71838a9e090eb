/*
 * Lists downloadable files by their file names, and a tap opens the full URL with ACTION_VIEW.
 * onCreateView starts a TableTask that refills table from the array under key, keeping only
 * column. When it finishes, getData reads every row through read into urls and the visible names.
 * url and read are overridable, and Document changes them together with the three table fields.
 */
package com.bravirio.hrkraft;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravirio.database.DBHelper;
import com.bravirio.model.SalSlip;

import java.util.ArrayList;

// The user's salary slips; a tap opens one. Document lists the company's documents the same way.
public class SalarySlip extends Fragment {

    ListView lv;
    ArrayList<String> urls = new ArrayList<>();
    /**
     * Field initializers run before a subclass constructor's body, so Document's assignments
     * replace these defaults before onCreateView uses them.
     */
    String table = "salaryslip", key = "SalarySlip", column = "emp_doc_url";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_doc_list, container, false);
        lv = (ListView) rootView.findViewById(R.id.doc_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // urls and the adapter's names are filled in the same loop, so a list position
                // indexes the matching URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position))));
            }
        });
        // The table fields are read when the task is built here, so a subclass must set them in
        // its constructor, not later.
        new TableTask(getActivity(), table, key, column) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                getData();
            }
        }.execute(url());
        return rootView;
    }

    String url() {
        String emp_id = getActivity().getSharedPreferences("my_login", Context.MODE_PRIVATE).getString("EMP_ID", "1");
        return "https://hr-api.example/ws-slim/api/index.php/getSalarySlip/" + emp_id;
    }

    // The URL of a row, through the table's model
    String read(Cursor cur) {
        SalSlip slip = new SalSlip();
        slip.setEmp_doc_url(cur.getString(cur.getColumnIndex(column)));
        return slip.getEmp_doc_url();
    }

    private void getData() {
        // The table name is joined into the SQL directly, so it must be one of the fixed names set
        // by this class or a subclass.
        Cursor cur = new DBHelper(getActivity()).getWritableDatabase().rawQuery("select * from " + table, null);
        urls.clear();
        ArrayList<String> names = new ArrayList<>();
        while (cur.moveToNext()) {
            urls.add(read(cur));
            // The visible name is the URL's last path segment; for a URL ending in /slips/jan.pdf
            // the list shows jan.pdf.
            names.add(Uri.parse(urls.get(urls.size() - 1)).getLastPathSegment());
        }
        cur.close();
        lv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
