/*
 * Holds one attendance summary per employee and period as ten String fields. Each field has a
 * getter and setter that only store or return it.
 */
package com.bravirio.model;

public class OnAttendance {

	/**
	 * Both emp_id and emp_emp_id are kept, and each is set separately. The day counts are
	 * independent text values: nothing here adds present, leave, holiday, weekend and LOP days or
	 * compares the total with emp_calendar_days. A caller totalling "20" and "2" must parse each
	 * first.
	 */
	String emp_id,emp_emp_id,emp_period,emp_calendar_days,emp_present_days,emp_leave_days,emp_holidays,emp_weekends,emp_LOP_days,emp_onsite_timestamp;

	/**
	 * The timestamp is text, in whatever format the caller set.
	 */
	public String getEmp_onsite_timestamp() {
		return emp_onsite_timestamp;
	}

	public void setEmp_onsite_timestamp(String emp_onsite_timestamp) {
		this.emp_onsite_timestamp = emp_onsite_timestamp;
	}

	public String getEmp_LOP_days() {
		return emp_LOP_days;
	}

	public void setEmp_LOP_days(String emp_LOP_days) {
		this.emp_LOP_days = emp_LOP_days;
	}

	public String getEmp_weekends() {
		return emp_weekends;
	}

	public void setEmp_weekends(String emp_weekends) {
		this.emp_weekends = emp_weekends;
	}

	public String getEmp_holidays() {
		return emp_holidays;
	}

	public void setEmp_holidays(String emp_holidays) {
		this.emp_holidays = emp_holidays;
	}

	public String getEmp_leave_days() {
		return emp_leave_days;
	}

	public void setEmp_leave_days(String emp_leave_days) {
		this.emp_leave_days = emp_leave_days;
	}

	public String getEmp_present_days() {
		return emp_present_days;
	}

	public void setEmp_present_days(String emp_present_days) {
		this.emp_present_days = emp_present_days;
	}

	public String getEmp_calendar_days() {
		return emp_calendar_days;
	}

	public void setEmp_calendar_days(String emp_calendar_days) {
		this.emp_calendar_days = emp_calendar_days;
	}

	public String getEmp_period() {
		return emp_period;
	}

	public void setEmp_period(String emp_period) {
		this.emp_period = emp_period;
	}

	public String getEmp_emp_id() {
		return emp_emp_id;
	}

	public void setEmp_emp_id(String emp_emp_id) {
		this.emp_emp_id = emp_emp_id;
	}

	public String getEmp_id() {
		return emp_id;
	}

	public void setEmp_id(String emp_id) {
		this.emp_id = emp_id;
	}
	
	
}
