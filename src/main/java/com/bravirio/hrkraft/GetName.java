package com.bravirio.hrkraft;

import android.content.Context;

// Fills empname, the names the lists show for employee ids
public class GetName extends TableTask {

    public GetName(Context context) {
        super(context, "empname", "Employees", "emp_id", "firstname", "lastname", "imageurl");
    }
}
