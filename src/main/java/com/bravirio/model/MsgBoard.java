/*
 * Holds one message board entry as three Strings: its content, a valid-upto value and a department
 * code.
 */
package com.bravirio.model;

public class MsgBoard {
	String msg_content,msg_valid_upto,dept_code;

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	/**
	 * Returned as text; any expiry comparison is left to the caller.
	 */
	public String getMsg_valid_upto() {
		return msg_valid_upto;
	}

	public void setMsg_valid_upto(String msg_valid_upto) {
		this.msg_valid_upto = msg_valid_upto;
	}

	public String getDept_code() {
		return dept_code;
	}

	public void setDept_code(String dept_code) {
		this.dept_code = dept_code;
	}
	
	
}
