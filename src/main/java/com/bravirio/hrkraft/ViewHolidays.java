/*
 * Downloads the current year's holidays, stores them in the local holidays table and shows them in
 * a list grouped under colored month headers. onCreateView builds a request URL ending in the
 * current year and starts the Holiday task. That task fetches the response off the UI thread,
 * writes each entry of its "holidays" array to the table with an English month name derived from
 * the date, and calls getData. getData reads the table back into the shared list al and sets a new
 * ListData adapter on listView. ListData's getView shows a month header on a row only when the row
 * before it belongs to a different month.
 */
package com.bravirio.hrkraft;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.model.ModelRms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that owns the list view, the shared row list al and the progress dialog; the
 * background task, getData and the adapter all read and write these fields.
 */
public class ViewHolidays extends Fragment
{
    ListView listView;
    View rootView;
    String year;
    /**
     * Holds ModelRms rows read from the database; getData fills it and ListData reads it by
     * position, so the adapter always reflects its current contents.
     */
    ArrayList<Object> al = new ArrayList<>();
    DBHelper dbh;
    SQLiteDatabase db;
    Context context;
    Cursor cur;
    ListData listdat;
    ModelRms modrms;
    String holidayDate;
    String month;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread, so they
     * cannot overlap.
     */
    ProgressDialog pd;

    // Whether the row before the one being bound has the same month (getView sets them all)
    Boolean januaryC =false;
    Boolean februaryC =false;
    Boolean marchC =false;
    Boolean aprilC =false;
    Boolean mayC =false;
    Boolean juneC =false;
    Boolean julyC =false;
    Boolean augustC =false;
    Boolean septemberC =false;
    Boolean octoberC =false;
    Boolean novemberC =false;
    Boolean decemberC =false;


    public ViewHolidays()
    {
        // The context comes from a static field of MainActivity at construction time, not from
        // getActivity(). The progress dialog, toasts and database helper all use this context.
        context = MainActivity.fa;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState)
    {
        // The layout is inflated with attachToRoot false because the fragment machinery attaches
        // the returned view itself.
        rootView = inflater.inflate(R.layout.holiday_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);


        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The four-digit current year, in ASCII digits whatever the locale, becomes the last path
        // segment of the request URL.
        SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.US);
        year = df.format(c.getTime());

        // Only the year varies: for example, a current year of 2024 makes the last segment
        // "/holidays/2024".
        String url = "https://hrportal.example/ws-slim/api/index.php/holidays/"+year;
        Holiday holiday = new Holiday();
        // The task runs asynchronously, so the root view returns at once with an empty list, which
        // fills in once the response has been stored.
        holiday.execute(url);

        return rootView;
    }


    /**
     * Takes the URL as its only parameter and yields the response body as a String, or null on
     * failure. onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
     * thread, as AsyncTask defines.
     */
    private class Holiday extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Loading data Please wait...");
            pd.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it; it stays up until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // params[0] is the single URL passed to execute in onCreateView.
                URL url = new URL(params[0]);
                HttpURLConnection connection =  (HttpURLConnection) url.openConnection();
                // With the default request method (GET), getInputStream throws an IOException for
                // an HTTP error status, which ends in the null result and the "Server Error"
                // toast.
                InputStream inputStream =  connection.getInputStream();
                // No charset is given, so the bytes are decoded with the platform default charset.
                InputStreamReader inputStreamReader =  new InputStreamReader(inputStream);
                BufferedReader reader =  new BufferedReader(inputStreamReader);
                StringBuilder builder =  new StringBuilder();

                // readLine drops line terminators, so the lines are joined with nothing between
                // them; JSON does not need the line breaks between tokens.
                String line=reader.readLine();
                while (line!=null)
                {
                    builder.append(line);
                    line=reader.readLine();
                }
                return builder.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only when an exception was caught above; onPostExecute treats null as a
            // server error.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The dialog is dismissed before the branch, so it closes whether the download
            // succeeded or not.
            pd.dismiss();

            if(result==null)
            {
                Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
            }
            else
            {

                try
                {
                    dbh = new DBHelper(context);
                    db = dbh.getWritableDatabase();
                    // deleteTable is called with the table name before any insert; getData later
                    // reads back whatever rows the table then holds.
                    dbh.deleteTable("holidays");
                    JSONObject jo = new JSONObject(result);
                    // The body must be a JSON object with a "holidays" array. A missing key or
                    // another type throws JSONException, which is only printed below, with no
                    // toast.
                    JSONArray arr = jo.getJSONArray("holidays");

                    for (int i = 0; i < arr.length(); i++)
                    {
                        JSONObject jb = arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        // getString throws if a key is missing and returns numbers as strings, so
                        // every column gets a string value.
                        cv.put("holiday_id",jb.getString("holiday_id"));
                        cv.put("holiday_year",jb.getString("holiday_year"));
                        cv.put("holiday_date",jb.getString("holiday_date"));
                        cv.put("holiday_event",jb.getString("holiday_event"));

                        // The month name is computed once and stored in its own "month" column, so
                        // getView can compare names without parsing dates.
                        String month1 = getDate(jb.getString("holiday_date"));
                        cv.put("month",month1);
                        db.insert("holidays",null,cv);

                        Log.i("DATABASE", "" + cv);

                        // getData runs after each insert, so with n holidays the table is read
                        // back n times and a new adapter is set each time; only the last pass
                        // shows all n rows. An empty array never calls it, so the list stays
                        // without an adapter.
                        getData();
                    }
                }
                catch (JSONException e)
                {
                    // Rows inserted before the failing element stay in the table, and if getData
                    // already ran they stay on screen.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reloads every row of the holidays table into al and attaches a fresh ListData adapter. It
     * shows a "No Task" toast when the table is empty.
     */
    private void getData()
    {
        dbh =  new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from holidays", null);

        if (cur.getCount() == 0) {
            Toast.makeText(context, "No Task", Toast.LENGTH_SHORT).show();
        } else {
            // A new cursor sits before the first row; moveToFirst is needed before reading, and
            // the do-while below reads that first row before calling moveToNext.
            cur.moveToFirst();

            // al is cleared only when the table has rows, so on an empty table its earlier
            // contents stay.
            al.clear();

            do {
                // Columns are looked up by name, and the argument order here must match the
                // ModelRms constructor's parameter order.
                ModelRms modelRms = new ModelRms(cur.getString(cur.getColumnIndex("holiday_id")),
                        cur.getString(cur.getColumnIndex("holiday_year")),
                        cur.getString(cur.getColumnIndex("holiday_date")),
                        cur.getString(cur.getColumnIndex("holiday_event")),
                        cur.getString(cur.getColumnIndex("month")));
                al.add(modelRms);

            } while (cur.moveToNext());
        }

        cur.close();

        // A new adapter is created instead of notifying the old one, which makes the list rebuild
        // every row from al.
        if (al.size() > 0) {

            ListData listData = new ListData();
            listView.setAdapter(listData);
        }
    }

    /**
     * Turns a "yyyy-MM-dd" string into a full month name. For example, a value whose month field
     * is 03 gives "March", in English whatever the locale. SimpleDateFormat is lenient by default,
     * so an out-of-range field such as month 13 rolls over into the next year instead of failing. A
     * ParseException is only printed and null is returned.
     */
    private String getDate(String holiday_date)
    {
        SimpleDateFormat formatter;
        String pattern = "yyyy-MM-dd";
        formatter = new SimpleDateFormat(pattern);
        String date1 = null;
        Date dt = null;
        try
        {
            dt = formatter.parse(holiday_date);
            // English month names, the ones getView compares, whatever the device's locale.
            SimpleDateFormat format = new SimpleDateFormat("MMMM", Locale.ENGLISH);
            date1 = format.format(dt);

        } catch (ParseException exp) {
            exp.printStackTrace();
        }
        return date1;
    }

    /**
     * Adapter over al whose positions map one-to-one to list positions. getView binds each row and
     * decides whether that row carries its month's header.
     */
    private class ListData extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return al.size();
        }

        @Override
        public Object getItem(int position)
        {
            return al.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // There is no stable id, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Holder pattern: a row layout is inflated and searched with findViewById only when
            // there is no view to recycle; recycled views get their holder back from the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Passing parent with attachToRoot false gives the row the parent's layout params
                // without attaching it, which the ListView does itself.
                convertView = inflater.inflate(R.layout.cust_holiday_list, parent, false);
                holder.tv1 = (TextView) convertView.findViewById(R.id.date);
                holder.tv2 = (TextView) convertView.findViewById(R.id.holiday_event);
                holder.b1 = (Button) convertView.findViewById(R.id.head);
                convertView.setTag(holder);
            }
            else
                {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cast holds because getData adds only ModelRms objects to al.
            final ModelRms modelRms = (ModelRms) getItem(position);

            // A month's header button shows on the first row of that month in the list and is
            // hidden on the others, whatever the binding order or the recycled view: the flags say
            // whether the row before has this row's month. Later rows of the month only get their
            // date and event text. The names compared are English full month names, as getDate
            // formats them.
            holder.b1.setVisibility(View.GONE);
            // Every flag gets the same value, worked out from the previous row alone. For months
            // January, January, February at positions 0, 1 and 2: position 0 gives false, so the
            // January header shows; position 1 matches the January before it, giving true, so the
            // header stays hidden; position 2 differs from January, giving false, so the February
            // header shows.
            januaryC = februaryC = marchC = aprilC = mayC = juneC = julyC = augustC = septemberC = octoberC = novemberC
                    = decemberC = position > 0 && ((ModelRms) getItem(position - 1)).getMonth().equals(modelRms.getMonth());
            if (modelRms.getMonth().equals("January") && !januaryC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                // Each month's header gets its own fixed background color, parsed from a #RRGGBB
                // string.
                holder.b1.setBackgroundColor(Color.parseColor("#F44336"));
                // The header text is the month name, a space and the row's holiday_year value.
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                januaryC=true;
            }

            else if(modelRms.getMonth().equals("January") && januaryC)
            {
                // Later rows of a month get only their date and event text; the header stays
                // hidden from the reset above.
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }


            if (modelRms.getMonth().equals("February") && !februaryC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#9C27B0"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                februaryC=true;

            }

            else if(modelRms.getMonth().equals("February") && februaryC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }




            if (modelRms.getMonth().equals("March") && !marchC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#2196F3"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                marchC=true;

            }

            else if(modelRms.getMonth().equals("March") && marchC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }



            if (modelRms.getMonth().equals("April") && !aprilC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#757575"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                aprilC=true;
            }

            else if(modelRms.getMonth().equals("April") && aprilC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }






            if (modelRms.getMonth().equals("May") && !mayC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#1B5E20"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                mayC=true;
            }

            else if(modelRms.getMonth().equals("May") && mayC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }



            if (modelRms.getMonth().equals("June") && !juneC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#689F38"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                juneC=true;

            }

            else if(modelRms.getMonth().equals("June") && juneC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }



            if (modelRms.getMonth().equals("July") && !julyC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#D32F2F"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                julyC=true;
            }

            else if(modelRms.getMonth().equals("July") && julyC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }



            if (modelRms.getMonth().equals("August") && !augustC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#009688"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                augustC=true;

            }

            else if(modelRms.getMonth().equals("August") && augustC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }


            if (modelRms.getMonth().equals("September") && !septemberC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#3F51B5"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                septemberC=true;

            }

            else if(modelRms.getMonth().equals("September") && septemberC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }



            if (modelRms.getMonth().equals("October") && !octoberC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#E91E63"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                octoberC=true;

            }

            else if(modelRms.getMonth().equals("October") && octoberC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }



            if (modelRms.getMonth().equals("November") && !novemberC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#3E2723"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                novemberC=true;
            }

            else if(modelRms.getMonth().equals("November") && novemberC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }



            if (modelRms.getMonth().equals("December") && !decemberC)
            {
                holder.b1.setVisibility(View.VISIBLE);
                holder.b1.setBackgroundColor(Color.parseColor("#607D8B"));
                holder.b1.setText(modelRms.getMonth()+" "+modelRms.getHoliday_year());
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
                decemberC=true;

            }

            else if(modelRms.getMonth().equals("December") && decemberC)
            {
                holder.tv1.setText(modelRms.getHoliday_date());
                holder.tv2.setText(modelRms.getHoliday_event());
            }

            // The same view comes back whether it was inflated or recycled, now bound to this
            // position.
            return convertView;

        }
    }

    /**
     * Caches the date text, event text and header button of one row layout, stored as that row
     * view's tag.
     */
    private class ViewHolder
    {
        TextView tv1;
        TextView tv2;
        Button b1;
    }
}
