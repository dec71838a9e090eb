/*
 * Holds one checklist header row as three String properties with plain accessors.
 */
package com.bravirio.model;

public class ModelCheckList {
	String CLH_id, clh_description, emp_checklist_frequency;

	public String getCLH_id() {
		return CLH_id;
	}

	/**
	 * The parameter differs from the field only in case, so the unqualified CLH_id names the
	 * field.
	 */
	public void setCLH_id(String cLH_id) {
		CLH_id = cLH_id;
	}

	public String getClh_description() {
		return clh_description;
	}

	public void setClh_description(String clh_description) {
		this.clh_description = clh_description;
	}

	public String getEmp_checklist_frequency() {
		return emp_checklist_frequency;
	}

	public void setEmp_checklist_frequency(String emp_checklist_frequency) {
		this.emp_checklist_frequency = emp_checklist_frequency;
	}

}
