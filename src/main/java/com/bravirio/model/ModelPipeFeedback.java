/*
 * Holds one comment as six strings filled through setters. The feedback and requirement ids can
 * only be written, while the author's first name, message, creation time and image URL can also be
 * read back.
 */
package com.bravirio.model;

/**
 * One comment on a candidate or a requirement.
 */
public class ModelPipeFeedback {
	String feedback_id,req_id,firstname,message,datecreated,imageurl;

	public void setFeedback_id(String feedback_id) {
		this.feedback_id = feedback_id;
	}

	public void setReq_id(String req_id) {
		this.req_id = req_id;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDatecreated() {
		return datecreated;
	}

	public void setDatecreated(String datecreated) {
		this.datecreated = datecreated;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

}
