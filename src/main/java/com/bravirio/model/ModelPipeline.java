/*
 * Represents one pipeline record as ten package-access String fields. Each field is read and
 * written through a getter and setter that only return or store the value.
 */
package com.bravirio.model;

/**
 * One recruiting pipeline row.
 */
public class ModelPipeline {

	/**
	 * Kept as a String like every other field, so an id of "12" must be parsed before any numeric
	 * comparison.
	 */
	String pipeline_id;

	String emp_client_name;

	String candidate_name;

	/**
	 * Stored as given, with no format check on the address.
	 */
	String email_id;

	String skill;

	String hire_type;

	/**
	 * Status is free text. Nothing here restricts it to a set of values or checks it against
	 * hire_type or issues.
	 */
	String status;

	String recruiter;

	String issues;

	String remarks;

	public String getPipeline_id() {
		return pipeline_id;
	}

	public void setPipeline_id(String pipeline_id) {
		this.pipeline_id = pipeline_id;
	}

	public String getEmp_client_name() {
		return emp_client_name;
	}

	public void setEmp_client_name(String emp_client_name) {
		this.emp_client_name = emp_client_name;
	}

	public String getCandidate_name() {
		return candidate_name;
	}

	public void setCandidate_name(String candidate_name) {
		this.candidate_name = candidate_name;
	}

	public String getEmail_id() {
		return email_id;
	}

	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getHire_type() {
		return hire_type;
	}

	public void setHire_type(String hire_type) {
		this.hire_type = hire_type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRecruiter() {
		return recruiter;
	}

	public void setRecruiter(String recruiter) {
		this.recruiter = recruiter;
	}

	public String getIssues() {
		return issues;
	}

	public void setIssues(String issues) {
		this.issues = issues;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
