/*
 * Defines the app's local SQLite database: its file name and version, a schema of cache tables for
 * employees, attendance, leave, holidays, tasks, checklists, the message board, departments and
 * recruitment pipelines, and helpers that empty or refill one table. The framework opens the file
 * lazily on the first getWritableDatabase call. It runs onCreate for a new file and onUpgrade when
 * the stored version differs from DB_VER. Data here is only a replaceable copy: replaceRows
 * empties a table before inserting fresh JSON rows, and a version change drops and rebuilds every
 * table, so no rows survive an upgrade.
 */
package com.bravirio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Stored inside the database file. When an installed copy holds a lower number,
	 * SQLiteOpenHelper calls onUpgrade, which discards all data. Edits to the CREATE statements in
	 * onCreate reach existing installs only after this number is raised.
	 */
	private static int DB_VER = 46;
	/**
	 * File name of the database in the app's private database directory; a different name opens a
	 * new, empty database and leaves the old file in place.
	 */
	private static String DB_NAME = "HRKraftt";
	private Cursor cur;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);

	}

	/**
	 * Runs once, for a file that does not yet exist, inside the transaction SQLiteOpenHelper opens
	 * around it, so a failing statement rolls back the whole schema and the open call throws. Most
	 * tables use an autoincrement _id and accept duplicate rows. Instead, empname, deptname,
	 * viewchecklistnew and employeeRole declare a text primary key, so a second row with the same
	 * key is rejected on insert.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String EmpName = "create table empname(emp_id text,deleted text,firstname text,lastname text, emp_Onsite text, password tect, imageurl text, PRIMARY KEY (emp_id))";
		String HolidayDesc = "create table holiday(_id integer primary key autoincrement, date text,day text,description text)";
		String Emp_detail = "create table emp(_id integer primary key autoincrement,id text, emp_id text, deleted text, emp_Onsite text, emp_client text, firstname text, lastname text, emp_designation text, username text, password text, email text, LWD text, address text, mobile text, dob text, doj text, emp_mgr_id text, imageurl text)";
		String AllEmp_detail = "create table all_emp(id text, emp_id text, firstname text,lastname text,emp_designation text, username text,password text,email text,address text,mobile text,dob text,doj text,position text,imageurl text, dept_name text)";
		String Emp_track = "create table emp_track(_id integer primary key autoincrement, empid text, type_id int, date_time integer,datetime_new text, reason text)";
		String Task = "create table task(_id integer primary key autoincrement, task_name text, task_desc text, project_name text, assign text,due_date text, due_time text, priority text, img text, remark text)";
		String Task_service = "create table task_server(_id integer primary key autoincrement,id text, from_id text, to_id text, taskname text, projectname text, startdate text, enddate text, priority text, status text, task_description text, task_remarks text, task_created_datetime text)";
		String TaskName = "create table taskname(_id integer primary key autoincrement, emp_project_id text, emp_project_name text, emp_project_code text, emp_project_status text)";
		String Attendance = "create table attendance(_id integer primary key autoincrement, id text, emp_id text, typeid text, datetime text, reason text, firstname text)";
		String Holiday = "create table holidays(_id integer primary key autoincrement, holiday_id text, holiday_year text, holiday_date text, holiday_event text, month text)";
		String Leave = "create table leave(_id integer primary key autoincrement, emp_leave_emp_id text, emp_leave_from_date text, emp_leave_to_date text, emp_leave_days text, emp_leave_type_id, emp_leave_status text, emp_leave_reason text, emp_leave_applied_datetime text)";
		String AllLeave = "create table allleave(_id integer primary key autoincrement, emp_leave_id text, emp_leave_emp_id text, emp_leave_type_id text, emp_leave_from_date text, emp_leave_to_date text, emp_leave_days text, emp_leave_reason text, emp_leave_status text, emp_leave_applied_datetime text)";
		String OnAttendance = "create table onattendance(_id integer primary key autoincrement, emp_id text, emp_emp_id text, emp_period text, emp_calendar_days text, emp_present_days text, emp_leave_days text, emp_holidays text, emp_weekends text, emp_LOP_days text, emp_onsite_timestamp text)";
		String SalarySlip = "create table salaryslip(_id integer primary key autoincrement, emp_doc_url text)";
		String MsgBoard = "create table msgboard(_id integer primary key autoincrement, msg_content text, msg_valid_upto text, dept_code text)";
		// AddMessageBoard reads this table by column name: it loads every row for its department
		// spinner and looks up dept_id by dept_name.
		String DeptName = "create table deptname(dept_id text,dept_name text, PRIMARY KEY (dept_id))";
		String Doc = "create table doc(_id integer primary key autoincrement, cmp_doc_url text)";
		String Checklist = "create table checklist(_id integer primary key autoincrement, CLH_id text, clh_description text, emp_checklist_frequency text)";
		String ViewCheckList = "create table viewchecklist(_id integer primary key autoincrement, CLD_id text, CLD_seq_no text, CLD_description text, CLD_instruction text, CLD_mandatory text, CLD_est_time text)";
		String ViewCheckListNew = "create table viewchecklistnew(CLD_id text, remarks text, status text, CLH_id text, PRIMARY KEY (CLD_id))";
		String NewAttendance = "create table newattendance(dates text,status text)";
		String Datestatus = "create table Datestatus(typeid text,datetime_new text)";
	    String Leaves = "create table Leaves(emp_leave_days text,emp_leave_type text,emp_leave_status text,emp_leave_reason text,emp_leave_applied_datetime text)";
		String BalLeaves = "create table BalLeaves(_id integer primary key autoincrement, emp_id text, firstname text, emp_leave_type text, emp_leave_balance text)";
		String attendanceLog = "create table attendanceLog(_id integer primary key autoincrement, emp_id text, typeid text, date_et1 text, time_et1 text, firstname text )";
		String HKRequirments = "create table requirments(_id integer primary key autoincrement, req_id text, emp_client_name text, job_desc text, req_hire_type text, position_count text, req_status text,req_code text )";
		String feedbackDesc = "create table hkfeedback(_id integer primary key autoincrement, id text, req_id text, firstname text, datecreated text, message text )";
		String EmployeeRole = "create table employeeRole(role_id text,role_department text,username text, PRIMARY KEY (username))";
		String Pipeline = "create table pipeline(_id integer primary key autoincrement, pipeline_id text, emp_client_name text, email_id text, candidate_name text, skill text, hire_type text, status text, recruiter text, issues text, remarks text )";
		String PipeFeedback = "create table pipefeedback(_id integer primary key autoincrement, feedback_id text, req_id text, firstname text,message text, datecreated text, imageurl text)";
		// The execution order can change freely because no table references another; each name
		// created here must also appear in the DROP list in onUpgrade.
		db.execSQL(EmpName);
		db.execSQL(Task_service);
		db.execSQL(AllEmp_detail);
		db.execSQL(Emp_detail);
		db.execSQL(HolidayDesc);
		db.execSQL(Emp_track);
		db.execSQL(Task);
		db.execSQL(TaskName);
		db.execSQL(Attendance);
		db.execSQL(Holiday);
		db.execSQL(Leave);
		db.execSQL(AllLeave);
		db.execSQL(OnAttendance);
		db.execSQL(SalarySlip);
		db.execSQL(MsgBoard);
		db.execSQL(DeptName);
		db.execSQL(Doc);
		db.execSQL(Checklist);
		db.execSQL(ViewCheckList);
		db.execSQL(ViewCheckListNew);
		db.execSQL(Leaves);
		db.execSQL(BalLeaves);
		db.execSQL(NewAttendance);
		db.execSQL(Datestatus);
		db.execSQL(attendanceLog);
		db.execSQL(HKRequirments);
		db.execSQL(feedbackDesc);
		db.execSQL(EmployeeRole);
		db.execSQL(Pipeline);
		db.execSQL(PipeFeedback);
	}

	/**
	 * Removes every row but keeps the table; the null where clause matches all rows. An unknown
	 * table name makes the delete throw SQLiteException. The helper keeps its open connection, so
	 * the getWritableDatabase calls here and in replaceRows reuse one database object.
	 */
	public void deleteTable(String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table, null, null);
	}

	// Replaces the table's rows by the given JSON rows, copying the named keys into the columns of
	// the same name
	public void replaceRows(String table, JSONArray rows, String... columns) throws JSONException {
		// The old rows are gone before any new one is read, and no transaction spans the loop. A
		// JSONException from a missing key partway through therefore leaves only the rows inserted
		// before it. An empty array leaves the table empty.
		deleteTable(table);
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ContentValues cv = new ContentValues();
			for (String column : columns) {
				// getString throws JSONException when the key is absent, and returns numbers and
				// booleans in their text form, so every column filled here holds a string.
				cv.put(column, row.getString(column));
			}
			// insert returns -1 instead of throwing when a row breaks a constraint, so in a keyed
			// table a repeated key is dropped. For example, two rows with dept_id "3" sent into
			// deptname keep only the first.
			db.insert(table, null, cv);
		}
	}

	/**
	 * Ignores both version numbers: every upgrade drops each table and rebuilds the schema, so all
	 * cached rows are lost and must be fetched again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS empname");
		db.execSQL("DROP TABLE IF EXISTS holiday");
		db.execSQL("DROP TABLE IF EXISTS emp");
		db.execSQL("DROP TABLE IF EXISTS all_emp");
		db.execSQL("DROP TABLE IF EXISTS emp_track");
		db.execSQL("DROP TABLE IF EXISTS task");
		db.execSQL("DROP TABLE IF EXISTS task_server");
		db.execSQL("DROP TABLE IF EXISTS taskname");
		db.execSQL("DROP TABLE IF EXISTS attendance");
		db.execSQL("DROP TABLE IF EXISTS holidays");
		db.execSQL("DROP TABLE IF EXISTS leave");
		db.execSQL("DROP TABLE IF EXISTS allleave");
		db.execSQL("DROP TABLE IF EXISTS onattendance");
		db.execSQL("DROP TABLE IF EXISTS salaryslip");
		db.execSQL("DROP TABLE IF EXISTS msgboard");
		db.execSQL("DROP TABLE IF EXISTS deptname");
		db.execSQL("DROP TABLE IF EXISTS doc");
		db.execSQL("DROP TABLE IF EXISTS checklist");
		db.execSQL("DROP TABLE IF EXISTS viewchecklist");
		db.execSQL("DROP TABLE IF EXISTS viewchecklistnew");
		db.execSQL("DROP TABLE IF EXISTS newattendance");
		db.execSQL("DROP TABLE IF EXISTS Datestatus");
		db.execSQL("DROP TABLE IF EXISTS Leaves");
		db.execSQL("DROP TABLE IF EXISTS BalLeaves");
		db.execSQL("DROP TABLE IF EXISTS attendanceLog");
		db.execSQL("DROP TABLE IF EXISTS requirments");
		db.execSQL("DROP TABLE IF EXISTS hkfeedback");
		db.execSQL("DROP TABLE IF EXISTS employeeRole");
		db.execSQL("DROP TABLE IF EXISTS pipeline");
		db.execSQL("DROP TABLE IF EXISTS pipefeedback");
		// Runs the same CREATE statements as a fresh install; a table missing from the DROP list
		// above would make its CREATE TABLE fail because the table already exists.
		onCreate(db);

	}
}
