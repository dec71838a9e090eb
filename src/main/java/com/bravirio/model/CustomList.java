/*
 * Holds one punch row as plain strings: its type id, two date-time strings and its reason. The
 * getters and setters only copy values, with no parsing or checks.
 */
package com.bravirio.model;

/**
 * One punch of today's log as PunchIn lists it.
 */
public class CustomList {
	String typeid,date_time,datetime_new,reason;

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public String getDatetime_new() {
		return datetime_new;
	}

	public void setDatetime_new(String datetime_new) {
		this.datetime_new = datetime_new;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
