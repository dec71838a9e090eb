/*
 * Exercises the work screens that MainActivity hosts at different positions: the task manager's
 * tabs and task form, the mail composer, the message board and its notice form, check lists, the
 * employee registry, salary slips and guest documents. Tests act through views and Robolectric
 * shadows, then compare list rows flattened to text against strings that the helpers build from
 * today's date, so the expectations hold on any day. Several tests change the backend's answer or
 * stop it partway through to reach failure paths, and the check-list tests read logged JSON to see
 * exactly what was sent. Intents handed to a chooser are unwrapped by chosen before their action
 * and data are checked.
 */
package com.bravirio.hrkraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bravirio.database.DBHelper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Tasks, messages, the message board, check lists, the employee registry, salary slips and documents. */
public class WorkTest extends AppTest {

    // ---- Task Manager

    @Test
    public void allAndPendingTabsListTheUsersTasksWithAssigneeAndDueDate() throws Exception {
        // Position 2 is the task manager for Ravi.
        MainActivity main = open("ravi", 2);
        // The pager's fragments are reached through the support fragment manager: index 0 is the
        // all tab and index 1 the pending one.
        AllTask all = (AllTask) main.getSupportFragmentManager().getFragments().get(0);
        PendingTask pending = (PendingTask) main.getSupportFragmentManager().getFragments().get(1);
        // The pending tab leaves out the Low task that was due 6 days ago; the all tab below shows
        // it once it has been pulled.
        assertEquals(Arrays.asList(task("Fix leave screen crash", "Meena", 2, "17:30", "Medium"),
                task("Update test plan", "Ravi", 6, "18:00", "High")), rows(pending.lv.getAdapter(), pending.lv));
        // The all tab is pulled before it is read, so its rows come from a fresh request.
        pull(all.swipeContainer);
        assertEquals(Arrays.asList(task("Fix leave screen crash", "Meena", 2, "17:30", "Medium"),
                task("Quarterly review", "Ravi", -6, "16:00", "Low"),
                task("Update test plan", "Ravi", 6, "18:00", "High")), rows(all.lv3.getAdapter(), all.lv3));
        // the user's tasks are gone on the server: the list empties
        answer("/", 200, "{\"Tasks\":[]}");
        pull(all.swipeContainer);
        assertEquals("No Task", ShadowToast.getTextOfLatestToast());
        // An empty answer clears the adapter as well as showing the toast, so no stale rows
        // remain.
        assertEquals(0, all.lv3.getAdapter().getCount());
    }

    @Test
    public void editedTaskIsStoredAndListedOnceRefreshed() throws Exception {
        MainActivity main = open("meena", 2);
        AllTask all = (AllTask) main.getSupportFragmentManager().getFragments().get(0);
        pull(all.swipeContainer);
        // Row 0 is Meena's onboarding task, and tapping it opens the task form.
        ViewTask view = openTask(main, all.lv3, 0);
        // drawn over the task list, which stays in content_frame: the form hides it
        assertEquals(0xFFFFFFFF, ((ColorDrawable) view.getView().getBackground()).getColor());
        assertTrue(texts(view.getView()).startsWith("Prepare onboarding kit\nCollect forms and welcome notes for new "
                + "joiners\nHR Portal\nMeena\n"));
        // The stored task starts as High and active; edit unlocks the form before the new choices
        // are made.
        assertTrue(view.high.isChecked() && view.active.isChecked());
        click(view.edit);
        click(view.low);
        click(view.complete);
        view.remark.setText("Kit ready");
        click(view.sub);
        // The save is reported by a toast; the list changes only after the pull below.
        assertEquals("Successfull", ShadowToast.getTextOfLatestToast());

        pull(all.swipeContainer);
        // After the pull the row shows the stored Low priority, with its due date still 4 days
        // ahead.
        assertEquals(task("Prepare onboarding kit", "Meena", 4, "18:00", "Low"), rows(all.lv3.getAdapter(), all.lv3).get(0));
        view = openTask(main, all.lv3, 0);
        // Reopening the task shows the saved choices and remark, so they were stored and not only
        // kept in the form.
        assertTrue(view.low.isChecked() && view.complete.isChecked());
        assertEquals("Kit ready", view.remark.getText().toString());

        // A fresh activity's pending tab has no row for the task now marked complete.
        MainActivity again = start(MainActivity.class, new Intent().putExtra("POSITION", 2));
        PendingTask pending = (PendingTask) again.getSupportFragmentManager().getFragments().get(1);
        assertEquals(Arrays.asList(task("Fix leave screen crash", "Meena", 2, "17:30", "Medium"),
                task("Update test plan", "Ravi", 6, "18:00", "High")), rows(pending.lv.getAdapter(), pending.lv));
    }

    @Test
    public void taskUpdateTheServerFailsOrRefusesIsReportedAsFailed() throws Exception {
        MainActivity main = open("meena", 2);
        AllTask all = (AllTask) main.getSupportFragmentManager().getFragments().get(0);
        pull(all.swipeContainer);
        ViewTask view = openTask(main, all.lv3, 0);
        click(view.edit);
        click(view.complete);
        // answer changes the server's reply: a 500, and then a 200 whose body is false, must both
        // end in Failed.
        answer("/", 500, "Internal error");
        click(view.sub);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        answer("/", 200, "false");
        // The form stays open after a failure, so the same submit button can be used again.
        click(view.sub);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }

    // ---- Send Message

    @Test
    public void filledMessageIsHandedToTheMailApp() {
        // Position 0 is Send Message.
        MainActivity main = open("meena", 0);
        type(main, R.id.to, "ravi.kumar@hr.example");
        type(main, R.id.subject, "Release");
        type(main, R.id.message, "Notes attached");
        click(main.findViewById(R.id.send));
        // The composer goes out through a chooser that wraps a SENDTO intent.
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address becomes a mailto URI, while the subject and body travel as extras.
        assertEquals("mailto:ravi.kumar@hr.example", mail.getDataString());
        assertEquals("Release", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Notes attached", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messageWithoutAddressOrTextIsRefused() {
        MainActivity main = open("meena", 0);
        type(main, R.id.message, "Notes attached");
        click(main.findViewById(R.id.send));
        // The address is checked before the message.
        assertEquals("Please Enter Email Address", ShadowToast.getTextOfLatestToast());
        type(main, R.id.to, "ravi.kumar@hr.example");
        type(main, R.id.message, "  ");
        click(main.findViewById(R.id.send));
        // A message made only of spaces counts as empty, so the text is trimmed before the check.
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        // Neither refusal started any activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- Message Board

    @Test
    public void boardShowsTheNoticesStillValidToday() {
        // Position 1 is the message board.
        MainActivity main = open("meena", 1);
        ListView board = (ListView) main.findViewById(R.id.listView3);
        // Only notices still valid today are listed; the expected times show minutes without zero
        // padding, as in 18:0 and 11:0.
        assertEquals(Arrays.asList(
                notice("Company", LocalDate.now().plusDays(10), "18:0", "Office closed early on Friday for maintenance"),
                notice("Engineering", LocalDate.now().plusDays(5), "11:0", "Release planning meeting at 11 AM")),
                rows(board.getAdapter(), board));
    }

    @Test
    public void companyNoticeIsStoredAndShownOnTheBoard() {
        MainActivity main = open("asha", 1);
        AddMessageBoard add = addNotice(main);
        // Company scope needs no department choice.
        click(add.comp);
        add.msg.setText("Town hall on Monday");
        LocalDate until = LocalDate.now().plusDays(3);
        pickDateAndTime(add, until, 9, 30);
        click(add.submit);
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        ListView board = (ListView) main.findViewById(R.id.listView3);
        // The check uses contains rather than equality, because the seeded notices stay on the
        // board as well.
        assertTrue(rows(board.getAdapter(), board).contains(notice("Company", until, "9:30", "Town hall on Monday")));
    }

    @Test
    public void groupNoticeGoesToTheDepartmentPickedInTheSpinner() {
        MainActivity main = open("meena", 1);
        AddMessageBoard add = addNotice(main);
        // Group scope brings up the department spinner, which lists Company, HR and Engineering.
        click(add.group);
        Spinner spinner = add.spinner;
        assertEquals(Arrays.asList("Company", "HR", "Engineering"), rows(spinner.getAdapter(), spinner));
        // Index 2 is Engineering; settle lets the selection listener run before the notice is
        // filled in.
        spinner.setSelection(2);
        settle();
        add.msg.setText("Code freeze tonight");
        LocalDate until = LocalDate.now().plusDays(1);
        // 20:00 appears as 20:0 because minutes are not padded.
        pickDateAndTime(add, until, 20, 0);
        click(add.submit);
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        ListView board = (ListView) main.findViewById(R.id.listView3);
        assertTrue(rows(board.getAdapter(), board).contains(notice("Engineering", until, "20:0", "Code freeze tonight")));
    }

    @Test
    public void noticeWithoutScopeTextDateOrTimeIsRefusedAndARefusedOneStaysOnTheForm() {
        MainActivity main = open("asha", 1);
        AddMessageBoard add = addNotice(main);
        int tasks = started.get();
        // Each empty field is refused in turn: scope first, then message, date and time.
        click(add.submit);
        assertEquals("Please Select Scope", ShadowToast.getTextOfLatestToast());
        click(add.comp);
        click(add.submit);
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        // Three spaces are enough to get past the message check and reach the date check.
        add.msg.setText("   ");
        click(add.submit);
        assertEquals("Please select Date", ShadowToast.getTextOfLatestToast());
        click(add.sdate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker's preset date is enough to fill the date.
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(add.submit);
        assertEquals("Please select Time", ShadowToast.getTextOfLatestToast());
        // None of the refusals above sent a request.
        assertEquals(tasks, started.get());
        // a blank text passes the form, but the service refuses it
        click(add.stime);
        click(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        click(add.submit);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        // The refused notice leaves the form in content_frame, so the user can correct it.
        assertSame(add, shown(main));
        // nor does a notice posted while the service is out of reach
        stopBackend();
        add.msg.setText("Town hall on Monday");
        click(add.submit);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertSame(add, shown(main));
    }

    // ---- Check List

    @Test
    public void checkListAnswersAreSentWithTheirRemark() throws Exception {
        // Position 12 is Check List; each list row shows its name and how often it is due.
        MainActivity main = open("meena", 12);
        ListView lists = (ListView) main.findViewById(R.id.check_list);
        assertEquals(Arrays.asList("Daily system check\nDaily", "Weekly report\nWeekly"),
                rows(lists.getAdapter(), lists));
        // Tapping a list loads its items into check_list2, each one numbered with Yes, No and N/A
        // choices.
        tap(lists, 0);
        ListView items = (ListView) main.findViewById(R.id.check_list2);
        assertEquals(Arrays.asList("1\nCheck server disk space\nYes\nNo\nN/A", "2\nVerify nightly backup\nYes\nNo\nN/A",
                "3\nReview open alerts\nYes\nNo\nN/A"), rows(items.getAdapter(), items));
        // These rows are inflated fresh by item, yet the JSON logged below shows that their
        // answers were recorded.
        click(item(items, 0).findViewById(R.id.yes));
        click(item(items, 1).findViewById(R.id.no));
        click(item(items, 2).findViewById(R.id.non));
        click(item(items, 0).findViewById(R.id.remarks));
        // The remark button opens a dialog whose EditText holds the remark for item 1.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.remark)).setText("Disk 90% free");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Submit sends only the recorded answers, logging the JSON under one tag and the reply
        // under another.
        click(main.findViewById(R.id.submit));
        assertEquals("Successfull", ShadowToast.getTextOfLatestToast());
        // Yes, No and N/A are sent as Y, N and N/A, with the slash escaped as a backslash and
        // slash; only the item that has a remark carries one.
        assertEquals("{\"updateEmpCheckList\":[{\"CLD_id\":\"1\",\"status\":\"Y\",\"remark\":\"Disk 90% free\"},"
                + "{\"CLD_id\":\"2\",\"status\":\"N\"},{\"CLD_id\":\"3\",\"status\":\"N\\/A\"}]}",
                lastLog("add_task json values"));
        // The last log under result= is the server's reply, here reporting 3 saved answers.
        assertEquals("success: 3 answers saved", lastLog("result="));
    }

    @Test
    public void onlyAnsweredItemsOfTheOpenListAreSentAndAnswersStayWhenReopened() {
        MainActivity main = open("meena", 12);
        tap((ListView) main.findViewById(R.id.check_list), 0);
        // A Yes is given in list 0, then the screen is reopened without submitting.
        click(item((ListView) main.findViewById(R.id.check_list2), 0).findViewById(R.id.yes));
        main = start(MainActivity.class, new Intent().putExtra("POSITION", 12));
        tap((ListView) main.findViewById(R.id.check_list), 1);
        ListView items = (ListView) main.findViewById(R.id.check_list2);
        // In list 1 only the second item is answered, so CLD_id 5 is the only entry sent; the
        // unsent Yes from list 0 is left out.
        click(item(items, 1).findViewById(R.id.no));
        click(main.findViewById(R.id.submit));
        assertEquals("{\"updateEmpCheckList\":[{\"CLD_id\":\"5\",\"status\":\"N\"}]}", lastLog("add_task json values"));
        assertEquals("success: 1 answers saved", lastLog("result="));

        main = start(MainActivity.class, new Intent().putExtra("POSITION", 12));
        tap((ListView) main.findViewById(R.id.check_list), 0);
        items = (ListView) main.findViewById(R.id.check_list2);
        // The Yes given at the start, although it was never submitted, is still ticked when list 0
        // is reopened.
        assertTrue(((CompoundButton) item(items, 0).findViewById(R.id.yes)).isChecked());
        // Item 2 of list 0 was never answered, so its Yes is clear.
        assertFalse(((CompoundButton) item(items, 1).findViewById(R.id.yes)).isChecked());
        // a row that showed Yes, reused for the unanswered item, shows no answer
        View reused = items.getAdapter().getView(1, item(items, 0), items);
        assertFalse(((CompoundButton) reused.findViewById(R.id.yes)).isChecked());
    }

    // ---- Employee Registry

    @Test
    public void guestRegistryListsEveryoneAndSearchesByName() {
        FirstScreenActivity first = start(FirstScreenActivity.class, null);
        // The guest landing's registry card opens the list without any login.
        click(first.findViewById(R.id.emp));
        MainActivity main = next(first, MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listView1);
        List<String> everyone = rows(list.getAdapter(), list);
        assertEquals(3, everyone.size());
        assertEquals("Name : Ravi Kumar\nDesignation : Engineering Lead\nEmployee ID : 2\nDepartment : Engineering\n"
                + "Email ID : ravi.kumar@hr.example\nContact No : 9800000002", everyone.get(1));
        // Rows follow employee id: Asha, then Ravi, then Meena.
        assertTrue(everyone.get(0).startsWith("Name : Asha Rao") && everyone.get(2).startsWith("Name : Meena Iyer"));
        // Typing part of the full name, Meena I, narrows the list to her alone.
        type(main, R.id.searchView, "Meena I");
        settle();
        assertEquals(Arrays.asList(everyone.get(2)), rows(list.getAdapter(), list));
        // The lower-case kumar finds no one, although Ravi Kumar is listed, so the filter is
        // either case sensitive or matches only from the start of the name.
        type(main, R.id.searchView, "kumar");
        settle();
        assertEquals(0, list.getAdapter().getCount());
        type(main, R.id.searchView, "");
        settle();
        // Clearing the search brings back the full list in its original order.
        assertEquals(everyone, rows(list.getAdapter(), list));
        // the stored registry keeps no one's password
        assertEquals(0, new DBHelper(main).getReadableDatabase()
                .rawQuery("select * from all_emp where password is not null", null).getCount());
    }

    @Test
    public void registryLeftBeforeItsListArrivesDoesNotCrash() {
        login("meena", "meena123");
        // The latch holds background tasks back, so the activity is destroyed before the registry
        // list arrives.
        CountDownLatch hold = holdTasks();
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("POSITION", 6)).setup()
                .pause().stop().destroy();
        // Releasing the latch and settling delivers the late result to the destroyed activity,
        // which must not throw.
        hold.countDown();
        settle();
    }

    @Test
    public void registryIconsStartTheirIntentsAndTheAddressOpensSendMessage() {
        // Position 6 is the registry; index 1 is Ravi's row.
        MainActivity main = open("meena", 6);
        ListView list = (ListView) main.findViewById(R.id.listView1);
        View ravi = item(list, 1);
        click(ravi.findViewById(R.id.call));
        Intent call = shadowOf(main).getNextStartedActivity();
        // Call and SMS each start their intent directly with the contact number.
        assertEquals(Intent.ACTION_CALL + " tel:9800000002", call.getAction() + " " + call.getDataString());
        click(ravi.findViewById(R.id.msg));
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " sms:9800000002", sms.getAction() + " " + sms.getDataString());
        click(ravi.findViewById(R.id.whatsapp));
        // Without the package installed, the chat icon only shows a toast and starts nothing.
        assertEquals("Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a PackageInfo for com.whatsapp in the shadow package manager makes the same
        // tap go through a chooser.
        shadowOf(main.getPackageManager()).installPackage(whatsapp);
        click(ravi.findViewById(R.id.whatsapp));
        Intent chat = chosen(main);
        assertEquals("com.whatsapp " + Intent.ACTION_SENDTO + " smsto:9800000002",
                chat.getPackage() + " " + chat.getAction() + " " + chat.getDataString());
        click(ravi.findViewById(R.id.email));
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SENDTO + " mailto:ravi.kumar@hr.example", mail.getAction() + " " + mail.getDataString());

        // Tapping the email address switches the screen to Send Message with the To field already
        // filled in.
        click(ravi.findViewById(R.id.emp_email));
        assertTrue(shown(main) instanceof SendMessage);
        assertEquals("ravi.kumar@hr.example", ((EditText) main.findViewById(R.id.to)).getText().toString());
        type(main, R.id.message, "Hello");
        click(main.findViewById(R.id.send));
        // The address carried over is the one used when the message is sent.
        assertEquals("mailto:ravi.kumar@hr.example", chosen(main).getDataString());
        // Send Message opened from home afterwards starts empty
        MainActivity plain = start(MainActivity.class, new Intent().putExtra("POSITION", 0));
        assertEquals("", ((EditText) plain.findViewById(R.id.to)).getText().toString());
    }

    // ---- Salary Slip and Documents

    @Test
    public void salarySlipsListTheUsersSlipsAndATapOpensOne() {
        // Position 10 lists the user's salary slips.
        MainActivity main = open("ravi", 10);
        ListView list = (ListView) main.findViewById(R.id.doc_list);
        // YearMonth's yyyy-MM text with the dash removed gives the yyyyMM part of a slip name such
        // as slip-2-yyyyMM.pdf.
        String last = YearMonth.now().minusMonths(1).toString().replace("-", "");
        String before = YearMonth.now().minusMonths(2).toString().replace("-", "");
        // Ravi, employee 2, has the last two months' slips, newest first.
        assertEquals(Arrays.asList("slip-2-" + last + ".pdf", "slip-2-" + before + ".pdf"), rows(list.getAdapter(), list));
        tap(list, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A tap opens the slip with ACTION_VIEW on the server's files URL followed by the file
        // name.
        assertEquals("https://hr-api.example/ws-slim/files/slip-2-" + last + ".pdf", open.getDataString());
    }

    @Test
    public void guestDocumentsListTheCompanysDocumentsAndATapOpensOne() {
        FirstScreenActivity first = start(FirstScreenActivity.class, null);
        // The guest documents card lists the company's files without any login.
        click(first.findViewById(R.id.docc));
        MainActivity main = next(first, MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.doc_list);
        assertEquals(Arrays.asList("leave-policy.pdf", "code-of-conduct.pdf"), rows(list.getAdapter(), list));
        tap(list, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Index 1 opens code-of-conduct.pdf from the same files URL used for slips.
        assertEquals("https://hr-api.example/ws-slim/files/code-of-conduct.pdf", open.getDataString());
    }

    // ---- helpers

    static ViewTask openTask(MainActivity main, ListView list, int position) {
        // Tapping a row replaces content_frame's support fragment with the task form.
        tap(list, position);
        // The form is read back from the support fragment manager as ViewTask.
        return (ViewTask) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String task(String name, String assignee, int dueInDays, String dueTime, String priority) {
        // The due moment is today plus the given number of days, at the given time, in the system
        // time zone.
        LocalDateTime due = LocalDate.now().plusDays(dueInDays).atTime(LocalTime.parse(dueTime));
        // The pattern gives the row's Due By text; a due time of 17:30 comes out as 05:30PM in an
        // English locale.
        String by = new SimpleDateFormat("MM - dd - yyyy hh:mma").format(Date.from(due.atZone(ZoneId.systemDefault()).toInstant()));
        return "Task Name : " + name + "\nAssign To : " + assignee + "\nDue By : " + by + "\npriority : " + priority;
    }

    static String notice(String group, LocalDate until, String time, String text) {
        // Month and day are not zero padded, so month 3, day 5 gives -3-5, matching the board's
        // own text.
        return group + "\nValid up to: \n" + until.getYear() + "-" + until.getMonthValue() + "-" + until.getDayOfMonth()
                + " " + time + "\n" + text;
    }

    static AddMessageBoard addNotice(MainActivity main) {
        // The board's fab replaces the framework fragment in content_frame with the notice form.
        click(main.findViewById(R.id.fab));
        return (AddMessageBoard) shown(main);
    }

    static void pickDateAndTime(AddMessageBoard add, LocalDate date, int hour, int minute) {
        click(add.sdate);
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so one is subtracted from the LocalDate month.
        dates.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        click(dates.getButton(DialogInterface.BUTTON_POSITIVE));
        click(add.stime);
        TimePickerDialog times = (TimePickerDialog) ShadowDialog.getLatestDialog();
        times.updateTime(hour, minute);
        // Both pickers are confirmed with their positive button, so the form's listeners store the
        // date and the time.
        click(times.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static Fragment shown(MainActivity main) {
        // Looks up the framework fragment manager, unlike openTask, which reads the support one.
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static View item(ListView list, int position) {
        // Passing null as convertView gives a freshly inflated row that is not attached to the
        // list.
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(ListView list, int position) {
        // performItemClick runs the list's item click listener with that row as the clicked view,
        // then settles before the caller checks the result.
        list.performItemClick(item(list, position), position, position);
        settle();
    }

    /** The intent the activity handed to the chooser it started last. */
    static Intent chosen(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Fails unless the last activity the main activity started was a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent is carried in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns the message of the last entry logged under that tag; a tag with no entries makes
        // get(-1) throw.
        return logs.get(logs.size() - 1).msg;
    }
}
