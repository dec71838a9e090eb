/*
 * Holds one project entry as four String fields with getter and setter pairs that store or return
 * each value unchanged.
 */
package com.bravirio.model;

/**
 * One project entry.
 */
public class TaskList {
/**
 * Fields have package access and stay null until set. The status is free text with no fixed set of
 * values.
 */
String emp_project_id,emp_project_name,emp_project_code,emp_project_status;

public String getEmp_project_status() {
	return emp_project_status;
}

public void setEmp_project_status(String emp_project_status) {
	this.emp_project_status = emp_project_status;
}

public String getEmp_project_code() {
	return emp_project_code;
}

public void setEmp_project_code(String emp_project_code) {
	this.emp_project_code = emp_project_code;
}

public String getEmp_project_name() {
	return emp_project_name;
}

public void setEmp_project_name(String emp_project_name) {
	this.emp_project_name = emp_project_name;
}

public String getEmp_project_id() {
	return emp_project_id;
}

public void setEmp_project_id(String emp_project_id) {
	this.emp_project_id = emp_project_id;
}

}
