/*
 * Base activity that ends the session after the screen has been off. onPause records when the
 * screen turned off and sets a deadline one minute later. If that deadline has passed, onResume
 * shows a dialog that a touch outside cannot dismiss; its button clears the saved login and
 * returns to LoginActivity.
 */
package com.bravirio.global;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.bravirio.hrkraft.LoginActivity;
import com.bravirio.hrkraft.R;

public class SessionMasterClass extends AppCompatActivity {
    Boolean screenWentOff = false;
    long pausedAtMillis = 0;
    long timeoutAtMillis = 0;
    SharedPreferences sp;

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;

        // isInteractive exists from API 20 (KITKAT_WATCH); older releases offer only isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }

        if (!isScreenOn) {
            screenWentOff = true;
            pausedAtMillis = System.currentTimeMillis();
            timeoutAtMillis = pausedAtMillis + 60000;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Dialog dialog = new Dialog(SessionMasterClass.this);
        dialog.setTitle("Your Session Is Timed Out");
        dialog.setContentView(R.layout.session_dialog);
        dialog.setCanceledOnTouchOutside(false);

        Button bt = (Button) dialog.findViewById(R.id.dialog_button);
        long now = System.currentTimeMillis();
        // Both tests are needed because timeoutAtMillis starts at 0. Example: a screen-off pause
        // at 1,000,000 ms sets 1,060,000. Resuming at 1,030,000 shows nothing, and resuming at
        // 1,070,000 shows the dialog.
        if (now > timeoutAtMillis) {
            if (screenWentOff) {
                dialog.show();
            }
        }
        // Cleared on every resume, so a later pause with the screen on cannot bring the dialog
        // back.
        screenWentOff = false;
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp = getSharedPreferences("my_login", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.remove("UNAME");
                ed.remove("PWD");
                ed.remove("EMP_ID");
                ed.apply();
                Intent i = new Intent(SessionMasterClass.this, LoginActivity.class);
                // Clearing the task removes the timed-out activities from the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }
}
