/*
 * Carries one leave record as nine String properties. Each property has a plain getter and setter
 * pair, with no validation or conversion. It holds the same eight leave fields as Leave plus
 * emp_leave_id. A caller filling it from stored data sets each property on its own, in any order.
 */
package com.bravirio.model;

public class AllLeaveReport {
	/**
	 * Dates, day counts and the status are all kept as text exactly as set. A caller needing a
	 * number, such as a days value of "3", must parse it, and any field never set stays null.
	 */
	String emp_leave_id,emp_leave_emp_id,emp_leave_type_id,emp_leave_from_date,emp_leave_to_date,
	emp_leave_days,emp_leave_reason,emp_leave_applied_datetime,emp_leave_status;

	public String getEmp_leave_status() {
		return emp_leave_status;
	}

	public void setEmp_leave_status(String emp_leave_status) {
		this.emp_leave_status = emp_leave_status;
	}

	public String getEmp_leave_id() {
		return emp_leave_id;
	}

	public void setEmp_leave_id(String emp_leave_id) {
		this.emp_leave_id = emp_leave_id;
	}

	public String getEmp_leave_emp_id() {
		return emp_leave_emp_id;
	}

	public void setEmp_leave_emp_id(String emp_leave_emp_id) {
		this.emp_leave_emp_id = emp_leave_emp_id;
	}

	public String getEmp_leave_type_id() {
		return emp_leave_type_id;
	}

	public void setEmp_leave_type_id(String emp_leave_type_id) {
		this.emp_leave_type_id = emp_leave_type_id;
	}

	public String getEmp_leave_from_date() {
		return emp_leave_from_date;
	}

	public void setEmp_leave_from_date(String emp_leave_from_date) {
		this.emp_leave_from_date = emp_leave_from_date;
	}

	public String getEmp_leave_to_date() {
		return emp_leave_to_date;
	}

	public void setEmp_leave_to_date(String emp_leave_to_date) {
		this.emp_leave_to_date = emp_leave_to_date;
	}

	public String getEmp_leave_days() {
		return emp_leave_days;
	}

	public void setEmp_leave_days(String emp_leave_days) {
		this.emp_leave_days = emp_leave_days;
	}

	public String getEmp_leave_reason() {
		return emp_leave_reason;
	}

	public void setEmp_leave_reason(String emp_leave_reason) {
		this.emp_leave_reason = emp_leave_reason;
	}

	public String getEmp_leave_applied_datetime() {
		return emp_leave_applied_datetime;
	}

	public void setEmp_leave_applied_datetime(String emp_leave_applied_datetime) {
		this.emp_leave_applied_datetime = emp_leave_applied_datetime;
	}

}
