package com.bravirio.model;

/**
 * A department of deptname, as offered in the message board's group spinner.
 */
public class Departments {
	String dept_id,dept_name;

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

}
