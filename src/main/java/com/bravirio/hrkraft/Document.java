/*
 * Reuses SalarySlip's list for documents. The constructor points table, key and column at the
 * documents table before onCreateView runs, url needs no employee id, and read maps each row
 * through EmpDocs.
 */
package com.bravirio.hrkraft;

import android.database.Cursor;

import com.bravirio.model.EmpDocs;

// The company's documents, open to guests too; a tap opens one
public class Document extends SalarySlip {

    public Document() {
        table = "doc";
        key = "Documents";
        column = "cmp_doc_url";
    }

    @Override
    String url() {
        return "https://hr-api.example/ws-slim/api/index.php/getDocuments";
    }

    @Override
    String read(Cursor cur) {
        EmpDocs doc = new EmpDocs();
        doc.setCmp_doc_url(cur.getString(cur.getColumnIndex(column)));
        return doc.getCmp_doc_url();
    }
}
