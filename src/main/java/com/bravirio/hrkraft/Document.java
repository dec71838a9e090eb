package com.bravirio.hrkraft;

import android.database.Cursor;

import com.bravirio.database.DBHelper;
import com.bravirio.model.EmpDocs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// The company's documents, open to guests too; a tap opens one
public class Document extends SalarySlip {

    @Override
    String url() {
        return "http://hr-api.example/ws-slim/api/index.php/getDocuments";
    }

    @Override
    ArrayList<String> store(JSONObject answer) throws JSONException {
        DBHelper dbh = new DBHelper(getActivity());
        dbh.replaceRows("doc", answer.getJSONArray("Documents"), "cmp_doc_url");
        Cursor cur = dbh.getWritableDatabase().rawQuery("select * from doc", null);
        ArrayList<String> urls = new ArrayList<>();
        while (cur.moveToNext()) {
            EmpDocs doc = new EmpDocs();
            doc.setCmp_doc_url(cur.getString(cur.getColumnIndex("cmp_doc_url")));
            urls.add(doc.getCmp_doc_url());
        }
        cur.close();
        return urls;
    }
}
