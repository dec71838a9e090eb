/*
 * Shows the reports menu. onClick maps each of the four registered buttons to a fixed POSITION
 * extra: attendance report 8, leave report 9, balance leave 13, attendance log 14. It then starts
 * MainActivity with that extra and closes the menu.
 */
package com.bravirio.hrkraft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravirio.global.SessionMasterClass;

// The reports menu: each report opens in MainActivity at its position
public class Report extends SessionMasterClass implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        findViewById(R.id.attendance_report).setOnClickListener(this);
        findViewById(R.id.leave_report).setOnClickListener(this);
        findViewById(R.id.balance_leave).setOnClickListener(this);
        findViewById(R.id.attendance_log).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(this, MainActivity.class);
        // Only these four views have this listener, so one branch always sets POSITION.
        if (view.getId() == R.id.attendance_report) {
            i.putExtra("POSITION", 8);
        } else if (view.getId() == R.id.leave_report) {
            i.putExtra("POSITION", 9);
        } else if (view.getId() == R.id.balance_leave) {
            i.putExtra("POSITION", 13);
        } else if (view.getId() == R.id.attendance_log) {
            i.putExtra("POSITION", 14);
        }
        startActivity(i);
        // Home2Screen, MainActivity: the stack that MainActivity's logout finishes
        finish();
    }
}
