/*
 * Holds one task row as twelve strings filled field by field through setters, with getters only
 * for the fields read back. The from id, start date and creation time have setters but no getters.
 * Values are stored as given, with no parsing.
 */
package com.bravirio.model;

/**
 * One row of the task_server table: a task as the backend sends it, its end date in epoch seconds.
 */
public class TaskService {
	String id,from_id,to_id,taskname,projectname,startdate,enddate,priority,status,task_description,task_remarks,task_created_datetime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getTo_id() {
		return to_id;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	/**
	 * Returns the end date still as the text of epoch seconds; a caller needs Long.parseLong and a
	 * factor of 1000 to get a java.util.Date, so "1700000000" becomes 1700000000000 ms.
	 */
	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTask_description() {
		return task_description;
	}

	public void setTask_description(String task_description) {
		this.task_description = task_description;
	}

	public String getTask_remarks() {
		return task_remarks;
	}

	public void setTask_remarks(String task_remarks) {
		this.task_remarks = task_remarks;
	}

	public void setTask_created_datetime(String task_created_datetime) {
		this.task_created_datetime = task_created_datetime;
	}

}
