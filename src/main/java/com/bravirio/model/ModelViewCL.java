/*
 * Holds one checklist detail line as eight String properties: six CLD fields plus remarks and
 * status, each with a plain getter and setter.
 */
package com.bravirio.model;

public class ModelViewCL {
String CLD_id,CLD_est_time,CLD_mandatory,CLD_instruction,CLD_seq_no,CLD_description,remarks,status;

public String getRemarks() {
	return remarks;
}

public void setRemarks(String remarks) {
	this.remarks = remarks;
}

public String getStatus() {
	return status;
}

public void setStatus(String status) {
	this.status = status;
}

public String getCLD_id() {
	return CLD_id;
}

public void setCLD_id(String CLD_id) {
	this.CLD_id = CLD_id;
}

public String getCLD_est_time() {
	return CLD_est_time;
}

public void setCLD_est_time(String CLD_est_time) {
	this.CLD_est_time = CLD_est_time;
}

/**
 * Returned exactly as set; nothing here turns it into a boolean.
 */
public String getCLD_mandatory() {
	return CLD_mandatory;
}

public void setCLD_mandatory(String CLD_mandatory) {
	this.CLD_mandatory = CLD_mandatory;
}

public String getCLD_instruction() {
	return CLD_instruction;
}

public void setCLD_instruction(String CLD_instruction) {
	this.CLD_instruction = CLD_instruction;
}

/**
 * The sequence number is text, so sorting these objects by it as strings puts "10" before "2".
 * Numeric order needs parsing first.
 */
public String getCLD_seq_no() {
	return CLD_seq_no;
}

public void setCLD_seq_no(String CLD_seq_no) {
	this.CLD_seq_no = CLD_seq_no;
}

public String getCLD_description() {
	return CLD_description;
}

public void setCLD_description(String CLD_description) {
	this.CLD_description = CLD_description;
}

}
