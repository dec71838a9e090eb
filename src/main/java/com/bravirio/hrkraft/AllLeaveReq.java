package com.bravirio.hrkraft;

// Fills allleave with everybody's leaves, which the leave report tabs list
public class AllLeaveReq extends TableTask {

    public AllLeaveReq() {
        super(MainActivity.fa, "allleave", "LeaveTransactions", "emp_leave_id", "emp_leave_emp_id", "emp_leave_type_id",
                "emp_leave_from_date", "emp_leave_to_date", "emp_leave_days", "emp_leave_reason", "emp_leave_status",
                "emp_leave_applied_datetime");
    }
}
