/*
 * Holds one employee tracking entry as four private String properties with getter and setter
 * pairs.
 */
package com.bravirio.model;

public class ModelEmpTrack {
	
	private String emp_id;
	
	public String getEmp_id() {
		return emp_id;
	}

	public void setEmp_id(String emp_id) {
		this.emp_id = emp_id;
	}

	private String datetime;
	
	private String reason;

	private String typeid;

	/**
	 * Except for the emp_id pair, accessors use an all-lowercase suffix such as gettypeid, so
	 * callers must use those exact names.
	 */
	public String gettypeid() {
		return typeid;
	}

	public void settypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getdatetime() {
		return datetime;
	}

	public void setdatetime(String datetime) {
		this.datetime = datetime;
	}

	
	public String getreason() {
		return reason;
	}

	public void setreason(String reason) {
		this.reason = reason;
	}

}
