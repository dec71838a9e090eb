package com.bravirio.hrkraft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravirio.global.SessionMasterClass;

// The hiring menu: requirements (Hire Kraft) and candidates (Pipeline) open in MainActivity
public class HireKraftMenu extends SessionMasterClass implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hire_kraft_menu);
        findViewById(R.id.hire_kraft).setOnClickListener(this);
        findViewById(R.id.pipeline).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("POSITION", view.getId() == R.id.hire_kraft ? 15 : 16);
        startActivity(i);
        // Home2Screen, MainActivity: the stack that MainActivity's logout finishes
        finish();
    }
}
