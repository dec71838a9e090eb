package com.bravirio.model;

/**
 * One employee of the balance leave report.
 */
public class ModelBalLeave {
	String emp_id;

	public String getEmp_id() {
		return emp_id;
	}

	public void setEmp_id(String emp_id) {
		this.emp_id = emp_id;
	}

}
