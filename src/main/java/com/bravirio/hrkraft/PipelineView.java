/*
 * Shows one pipeline record from the local SQLite database, picked by the "pipeline_id" fragment
 * argument, and lets the user open PiplineFeedback for that same record. onCreateView inflates the
 * layout, binds the eight TextViews and the feedback button, and only then calls getData, which
 * copies one row's columns into those views.
 */
package com.bravirio.hrkraft;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravirio.database.DBHelper;

public class PipelineView extends Fragment {
    View rootview;
    Context context;
    Cursor cur;
    DBHelper dbh;
    SQLiteDatabase db;
    TextView clientName, skills, candidateName, employeeType, status, recruiter, issues, remarks;
    Button feedback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_pipeline_view, container, false);

        // The container's context is kept so that getData can open DBHelper and the click listener
        // can build the Intent.
        context = container.getContext();

        clientName = (TextView) rootview.findViewById(R.id.clientName);
        skills = (TextView) rootview.findViewById(R.id.skills);
        candidateName = (TextView) rootview.findViewById(R.id.candidate_name);
        employeeType = (TextView) rootview.findViewById(R.id.employee_type);
        status = (TextView) rootview.findViewById(R.id.status);
        recruiter = (TextView) rootview.findViewById(R.id.recruiter);
        issues = (TextView) rootview.findViewById(R.id.issues);
        remarks = (TextView) rootview.findViewById(R.id.remarks);
        feedback = (Button) rootview.findViewById(R.id.feedback);

        // This one string is both the query key in getData and the extra handed to
        // PiplineFeedback.
        final String pipeline_id = getArguments().getString("pipeline_id");

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PiplineFeedback reads the "pipeline_id" extra in onCreate and uses it to build
                // its comments request.
                Intent iPipeline = new Intent(context, PiplineFeedback.class);
                iPipeline.putExtra("pipeline_id", pipeline_id);
                startActivity(iPipeline);
            }
        });

        // This must run after every findViewById above, because getData writes straight into those
        // fields.
        getData(pipeline_id);

        return rootview;
    }

    /**
     * Runs a parameterised query on the pipeline table, moves to the first matching row and copies
     * eight named columns into the views. Only that first row is shown, even if several rows share
     * the id.
     */
    private void getData(String pipeline_id) {
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        cur = db.rawQuery("select * from pipeline where pipeline_id = ?", new String[]{String.valueOf(pipeline_id)});
        cur.moveToFirst();
        clientName.setText(cur.getString(cur.getColumnIndex("emp_client_name")));
        skills.setText(cur.getString(cur.getColumnIndex("skill")));
        candidateName.setText(cur.getString(cur.getColumnIndex("candidate_name")));
        // The hire_type column is shown in the employeeType view.
        employeeType.setText(cur.getString(cur.getColumnIndex("hire_type")));
        status.setText(cur.getString(cur.getColumnIndex("status")));
        recruiter.setText(cur.getString(cur.getColumnIndex("recruiter")));
        issues.setText(cur.getString(cur.getColumnIndex("issues")));
        remarks.setText(cur.getString(cur.getColumnIndex("remarks")));
    }
}
