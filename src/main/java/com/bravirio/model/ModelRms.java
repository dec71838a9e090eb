/*
 * Holds one holiday entry as five private String fields. The constructor sets them together, and
 * setters change them one at a time.
 */
package com.bravirio.model;

public class ModelRms {
	private String holiday_id, holiday_year, holiday_date, holiday_event, month;

	/**
	 * With only this constructor there is no no-argument form, so callers must supply all five
	 * values. Year, date and month are separate fields and are not cross-checked.
	 */
	public ModelRms(String holiday_id, String holiday_year, String holiday_date, String holiday_event, String month) {
		super();
		this.holiday_id = holiday_id;
		this.holiday_year = holiday_year;
		this.holiday_date = holiday_date;
		this.holiday_event = holiday_event;
		this.month = month;
	}

	public String getHoliday_id() {
		return holiday_id;
	}

	public void setHoliday_id(String holiday_id) {
		this.holiday_id = holiday_id;
	}

	public String getHoliday_year() {
		return holiday_year;
	}

	public void setHoliday_year(String holiday_year) {
		this.holiday_year = holiday_year;
	}

	public String getHoliday_date() {
		return holiday_date;
	}

	public void setHoliday_date(String holiday_date) {
		this.holiday_date = holiday_date;
	}

	public String getHoliday_event() {
		return holiday_event;
	}

	public void setHoliday_event(String holiday_event) {
		this.holiday_event = holiday_event;
	}

	/**
	 * Month is stored independently of holiday_date.
	 */
	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

}
