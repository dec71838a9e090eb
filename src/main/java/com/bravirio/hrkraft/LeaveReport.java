/*
 * Inflates the leave report layout and gives its pager and tab strip three pages, All, Applied and
 * Approved.
 */
package com.bravirio.hrkraft;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// The leave report: everybody's leaves, all of them, the applied and the approved ones
public class LeaveReport extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leave_report, container, false);
        // Tabs appear in the order of the addFragment calls, so position 0 is AllLeave.
        new TabPagerAdapter(getActivity())
                .addFragment(new AllLeave(), "All")
                .addFragment(new AppliedLeave(), "Applied")
                .addFragment(new ApprovedLeave(), "Approved")
                .into(rootView, R.id.leave_pager);
        return rootView;
    }
}
