/*
 * Robolectric tests for the hiring screens reached from home tile 11: requirement lists split into
 * All, Active and Closed tabs, the client filter, requirement and candidate details, and their
 * feedback comments. The helpers chain together: hiring logs in and walks from home through
 * HireKraftMenu to MainActivity, tab selects a tab and reduces each row to a requirement code,
 * assertTabs checks the three tabs in order, and pickClient drives the filter dialog. Comment rows
 * are compared against text built by comment, and sides reads which edge each row's image is
 * aligned to. Expected values depend on the backend's fixture data and on today's date.
 */
package com.bravirio.hrkraft;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;


import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HiringTest extends AppTest {

    /**
     * The four requirement codes, in list order, that the All tab shows when no filter is set.
     */
    static final List<String> ALL = asList("ACM-101", "ACM-102", "GLX-201", "GLX-202");

    /** Logs in, taps the Hire Kraft tile on the home screen, then a button of the hiring menu. */
    static MainActivity hiring(String user, int button) {
        // The password is the username followed by "123", the pattern every login in these tests
        // follows.
        Home2Screen home = login(user, user + "123");
        tapTile(home, 11);
        HireKraftMenu menu = next(home, HireKraftMenu.class);
        // The button chooses what MainActivity opens: R.id.hire_kraft leads to requirements,
        // R.id.pipeline to candidates.
        click(menu.findViewById(button));
        return next(menu, MainActivity.class);
    }

    /** Selects a tab and returns the requirement codes its list shows. */
    static List<String> tab(MainActivity main, int index, int listId) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        // The list is read only after settle, so it reflects the tab just selected.
        settle();
        ListView list = (ListView) main.findViewById(listId);
        List<String> codes = new ArrayList<>();
        for (String row : rows(list.getAdapter(), list)) {
            // Keeps the text after the last space, so a row ending "Requirement Code : ACM-101"
            // yields "ACM-101"; a row with no space yields the whole row, because lastIndexOf
            // gives -1 and substring(0) returns everything.
            codes.add(row.substring(row.lastIndexOf(' ') + 1));
        }
        return codes;
    }

    /**
     * Each call to tab changes the selection, so every list id must belong to the tab index passed
     * with it.
     */
    static void assertTabs(MainActivity main, List<String> all, List<String> active, List<String> closed) {
        assertEquals(all, tab(main, 0, R.id.hklistAll));
        assertEquals(active, tab(main, 1, R.id.hkListAct));
        assertEquals(closed, tab(main, 2, R.id.hkListClo));
    }

    static List<String> pickClient(MainActivity main, String client) {
        click(main.findViewById(R.id.hk_filter));
        // The latest alert dialog is the client list that the filter click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> clients = rows(dialog.getListView().getAdapter(), dialog.getListView());
        // The click goes by position, so the returned names also give the order the dialog offers,
        // with "All" first in these tests.
        shadowOf(dialog.getListView()).performItemClick(clients.indexOf(client));
        settle();
        return clients;
    }

    static String comment(int daysAgo, String name, String message) {
        // The date comes from LocalDate.toString (yyyy-MM-dd) and the time is fixed; for example,
        // comment(3, n, m) gives three days before today, " 11:00:00", three spaces, "~n", a
        // newline and then m.
        return LocalDate.now().minusDays(daysAgo) + " 11:00:00   ~" + name + "\n" + message;
    }

    /** R for each comment shown on the right (the user's own), L for the others. */
    static String sides(ListView list) {
        StringBuilder sides = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates a fresh row each time, so each side depends only on that
            // row's position.
            sides.append(side(list.getAdapter().getView(i, null, list)));
        }
        return sides.toString();
    }

    static String side(View row) {
        // getRules returns an array indexed by the rule verb; any nonzero entry at
        // ALIGN_PARENT_RIGHT means the rule is set.
        int[] rules = ((RelativeLayout.LayoutParams) row.findViewById(R.id.image).getLayoutParams()).getRules();
        return rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? "R" : "L";
    }

    @Test
    public void hireKraftShowsTheDownloadedRequirementsInAllActiveAndClosed() {
        MainActivity main = hiring("ravi", R.id.hire_kraft);
        ListView active = (ListView) main.findViewById(R.id.hkListAct);
        // The first active row puts client, hire type, job, positions and code on separate lines.
        assertEquals("Acme\nPermanent\nAndroid Developer\nTotal Position : 2\nRequirement Code : ACM-101",
                rows(active.getAdapter(), active).get(0));
        // The two open requirements show under Active and the other two under Closed, while All
        // keeps every one.
        assertTabs(main, ALL, asList("ACM-101", "GLX-201"), asList("ACM-102", "GLX-202"));
    }

    @Test
    public void clientFilterNarrowsEveryTabAndAllBringsThemBack() {
        MainActivity main = hiring("asha", R.id.hire_kraft);
        // The dialog lists "All" followed by each client; picking the second client leaves only
        // the GLX codes in every tab.
        assertEquals(asList("All", "Acme", "Globex"), pickClient(main, "Globex"));
        assertTabs(main, asList("GLX-201", "GLX-202"), asList("GLX-201"), asList("GLX-202"));
        // Picking "All" has to restore the unfiltered lists in every tab.
        pickClient(main, "All");
        assertTabs(main, ALL, asList("ACM-101", "GLX-201"), asList("ACM-102", "GLX-202"));
    }

    @Test
    public void tabsResumedUnderAFilterThatMatchesNothingShowNoRows() {
        MainActivity main = hiring("asha", R.id.hire_kraft);
        // Leaves the Active tab selected, so the resume below runs with a tab other than the
        // first.
        tab(main, 1, R.id.hkListAct);
        // a client none of whose requirements is left, stored the way the filter dialog stores it
        main.getSharedPreferences("hk_filter", 0).edit().putString("filter", "Initech").apply();
        // The last controller in screens belongs to this MainActivity; pausing and resuming it
        // runs the resume path with the stored filter in place.
        screens.get(screens.size() - 1).pause().resume();
        for (int id : new int[] {R.id.hklistAll, R.id.hkListAct, R.id.hkListClo}) {
            assertEquals(0, ((ListView) main.findViewById(id)).getCount());
        }
    }

    @Test
    public void leavingHireKraftOrPipelineWhileTheyDownloadClosesThemAndTheirDialog() throws Exception {
        Home2Screen home = login("ravi", "ravi123");
        for (int button : new int[] {R.id.hire_kraft, R.id.pipeline}) {
            tapTile(home, 11);
            HireKraftMenu menu = next(home, HireKraftMenu.class);
            click(menu.findViewById(button));
            // the download waits until the user has left
            CountDownLatch left = holdTasks();
            try {
                // Builds the MainActivity the menu asked for from its started intent and takes it
                // through setup and then pause, stop and destroy while its download is still held.
                Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity()).setup()
                        .pause().stop().destroy();
                // The latest dialog is the one shown during the download, and it must not outlive
                // the destroyed activity.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            } finally {
                left.countDown();
            }
            // Once the tasks are released, settle lets the held download finish with no activity
            // present before the next button's round.
            settle();
        }
    }

    @Test
    public void tappedRequirementShowsItsDetailsAndFeedbackOnlyItsComments() {
        MainActivity main = hiring("asha", R.id.hire_kraft);
        ListView active = (ListView) main.findViewById(R.id.hkListAct);
        shadowOf(active).performItemClick(0);
        settle();
        // Details are looked up by the tag "HireKreft", spelled as the code under test uses it;
        // the pipeline details share the tag.
        HireKraftReqView details = (HireKraftReqView) main.getSupportFragmentManager().findFragmentByTag("HireKreft");
        // texts yields each label and its value on separate lines, ending with the Feedback label.
        assertEquals("Client\nAcme\nRequirement Code\nACM-101\nJob Description\nAndroid Developer\nMust-have Skills\n"
                + "Java, Android SDK\nOptional Skills\nKotlin\nTotal Experience (min)\n3\nTotal Experience (max)\n6\n"
                + "Relevant Experience (min)\n2\nRelevant Experience (max)\n4\nHire Type\nPermanent\nPositions\n2\n"
                + "Received By\nAsha\nRemarks\nUrgent\nFeedback\n", texts(details.getView()));
        // An opaque details view keeps the list rows beneath from showing through.
        assertTrue("the details hide the list beneath", details.getView().isOpaque());

        click(main.findViewById(R.id.feedback));
        HKFeedbackActivity feedback = next(main, HKFeedbackActivity.class);
        ListView comments = (ListView) feedback.findViewById(R.id.feedback_list);
        assertEquals(asList(comment(5, "Asha", "Client wants profiles by Monday"),
                comment(3, "Ravi", "Shared three profiles"), comment(1, "Asha", "One interview scheduled")),
                rows(comments.getAdapter(), comments));
        // The first and third comments are by the logged-in user, so they sit on the right.
        assertEquals("RLR", sides(comments));

        // GLX-201 has no comments: none of ACM-101's may stay
        main.onBackPressed();
        shadowOf(active).performItemClick(1);
        settle();
        click(main.findViewById(R.id.feedback));
        feedback = next(main, HKFeedbackActivity.class);
        comments = (ListView) feedback.findViewById(R.id.feedback_list);
        assertEquals(0, comments.getAdapter().getCount());
    }

    @Test
    public void pipelineListsTheCandidatesAndOpensOnesDetailsAndComments() throws Exception {
        MainActivity main = hiring("ravi", R.id.pipeline);
        ListView candidates = (ListView) main.findViewById(R.id.pipeAllList);
        // Each candidate row puts a label ending in ": " and its value on separate lines.
        assertEquals(asList("Arjun Mehta\nClient: \nAcme\nSkill: \nAndroid\nStatus: \nInterview\nRecruiter: \nAsha",
                "Priya Nair\nClient: \nGlobex\nSkill: \nJava\nStatus: \nSelected\nRecruiter: \nRavi",
                "Karan Shah\nClient: \nAcme\nSkill: \nQA\nStatus: \nRejected\nRecruiter: \nAsha"),
                rows(candidates.getAdapter(), candidates));

        shadowOf(candidates).performItemClick(0);
        settle();
        PipelineView details = (PipelineView) main.getSupportFragmentManager().findFragmentByTag("HireKreft");
        assertEquals("Client\nAcme\nCandidate\nArjun Mehta\nSkills\nAndroid\nEmployee Type\nPermanent\nStatus\nInterview\n"
                + "Recruiter\nAsha\nIssues\nNotice period 60 days\nRemarks\nStrong in Java\nFeedback\n",
                texts(details.getView()));
        assertTrue("the details hide the list beneath", details.getView().isOpaque());

        // Open database handles are counted before the comment screen opens; afterwards the count
        // must not exceed this number.
        int open = openDatabases();
        click(main.findViewById(R.id.feedback));
        PiplineFeedback feedback = next(main, PiplineFeedback.class);
        assertTrue("the comments' loads close their database handles", openDatabases() <= open);
        ListView comments = (ListView) feedback.findViewById(R.id.msgview1);
        assertEquals(asList(comment(4, "Asha", "Cleared the first round"), comment(2, "Ravi", "Good technical answers")),
                rows(comments.getAdapter(), comments));
        // Only the second comment is by the logged-in user.
        assertEquals("LR", sides(comments));
        // a list hands getView a row of the same view type to reuse: Ravi's own comment still goes on the right
        BaseAdapter adapter = (BaseAdapter) comments.getAdapter();
        // Row 0 is offered as convertView only when both rows share a view type, as a ListView
        // would do; otherwise null is passed.
        View reused = adapter.getItemViewType(1) == adapter.getItemViewType(0) ? adapter.getView(0, null, comments) : null;
        assertEquals("R", side(adapter.getView(1, reused, comments)));
        click(feedback.findViewById(R.id.send));
        // The send button only shows this toast, spelled as the app shows it.
        assertEquals("Comming Soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void candidateCommentsMissedInAnOutageShowOnTheNextFiveSecondReload() throws Exception {
        login("asha", "asha123");
        // Stopping the backend before the screen starts makes the first load fail with a toast and
        // leaves the list without an adapter.
        stopBackend();
        PiplineFeedback feedback = start(PiplineFeedback.class, new Intent().putExtra("pipeline_id", "2"));
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        ListView comments = (ListView) feedback.findViewById(R.id.msgview1);
        assertNull(comments.getAdapter());

        backend.HrBackend.start();
        // the reload comes within 5 s of real time; a busy machine may need longer
        for (int i = 0; i < 100 && comments.getAdapter() == null; i++) {
            Thread.sleep(200);
            settle();
        }
        assertEquals(asList(comment(6, "Ravi", "Offer accepted")), rows(comments.getAdapter(), comments));

        // once the user leaves the screen, it reloads nothing
        screens.remove(screens.size() - 1).pause().stop().destroy();
        stopBackend();
        // With the backend down, any further reload would toast a network error; clearing the
        // toasts and waiting 5.5 s, longer than one 5 s period, shows that none ran.
        ShadowToast.reset();
        Thread.sleep(5500);
        settle();
        assertNull(ShadowToast.getLatestToast());
    }
}
