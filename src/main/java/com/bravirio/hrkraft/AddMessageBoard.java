/*
 * Fragment form for posting a message-board entry. The user picks a scope (the company button or a
 * department from a spinner), types the text, and picks an expiry date and time; submit then posts
 * them as JSON from a background task. The scope is resolved to a dept_id by reading the local
 * deptname table through DBHelper. The date and time pickers are nested DialogFragments that write
 * their result straight into this fragment's fields through getTargetFragment. Submit requires
 * dept_id, the text, dt and tm before posting, and a successful reply replaces this fragment with
 * MessageBoard.
 */
package com.bravirio.hrkraft;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.Departments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMessageBoard extends Fragment {

	/**
	 * Read from MainActivity's static field when this fragment object is built, and used for
	 * preferences, the database, the progress dialog and toasts.
	 */
	Context context = MainActivity.fa;
	View rootview;
	RadioGroup rg;
	RadioButton comp, group;
	Spinner spinner;
	EditText msg;
	/**
	 * dept_id stays null until a scope resolves to a department row; submit takes null to mean
	 * that no scope was chosen.
	 */
	String msg_content, msg_valid_upto, dept_id, sender_id;
	Button submit, sdate, stime;
	ArrayList<Departments> al = new ArrayList<Departments>();
	ProgressDialog pd;
	DBHelper dbh;
	SQLiteDatabase db;
	private int year;
	private int month;
	private int day;
	/**
	 * Written by the picker fragments and null until the user picks, which is how submit detects a
	 * missing date or time.
	 */
	String dt, tm;

	static final int DATE_PICKER_ID = 1111;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_add_message_board, container, false);
		rg = (RadioGroup) rootview.findViewById(R.id.scope);
		comp = (RadioButton) rootview.findViewById(R.id.company);
		group = (RadioButton) rootview.findViewById(R.id.group_spn);
		spinner = (Spinner) rootview.findViewById(R.id.spinner);
		msg = (EditText) rootview.findViewById(R.id.msg);
		sdate = (Button) rootview.findViewById(R.id.date);
		stime = (Button) rootview.findViewById(R.id.time);
		submit = (Button) rootview.findViewById(R.id.btn_submit);

		SharedPreferences sp;
		sp = context.getSharedPreferences("my_login", Context.MODE_PRIVATE);
		// Falls back to "1" when no EMP_ID is stored.
		sender_id = sp.getString("EMP_ID", "1");

		comp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				group.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
				// The company scope is the department row whose dept_name equals this button's
				// label; if deptname has no such row, dept_id becomes null and submit asks for a
				// scope.
				dept_id = getDeptId((comp.getText().toString()));
				Log.e("dept_id", "" + dept_id);
			}
		});

		group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the department spinner and fills it from the database; the spinner's
				// selection listener then sets dept_id.
				group.setVisibility(View.GONE);
				spinner.setVisibility(View.VISIBLE);
				getSpn();
			}
		});

		sdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				DialogFragment newFragment = new SelectDateFragment();
				newFragment.setTargetFragment(AddMessageBoard.this, 0);
				newFragment.show(getFragmentManager(), "DatePicker");
			}
		});

		stime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogFragment newFragment = new TimePickerFragmen();
				newFragment.setTargetFragment(AddMessageBoard.this, 0);
				newFragment.show(getFragmentManager(), "TimePicker");
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				msg_content = msg.getText().toString();
				// The checks run in this order and only the first failure is reported; all four
				// must pass before anything is sent.
				if (dept_id == null) {
					Toast.makeText(context, "Please Select Scope", Toast.LENGTH_SHORT).show();
				} else if (msg_content.equals("")) {
					Toast.makeText(context, "Please Enter Message", Toast.LENGTH_SHORT).show();
				} else if (dt == null) {
					Toast.makeText(context, "Please select Date", Toast.LENGTH_SHORT).show();
				} else if (tm == null) {
					Toast.makeText(context, "Please select Time", Toast.LENGTH_SHORT).show();
				} else {
					// Neither part is zero-padded, so month 3, day 7 and a time of 9:05 end in
					// "-3-7 9:5".
					msg_valid_upto = dt + " " + tm;
					String url = "https://hrportal.example/ws-slim/api/index.php/addMessage";
					// A new task is created for each click, since an AsyncTask instance can run
					// only once.
					SendMsgBoard sendMsgBoard = new SendMsgBoard();
					// this is how we will call asynchronous job.
					sendMsgBoard.execute(url);
				}

			}
		});
		return rootview;
	}

	/**
	 * Rebuilds al from every deptname row and attaches a fresh adapter. The list is cleared only
	 * when rows exist, so an empty table leaves al unchanged, and while al is empty the spinner
	 * gets no adapter.
	 */
	private void getSpn() {
		dbh = new DBHelper(context);
		db = dbh.getWritableDatabase();
		Cursor cur = db.rawQuery("select * from deptname", null);
		Log.e("Cursor", "" + cur.getCount());
		if (cur.getCount() != 0) {
			// The cursor starts before the first row, so it must be moved there before the
			// do-while reads it.
			cur.moveToFirst();
			al.clear();
			do {
				Departments dept = new Departments();
				dept.setDept_id(cur.getString(cur.getColumnIndex("dept_id")));
				dept.setDept_name(cur.getString(cur.getColumnIndex("dept_name")));
				al.add(dept);
			} while (cur.moveToNext());
		}
		cur.close();
		if (al.size() > 0) {
			DeptData deptData = new DeptData();
			spinner.setAdapter(deptData);
		}
	}

	/**
	 * Adapter over al, where each item's id is its position.
	 */
	private class DeptData extends BaseAdapter {
		public int getCount() {
			// Return the size of the data set
			return al.size();
		}

		public Object getItem(int position) {
			// Given an index, return the item
			return al.get(position);
		}

		public long getItemId(int position) {
			// Return an ID for the item at index
			return position;
		}

		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder dvh;
			// A recycled row keeps its ViewHolder in the tag, so the layout is inflated only for
			// new rows.
			if (view == null) {
				dvh = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.cust_spinner, parent, false);
				dvh.tv1 = (TextView) view.findViewById(R.id.textView14);
				view.setTag(dvh);
			} else {
				dvh = (ViewHolder) view.getTag();
			}
			Departments dept = al.get(index);
			dvh.tv1.setText(dept.getDept_name());
			// Set inside getView, so the listener exists once the spinner has drawn a row; each
			// later call replaces it with an equivalent one.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Departments dept = al.get(position);
					// Looks the id up again by name instead of using the id already held in dept;
					// if two departments share a name, the first row the query returns supplies
					// the id.
					dept_id = getDeptId(dept.getDept_name());
					Log.e("dept_id", dept_id);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			return view;
		}
	}

	/**
	 * Returns dept_id of the first deptname row whose dept_name matches, or null when none does;
	 * the name is passed as a bound argument, not pasted into the SQL.
	 */
	private String getDeptId(String deptName) {
		String deptId = null;
		dbh = new DBHelper(context);
		db = dbh.getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM deptname where dept_name=?", new String[]{String.valueOf(deptName)});
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			deptId = cur.getString(cur.getColumnIndex("dept_id"));
		}
		cur.close();
		return deptId;
	}

	private class ViewHolder {
		TextView tv1;
	}

	@SuppressLint("ValidFragment")
	public static class TimePickerFragmen extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		public TimePickerFragmen() {
		}

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			// Starts at the current time, in 24-hour or 12-hour mode following the device setting;
			// the listener receives hourOfDay in 0-23 in either mode.
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));

		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Do something with the time chosen by the user
			AddMessageBoard board = (AddMessageBoard) getTargetFragment();
			// The stime click handler set the target, so the cast gives the fragment that opened
			// this dialog. Minutes are not padded, so 9:05 is shown and stored as "9:5".
			board.stime.setText(hourOfDay + ":" + minute);
			board.tm = hourOfDay + ":" + minute;
		}
	}

	@SuppressLint("ValidFragment")
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		public SelectDateFragment() {

		}

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar calendar = Calendar.getInstance();
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// DatePicker counts months from 0, so the +1 turns January's 0 into 1.
			populateSetDate(yy, mm + 1, dd);
		}

		public void populateSetDate(int year, int month, int day) {
			AddMessageBoard board = (AddMessageBoard) getTargetFragment();
			board.sdate.setText(year + "-" + month + "-" + day);
			board.dt = year + "-" + month + "-" + day;

		}
	}

	// Posts the new message to the addMessage web service
	private class SendMsgBoard extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable, so the form stays blocked until onPostExecute dismisses it.
			pd = new ProgressDialog(context);
			pd.setMessage("Loading data Please wait...");
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Only the first argument is used; the body fields are read from the fragment at the
			// time this runs.
			String url = params[0];

			String result = "";

			InputStream inputStream = null;

			try {
				// 1. create HttpClient
				HttpClient httpClient = new DefaultHttpClient();

				// 2. make POST request to the given URL
				HttpPost httpPost = new HttpPost(url);

				String json = "";

				// 3. build jsonObject
				JSONObject jsonObject = new JSONObject();
				// accumulate on a key not yet present stores a plain value, so each key here holds
				// one string.
				jsonObject.accumulate("sender_id", sender_id);

				jsonObject.accumulate("dept_id", dept_id);
				jsonObject.accumulate("msg_content", msg_content);
				jsonObject.accumulate("msg_valid_upto", msg_valid_upto);

				// 4. convert JSONObject to JSON to String
				json = jsonObject.toString();

				Log.i("add_task json values", json);

				// 5. set json to StringEntity
				StringEntity se = new StringEntity(json);

				// 6. set httpPost Entity
				httpPost.setEntity(se);

				// 7. Set some headers to inform server about the type of the
				// content
				httpPost.setHeader("Content-type", "application/json");

				// 8. Execute POST request to the given URL
				HttpResponse httpResponse = httpClient.execute(httpPost);

				// 9. receive response as inputStream
				inputStream = httpResponse.getEntity().getContent();

				// 10. convert inputStream to string
				if (inputStream != null && httpResponse.getStatusLine().getStatusCode() == 200) {
					// The body is read only for HTTP 200. Any other status yields the "Did not
					// work!" marker, and an exception leaves result as "". onPostExecute treats
					// both as failure.
					result = convertInputStreamToString(inputStream);
				} else {
					result = "Did not work!";
				}
				Log.i("result=", result);
			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Joins the lines with their line breaks removed, decoding with the platform's default
		 * charset.
		 */
		private String convertInputStreamToString(InputStream inputStream) throws IOException {
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			while ((line = bufferedReader.readLine()) != null)
				result += line;

			inputStream.close();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// Any body other than "false", "" or the marker counts as success, after which
			// MessageBoard replaces this form in content_frame.
			if (result.equals("false") || result.equals("") || result.equals("Did not work!")) {
				Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "Successful", Toast.LENGTH_SHORT).show();
				Fragment fragment = new MessageBoard();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
			}
		}

	}
}
