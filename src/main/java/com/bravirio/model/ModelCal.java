package com.bravirio.model;

/**
 * One cell of the attendance calendar: the day of the month ("0" for padding) and its status.
 */
public class ModelCal {
	String date,status;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
