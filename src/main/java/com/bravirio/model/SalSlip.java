package com.bravirio.model;

/**
 * Holds a single document URL string.
 */
public class SalSlip {
	String emp_doc_url;

	public String getEmp_doc_url() {
		return emp_doc_url;
	}

	public void setEmp_doc_url(String emp_doc_url) {
		this.emp_doc_url = emp_doc_url;
	}

}
