/*
 * Carries one employee record as fifteen strings, set once through the constructor in the order of
 * its parameters and read through the getters or the public fields directly. Nothing is parsed or
 * checked, so null or empty values pass through as given.
 */
package com.bravirio.model;

/**
 * One employee of the registry, in the column order of the all_emp table. The fields are public
 * because the registry's name filter copies them.
 */
public class ModelEmpDetails {
	public String id, emp_id, firstname, lastname, emp_designation, username, password, email, address, mobile, dob,
			doj, position, imageurl, dept_name;

	/**
	 * All arguments are positional Strings, so swapping two, such as dob and doj, still compiles
	 * and stores them in the wrong fields; callers must keep the table's column order.
	 */
	public ModelEmpDetails(String id, String emp_id, String firstname, String lastname, String emp_designation,
			String username, String password, String email, String address, String mobile, String dob, String doj,
			String position, String imageurl, String dept_name) {
		this.id = id;
		this.emp_id = emp_id;
		this.firstname = firstname;
		this.lastname = lastname;
		this.emp_designation = emp_designation;
		this.username = username;
		this.password = password;
		this.email = email;
		this.address = address;
		this.mobile = mobile;
		this.dob = dob;
		this.doj = doj;
		this.position = position;
		this.imageurl = imageurl;
		this.dept_name = dept_name;
	}

	public String getEmp_id() {
		return emp_id;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getEmp_designation() {
		return emp_designation;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDob() {
		return dob;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getDept_name() {
		return dept_name;
	}

}
