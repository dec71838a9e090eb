/*
 * Inflates the task manager layout and gives its pager and tab strip two pages, AllTask as All and
 * PendingTask as Pending.
 */
package com.bravirio.hrkraft;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// The task manager: all the user's tasks and the pending ones
public class TaskManager extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task_manager, container, false);
        // getActivity must be a FragmentActivity, as TabPagerAdapter casts it to get the support
        // fragment manager.
        new TabPagerAdapter(getActivity())
                .addFragment(new AllTask(), "All")
                .addFragment(new PendingTask(), "Pending")
                .into(rootView, R.id.task_pager);
        return rootView;
    }
}
