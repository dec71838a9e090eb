package com.bravirio.hrkraft;

import android.content.Context;

// Fills deptname, the departments a message can be sent to
public class GetDept extends TableTask {

    public GetDept(Context context) {
        super(context, "deptname", "Departments", "dept_id", "dept_name");
    }
}
