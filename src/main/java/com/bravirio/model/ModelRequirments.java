/*
 * Holds one requirement row as seven String fields. The constructor fills them all at once, and
 * individual setters change them afterwards.
 */
package com.bravirio.model;

public class ModelRequirments {
	String req_id, emp_client_name, job_desc, req_hire_type, position_count, req_status, req_code;

	/**
	 * Declaring this constructor removes Java's implicit no-argument one, so each instance needs
	 * all seven values in this order. Arguments are stored unchecked, nulls included.
	 */
	public ModelRequirments(String req_id, String emp_client_name, String job_desc, String req_hire_type,
			String position_count, String req_status, String req_code) {
		super();
		this.req_id = req_id;
		this.emp_client_name = emp_client_name;
		this.job_desc = job_desc;
		this.req_hire_type = req_hire_type;
		this.position_count = position_count;
		this.req_status = req_status;
		this.req_code = req_code;
	}

	public String getReq_id() {
		return req_id;
	}

	public void setReq_id(String req_id) {
		this.req_id = req_id;
	}

	public String getEmp_client_name() {
		return emp_client_name;
	}

	public void setEmp_client_name(String emp_client_name) {
		this.emp_client_name = emp_client_name;
	}

	public String getJob_desc() {
		return job_desc;
	}

	public void setJob_desc(String job_desc) {
		this.job_desc = job_desc;
	}

	public String getReq_hire_type() {
		return req_hire_type;
	}

	public void setReq_hire_type(String req_hire_type) {
		this.req_hire_type = req_hire_type;
	}

	/**
	 * Returns the count as text. A caller needing a number must parse it, and Integer.parseInt
	 * throws NumberFormatException for null, empty or non-numeric values such as "two".
	 */
	public String getPosition_count() {
		return position_count;
	}

	public void setPosition_count(String position_count) {
		this.position_count = position_count;
	}

	public String getReq_status() {
		return req_status;
	}

	public void setReq_status(String req_status) {
		this.req_status = req_status;
	}

	public String getReq_code() {
		return req_code;
	}

	public void setReq_code(String req_code) {
		this.req_code = req_code;
	}

}
