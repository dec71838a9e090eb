/*
 * Holds one attendance log entry as five String properties, each set and read through its own
 * accessor pair.
 */
package com.bravirio.model;

public class ModelAttendanceLog {
/**
 * The date and the time are separate text fields, so any combined timestamp must be built by the
 * caller.
 */
String typeid,emp_id,date_et1,time_et1,firstname;

public String getFirstname() {
	return firstname;
}

public void setFirstname(String firstname) {
	this.firstname = firstname;
}

public String getTime_et1() {
	return time_et1;
}

public void setTime_et1(String time_et1) {
	this.time_et1 = time_et1;
}

public String getDate_et1() {
	return date_et1;
}

public void setDate_et1(String date_et1) {
	this.date_et1 = date_et1;
}

public String getTypeid() {
	return typeid;
}

public void setTypeid(String typeid) {
	this.typeid = typeid;
}

public String getEmp_id() {
	return emp_id;
}

public void setEmp_id(String emp_id) {
	this.emp_id = emp_id;
}
	
}
