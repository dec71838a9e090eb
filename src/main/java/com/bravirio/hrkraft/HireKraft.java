/*
 * Shows the requirements in three tabs, All, Active and Closed, plus a filter button. showFilter
 * lists every distinct client from the requirments table under an All entry. The choice is saved
 * in the hk_filter preferences, and the pager is told to rebuild its pages, which read that
 * preference.
 */
package com.bravirio.hrkraft;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravirio.database.DBHelper;

import java.util.ArrayList;

// The requirements, all, active and closed, with a filter by client that the three tabs read
public class HireKraft extends Fragment {

    TabPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hire_kraft, container, false);
        // Kept in a field so that the filter dialog can notify the same adapter the pager uses.
        adapter = new TabPagerAdapter(getActivity())
                .addFragment(new HireKraftAll(), "All")
                .addFragment(new HireKrftActive(), "Active")
                .addFragment(new HireKraftClosed(), "Closed")
                .into(rootView, R.id.hire_pager);

        rootView.findViewById(R.id.hk_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilter();
            }
        });
        return rootView;
    }

    private void showFilter() {
        final ArrayList<String> clients = new ArrayList<>();
        // All comes first, so choosing index 0 stores "All" and any later index stores that
        // client's name.
        clients.add("All");
        Cursor cur = new DBHelper(getActivity()).getWritableDatabase()
                .rawQuery("select distinct emp_client_name from requirments order by emp_client_name", null);
        while (cur.moveToNext()) {
            clients.add(cur.getString(0));
        }
        cur.close();

        new AlertDialog.Builder(getActivity())
                .setTitle("Client")
                .setItems(clients.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply writes to disk later but updates the in-memory preferences at
                        // once, so the pages rebuilt on the next line already see the new filter.
                        getActivity().getSharedPreferences("hk_filter", Context.MODE_PRIVATE).edit()
                                .putString("filter", clients.get(which)).apply();
                        // the tabs read the filter when they build their views
                        adapter.notifyDataSetChanged();
                    }
                })
                .show();
    }
}
