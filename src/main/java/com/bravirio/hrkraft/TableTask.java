/*
 * Fetches a URL with GlobalClass.get on a background thread, then on the main thread hands the
 * array under key to fill. fill passes it, with table and columns, to DBHelper.replaceRows.
 * Callers that reload their screen override onPostExecute and call super first, so they read the
 * table after it is filled. Subclasses override fill to adjust the rows before storing them.
 */
package com.bravirio.hrkraft;

import android.content.Context;
import android.os.AsyncTask;

import com.bravirio.database.DBHelper;
import com.bravirio.global.GlobalClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Replaces the rows of a DBHelper table by the array that the backend answers under a key
class TableTask extends AsyncTask<String, Void, String> {

    Context context;
    String table, key;
    String[] columns;

    TableTask(Context context, String table, String key, String... columns) {
        this.context = context;
        this.table = table;
        this.key = key;
        this.columns = columns;
    }

    @Override
    protected String doInBackground(String... url) {
        return GlobalClass.get(url[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Null means the server couldn't be reached; returning leaves the table's existing rows in
        // place.
        if (s == null) {
            return;
        }
        try {
            // If the answer isn't a JSON object holding an array under key, parsing throws before
            // fill, and the table is left as it was.
            fill(new JSONObject(s).getJSONArray(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void fill(JSONArray rows) throws JSONException {
        new DBHelper(context).replaceRows(table, rows, columns);
    }
}
