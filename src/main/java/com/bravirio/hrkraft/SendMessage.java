/*
 * Shows a mail form. When the employee registry opened it, the To field is filled from the MAIL_ID
 * argument. Send requires an address and a non-blank message, then hands the address, subject and
 * body to a mail app chosen by the user.
 */
package com.bravirio.hrkraft;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

// A mail form; the message goes out through the device's mail app
public class SendMessage extends Fragment {

    EditText to, subject, message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_message, container, false);
        to = (EditText) rootView.findViewById(R.id.to);
        subject = (EditText) rootView.findViewById(R.id.subject);
        message = (EditText) rootView.findViewById(R.id.message);

        // opened from the employee registry with the address tapped there
        if (EmployeeReg.isMail) {
            // getArguments must hold MAIL_ID whenever isMail is set. The flag is reset at once, so
            // the next time this form opens from elsewhere, the To field starts empty.
            to.setText(getArguments().getString("MAIL_ID"));
            EmployeeReg.isMail = false;
        }

        rootView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = to.getText().toString().trim();
                // The subject is optional; only the address and the trimmed message must be
                // non-empty.
                if (address.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Email Address", Toast.LENGTH_SHORT).show();
                } else if (message.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Message", Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_SENDTO with a mailto URI matches only apps that handle email, not
                    // every app that can share text.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject.getText().toString());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                    startActivity(Intent.createChooser(emailIntent, "Send Mail"));
                }
            }
        });
        return rootView;
    }
}
