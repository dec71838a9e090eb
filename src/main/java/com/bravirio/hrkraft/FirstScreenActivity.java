/*
 * Landing screen that offers a login button and three shortcut cards into MainActivity, and uses
 * the static guestMode flag to record whether a card was used. onCreate clears the flag, and each
 * card click sets it again and passes a POSITION extra to open MainActivity at that section. The
 * login button opens LoginActivity without touching the flag.
 */
package com.bravirio.hrkraft;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;

public class FirstScreenActivity extends AppCompatActivity implements View.OnClickListener {

    Button login_button;
    /**
     * Public and static, so other classes can read it without an instance; its value reflects the
     * last path taken through this screen.
     */
    public static Boolean guestMode = true;
    CardView holidays;
    CardView documents;
    CardView emp_reg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen);
        login_button = (Button) findViewById(R.id.login_new);

        holidays =(CardView)findViewById(R.id.hol);
        documents = (CardView)findViewById(R.id.docc);
        emp_reg = (CardView)findViewById(R.id.emp);

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstScreenActivity.this, LoginActivity.class));
            }

        });

        holidays.setOnClickListener(this);
        documents.setOnClickListener(this);
        emp_reg.setOnClickListener(this);

        guestMode = false;
        login_button.setTextColor(getApplication().getResources().getColor(R.color.white));
        // With no transformation method, the button text shows as written instead of in the
        // default all-caps style.
        login_button.setTransformationMethod(null);

    }

    @Override
    public void onClick(View view) {

        // Only the three cards use this listener, so one branch always matches: holidays sends 5,
        // documents sends 11 and the employee list sends 6.
        Intent i = new Intent(this, MainActivity.class);
        if(view == holidays) {
            i.putExtra("POSITION", 5);
            guestMode = true;
        }else if(view == documents){
            i.putExtra("POSITION", 11);
            guestMode = true;
        }else if(view == emp_reg){
            i.putExtra("POSITION", 6);
            guestMode = true;
        }
        startActivity(i);

    }
}
