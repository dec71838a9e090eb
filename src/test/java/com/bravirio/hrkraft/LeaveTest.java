/*
 * Drives the leave screens through Robolectric: an employee's Request Leave tile and its new-leave
 * form, the holiday list, and a manager's leave report with its tabs, balances and CSV export.
 * Each test acts on real views by clicking, picking dates in the latest DatePickerDialog and
 * tapping popup menu items. It then reads the outcome back through the helpers at the bottom,
 * which flatten each list row into its texts followed by the status icon's resource name.
 * Requested dates come from freeMonday, so a requested week never touches a seeded holiday and the
 * day totals stay the same whatever today is. Several tests depend on a decision made earlier in
 * the same test reaching the backend before a pull or a reopened screen reads it back.
 */
package com.bravirio.hrkraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// A tall screen, so that every list lays all its rows out
@Config(qualifiers = "h2000dp")
public class LeaveTest extends AppTest {

    /**
     * Computed once when the class loads; the holiday expectations replace every # with it, so
     * they follow the current year instead of a fixed one.
     */
    static final String YEAR = String.valueOf(LocalDate.now().getYear());

    @Test
    public void requestLeaveTileShowsBalancesAndTheUsersOwnLeaves() {
        // The existing helper comment ties open("meena", 4) with the fab to Meena's Request Leave
        // screen, so without the fab this is the tile itself.
        View leave = frame(open("meena", 4));
        // The two balance texts are joined so that one assertion covers both; the expected string
        // shows that each text comes back ending in a newline.
        assertEquals("EL Balance is : 12\nCL Balance is : 6\n", texts(leave.findViewById(R.id.el)) + texts(leave.findViewById(R.id.cl)));
        // Rows read as type, days and status icon, in adapter order; only Meena's three seeded
        // leaves appear, although the report tests show the backend also holds leaves of Ravi and
        // Asha.
        assertEquals(Arrays.asList("EL 2 applied", "CL 1 approved", "LOP 1 rejected"), leaves(leave, R.id.listView2, R.id.type, R.id.days));
    }

    @Test
    public void applyForLeaveShowsDaysAndBalancesAndListsTheNewLeave() {
        MainActivity main = leaveForm();
        View form = frame(main);
        // The toast count is taken before the type clicks, so the check after CL proves that the
        // EL tap and the LOP click raised no toast between them, and only CL did.
        int toasts = ShadowToast.shownToastCount();
        // EL's balance comes once LOP is chosen: it shows nothing
        form.findViewById(R.id.el).performClick();
        click(form.findViewById(R.id.lop));
        click(form.findViewById(R.id.cl));
        assertEquals("6 CL Leave Remaining", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        click(form.findViewById(R.id.el));
        assertEquals("12 EL Leave Remaining", ShadowToast.getTextOfLatestToast());
        // A holiday-free Monday keeps the totals fixed: one day gives 1, and Monday to the next
        // Monday spans 8 calendar days, of which 6 are weekdays, giving the 6 asserted below.
        LocalDate monday = freeMonday();
        pick(form, R.id.editText4, monday);
        assertEquals("1", total(form));
        pick(form, R.id.editText5, monday.plusDays(7));
        assertEquals("6", total(form));
        ((TextView) form.findViewById(R.id.reason_leave)).setText("Wedding");
        // The reason is typed first, because the apply request reads it together with the chosen
        // type and dates.
        click(form.findViewById(R.id.btn_apply));
        assertEquals("Successfull", ShadowToast.getTextOfLatestToast());
        // Read again because a successful apply replaces the form in content_frame with the leave
        // list.
        View leave = frame(main);
        // The new leave is appended after the three seeded rows, as EL 6 applied.
        assertEquals(Arrays.asList("EL 2 applied", "CL 1 approved", "LOP 1 rejected", "EL 6 applied"),
                leaves(leave, R.id.listView2, R.id.type, R.id.days));
        // Position 3 is the row that was just added; its from and to fields show the picked dates
        // in the same yyyy-MM-dd text that LocalDate's toString produces.
        View added = row(leave, R.id.listView2, 3);
        assertEquals(monday + "\n" + monday.plusDays(7) + "\n", texts(added.findViewById(R.id.from)) + texts(added.findViewById(R.id.to)));
    }

    @Test
    public void halfDayChoicesChangeTheTotal() {
        MainActivity main = leaveForm();
        View form = frame(main);
        LocalDate monday = freeMonday();
        pick(form, R.id.editText4, monday);
        pick(form, R.id.editText5, monday.plusDays(7));
        // Ticking half day on the start date takes 0.5 off the 6 days: 6 - 0.5 = 5.5.
        click(form.findViewById(R.id.sdHalfDay));
        assertEquals("5.5", total(form));
        // Switching that half to the second half keeps the deduction at 0.5, so the total does not
        // change.
        click(form.findViewById(R.id.sdSecondHalf));
        assertEquals("5.5", total(form));
        click(form.findViewById(R.id.edHalfDay));
        click(form.findViewById(R.id.edSecondHalf));
        // With a half day on both ends, 1 comes off: 6 - 0.5 - 0.5 = 5.0. Once a half day is
        // involved the total is shown with a decimal point.
        assertEquals("5.0", total(form));
        // unticking recounts: the end date's half alone, then none
        click(form.findViewById(R.id.sdHalfDay));
        assertEquals("5.5", total(form));
        click(form.findViewById(R.id.edHalfDay));
        // With no half day left, the total goes back to the plain integer text 6, not 6.0.
        assertEquals("6", total(form));
    }

    @Test
    public void anApprovedLeaveWithAHalfDayLeavesAHalfDayBalance() {
        MainActivity main = leaveForm();
        View form = frame(main);
        // CL from Monday to Tuesday is 2 days; the start date's second half takes that to 1.5,
        // which is how the row appears in Asha's applied tab below.
        click(form.findViewById(R.id.cl));
        LocalDate monday = freeMonday();
        pick(form, R.id.editText4, monday);
        pick(form, R.id.editText5, monday.plusDays(1));
        click(form.findViewById(R.id.sdHalfDay));
        click(form.findViewById(R.id.sdSecondHalf));
        ((TextView) form.findViewById(R.id.reason_leave)).setText("Clinic");
        click(form.findViewById(R.id.btn_apply));

        login("asha", "asha123");
        // Position 9 is the leave report, and tab 1 is its applied page, as the report tests show.
        View applied = tab(start(MainActivity.class, new android.content.Intent().putExtra("POSITION", 9)), 1);
        // The row is found by its text rather than by a fixed index, so it does not matter where
        // the new leave lands among the seeded applied rows.
        choose(applied, R.id.applied_list, report(applied, R.id.applied_list).indexOf("Meena CL 1.5 applied"), "Approve");

        main = leaveForm();
        click(frame(main).findViewById(R.id.cl));
        // Meena's CL balance loses the approved 1.5 days: 6 - 1.5 = 4.5, so balances keep half
        // days.
        assertEquals("4.5 CL Leave Remaining", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toDateNeedsAFromDateAndApplyWithoutATypeIsRefused() {
        MainActivity main = leaveForm();
        View form = frame(main);
        // The To date picker will not open before a From date is set; it only shows a toast.
        click(form.findViewById(R.id.editText5));
        assertEquals("Select Start Date!!", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.editText4, freeMonday());
        // The started counter is read before apply, because a Failed toast alone could also come
        // from a request that the backend turned down.
        int tasks = started.get();
        click(form.findViewById(R.id.btn_apply));
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        // refused on the form: nothing was sent
        assertEquals(tasks, started.get());
        // After the refusal, the form is still the fragment shown in content_frame.
        assertEquals(form, frame(main));
        main.onBackPressed();
        settle();
        // Back leaves the form, and the list still holds only the three seeded leaves.
        assertEquals(3, leaves(frame(main), R.id.listView2, R.id.type, R.id.days).size());
    }

    @Test
    public void holidaysFromTheGuestLandingShowThisYearsHolidaysUnderMonthHeaders() {
        FirstScreenActivity first = start(FirstScreenActivity.class, null);
        click(first.findViewById(R.id.hol));
        // The guest landing's holiday card opens MainActivity without any login.
        View holidays = frame(next(first, MainActivity.class));
        // Each month appears as a header carrying the year, followed by its holidays as date and
        // then name.
        assertEquals(("January #\n#-01-01\nNew Year\n#-01-26\nRepublic Day\nMay #\n#-05-01\nMay Day\n"
                + "August #\n#-08-15\nIndependence Day\nOctober #\n#-10-02\nGandhi Jayanti\n"
                + "December #\n#-12-25\nChristmas\n").replace("#", YEAR), texts(holidays.findViewById(R.id.listView)));
        // bound again, then into a recycled row view: a month's header on its first row only
        ListView list = (ListView) holidays.findViewById(R.id.listView);
        // Built without a convertView, so row 0 is inflated fresh and shows its January header.
        View january = row(holidays, R.id.listView, 0);
        assertEquals("January #\n#-01-01\nNew Year\n".replace("#", YEAR), texts(january));
        assertEquals(YEAR + "-01-26\nRepublic Day\n", texts(list.getAdapter().getView(1, january, list)));
    }

    @Test
    public void anArabicDeviceListsTheHolidaysAndCountsLeaveDaysAlike() {
        Locale locale = Locale.getDefault();
        // The default locale is switched for the whole JVM, so the finally block restores it and
        // later tests are not affected.
        Locale.setDefault(new Locale("ar"));
        try {
            // The whole holiday test is reused, so its English month names and yyyy-MM-dd dates
            // must come out the same under an Arabic default.
            holidaysFromTheGuestLandingShowThisYearsHolidaysUnderMonthHeaders();
            View form = frame(leaveForm());
            pick(form, R.id.editText4, freeMonday());
            // A single-day request must still total 1, so the leave-day text does not take on the
            // device locale's number format.
            assertEquals("1", total(form));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void leaveReportListsByStatusAndAllTabDecisionsReachTheBackend() throws Exception {
        login("asha", "asha123");
        Report report = start(Report.class, null);
        // Report's leave report button opens MainActivity with the three-tab leave report.
        click(report.findViewById(R.id.leave_report));
        MainActivity main = next(report, MainActivity.class);
        // The all tab lists every employee's leaves in the seeded order: Meena's, then Ravi's,
        // then Asha's.
        assertEquals(Arrays.asList("Meena EL 2 applied", "Meena CL 1 approved", "Meena LOP 1 rejected",
                "Ravi CL 1 applied", "Ravi EL 2 approved", "Ravi LOP 1 cancelled",
                "Asha EL 3 cancelled", "Asha CL 1 approved", "Asha LOP 1 approved"), report(tab(main, 0), R.id.all_leave_list));
        assertEquals(Arrays.asList("Meena EL 2 applied", "Ravi CL 1 applied"), report(tab(main, 1), R.id.applied_list));
        View all = tab(main, 0);
        // Index 0 is Meena's applied EL and index 3 is Ravi's applied CL, as in the list asserted
        // just above.
        choose(all, R.id.all_leave_list, 0, "Approve");
        choose(all, R.id.all_leave_list, 3, "Reject");
        // A pull reloads the tab from the backend, so the new statuses show that the decisions
        // were stored and not only drawn on screen.
        pull(all);
        List<String> rows = report(all, R.id.all_leave_list);
        assertEquals("Meena EL 2 approved|Ravi CL 1 rejected", rows.get(0) + "|" + rows.get(3));
        // The approved tab now includes Meena's EL and leaves out Ravi's rejected CL.
        assertEquals(Arrays.asList("Meena EL 2 approved", "Meena CL 1 approved", "Ravi EL 2 approved",
                "Asha CL 1 approved", "Asha LOP 1 approved"), report(tab(main, 2), R.id.approved_leave_list));
        report = start(Report.class, null);
        click(report.findViewById(R.id.balance_leave));
        // Approving Meena's 2 EL days lowers her EL balance from 12 to 10; rejecting Ravi's CL
        // leaves his CL at 6.
        assertEquals(Arrays.asList("1\nAsha\nEL:\n12\nCL:\n6", "2\nRavi\nEL:\n12\nCL:\n6", "3\nMeena\nEL:\n10\nCL:\n6"),
                balances(next(report, MainActivity.class)));
    }

    @Test
    public void appliedTabDecisionsReachTheBackendAndShowAfterPullingToRefresh() throws Exception {
        login("asha", "asha123");
        MainActivity main = start(MainActivity.class, new android.content.Intent().putExtra("POSITION", 9));
        View applied = tab(main, 1);
        // Index 1 is decided before index 0, so index 0 still refers to Meena's row whether or not
        // a decided row leaves the list.
        choose(applied, R.id.applied_list, 1, "Approve");
        choose(applied, R.id.applied_list, 0, "Reject");
        // nothing is left applied: a pull empties the tab and stops its spinner
        ((SwipeRefreshLayout) applied).setRefreshing(true);
        pull(applied);
        assertEquals(0, report(applied, R.id.applied_list).size());
        assertFalse(((SwipeRefreshLayout) applied).isRefreshing());
        View all = tab(main, 0);
        pull(all);
        List<String> rows = report(all, R.id.all_leave_list);
        // This is the reverse of the all-tab test: Meena's EL is rejected and Ravi's CL is
        // approved.
        assertEquals("Meena EL 2 rejected|Ravi CL 1 approved", rows.get(0) + "|" + rows.get(3));
        // Position 13 opens the balance list directly; Ravi's CL drops from 6 to 5 for the
        // approved day, while Meena's EL stays at 12.
        assertEquals(Arrays.asList("1\nAsha\nEL:\n12\nCL:\n6", "2\nRavi\nEL:\n12\nCL:\n5", "3\nMeena\nEL:\n12\nCL:\n6"),
                balances(open("asha", 13)));
    }

    @Test
    public void balanceLeaveListsEveryoneAndExportsTheCsv() throws Exception {
        login("asha", "asha123");
        Report report = start(Report.class, null);
        click(report.findViewById(R.id.balance_leave));
        MainActivity main = next(report, MainActivity.class);
        // Before any decision, each employee has the seeded 12 EL and 6 CL, listed by employee id.
        assertEquals(Arrays.asList("1\nAsha\nEL:\n12\nCL:\n6", "2\nRavi\nEL:\n12\nCL:\n6", "3\nMeena\nEL:\n12\nCL:\n6"), balances(main));
        // The export path is rebuilt here from today's date in dd-MMM-yyyy form under the external
        // storage directory.
        File csv = new File(Environment.getExternalStorageDirectory(),
                "HRKraft/BalanceLeave/BalanceLeave" + new SimpleDateFormat("dd-MMM-yyyy").format(new Date()) + ".csv");
        // With storage unmounted, the export must stop with Failed and write no file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(frame(main).findViewById(R.id.button));
        assertFalse(csv.exists());
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(frame(main).findViewById(R.id.button));
        // The file holds a title line, a header line and one line per employee, in the same order
        // as the list.
        assertEquals(Arrays.asList("Balance Leave", "emp_id,emp_name,el_bal,cl_bal", "1,Asha,12,6", "2,Ravi,12,6", "3,Meena,12,6"),
                Files.readAllLines(csv.toPath()));
    }

    @Test
    public void inAnOutageLeaveDecisionsAndRequestsShowFailed() throws Exception {
        login("asha", "asha123");
        MainActivity report = start(MainActivity.class, new android.content.Intent().putExtra("POSITION", 9));
        View all = tab(report, 0);
        // The backend is stopped only after the tabs have loaded, so the decision requests are the
        // ones that fail.
        stopBackend();
        choose(all, R.id.all_leave_list, 0, "Approve");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        choose(tab(report, 1), R.id.applied_list, 0, "Reject");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());

        // The backend is restarted so that leaveForm can load the screen, then stopped again
        // before the date pick.
        backend.HrBackend.start();
        MainActivity main = leaveForm();
        View form = frame(main);
        stopBackend();
        // no working days nor balance come back
        pick(form, R.id.editText4, freeMonday());
        click(form.findViewById(R.id.cl));
        click(form.findViewById(R.id.btn_apply));
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        // As with the refused apply, a failed apply leaves the form shown.
        assertEquals(form, frame(main));
    }

    // ---- helpers

    // Meena's Request Leave screen with its new-leave form opened
    static MainActivity leaveForm() {
        MainActivity main = open("meena", 4);
        // The fab on the Request Leave screen opens the new-leave form in content_frame.
        click(frame(main).findViewById(R.id.fab));
        return main;
    }

    static View frame(Activity main) {
        // content_frame is looked up through the framework fragment manager, unlike the support
        // fragments behind the report's pager.
        return main.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    // The first Monday after today such that it and the week after it hold no holiday of the seed
    static LocalDate freeMonday() {
        // These are the month-day keys of the seeded holidays; the year check below applies them
        // only to the current year.
        List<String> holidays = Arrays.asList("01-01", "01-26", "05-01", "08-15", "10-02", "12-25");
        // The search starts tomorrow, so today is never returned.
        LocalDate day = LocalDate.now().plusDays(1);
        for (; ; day = day.plusDays(1)) {
            boolean free = day.getDayOfWeek() == DayOfWeek.MONDAY;
            // It checks the Monday and the 7 days after it, up to the following Monday, which is
            // the longest span the tests request; the loop stops at the first holiday it finds.
            for (int i = 0; free && i <= 7; i++) {
                LocalDate d = day.plusDays(i);
                // A day counts as free when it falls in another year or its MM-dd is not in the
                // list.
                free = d.getYear() != LocalDate.now().getYear() || !holidays.contains(d.format(DateTimeFormatter.ofPattern("MM-dd")));
            }
            if (free) {
                return day;
            }
        }
    }

    static void pick(View form, int button, LocalDate date) {
        click(form.findViewById(button));
        // The click opens a DatePickerDialog, which is taken as the latest dialog Robolectric has
        // seen.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so a LocalDate month of 3 is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Confirming through the positive button runs the form's date listener, which fills the
        // field and recounts the total.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String total(View form) {
        return ((TextView) form.findViewById(R.id.total)).getText().toString();
    }

    static View row(View screen, int list, int position) {
        ListView listView = (ListView) screen.findViewById(list);
        // Passing null as convertView makes the adapter inflate a fresh row, so no state from an
        // earlier row leaks into what is read.
        return listView.getAdapter().getView(position, null, listView);
    }

    // Each leave row as the texts of the given views, then the name of its status icon
    static List<String> leaves(View screen, int list, int... ids) {
        List<String> rows = new ArrayList<>();
        ListView listView = (ListView) screen.findViewById(list);
        // The adapter is checked on every pass because a list with no data may have none yet; in
        // that case the result is an empty list.
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            View row = row(screen, list, i);
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                s.append(((TextView) row.findViewById(id)).getText()).append(' ');
            }
            // The status icon is identified by the drawable resource it was created from.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
            // The resource entry name, such as applied or rejected, ends each row string.
            rows.add(s + listView.getResources().getResourceEntryName(icon));
        }
        return rows;
    }

    static List<String> report(View tab, int list) {
        // Report rows read as employee name, leave type and number of days, followed by the
        // status.
        return leaves(tab, list, R.id.leave_name_emp, R.id.leave_type, R.id.no_day);
    }

    static List<String> balances(MainActivity main) {
        ListView list = (ListView) frame(main).findViewById(R.id.listView5);
        List<String> rows = new ArrayList<>();
        for (String row : rows(list.getAdapter(), list)) {
            // The space after a colon is removed, so rows compare as EL: followed by the number on
            // the next line.
            rows.add(row.replace(": ", ":"));
        }
        return rows;
    }

    // Taps a tab of the leave report and returns its page
    static View tab(MainActivity main, int position) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // The tab views are the children of the TabLayout's first child; clicking one switches the
        // pager to that page.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(position));
        // The page's view is taken from the fragment that the pager adapter's getItem returns for
        // that position.
        return ((android.support.v4.app.FragmentPagerAdapter) ((android.support.v4.view.ViewPager) main.findViewById(R.id.leave_pager))
                .getAdapter()).getItem(position).getView();
    }

    // Taps the menu button of the list's row at that position, then the menu item of that title
    static void choose(View tab, int list, int position, String title) {
        // getChildAt returns only rows the list has laid out, so any position that was not laid
        // out would give null here.
        click(((ListView) tab.findViewById(list)).getChildAt(position).findViewById(R.id.menu));
        // The row's menu opens as a popup whose content view is a ListView of MenuItems.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().equals(title)) {
                // Every item whose title matches is clicked through performItemClick, just as a
                // tap on it would be.
                items.performItemClick(null, i, i);
            }
        }
        // Settles after the click, so the caller sees the result of the decision.
        settle();
    }


}
