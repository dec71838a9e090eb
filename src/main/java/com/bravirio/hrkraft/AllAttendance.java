/*
 * Inflates the attendance report layout and gives its pager and tab strip a one-page
 * TabPagerAdapter, with OnSiteEmpAttendance titled Attendance.
 */
package com.bravirio.hrkraft;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// The attendance report of every employee, month by month
public class AllAttendance extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_attendance, container, false);
        // getActivity must be a FragmentActivity, because TabPagerAdapter casts it to one to reach
        // the support fragment manager.
        new TabPagerAdapter(getActivity())
                .addFragment(new OnSiteEmpAttendance(), "Attendance")
                .into(rootView, R.id.attendance_pager);
        return rootView;
    }
}
